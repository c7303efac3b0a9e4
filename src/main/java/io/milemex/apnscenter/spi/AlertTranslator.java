package io.milemex.apnscenter.spi;

import io.milemex.apnscenter.api.ApnsConfig;
import io.milemex.apnscenter.api.ApnsRequest;

/**
 * 解析器
 * 
 * @see io.milemex.apnscenter.api.ApnsRequest
 */
public interface AlertTranslator {
    /**
     * 是否能够解析该ApnsRequest
     */
    boolean accept(ApnsRequest request);

    /**
     * 根据ApnsRequest解析文本, 并返回解析后的文本
     */
    String translate(ApnsConfig config, ApnsRequest apnsRequest);
}
