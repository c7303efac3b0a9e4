/*
 * Defines the push service's lifecycle: start, push requests, stop, and install alert translators.
 */
package io.milemex.apnscenter.api;

import io.milemex.apnscenter.spi.AlertTranslator;

import java.util.List;

/**
 * APNS服务接口
 */
public interface ApnsService {
	
	void start();

	void push(ApnsRequest request);

	void stop();

	void setAlertTranslators(List<AlertTranslator> alertTranslators);
}
