/*
 * Builds a text alert from the sender's display name and the message content, shortened so that
 * long messages stay brief.
 */
package io.milemex.apnscenter.spi.builtins;

import io.milemex.apnscenter.api.ApnsConfig;
import io.milemex.apnscenter.api.ApnsRequest;
import io.milemex.apnscenter.spi.AlertTranslator;

import org.apache.commons.lang3.StringUtils;

public class TextAlertTranslator implements AlertTranslator {

    private static final int MAX_CONTENT_LENGTH = 28;
    private static final String CONTENT_PADDING = "...";

    @Override
    public boolean accept(ApnsRequest request) {
        String type = (String) request.message().body("type");
        return request.displayDetails() && StringUtils.equalsIgnoreCase(type, "text");
    }

    @Override
    public String translate(ApnsConfig config, ApnsRequest request) {
        String content = (String) request.message().body("content");
        // Content over 28 characters keeps its first 28 and gains the ellipsis, so a 30-character
        // text becomes 31; null content has length 0 and passes through as null.
        String alert = StringUtils.length(content) > MAX_CONTENT_LENGTH
                ? StringUtils.substring(content, 0, MAX_CONTENT_LENGTH) + CONTENT_PADDING
                : content;
        return config.textAlertMessage(request.displayName(), alert);
    }
}
