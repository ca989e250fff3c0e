/*
 * Holds a load failure as an ErrorCode with optional detail text, throwable and nested
 * LoadException; it is a plain value, not a Throwable. getErrorInfo follows the cause chain and
 * returns the innermost code's info, and describe nests each cause's text. For example, A caused
 * by B yields B's error info.
 */
package evrivik.session;

import android.util.Log;

import ad.render.AdErrorInfo;

public final class LoadException {
    public final ErrorCode code;
    public final String detail;
    public final Throwable exception;
    public final LoadException cause;

    public LoadException(ErrorCode code) {
        this(code, null, null, null);
    }

    public LoadException(ErrorCode code, String detail) {
        this(code, detail, null, null);
    }

    public LoadException(ErrorCode code, Throwable exception) {
        this(code, null, exception, null);
    }

    public LoadException(ErrorCode code, String detail, Throwable exception, LoadException cause) {
        this.code = code;
        this.detail = detail;
        this.exception = exception;
        this.cause = cause;
    }

    public final AdErrorInfo getErrorInfo() {
        return this.cause != null ? this.cause.getErrorInfo() : this.code.errorInfo;
    }

    public final String describe() {
        String causeText;
        if (this.cause != null) {
            causeText = this.cause.describe();
        } else {
            causeText = "null";
        }
        return String.format("DetailedErrorCode: %s, information: %s, exception: %s, cause: %s", this.code.name(), String.valueOf(this.detail), Log.getStackTraceString(this.exception), causeText);
    }
}
