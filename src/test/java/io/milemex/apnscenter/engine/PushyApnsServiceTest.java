/*
 * Tests PushyApnsService against a local gateway that knows KNOWN and OTHER. The service writes to
 * an in-memory DeviceService that the test also reads. JUnit 4 makes a new instance for each test
 * method, so every test starts with an empty device store, a new gateway and a new service. The
 * tests cover payload fields, turning off push for a device whose token is rejected, not sending a
 * faulty notification again, failing start, replacing the translator chain, and refusing or
 * dropping bad requests.
 */
package io.milemex.apnscenter.engine;

import static io.milemex.apnscenter.Requests.await;
import static io.milemex.apnscenter.Requests.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import apns.gateway.ApnsGateway;
import io.milemex.apnscenter.api.ApnsConfig;
import io.milemex.apnscenter.api.ApnsException;
import io.milemex.apnscenter.api.ApnsRequest;
import io.milemex.apnscenter.spi.AlertTranslator;
import io.milemex.msgcenter.api.Message;
import io.milemex.usercenter.api.DeviceGetByPushTokenRequest;
import io.milemex.usercenter.api.DeviceRecord;
import io.milemex.usercenter.api.DeviceService;
import io.milemex.usercenter.api.DeviceSettingsResetRequest;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class PushyApnsServiceTest {

    /**
     * 64 hex characters make a 32-byte token, the only length the gateway accepts. KNOWN and
     * UNKNOWN are package-visible because NotnoopApnsServiceTest reuses them.
     */
    static final String KNOWN = "a1a2a3a4a5a6a7a8a9a0b1b2b3b4b5b6b7b8b9b0c1c2c3c4c5c6c7c8c9c0d1d2";
    static final String OTHER = "e1e2e3e4e5e6e7e8e9e0f1f2f3f4f5f6f7f8f9f0a1a2a3a4a5a6a7a8a9a0b1b2";
    /**
     * Valid length but absent from the gateway's list, so it gets status 8.
     */
    static final String UNKNOWN = "0102030405060708090a0b0c0d0e0f101112131415161718191a1b1c1d1e1f20";

    private ApnsGateway gateway;
    /**
     * Shared with the service, so the test can read back what the service changes after a
     * rejection.
     */
    private final DeviceService devices = new DeviceService();
    private PushyApnsService service;

    @Before
    public void start() throws Exception {
        gateway = new ApnsGateway(Arrays.asList(KNOWN, OTHER));
        service = new PushyApnsService(devices);
        service.start();
    }

    @After
    public void stop() throws Exception {
        service.stop();
        gateway.close();
    }

    @Test
    public void pushesArriveWithTheChainsAlertTheBadgeAndSoundOnlyWhenSet() throws Exception {
        service.push(request(KNOWN, Message.Type.SERVE_NO, true, "type", "text", "content", "hi", "@target_alert",
                "Pay day").pushSound("ding").build());
        service.push(request(OTHER, Message.Type.CHAT, true, "type", "image").build());
        await(() -> gateway.accepted.size() == 2);
        // The two notifications may arrive in either order, so each one is picked by its token
        // prefix.
        String serveNo = gateway.accepted.stream().filter(it -> it.startsWith(KNOWN)).findFirst().get();
        String image = gateway.accepted.stream().filter(it -> it.startsWith(OTHER)).findFirst().get();
        assertTrue(serveNo, serveNo.contains("\"alert\":\"Pay day\"") && serveNo.contains("\"sound\":\"ding\""));
        // Badge 3 comes from Requests.
        assertTrue(image, image.contains("\"alert\":\"Alice sent you an image\"") && image.contains("\"badge\":3"));
        // No sound was set for this request, so the payload must not carry the key at all.
        assertFalse(image, image.contains("sound"));
    }

    @Test
    public void unknownTokenTurnsOffPushForThatDeviceOnly() throws Exception {
        // Both devices share tenant and client and differ only in device id and token.
        register("phone", UNKNOWN);
        register("tablet", KNOWN);
        service.push(request(UNKNOWN, Message.Type.CHAT, true, "type", "voice").build());
        // Waits until the service, reacting to status 8, has stored push as off for the rejected
        // token.
        await(() -> !device(UNKNOWN).pushEnabled());
        DeviceRecord off = device(UNKNOWN);
        // All other settings must be kept exactly as registered: only pushEnabled may change.
        assertEquals(Arrays.asList("tenant", "client", "phone", "gzip", "md5", "aes", UNKNOWN, "ding"),
                Arrays.asList(off.tenantId(), off.clientId(), off.deviceId(), off.compressType(), off.digestType(),
                        off.encryptType(), off.pushToken(), off.pushSound()));
        assertTrue(off.pushDetails());
        // The device with the other token keeps push on.
        assertTrue(device(KNOWN).pushEnabled());
    }

    @Test
    public void aFaultInTheNotificationIsNotQueuedAgain() throws Exception {
        // "0102" is 2 bytes, not 32, so the gateway rejects it with status 5 and closes the
        // connection.
        service.push(request("0102", Message.Type.CHAT, true, "type", "image").build());
        await(() -> !gateway.rejected.isEmpty());
        service.push(request(KNOWN, Message.Type.CHAT, true, "type", "image").build());
        await(() -> !gateway.accepted.isEmpty());
        Thread.sleep(500);
        // After a later good push and a 500 ms grace, the one rejection shows the faulty
        // notification was not queued again on the new connection.
        assertEquals(Collections.singletonList("5 0102"), gateway.rejected);
    }

    @Test(expected = ApnsException.class)
    public void startFailsWhenTheCertificateCannotBeRead() {
        // With the configuration from /wrong-password.properties, start is expected to throw
        // ApnsException.
        new PushyApnsService(devices, "/wrong-password.properties").start();
    }

    @Test
    public void ownTranslatorChainReplacesTheBuiltins() throws Exception {
        service.setAlertTranslators(Collections.emptyList());
        // Pushed under the empty chain, this text message must never reach the gateway: the final
        // count expects only the article notification.
        service.push(request(KNOWN, Message.Type.CHAT, true, "type", "text", "content", "hi").build());
        service.setAlertTranslators(Collections.singletonList(new AlertTranslator() {
            public boolean accept(ApnsRequest request) {
                // Plain equals: the match is exact and case-sensitive, unlike the built-in
                // translators.
                return "article".equals(request.message().body("type"));
            }

            public String translate(ApnsConfig config, ApnsRequest request) {
                return config.articleAlertMessage(request.displayName());
            }
        }));
        service.push(request(KNOWN, Message.Type.CHAT, true, "type", "article").build());
        await(() -> !gateway.accepted.isEmpty());
        // 300 ms grace to catch a late second notification before the count is asserted.
        Thread.sleep(300);
        assertEquals(1, gateway.accepted.size());
        assertTrue(gateway.accepted.get(0).contains("\"alert\":\"Alice shared an article\""));
    }

    @Test
    public void badRequestsAreRefusedOrDropped() throws Exception {
        try {
            // A null request is refused at once, before anything is queued.
            service.push(null);
            throw new AssertionError("null request pushed");
        } catch (IllegalArgumentException expected) {
        }
        try {
            // A blank config path is refused in the constructor, before any file is read.
            new PushyApnsService(devices, " ");
            throw new AssertionError("blank config path accepted");
        } catch (IllegalArgumentException expected) {
        }
        // A token that is not hex is expected to be dropped before sending: one accepted
        // notification and an empty rejected list prove it never reached the gateway.
        service.push(request("not hex", Message.Type.CHAT, true, "type", "image").build());
        // "video" has a built-in translator, so this push serves as the marker that sending went
        // on.
        service.push(request(KNOWN, Message.Type.CHAT, true, "type", "video").build());
        await(() -> !gateway.accepted.isEmpty());
        assertEquals(1, gateway.accepted.size());
        assertTrue(gateway.rejected.isEmpty());
    }

    /**
     * Registers the device with push on, details on and sound "ding". A second call with the same
     * tenant, client and device id replaces the first record.
     */
    private void register(String deviceId, String pushToken) {
        devices.settingsReset(DeviceSettingsResetRequest.newBuilder().tenantId("tenant").clientId("client")
                .deviceId(deviceId).compressType("gzip").digestType("md5").encryptType("aes").pushToken(pushToken)
                .pushSound("ding").pushDetails(true).pushEnabled(true).build());
    }

    private DeviceRecord device(String pushToken) {
        return devices.get(DeviceGetByPushTokenRequest.newBuilder().tenantId("tenant").pushToken(pushToken).build());
    }
}
