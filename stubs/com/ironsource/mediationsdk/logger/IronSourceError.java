/*
 * Stand-in for the ironSource SDK, which cannot be had here: an error the SDK reports.
 */
package com.ironsource.mediationsdk.logger;

/**
 * No getErrorCode here, unlike ironSource's.
 */
public class IronSourceError {
    private final int errorCode;
    private final String errorMessage;

    public IronSourceError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return "errorCode:" + errorCode + ", errorMessage:" + errorMessage;
    }
}
