/*
 * Defines an ApnsException subtype whose every constructor forwards the same fixed code "21201" to
 * the superclass, optionally with a cause and message parameters.
 */
package io.milemex.apnscenter.spi;

import io.milemex.apnscenter.api.ApnsException;

import java.util.List;

public class AlertTranslatorNotFoundException extends ApnsException {

    private static final long serialVersionUID = -5478242359641282303L;

    public AlertTranslatorNotFoundException() {
	super("21201");
    }

    public AlertTranslatorNotFoundException(Throwable cause) {
	super("21201", cause);
    }

    /**
     * A call with no arguments binds to the no-argument constructor, not this varargs one, though
     * both pass the same code.
     */
    public AlertTranslatorNotFoundException(Object... params) {
	super("21201", params);
    }

    public AlertTranslatorNotFoundException(List<Object> params) {
	super("21201", params);
    }

    public AlertTranslatorNotFoundException(Throwable cause, Object... params) {
	super("21201", cause, params);
    }

    public AlertTranslatorNotFoundException(Throwable cause, List<Object> params) {
	super("21201", cause, params);
    }
}
