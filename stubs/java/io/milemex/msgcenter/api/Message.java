package io.milemex.msgcenter.api;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the message centre's Message: its type, sender, receiver, delivery time (epoch
 * milliseconds) and body fields.
 */
public class Message implements Serializable {

    private static final long serialVersionUID = 1L;

    public enum Type {
        CHAT, SERVE_NO
    }

    private final Type type;
    private final String from;
    private final String to;
    private final long deliveryTime;
    private final HashMap<String, Object> body;

    public Message(Type type, String from, String to, long deliveryTime, Map<String, Object> body) {
        this.type = type;
        this.from = from;
        this.to = to;
        this.deliveryTime = deliveryTime;
        this.body = new HashMap<>(body);
    }

    public Type type() {
        return type;
    }

    public String from() {
        return from;
    }

    public String to() {
        return to;
    }

    public long deliveryTime() {
        return deliveryTime;
    }

    public Object body(String key) {
        return body.get(key);
    }
}
