package com.weltaria.common.utils;

/**
 * Unchecked, so callers need not declare it; it carries only a message.
 */
public class AppRuntimeException extends RuntimeException {
    public AppRuntimeException(String message) {
        super(message);
    }
}
