package com.ralrimex.framework;

/**
 * Thrown by the framework's methods when a browser action fails; the message names the method and
 * the cause is the original exception.
 */
public class FrameworkException extends Exception {

    public FrameworkException(String message, Throwable cause) {
        super(message, cause);
    }
}
