/*
 * Drives MainActivity under Robolectric the way a user would. Each test writes preferences, opens
 * the screen, taps keys and dialog buttons, and then asserts the text of the main display, the
 * formula line or the tax display. The helpers all read the shared activity field, so open must
 * run first. Each helper tap drains the main looper, so posted updates are in place before the
 * assertions. Dialogs are DialogFragments found by their request code as tag: 102 for discount,
 * 103 for quantity and 104 for tax. Some tests change preferences between taps without reopening,
 * and they expect the next calculation to read the new values.
 */
package com.prirelix.apps.calcforshopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.ads.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The main screen's keys, discounts, quantity, tax, undo, copy and fitting displays, by tapping. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Set by open; every other instance helper reads it, so calling one before open throws a
     * NullPointerException.
     */
    private MainActivity a;

    /** Opens MainActivity after setting default preferences (key, value pairs; "true"/"false" are booleans). */
    private void open(String... prefs) {
        set(prefs);
        // setup() runs create, start and resume, so the activity reads the preferences written
        // just above.
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void set(String... prefs) {
        // Arguments are read as key then value; an odd count throws at prefs[i + 1].
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        for (int i = 0; i < prefs.length; i += 2) {
            // Only the exact strings true and false become booleans; numeric values such as "2"
            // are stored as strings.
            if (prefs[i + 1].matches("true|false")) e.putBoolean(prefs[i], Boolean.parseBoolean(prefs[i + 1]));
            else e.putString(prefs[i], prefs[i + 1]);
        }
        // commit writes synchronously, so a following open or tap sees the values.
        e.commit();
    }

    /** Taps main keys: digits, ".", + - * / =, and C (backspace), A (clear all), Z (00). */
    private void keys(String s) {
        for (char c : s.toCharArray()) {
            // The position in this string picks the id from the array below; any other character,
            // such as a digit, is looked up by name as button_<c>.
            int i = "+-*/=.CAZ".indexOf(c);
            // A name with no matching id resource makes getIdentifier return 0.
            tap(a.findViewById(i < 0 ? id("button_" + c) : new int[]{R.id.button_add, R.id.button_subtract,
                    R.id.button_multiply, R.id.button_divide, R.id.button_equal, R.id.button_dot, R.id.button_C,
                    R.id.button_CA, R.id.button_00}[i]));
        }
    }

    private int id(String name) {
        return a.getResources().getIdentifier(name, "id", a.getPackageName());
    }

    private static void tap(View v) {
        v.performClick();
        // Runs work the click posted to the main looper, so displays are current when the test
        // reads them.
        ShadowLooper.idleMainLooper();
    }

    private void tap(int viewId) {
        tap(a.findViewById(viewId));
    }

    private String text(int viewId) {
        return ((TextView) a.findViewById(viewId)).getText().toString();
    }

    /** The keypad dialog shown under the request code tag, or null. */
    private AlertDialog dialog(String tag) {
        // Once a dialog is dismissed its fragment is removed, so this returns null, which close
        // checks.
        DialogFragment f = (DialogFragment) a.getFragmentManager().findFragmentByTag(tag);
        return f == null ? null : (AlertDialog) f.getDialog();
    }

    /** Types on the open dialog's own ten-key, then taps the button with the given id. */
    private void inDialog(String tag, String digits, int last) {
        Dialog d = dialog(tag);
        // Digits map to dialog_button_<digit> views inside the dialog, not to the main keypad; an
        // empty string taps only the final button.
        for (char c : digits.toCharArray()) tap(d.findViewById(id("dialog_button_" + c)));
        tap(d.findViewById(last));
    }

    private void close(String tag) {
        // The negative button must read Close; tapping it dismisses the dialog without applying
        // anything.
        Button close = dialog(tag).getButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Close", close.getText().toString());
        tap(close);
        assertNull(dialog(tag));
    }

    @Test
    public void keysEvaluateLeftToRightWithBackspaceAndClearAll() {
        open();
        // Operators apply in entry order, not by precedence: (2 + 3) × 4 = 20, and the operator
        // line shows = after evaluation.
        keys("2+3*4=");
        assertEquals("20", text(R.id.textview2));
        assertEquals("=", text(R.id.textview));
        // A clears everything, then 1, 2 and the 00 key give 1200, shown with a grouping comma.
        keys("A12Z");
        assertEquals("1,200", text(R.id.textview2));
        // C removes one character, so 1200 becomes 120, and .5 then gives 120.5.
        keys("C.5");
        assertEquals("120.5", text(R.id.textview2));
        // Division by zero shows a message string instead of a number.
        keys("A5/0=");
        assertEquals(a.getString(R.string.main_divided_by_zero), text(R.id.textview2));
        keys("A");
        assertEquals("", text(R.id.textview2));
        assertEquals("", text(R.id.taxView));
    }

    @Test
    public void roundingSeparatorAndDot99Settings() {
        // pointPosition 2 keeps two decimals and pointTreat 3 rounds up; symbols p swaps the
        // separators, so the dot key shows a comma, and the dot99 option relabels the 00 key as
        // .99.
        open("pointPosition_pref", "2", "pointTreat_pref", "3", "symbols_pref", "p", "checkbox_00key_dot99", "true");
        assertEquals(",", text(R.id.button_dot));
        assertEquals(".99", text(R.id.button_00));
        // 10 / 3 = 3.333…, which rounds up at two places to 3,34.
        keys("10/3=");
        assertEquals("3,34", text(R.id.textview2));
        set("pointTreat_pref", "2");
        // The new pointTreat applies to the next calculation without reopening: 2 rounds half-up,
        // so 0.666… gives 0,67.
        keys("2/3=");
        assertEquals("0,67", text(R.id.textview2));
        set("pointTreat_pref", "1");
        // pointTreat 1 rounds down: 0.666… gives 0,66.
        keys("2/3=");
        assertEquals("0,66", text(R.id.textview2));
        // 1234 then the .99 key gives 1234.99, grouped with a dot and with a decimal comma.
        keys("A1234Z");
        assertEquals("1.234,99", text(R.id.textview2));
        // The history row stores the plain number with a dot and no grouping, whatever separators
        // the display uses.
        tap(a.findViewById(R.id.button_add_to_history));
        app.ads.DatabaseHelper history = new app.ads.DatabaseHelper(a);
        history.open();
        android.database.Cursor row = history.queryColumns(new String[]{"properPrice"});
        assertTrue(row.moveToLast());
        assertEquals("1234.99", row.getString(0));
        history.close();
    }

    @Test
    public void fixedDiscountsStackOrRestartFromInput() {
        // Only discount 1's label is set; the results below show buttons 2 and 3 defaulting to 10%
        // and 20%.
        open("textbox_off_1", "15");
        assertEquals("15%", text(R.id.buttonOff_1));
        keys("1000");
        // By default discounts stack on the running value: 1000 × 0.8 = 800, then × 0.9 = 720.00,
        // and the formula line lists both.
        tap(R.id.buttonOff_3);
        tap(R.id.buttonOff_2);
        assertEquals("720.00", text(R.id.textview2));
        assertEquals("Price: 1,000  Discount: 20%,10%", text(R.id.inputAndOffview));
        set("checkbox_discount_repeatedly", "false", "display_discount_amount_list", "2");
        // With repeat off, a discount restarts from the typed price: 1000 × 0.85 = 850.00; amount
        // list mode 2 appends the sum taken off.
        tap(R.id.buttonOff_1);
        assertEquals("850.00", text(R.id.textview2));
        assertEquals("Price: 1,000  Discount: 15% (-150.00)", text(R.id.inputAndOffview));
        set("pointPosition_off_pref", "0", "pointTreat_off_pref", "2");
        keys("A999");
        // pointPosition_off 0 with pointTreat_off 2 rounds half-up to whole units: 999 × 0.85 =
        // 849.15 gives 849.
        tap(R.id.buttonOff_1);
        assertEquals("849", text(R.id.textview2));
        set("pointTreat_off_pref", "3");
        // Repeat is still off, so this starts again from 999; rounding up now gives 850.
        tap(R.id.buttonOff_1);
        assertEquals("850", text(R.id.textview2));
    }

    @Test
    public void customDiscountDialogPresetTenKeyAndClose() {
        open();
        keys("200");
        // Discount 5 opens the custom discount dialog; closing it leaves the value and the formula
        // line untouched.
        tap(R.id.buttonOff_5);
        close("102");
        assertEquals("200", text(R.id.textview2));
        assertEquals("", text(R.id.inputAndOffview));
        tap(R.id.buttonOff_5);
        // The first preset applies at once; 200 becoming 120.00 shows it is 40%.
        inDialog("102", "", R.id.button_dialog_off_1);
        assertEquals("120.00", text(R.id.textview2));
        tap(R.id.buttonOff_5);
        // A typed 15 stacks on the preset: 120 × 0.85 = 102.00.
        inDialog("102", "15", R.id.dialog_button_ok);
        assertEquals("102.00", text(R.id.textview2));
        assertEquals("Price: 200  Discount: 40%,15%", text(R.id.inputAndOffview));
    }

    @Test
    public void quantityDialogMultiplies() {
        open();
        keys("120");
        tap(R.id.button_number);
        close("103");
        assertEquals("120", text(R.id.textview2));
        tap(R.id.button_number);
        // A quantity of 3 gives 120 × 3 = 360, and the formula line shows the product without its
        // result.
        inDialog("103", "3", R.id.dialog_button_ok);
        assertEquals("360", text(R.id.textview2));
        assertEquals("120 × 3 = ", text(R.id.inputAndOffview));
        // Once an operator follows, the quantity key is disabled.
        keys("+");
        assertFalse(a.findViewById(R.id.button_number).isEnabled());
    }

    @Test
    public void taxDialogModeToggleAndAmount() {
        // The default 8% is added to the price: 100 gives 108.00, and the amount option shows
        // [+8.00].
        open("checkbox_display_tax_amount", "true");
        keys("100");
        assertEquals("Tax 8%", text(R.id.button_input_tax_rate));
        assertEquals("108.00", text(R.id.taxView));
        assertEquals("[+8.00]", text(R.id.tax_amount_view));
        // Excluding mode divides instead: 100 / 1.08 = 92.592…, shown as 92.60, so the amount is
        // 92.60 − 100 = −7.40.
        tap(R.id.button_change_taxMode);
        assertEquals("Excl. tax", text(R.id.button_change_taxMode));
        assertEquals("92.60", text(R.id.taxView));
        assertEquals("[-7.40]", text(R.id.tax_amount_view));
        tap(R.id.button_change_taxMode);
        tap(R.id.button_input_tax_rate);
        close("104");
        assertEquals("108.00", text(R.id.taxView));
        tap(R.id.button_input_tax_rate);
        // The dialog's first rate button sets 10% and relabels the main tax button.
        inDialog("104", "", R.id.button_dialog_use_1_tax_rate);
        assertEquals("Tax 10%", text(R.id.button_input_tax_rate));
        assertEquals("110.00", text(R.id.taxView));
        tap(R.id.button_input_tax_rate);
        // A typed 5 sets 5%, so 100 gives 105.00.
        inDialog("104", "5", R.id.dialog_button_ok);
        assertEquals("105.00", text(R.id.taxView));
        tap(R.id.button_input_tax_rate);
        // The default button names the default rate and restores it.
        assertEquals("Default(8%)", ((TextView) dialog("104").findViewById(R.id.button_dialog_use_default_tax_rate)).getText().toString());
        inDialog("104", "", R.id.button_dialog_use_default_tax_rate);
        assertEquals("108.00", text(R.id.taxView));
    }

    @Test
    public void taxRoundingInAndOut() {
        open("pointPosition_tax_pref", "0", "pointPosition_without_tax_pref", "0");
        keys("101");
        // 101 × 1.08 = 109.08; the default rounding at zero places gives 109.
        assertEquals("109", text(R.id.taxView));
        set("pointTreat_tax_pref", "3");
        // With pointTreat_tax 3 (round up), 109.08 gives 110.
        keys("A101");
        assertEquals("110", text(R.id.taxView));
        tap(R.id.button_change_taxMode);
        // Excluding tax: 101 / 1.08 = 93.51…, shown as 94 under that mode's default rounding.
        assertEquals("94", text(R.id.taxView));
        set("pointTreat_without_tax_pref", "1");
        keys("A101");
        // pointTreat_without_tax 1 rounds down, giving 93.
        assertEquals("93", text(R.id.taxView));
    }

    @Test
    public void switchingModeTapSwitchesRateAndLongPressOpensDialog() {
        open("checkbox_use_tax_switching_mode", "true");
        keys("100");
        // In switching mode a plain tap toggles the rate instead of opening the dialog: first 10%
        // (110.00), then back to 8% (108.00).
        tap(R.id.button_input_tax_rate);
        assertEquals("110.00", text(R.id.taxView));
        tap(R.id.button_input_tax_rate);
        assertEquals("108.00", text(R.id.taxView));
        assertNull(dialog("104"));
        // A long press still opens the rate dialog; the looper is idled by hand because tap is not
        // used.
        a.findViewById(R.id.button_input_tax_rate).performLongClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(dialog("104"));
    }

    @Test
    public void undoRestoresOneStep() {
        open();
        keys("1000");
        // Undo after a 20% discount restores the typed 1,000 with its 1,080.00 tax, then disables
        // itself, so only one step is kept.
        tap(R.id.buttonOff_3);
        tap(R.id.button_undo);
        assertEquals("1,000", text(R.id.textview2));
        assertEquals("", text(R.id.inputAndOffview));
        assertEquals("1,080.00", text(R.id.taxView));
        assertFalse(a.findViewById(R.id.button_undo).isEnabled());

        // undoing a quantity takes it back from what history records too
        keys("A120");
        tap(R.id.button_number);
        inDialog("103", "3", R.id.dialog_button_ok);
        // Undoing the quantity resets the quantity that history records to 1, as the number column
        // shows.
        tap(R.id.button_undo);
        tap(R.id.button_add_to_history);
        DatabaseHelper db = new DatabaseHelper(a);
        db.open();
        Cursor c = db.queryColumns(new String[]{"number"});
        assertTrue(c.moveToFirst());
        assertEquals("1", c.getString(0));
        c.close();
        db.close();
    }

    @Test
    public void tappingADisplayCopiesItsValue() {
        open();
        keys("100");
        ClipboardManager cm = a.getSystemService(ClipboardManager.class);
        // The clip is plain text and a toast echoes it; the tax display shows 108.00 but copies as
        // 108, and the amount copies as 8.
        tap(R.id.textview2);
        assertEquals("100", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(cm.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN));
        assertEquals("Copied to clipboard : 100", ShadowToast.getTextOfLatestToast());
        tap(R.id.taxView);
        assertEquals("108", cm.getPrimaryClip().getItemAt(0).getText().toString());
        tap(R.id.tax_amount_view);
        assertEquals("8", cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void displayShrinksTextToFitAndKeysResetTheSize() {
        open();
        TextView main = a.findViewById(R.id.textview2);
        float size = main.getTextSize();
        // Robolectric's legacy Paint measures one pixel per character, so the display is narrowed.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) main.getLayoutParams();
        // Zero weight with a width of 12 fixes the view at 12 pixels, so the 13 digits typed next
        // overflow it.
        lp.weight = 0;
        lp.width = 12;
        main.requestLayout();
        keys("1234567890123");
        assertEquals(12, main.getWidth());
        assertTrue(main.getTextSize() < size);
        // Restoring the weight gives room again; after layout, any key (here backspace) brings the
        // size back to the baseline.
        lp.weight = 1;
        main.requestLayout();
        ShadowLooper.idleMainLooper();
        keys("C");
        assertEquals(size, main.getTextSize(), 0f);
    }
}
