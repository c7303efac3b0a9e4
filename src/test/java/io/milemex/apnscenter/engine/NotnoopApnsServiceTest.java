/*
 * Runs NotnoopApnsService against a local gateway that knows only KNOWN. Each test gets a fresh
 * gateway and service through the Before and After methods. The tests check the translated alert
 * on the wire, and that notifications the gateway rejected are not sent again after it closes the
 * connection.
 */
package io.milemex.apnscenter.engine;

import static io.milemex.apnscenter.Requests.await;
import static io.milemex.apnscenter.Requests.request;
import static io.milemex.apnscenter.engine.PushyApnsServiceTest.KNOWN;
import static io.milemex.apnscenter.engine.PushyApnsServiceTest.UNKNOWN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import apns.gateway.ApnsGateway;
import io.milemex.msgcenter.api.Message;

import java.util.Collections;

import org.apache.commons.lang3.StringUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class NotnoopApnsServiceTest {

    private ApnsGateway gateway;
    private NotnoopApnsService service;

    @Before
    public void start() throws Exception {
        // The gateway binds port 2195 in its constructor, so it is listening before the service
        // starts.
        gateway = new ApnsGateway(Collections.singletonList(KNOWN));
        service = new NotnoopApnsService();
        service.start();
    }

    @After
    public void stop() throws Exception {
        // The service stops before the gateway closes, so the service is not left connected to a
        // closed port.
        service.stop();
        gateway.close();
    }

    @Test
    public void pushArrivesWithTheTranslatedAlert() throws Exception {
        service.push(request(KNOWN, Message.Type.CHAT, true, "type", "file", "name", "plan.pdf").build());
        await(() -> !gateway.accepted.isEmpty());
        String notification = gateway.accepted.get(0);
        // The token prefix proves the notification went to the right device.
        assertTrue(notification, notification.startsWith(KNOWN) && notification.contains("\"alert\":\"Alice sent you a file: plan.pdf\""));
    }

    @Test
    public void deliveryErrorsInTheNotificationAreNotSentAgain() throws Exception {
        // UNKNOWN has the right length but is not known to the gateway, so it is rejected with
        // status 8.
        service.push(request(UNKNOWN, Message.Type.CHAT, true, "type", "image").build());
        // "long " repeated 60 times is a 300-character alert, which makes the payload larger than
        // 256 bytes, so it is rejected with status 7.
        service.push(request(KNOWN, Message.Type.SERVE_NO, true, "@target_alert", StringUtils.repeat("long ", 60)).build());
        await(() -> rejections(7) == 1 && rejections(8) == 1);
        service.push(request(KNOWN, Message.Type.CHAT, true, "type", "image").build());
        await(() -> !gateway.accepted.isEmpty());
        // The 500 ms grace lets any resent notification arrive. Exactly two rejections then means
        // neither faulty notification was sent again after the reconnect.
        Thread.sleep(500);
        assertEquals(2, gateway.rejected.size());
    }

    /**
     * Rejected entries read "status token", so matching the status followed by a space counts one
     * status.
     */
    private long rejections(int status) {
        return gateway.rejected.stream().filter(it -> it.startsWith(status + " ")).count();
    }
}
