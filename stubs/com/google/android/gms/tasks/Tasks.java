/* Stand-in for Google Play services' Tasks (not served as a jar): completed tasks. */
package com.google.android.gms.tasks;

public final class Tasks {

    public static <T> Task<T> forResult(final T result) {
        return complete(result, null);
    }

    public static <T> Task<T> forException(final Exception exception) {
        return complete(null, exception);
    }

    static <T> Task<T> complete(final T result, final Exception exception) {
        return new Task<T>() {
            @Override
            public boolean isSuccessful() {
                return exception == null;
            }

            @Override
            public T getResult() {
                // Returns null on failure, where the real getResult throws
                // RuntimeExecutionException for a failed task.
                return result;
            }

            @Override
            public Exception getException() {
                return exception;
            }
        };
    }
}
