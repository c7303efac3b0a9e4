/*
 * Checks each built-in AlertTranslator on its own. The helper asserts accept before calling
 * translate, and the templates come from ApnsConfig loaded from /apns.properties. The tests cover
 * matching on body type, cutting text content, hidden details, and the target alert of serve-no
 * messages.
 */
package io.milemex.apnscenter.spi.builtins;

import static io.milemex.apnscenter.Requests.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import io.milemex.apnscenter.api.ApnsConfig;
import io.milemex.apnscenter.api.ApnsRequest;
import io.milemex.apnscenter.spi.AlertTranslator;
import io.milemex.msgcenter.api.Message;

import java.util.Arrays;

import org.junit.Test;

public class BuiltinAlertTranslatorsTest {

    /**
     * Expected whenever details are hidden or a serve-no target alert is blank.
     */
    private static final String DEFAULT = "You have a new message";

    /**
     * Every expected string below depends on the templates in this properties file.
     */
    private final ApnsConfig config = new ApnsConfig("/apns.properties");

    private static ApnsRequest chat(String... body) {
        // The token "00" is never sent; it only fills the request.
        return request("00", Message.Type.CHAT, true, body).build();
    }

    private String alert(AlertTranslator translator, ApnsRequest request) {
        // Fails the test if the translator would not claim the request, so translate is only
        // checked on requests it accepts.
        assertTrue(translator.accept(request));
        return translator.translate(config, request);
    }

    @Test
    public void eachBodyTypeGetsItsTemplate() {
        assertEquals("Alice: hi", alert(new TextAlertTranslator(), chat("type", "text", "content", "hi")));
        assertEquals("Alice sent you an image", alert(new ImageAlertTranslator(), chat("type", "image")));
        assertEquals("Alice sent you a voice message", alert(new VoiceAlertTranslator(), chat("type", "voice")));
        assertEquals("Alice sent you a video", alert(new VideoAlertTranslator(), chat("type", "video")));
        assertEquals("Alice sent you a file: plan.pdf",
                alert(new FileAlertTranslator(), chat("type", "file", "name", "plan.pdf")));
    }

    @Test
    public void bodyTypeIsMatchedWhateverItsCaseAndOnlyByItsOwnTranslator() {
        // The body type matches whatever its case: "IMAGE" and "Text" are accepted.
        assertTrue(new ImageAlertTranslator().accept(chat("type", "IMAGE")));
        assertTrue(new TextAlertTranslator().accept(chat("type", "Text", "content", "hi")));
        assertFalse(new TextAlertTranslator().accept(chat("type", "image")));
        // Without a "type" key the file translator refuses, even though a name is present.
        assertFalse(new FileAlertTranslator().accept(chat("name", "plan.pdf")));
    }

    @Test
    public void textContentIsCutTo28CharactersPlusEllipsis() {
        // 26 letters plus "01" make exactly 28 characters, which are kept whole. With a 29th
        // character the text is cut to the first 28 and "..." is added.
        String exactly28 = "abcdefghijklmnopqrstuvwxyz01";
        TextAlertTranslator text = new TextAlertTranslator();
        assertEquals("Alice: " + exactly28, alert(text, chat("type", "text", "content", exactly28)));
        assertEquals("Alice: " + exactly28 + "...", alert(text, chat("type", "text", "content", exactly28 + "2")));
    }

    @Test
    public void hiddenDetailsLeaveOnlyTheDefaultMessage() {
        // displayDetails is false, so no content, type or target alert may show in the alert.
        ApnsRequest hidden = request("00", Message.Type.SERVE_NO, false, "type", "text", "content", "hi",
                "@target_alert", "Pay day").build();
        for (AlertTranslator translator : Arrays.asList(new ServeNoAlertTranslator(), new TextAlertTranslator(),
                new ImageAlertTranslator(), new VoiceAlertTranslator(), new VideoAlertTranslator(),
                new FileAlertTranslator())) {
            // Every typed translator and the serve-no translator refuse, which leaves only the
            // default translator to answer.
            assertFalse(translator.accept(hidden));
        }
        assertEquals(DEFAULT, alert(new DefaultAlertTranslator(), hidden));
    }

    @Test
    public void serveNoMessageTakesItsTargetAlertOrTheDefaultWhenBlank() {
        ServeNoAlertTranslator serveNo = new ServeNoAlertTranslator();
        // The target alert is used as it stands.
        assertEquals("Pay day", alert(serveNo, request("00", Message.Type.SERVE_NO, true, "@target_alert", "Pay day").build()));
        // A target alert of only whitespace counts as blank and gives the default message.
        assertEquals(DEFAULT, alert(serveNo, request("00", Message.Type.SERVE_NO, true, "@target_alert", " ").build()));
        // A chat message is refused even with a target alert: this translator needs type SERVE_NO.
        assertFalse(serveNo.accept(chat("@target_alert", "Pay day")));
    }
}
