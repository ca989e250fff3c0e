package exceptions;

import evrivik.session.ErrorCode;

/** A movie player could not be made for an ad. */
public final class AdPlayerException extends Exception {
    public final ErrorCode code;

    public AdPlayerException(ErrorCode code, String message) {
        super(code.name() + ": " + message);
        this.code = code;
    }
}
