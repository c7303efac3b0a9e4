/*
 * Builds an image alert that names only the sender, for requests with body type image in any case
 * and details allowed.
 */
package io.milemex.apnscenter.spi.builtins;

import io.milemex.apnscenter.api.ApnsConfig;
import io.milemex.apnscenter.api.ApnsRequest;
import io.milemex.apnscenter.spi.AlertTranslator;

import org.apache.commons.lang3.StringUtils;

public class ImageAlertTranslator implements AlertTranslator {

    @Override
    public boolean accept(ApnsRequest request) {
        String type = (String) request.message().body("type");
        return request.displayDetails() && StringUtils.equalsIgnoreCase(type, "image");
    }

    @Override
    public String translate(ApnsConfig config, ApnsRequest request) {
        // No body field is read here, so only the display name varies.
        return config.imageAlertMessage(request.displayName());
    }
}
