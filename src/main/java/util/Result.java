package util;

import evrivik.session.LoadException;

/**
 * Outcome of an operation that can fail: either success with a value, or an error.
 */
public final class Result<T> {
    public final boolean success;
    public final T value;
    public final LoadException error;

    private Result(boolean success, T value, LoadException error) {
        this.success = success;
        this.value = value;
        this.error = error;
    }

    public static <T> Result<T> success(T value) {
        return new Result<>(true, value, null);
    }

    public static <T> Result<T> failure(LoadException error) {
        return new Result<>(false, null, error);
    }
}
