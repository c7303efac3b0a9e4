/*
 * Error type for the APNS code that holds an error code plus an optional cause and parameters.
 * Each constructor passes its arguments unchanged to PlatformException.
 */
package io.milemex.apnscenter.api;

import io.atworkcommons.PlatformException;

import java.util.List;

public class ApnsException extends PlatformException {

	/**
	 * A fixed serial version keeps serialized instances readable across builds.
	 */
	private static final long serialVersionUID = 879038630873289843L;

	public ApnsException(String errorCode) {
		super(errorCode);
	}

	public ApnsException(String errorCode, Throwable cause) {
		super(errorCode, cause);
	}

	public ApnsException(String errorCode, Object... params) {
		super(errorCode, params);
	}

	public ApnsException(String errorCode, List<Object> params) {
		super(errorCode, params);
	}

	public ApnsException(String errorCode, Throwable cause, Object... params) {
		super(errorCode, cause, params);
	}

	public ApnsException(String errorCode, Throwable cause, List<Object> params) {
		super(errorCode, cause, params);
	}
}
