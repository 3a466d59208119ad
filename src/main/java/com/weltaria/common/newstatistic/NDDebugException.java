package com.weltaria.common.newstatistic;

/**
 * Thrown in debug mode for invalid input, so the error is seen during development.
 */
class NDDebugException extends RuntimeException {
    /**
     * Unchecked, so callers need no throws clause.
     */
    NDDebugException(String message) {
        super(message);
    }
}
