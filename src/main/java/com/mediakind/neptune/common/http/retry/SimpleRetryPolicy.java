package com.mediakind.neptune.common.http.retry;

import java.util.Arrays;
import java.util.List;

/**
 * Tries an action up to a number of attempts, waiting a fixed time between them, while it fails
 * with one of the given exception types.
 */
public class SimpleRetryPolicy {

    private final int maxAttempts;
    private final long backOffMs;
    private final List<Class<? extends Throwable>> retryOn;

    /**
     * @param maxAttempts the most attempts, at least one
     * @param backOffMs the wait between attempts
     * @param retryOn the exception types that allow another attempt
     */
    @SafeVarargs
    public SimpleRetryPolicy(int maxAttempts, long backOffMs, Class<? extends Throwable>... retryOn) {
        this.maxAttempts = Math.max(1, maxAttempts);
        this.backOffMs = Math.max(0L, backOffMs);
        this.retryOn = Arrays.asList(retryOn);
    }

    public int getMaxAttempts() {
        return maxAttempts;
    }

    public long getBackOffMs() {
        return backOffMs;
    }

    /**
     * @return true if another attempt may follow the given failure, the given attempt (from 1)
     *         having failed
     */
    public boolean canRetry(Throwable failure, int attempt) {
        if (attempt >= maxAttempts) {
            return false;
        }
        for (Class<? extends Throwable> type : retryOn) {
            if (type.isInstance(failure)) {
                return true;
            }
        }
        return false;
    }
}
