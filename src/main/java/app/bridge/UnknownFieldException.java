/*
 * Signals an unknown field; the int constructor puts the index into the message.
 */
package app.bridge;

public final class UnknownFieldException extends FieldException {
    public UnknownFieldException(int index) {
        this("An unknown field for index " + index);
    }

    public UnknownFieldException(String message) {
        super(message);
    }
}
