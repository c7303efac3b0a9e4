/*
 * Starts the whole Spring context from META-INF/application.xml against a local gateway that knows
 * one token, pushes a voice chat through the ApnsService bean and checks the alert of the
 * notification the gateway accepts.
 */
package io.milemex.apnscenter.bootstrap;

import static io.milemex.apnscenter.Requests.await;
import static io.milemex.apnscenter.Requests.request;
import static org.junit.Assert.assertTrue;

import apns.gateway.ApnsGateway;
import io.milemex.apnscenter.api.ApnsService;
import io.milemex.msgcenter.api.Message;

import java.util.Collections;

import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class ApplicationXmlTest {

    private static final String TOKEN = "00112233445566778899aabbccddeeff00112233445566778899aabbccddeeff";

    @Test
    public void startedContextPushesToTheGateway() throws Exception {
        // The gateway is opened first, so it is already listening when the context starts.
        // Try-with-resources closes in reverse order: the context closes before the gateway.
        try (ApnsGateway gateway = new ApnsGateway(Collections.singletonList(TOKEN));
                ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("META-INF/application.xml")) {
            context.getBean(ApnsService.class).push(request(TOKEN, Message.Type.CHAT, true, "type", "voice").build());
            // The gateway adds to accepted from its own connection thread, so the test polls
            // instead of checking once.
            await(() -> !gateway.accepted.isEmpty());
            // Each accepted entry is the hex token, a space and the JSON payload, so the alert is
            // matched as a JSON fragment.
            assertTrue(gateway.accepted.get(0).contains("\"alert\":\"Alice sent you a voice message\""));
        }
    }
}
