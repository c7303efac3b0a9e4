/*
 * Builds ApnsRequest builders for tests and polls for results. Every request goes to tenant
 * "tenant" and wraps a Message from "alice" to "bob" with delivery time 0. The caller may still
 * set more, such as a push sound, before calling build.
 */
package io.milemex.apnscenter;

import static org.junit.Assert.assertTrue;

import io.milemex.apnscenter.api.ApnsRequest;
import io.milemex.msgcenter.api.Message;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Test helper: push requests from "Alice" with badge 3, and waiting for the gateway stand-in. */
public final class Requests {

    /**
     * Body arguments alternate key, value: ("type", "file", "name", "plan.pdf") gives {type=file,
     * name=plan.pdf}. An odd count throws ArrayIndexOutOfBoundsException at i + 1, and a repeated
     * key keeps its last value.
     */
    public static ApnsRequest.Builder request(String pushToken, Message.Type type, boolean displayDetails,
            String... bodyKeysAndValues) {
        Map<String, Object> body = new HashMap<>();
        for (int i = 0; i < bodyKeysAndValues.length; i += 2) {
            body.put(bodyKeysAndValues[i], bodyKeysAndValues[i + 1]);
        }
        return ApnsRequest.newBuilder().tenantId("tenant").pushToken(pushToken).badge(3).displayName("Alice")
                .displayDetails(displayDetails).message(new Message(type, "alice", "bob", 0L, body));
    }

    /**
     * Checks the condition every 50 ms and fails the test once 15000 ms pass. The condition is
     * checked before the deadline, so a condition that is already true always returns at once.
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for the gateway stand-in", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    private Requests() {
    }
}
