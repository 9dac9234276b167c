/*
 * Stand-in for Firebase JobDispatcher's RetryStrategy, which no registry serves. A job asking to be
 * rescheduled runs again at the start of its window, whatever the strategy.
 */
package com.firebase.jobdispatcher;

public final class RetryStrategy {

    public static final RetryStrategy DEFAULT_EXPONENTIAL = new RetryStrategy();

    private RetryStrategy() {
    }
}
