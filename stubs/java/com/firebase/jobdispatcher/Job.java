/*
 * Stand-in for Firebase JobDispatcher's Job and its builder, which no registry serves. Lifetime,
 * retry strategy and constraints are kept but not acted on.
 */
package com.firebase.jobdispatcher;

public final class Job {

    final Class<? extends JobService> service;
    final String tag;
    final boolean recurring;
    final Trigger trigger;
    final boolean replaceCurrent;

    private Job(Builder builder) {
        service = builder.service;
        tag = builder.tag;
        recurring = builder.recurring;
        trigger = builder.trigger;
        replaceCurrent = builder.replaceCurrent;
    }

    public static final class Builder {

        private Class<? extends JobService> service;
        private String tag;
        private boolean recurring;
        private Trigger trigger;
        private boolean replaceCurrent;

        Builder() {
        }

        public Builder setService(Class<? extends JobService> service) {
            this.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setRecurring(boolean recurring) {
            this.recurring = recurring;
            return this;
        }

        /**
         * These three setters drop their argument, while the library's builder stores lifetime,
         * retry strategy and constraints.
         */
        public Builder setLifetime(int lifetime) {
            return this;
        }

        public Builder setTrigger(Trigger trigger) {
            this.trigger = trigger;
            return this;
        }

        public Builder setReplaceCurrent(boolean replaceCurrent) {
            this.replaceCurrent = replaceCurrent;
            return this;
        }

        public Builder setRetryStrategy(RetryStrategy retryStrategy) {
            return this;
        }

        public Builder setConstraints(int... constraints) {
            return this;
        }

        /**
         * The library's build validates the job and throws; this one never checks.
         */
        public Job build() {
            return new Job(this);
        }
    }
}
