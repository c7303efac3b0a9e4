package io.atworkcommons;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the platform commons' PlatformException: an unchecked exception with an error code
 * and message parameters.
 */
public class PlatformException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public PlatformException(String errorCode) {
        this(errorCode, (Throwable) null);
    }

    public PlatformException(String errorCode, Throwable cause) {
        this(errorCode, cause, new Object[0]);
    }

    public PlatformException(String errorCode, Object... params) {
        this(errorCode, null, params);
    }

    public PlatformException(String errorCode, List<Object> params) {
        this(errorCode, null, params);
    }

    public PlatformException(String errorCode, Throwable cause, Object... params) {
        this(errorCode, cause, Arrays.asList(params));
    }

    public PlatformException(String errorCode, Throwable cause, List<Object> params) {
        super(errorCode + (params.isEmpty() ? "" : " " + params), cause);
    }
}
