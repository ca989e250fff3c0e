/*
 * Stand-in for the user-consent (UMP) library, which is not served here: the parameters of a
 * consent-information request.
 */
package g1;

public class d_2 {
    final boolean underAgeOfConsent;

    private d_2(boolean underAgeOfConsent) {
        this.underAgeOfConsent = underAgeOfConsent;
    }

    /** Builder of the request parameters. */
    public static class a_2 {
        private boolean underAgeOfConsent;

        public a_2 b(boolean underAgeOfConsent) {
            this.underAgeOfConsent = underAgeOfConsent;
            return this;
        }

        public d_2 a() {
            return new d_2(underAgeOfConsent);
        }
    }
}
