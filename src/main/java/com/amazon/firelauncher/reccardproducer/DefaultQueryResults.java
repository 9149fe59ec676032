package com.amazon.firelauncher.reccardproducer;

import android.text.TextUtils;

import com.amazon.firelauncher.reccardproducer.utils.Metrics;

/**
 * Collection of static factory methods that produce instances of {@link QueryResult}.
 */
public final class DefaultQueryResults {
    /**
     * Success with a count of zero and null reasons.
     */
    public static QueryResult success() {
        return new Success(0);
    }

    public static QueryResult success(int recCount) {
        return new Success(recCount);
    }

    /**
     * Converts the exception into reason strings through Metrics.reasonsForServiceException, with
     * a count of zero.
     */
    public static QueryResult failure(Exception e) {
        return failure(Metrics.reasonsForServiceException(e));
    }

    /**
     * Get default implementation of {@link QueryResult} of Status FAILED with given reasons.
     *
     * @param reasons these are the reasons for failure
     * @return An instance of {@link QueryResult} with Status FAILED
     */
    public static QueryResult failure(String... reasons) {
        // Calling this with no arguments gives an empty array, not null, so toString shows an
        // empty reason.
        return new Failure(reasons, 0);
    }

    public static QueryResult failure(String reason, int recCount) {
        // This is the only failure factory that carries a nonzero count.
        return new Failure(new String[] {reason}, recCount);
    }

    public static QueryResult aborted(String... reasons) {
        return new Aborted(reasons);
    }

    /**
     * There should be no instance created for {@link DefaultQueryResults},
     * use static methods to create instances of {@link QueryResult}.
     */
    private DefaultQueryResults() {
    }

    /**
     * Get default implementation of {@link QueryResult} of Status SUCCESSFUL.
     */
    private static final class Success implements QueryResult {
        private final int recCount;

        Success(int recCount) {
            this.recCount = recCount;
        }

        @Override
        public Status getStatus() {
            return Status.SUCCESSFUL;
        }

        @Override
        public int getCount() {
            return recCount;
        }

        /**
         * Success never has reasons, so callers of getReasons must handle null.
         */
        @Override
        public String[] getReasons() {
            return null;
        }

        @Override
        public String toString() {
            return String.format("Status: %s, Count: %s", getStatus(), getCount());
        }
    }

    /**
     * Get default implementation of {@link QueryResult} of Status FAILED.
     */
    private static final class Failure implements QueryResult {
        private final String[] reasons;
        private final int recCount;

        Failure(String[] reasons, int recCount) {
            // The array is kept without copying, so later changes by the caller show through.
            this.reasons = reasons;
            this.recCount = recCount;
        }

        @Override
        public Status getStatus() {
            return Status.FAILED;
        }

        @Override
        public String[] getReasons() {
            return reasons;
        }

        @Override
        public int getCount() {
            return recCount;
        }

        @Override
        public String toString() {
            // Reasons are null only when the caller passes a null array explicitly. Otherwise they
            // are joined with ":", for example {"A", "B"} becomes "A:B".
            String reasonsString = (null == reasons)
                    ? "" : TextUtils.join(":", reasons);
            return String.format("Status: %s, Reason: %s, Count: %s",
                    getStatus(), reasonsString, getCount());
        }
    }

    /**
     * Get default implementation of {@link QueryResult} of Status ABORTED.
     */
    private static final class Aborted implements QueryResult {
        private final String[] reasons;

        Aborted(String[] reasons) {
            this.reasons = reasons;
        }

        @Override
        public Status getStatus() {
            return Status.ABORTED;
        }

        @Override
        public String[] getReasons() {
            return this.reasons;
        }

        /**
         * An aborted query always reports zero recommendations.
         */
        @Override
        public int getCount() {
            return 0;
        }

        @Override
        public String toString() {
            String reasonsString = (null == reasons)
                    ? "" : TextUtils.join(":", reasons);
            return String.format("Status: %s, Reason: %s", getStatus(), reasonsString);
        }
    }
}
