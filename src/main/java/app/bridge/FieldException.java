package app.bridge;

/** A field of a source record could not be read or written. */
public class FieldException extends RuntimeException {
    public FieldException(String message) {
        super(message);
    }
}
