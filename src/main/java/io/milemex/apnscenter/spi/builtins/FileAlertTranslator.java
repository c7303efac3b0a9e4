/*
 * Builds a file-sharing alert from the sender's display name and the file name in the message
 * body, but only when the request allows details to be shown.
 */
package io.milemex.apnscenter.spi.builtins;

import io.milemex.apnscenter.api.ApnsConfig;
import io.milemex.apnscenter.api.ApnsRequest;
import io.milemex.apnscenter.spi.AlertTranslator;

import org.apache.commons.lang3.StringUtils;

public class FileAlertTranslator implements AlertTranslator {

    @Override
    public boolean accept(ApnsRequest request) {
        String type = (String) request.message().body("type");
        // The comparison ignores case and handles null, so a missing type is simply rejected.
        return request.displayDetails() && StringUtils.equalsIgnoreCase(type, "file");
    }

    @Override
    public String translate(ApnsConfig config, ApnsRequest request) {
        String fileName = (String) request.message().body("name");
        return config.fileAlertMessage(request.displayName(), fileName);
    }
}
