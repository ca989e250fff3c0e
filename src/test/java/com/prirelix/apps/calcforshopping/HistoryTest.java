/*
 * Robolectric tests of the calculator's history. Keys are pressed by view id, entries are added,
 * and the activity title shows the totals with and without tax. HistoryActivity, opened through
 * the menu's started intent, lists one row per entry. Further tests check deleting all entries
 * after confirmation, wiping history on exit and turning the history feature off.
 */
package com.prirelix.apps.calcforshopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Default settings: tax 8% added to the shown (net) price, two decimals rounded down. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    /**
     * Clicks each view in the given order, then idles the main looper so the UI updates posted by
     * the clicks are done before the assertions.
     */
    private static void press(MainActivity main, int... ids) {
        for (int id : ids) {
            main.findViewById(id).performClick();
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * The menu click only records the started intent; the history screen is then built from that
     * intent.
     */
    private static HistoryActivity openHistory(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.action_history);
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(HistoryActivity.class, intent).setup().get();
    }

    private static ListView rows(HistoryActivity history) {
        return history.findViewById(R.id.history_list);
    }

    @Test
    public void addedEntriesShowInTitleAndHistoryScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        press(main, R.id.button_1, R.id.button_0, R.id.button_0, R.id.buttonOff_2, R.id.button_add_to_history);
        // The display is cleared once the entry is added.
        assertEquals("", ((TextView) main.findViewById(R.id.textview2)).getText().toString());
        press(main, R.id.button_2, R.id.button_0, R.id.button_0, R.id.button_number);
        Dialog quantity = ShadowDialog.getLatestDialog();
        quantity.findViewById(R.id.dialog_button_2).performClick();
        quantity.findViewById(R.id.dialog_button_ok).performClick();
        // This entry is 200 x 2 = 400 gross; with 20% off it is 320 net, as the second row shows.
        press(main, R.id.buttonOff_3, R.id.button_add_to_history);
        // 90 + 320 net; tax per rate: 410 * 1.08
        assertEquals("Total:442.8 (Excl. tax:410)", main.getTitle().toString());

        HistoryActivity history = openHistory(main);
        assertEquals(2, rows(history).getAdapter().getCount());
        String first = (String) rows(history).getAdapter().getItem(0);
        // 100 with tax is 108, paid 97.2: the discount took 10.8 off
        assertTrue(first, first.contains("10%") && first.contains("(-10.8)") && first.contains("Tax 8%")
                && first.contains("Excl. tax 90") && first.contains("Incl. tax 97.2"));
        String second = (String) rows(history).getAdapter().getItem(1);
        // 200 x 2 with tax is 432, paid 345.6
        assertTrue(second, second.contains("Qty 2") && second.contains("(-86.4)"));
        // The history screen's total line matches the main title.
        assertEquals(main.getTitle().toString(), ((TextView) history.findViewById(R.id.history_total_view)).getText().toString());
        // remote calcforshopping_ads_position_history is 2 by default: no banner
        assertEquals(View.GONE, history.findViewById(R.id.ad_view_history_top).getVisibility());
        // a row without its second price shows no discount
        assertEquals("0", new PriceCalculator(history).calculateTotalByTaxMode("100", "without", "", "97.2", "8", "1"));
    }

    @Test
    public void deleteAllAfterConfirmAndOnExitWipeHistory() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("checkbox_key_history_clear", false)
                .putBoolean("checkbox_key_history_on_exit", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        press(main, R.id.button_5, R.id.button_add_to_history);
        // With checkbox_key_history_clear off, the entered 5 stays on the display, unlike the
        // first test.
        assertEquals("5", ((TextView) main.findViewById(R.id.textview2)).getText().toString());
        // 5 net plus 8% tax is 5.4.
        assertEquals("Total:5.4 (Excl. tax:5)", main.getTitle().toString());

        shadowOf(main).clickMenuItem(R.id.history_menu_delete_all);
        ShadowLooper.idleMainLooper();
        // The delete-all item opens a confirmation dialog; only its positive button clears the
        // history.
        Button confirm = ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("OK", confirm.getText().toString());
        confirm.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Total:0 (Excl. tax:0)", main.getTitle().toString());
        assertEquals(0, rows(openHistory(main)).getAdapter().getCount());

        press(main, R.id.button_7, R.id.button_add_to_history);
        // Back finishes the activity, and with checkbox_key_history_on_exit on, the history
        // reopened below is empty even though 7 was just added.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
        assertEquals(0, rows(openHistory(main)).getAdapter().getCount());
    }

    @Test
    public void historyOffHidesTheKeyAndKeepsTheAppTitle() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("checkbox_is_history_on", false).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, main.findViewById(R.id.button_add_to_history).getVisibility());
        // With history off, the title stays the app name instead of showing totals.
        assertEquals(main.getString(R.string.app_name), main.getTitle().toString());
    }
}
