/*
 * Carries a message, and optionally its cause, through BaseException for failures of the device
 * API or of the call to it.
 */
package com.ixtavel.commons.exception;

/**
 * A failure reported by the device API or by talking to it.
 */
public class ApiException extends BaseException {

    public ApiException(String message) {
        super(message);
    }

    public ApiException(String message, Throwable cause) {
        super(message, cause);
    }
}
