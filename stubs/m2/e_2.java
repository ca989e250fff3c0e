/*
 * Stand-in for the app-rating prompt library, which is not served here: told which button of the
 * prompt was pressed (a DialogInterface.BUTTON_* value).
 */
package m2;

public interface e_2 {
    void a(int which);
}
