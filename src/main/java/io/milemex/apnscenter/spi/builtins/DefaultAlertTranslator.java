/*
 * Produces the configured default alert text and ignores every field of the request.
 */
package io.milemex.apnscenter.spi.builtins;

import io.milemex.apnscenter.api.ApnsConfig;
import io.milemex.apnscenter.api.ApnsRequest;
import io.milemex.apnscenter.spi.AlertTranslator;

public class DefaultAlertTranslator implements AlertTranslator {

    @Override
    public boolean accept(ApnsRequest request) {
        // No condition applies, so every request is accepted, even when details are hidden.
        return true;
    }

    @Override
    public String translate(ApnsConfig config, ApnsRequest request) {
        return config.defaultAlertMessage();
    }
}
