/*
 * For SERVE_NO messages with details allowed, returns the alert text stored in the body under a
 * fixed key, or the configured default.
 */
package io.milemex.apnscenter.spi.builtins;

import io.milemex.apnscenter.api.ApnsConfig;
import io.milemex.apnscenter.api.ApnsRequest;
import io.milemex.apnscenter.spi.AlertTranslator;
import io.milemex.msgcenter.api.Message;

import org.apache.commons.lang3.StringUtils;

public class ServeNoAlertTranslator implements AlertTranslator {

    private static final String TARGET_ALERT = "@target_alert";

    @Override
    public boolean accept(ApnsRequest request) {
        // Selection uses the message's own type enum, not the body type field that the other
        // translators read.
        return request.displayDetails() && request.message().type() == Message.Type.SERVE_NO;
    }

    @Override
    public String translate(ApnsConfig config, ApnsRequest request) {
        String alert = (String) request.message().body(TARGET_ALERT);
        // A missing, empty or whitespace-only value falls back to the default.
        return StringUtils.isBlank(alert) ? config.defaultAlertMessage() : alert;
    }
}
