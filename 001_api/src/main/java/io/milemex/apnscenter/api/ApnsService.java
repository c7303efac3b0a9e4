package io.milemex.apnscenter.api;

/**
 * APNS服务接口
 */
public interface ApnsService {
	
	void start();

	/**
	 * Sends one request. Call it after start and before stop.
	 */
	void push(ApnsRequest request);

	void stop();
}
