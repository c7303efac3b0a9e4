/*
 * Extends Pushy's SimpleApnsPushNotification with a tenant id, so a notification APNS rejects can
 * be traced back to its tenant's device. The constructors pass straight to the superclass; the
 * tenant id is set afterwards through the fluent setter.
 */
package io.milemex.apnscenter.engine;

import com.relayrides.pushy.apns.DeliveryPriority;
import com.relayrides.pushy.apns.util.SimpleApnsPushNotification;

import java.util.Date;

public class WorkPlusApnsPushNotification extends SimpleApnsPushNotification {

    /**
     * Package-private and read directly by PushyApnsService's rejection listener; null unless
     * tenantId was called.
     */
    String tenantId;

    public WorkPlusApnsPushNotification(byte[] token, String payload) {
        super(token, payload);
    }

    public WorkPlusApnsPushNotification(byte[] token, String payload, Date invalidationTime) {
        super(token, payload, invalidationTime);
    }

    public WorkPlusApnsPushNotification(byte[] token, String payload, DeliveryPriority priority) {
        super(token, payload, priority);
    }

    public WorkPlusApnsPushNotification(byte[] token, String payload, Date invalidationTime, DeliveryPriority priority) {
        super(token, payload, invalidationTime, priority);
    }

    WorkPlusApnsPushNotification tenantId(String tenantId) {
        this.tenantId = tenantId;
        return this;
    }
}
