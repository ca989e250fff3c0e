/*
 * Stand-in for the user-consent (UMP) library, which is not served here: the parameters of a
 * consent-information request. With no consent server to send them to, none is kept.
 */
package g1;

public class d_2 {
    private d_2() {
    }

    /** Builder of the request parameters. */
    public static class a_2 {
        public a_2 b(boolean underAgeOfConsent) {
            return this;
        }

        public d_2 a() {
            return new d_2();
        }
    }
}
