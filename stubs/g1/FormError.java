/*
 * Stand-in for the user-consent (UMP) library, which is not served here: an error of the consent
 * request or form, a() its code and b() its message.
 */
package g1;

public class FormError {
    private final int code;
    private final String message;

    public FormError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int a() {
        return code;
    }

    public String b() {
        return message;
    }
}
