package common;

import evrivik.session.LoadException;

/**
 * Outcome of an SDK operation: a value on success, or the LoadException that stopped it.
 */
public final class Result<V, E extends LoadException> {
    public final boolean success;
    public final V value;
    public final E error;

    private Result(boolean success, V value, E error) {
        this.success = success;
        this.value = value;
        this.error = error;
    }

    public static <V, E extends LoadException> Result<V, E> success(V value) {
        return new Result<>(true, value, null);
    }

    public static <V, E extends LoadException> Result<V, E> failure(E error) {
        return new Result<>(false, null, error);
    }
}
