/*
 * Stand-in for an Android support-library helper that the SDK hands the session object to when a
 * session starts; the support library is not part of this build, so it only takes the object.
 */
package android.support.v4.media;

public final class a_2 {
    public static void a(Object session) {
    }
}
