package com.weltaria.common.managers;

public interface BuglyManager {
    /**
     * Takes an exception the caller has already caught.
     */
    void postCatchedException(Throwable throwable);
}
