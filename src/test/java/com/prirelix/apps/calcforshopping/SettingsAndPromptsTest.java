/*
 * Covers the settings screen, how changed preferences reach the main screen, and the prompts
 * MainActivity shows at launch and from its menu and back key, all under Robolectric. Tests seed
 * the default preferences file or named files such as preferences, ads_preferences and
 * frc_activated, then launch screens. They find dialogs as DialogFragments tagged with their
 * request code. The launch and dialog helpers drain the main looper first, because the launch
 * prompts are posted rather than shown during setup. Each launch builds a fresh MainActivity,
 * while state kept in preferences, such as launch counters, carries over between launches within
 * one test.
 */
package com.prirelix.apps.calcforshopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.preference.EditTextPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Locale;

import app.ads.SettingsFragment;
import hotchemi.android.rate.AppRate;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndPromptsTest {
    private static SharedPreferences prefs(String name) {
        Context app = RuntimeEnvironment.getApplication();
        // A null name selects the default preferences file; any other name opens that private file
        // (mode 0).
        return name == null ? PreferenceManager.getDefaultSharedPreferences(app) : app.getSharedPreferences(name, 0);
    }

    private static MainActivity launch() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs posted startup work so launch prompts are already showing.
        ShadowLooper.idleMainLooper();
        return main;
    }

    /** The CalcInputDialog shown under this request code, or null. */
    private static AlertDialog dialog(Activity activity, int requestCode) {
        // Idles first, so a dialog posted by the last action exists before the lookup.
        ShadowLooper.idleMainLooper();
        DialogFragment fragment = (DialogFragment) activity.getFragmentManager().findFragmentByTag(String.valueOf(requestCode));
        return fragment == null ? null : (AlertDialog) fragment.getDialog();
    }

    private static void press(Activity activity, int requestCode, int which) {
        // which is a DialogInterface button constant; the dialog must be showing, or this throws a
        // NullPointerException.
        dialog(activity, requestCode).getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void tap(Activity activity, int... ids) {
        for (int id : ids) {
            // No looper idle follows each click, unlike press.
            activity.findViewById(id).performClick();
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void clickPreference(PreferenceFragment fragment, String key) {
        // Finds the preference's position in the root adapter by identity and clicks that
        // position, which opens its editor or toggles a checkbox as a user tap would.
        ListAdapter items = fragment.getPreferenceScreen().getRootAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (items.getItem(i) == fragment.findPreference(key)) {
                fragment.getPreferenceScreen().onItemClick(null, null, i, i);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void settingsScreenEditsSummariesSwitchingModeAndReturns() {
        // Seeded before the screen opens, so the summary reflects a stored value.
        prefs(null).edit().putString("textbox_off_1", "12.5").commit();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        SettingsFragment fragment = (SettingsFragment) settings.getFragmentManager().findFragmentById(R.id.settings_content);
        EditTextPreference tax = (EditTextPreference) fragment.findPreference("textbox_tax");
        // Rate summaries append a percent sign to the stored value; the theme list shows its entry
        // name.
        assertEquals("8%", tax.getSummary().toString());
        assertEquals("Dark grey", fragment.findPreference("theme_pref").getSummary().toString());

        assertEquals("12.5%", fragment.findPreference("textbox_off_1").getSummary().toString());
        clickPreference(fragment, "textbox_off_1");
        EditTextPreference off1 = (EditTextPreference) fragment.findPreference("textbox_off_1");
        // Opening the editor puts the cursor after the four characters of 12.5.
        assertEquals(4, off1.getEditText().getSelectionStart());
        off1.getEditText().setText("15");
        ((android.app.AlertDialog) off1.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Pressing OK with 15 updates the summary at once.
        assertEquals("15%", fragment.findPreference("textbox_off_1").getSummary().toString());

        assertTrue(fragment.findPreference("checkbox_use_tax_switching_mode").isEnabled());
        // Turning on the default tax rate disables the switching-mode option and shows a toast.
        clickPreference(fragment, "checkbox_use_default_tax_rate");
        assertFalse(fragment.findPreference("checkbox_use_tax_switching_mode").isEnabled());
        assertEquals(settings.getString(R.string.setting_toast), ShadowToast.getTextOfLatestToast());

        // The home item and the back key each finish the settings screen.
        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertTrue(settings.isFinishing());
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }

    @Test
    public void changedSettingsApplyOnResumeOrNextLaunch() {
        // setup() leaves the activity resumed, so pause then resume simulates coming back from
        // settings.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        float size = ((TextView) main.findViewById(R.id.textview2)).getTextSize();
        prefs(null).edit().putString("textbox_off_1", "15").putString("pointPosition_pref", "2")
                .putString("symbols_pref", "p").putString("textbox_tax", "10").putBoolean("checkbox_02_key", false)
                .putString("text_size_main_view_pref", "20").commit();
        // On resume the discount label and the decimal places apply, but the separators do not
        // yet: 10 / 3 shows 3.33 with a dot.
        controller.pause().resume();
        assertEquals("15%", text(main, R.id.buttonOff_1));
        tap(main, R.id.button_1, R.id.button_0, R.id.button_divide, R.id.button_3, R.id.button_equal);
        assertEquals("3.33", text(main, R.id.textview2));

        // A fresh launch applies the rest: the comma on the dot key, the 10% tax label, the hidden
        // first discount key and a main text 20 pixels larger than before.
        main = launch();
        assertEquals(",", text(main, R.id.button_dot));
        assertEquals(main.getString(R.string.tax) + "10%", text(main, R.id.button_input_tax_rate));
        assertEquals(View.GONE, main.findViewById(R.id.buttonOff_1).getVisibility());
        assertEquals(size + 20, ((TextView) main.findViewById(R.id.textview2)).getTextSize(), 0.01);

        // An empty tax rate falls back to the default rate (8%).
        prefs(null).edit().putString("textbox_tax", "").commit();
        // The separators from the earlier edit still apply, so 100 at 8% shows 108,00.
        main = launch();
        tap(main, R.id.button_1, R.id.button_0, R.id.button_0);
        assertEquals("108,00", text(main, R.id.taxView));
    }

    @Test
    @Config(qualifiers = "fr")
    public void themeAndLanguageFollowTheSettingsOnEveryScreen() {
        // The fr qualifier sets the device language, which is seen before any setting changes it.
        assertEquals("fr", launch().getResources().getConfiguration().getLocales().get(0).getLanguage());
        // Theme 3 and language 1 give the black theme and US English on each listed screen.
        prefs(null).edit().putString("theme_pref", "3").putString("display_language_pref", "1").commit();
        for (Class<? extends Activity> screen : Arrays.asList(MainActivity.class, SettingsActivity.class,
                RemoveAdsActivity.class, HistoryActivity.class, RecommendedAppActivity.class)) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            assertEquals(R.style.MyCustomTheme_Black, (int) shadowOf(activity).callGetThemeResId());
            assertEquals(Locale.US, activity.getResources().getConfiguration().getLocales().get(0));
        }
    }

    @Test
    public void hintShowsOnLaunchesOneSixElevenUntilNever() {
        MainActivity main = launch();
        // A fresh install shows hint dialog 111 on the first launch, not hint 112, and shows none
        // on the second launch.
        assertNotNull(dialog(main, 111));
        assertNull(dialog(main, 112));
        assertNull(dialog(launch(), 111));
        // With the counter stored as 11, the next launch shows the hint; its negative button
        // stores −1.
        prefs("preferences").edit().putInt("countForOpen", 11).commit();
        main = launch();
        press(main, 111, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(-1, prefs("preferences").getInt("countForOpen", 0));
        // Clearing the after-update counter and recording one ads hiding makes the next launch
        // show 112 instead of 111, and only once.
        prefs("preferences").edit().remove("countForOpenAfterUpdate").commit();
        prefs("ads_preferences").edit().putLong("ads_hidden_times", 1).commit();
        main = launch();
        assertNull(dialog(main, 111));
        assertNotNull(dialog(main, 112));
        assertNull(dialog(launch(), 112));
    }

    @Test
    public void updateCheckOpensStorePageWhenRemoteVersionIsNewer() {
        // A remote latest version of 140 makes launch show update dialog 110; its positive button
        // opens the store page for this package.
        prefs("frc_activated").edit().putString("calcforshopping_latest_version", "140").commit();
        MainActivity main = launch();
        press(main, 110, DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.prirelix.apps.calcforshopping",
                shadowOf(main).getNextStartedActivity().getDataString());
        assertNull(dialog(launch(), 110));
        // Storing countTargetUpdate as 10 brings the dialog back; after its negative button, the
        // next launch no longer shows it.
        prefs("preferences").edit().putInt("countTargetUpdate", 10).commit();
        main = launch();
        press(main, 110, DialogInterface.BUTTON_NEGATIVE);
        assertNull(dialog(launch(), 110));
        // 132, the revision the help dialog shows, resets the counter to 0 at launch.
        prefs("frc_activated").edit().putString("calcforshopping_latest_version", "132").commit();
        launch();
        assertEquals(0, prefs("preferences").getInt("countTargetUpdate", -1));
    }

    @Test
    public void ratingPromptFollowsRemoteInstallDaysAndLaunchTimes() {
        // The prompt library keeps the context of its first caller, an earlier test's app.
        ReflectionHelpers.setStaticField(AppRate.class, "singleton", null);
        // A fresh install date and no recorded launches show no dialog.
        launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // An install date eight days back (86400000 ms per day) and 9 recorded launches make the
        // next launch show the rating dialog.
        prefs("android_rate_pref_file").edit()
                .putLong("android_rate_install_date", System.currentTimeMillis() - 8 * 86400000L)
                .putInt("android_rate_launch_times", 9).commit();
        launch();
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    @Config(qualifiers = "ja")
    public void japaneseTaxDialogsApplyTheNewRates() {
        // With the Japanese locale and countForOpen at 3, launch shows tax dialog 115; accepting
        // it turns on switching mode with 10% as the main rate and 8% as dialog rate 1.
        prefs("preferences").edit().putInt("countForOpen", 3).commit();
        MainActivity main = launch();
        press(main, 115, DialogInterface.BUTTON_POSITIVE);
        assertTrue(prefs(null).getBoolean("checkbox_use_tax_switching_mode", false));
        assertEquals("10", prefs(null).getString("textbox_tax", ""));
        assertEquals("8", prefs(null).getString("in_tax_rate_dialog_1", ""));
        // With 8% stored again, dialog 116 offers 10%; accepting sets it, and the next launch does
        // not show 116.
        prefs(null).edit().putString("textbox_tax", "8").commit();
        main = launch();
        press(main, 116, DialogInterface.BUTTON_POSITIVE);
        assertEquals("10", prefs(null).getString("textbox_tax", ""));
        assertNull(dialog(launch(), 116));
    }

    @Test
    public void helpShowsVersionAndHintMenuShowsHint() {
        // countForOpen at 2 keeps the launch hint away, so the hint appears only through the menu.
        prefs("preferences").edit().putInt("countForOpen", 2).commit();
        MainActivity main = launch();
        shadowOf(main).clickMenuItem(R.id.action_help);
        // Help dialog 105 shows the version name and the revision.
        assertEquals("Version : 2.14.19 (r132)", ((TextView) dialog(main, 105).findViewById(R.id.info_version)).getText());
        assertNull(dialog(main, 111));
        shadowOf(main).clickMenuItem(R.id.action_hint);
        assertNotNull(dialog(main, 111));
    }

    @Test
    public void backAsksWithExitDialogOrFinishes() {
        // −1 turns off the launch hint, so no dialog takes the back key; without exit_dialog_pref,
        // back finishes at once.
        prefs("preferences").edit().putInt("countForOpen", -1).commit();
        MainActivity main = launch();
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());

        // With the exit dialog on, back shows dialog 109: negative stays and positive finishes.
        prefs(null).edit().putBoolean("exit_dialog_pref", true).commit();
        main = launch();
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        press(main, 109, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(main.isFinishing());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        press(main, 109, DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
    }

    @Test
    public void recommendedAppOpensItsStorePageAndRestartRelaunchesMain() throws Exception {
        MainActivity main = launch();
        // The menu item starts RecommendedAppActivity, which is rebuilt from the started intent;
        // tapping the second child of its root layout opens another app's store page.
        shadowOf(main).clickMenuItem(R.id.recommended_app);
        Intent started = shadowOf(main).getNextStartedActivity();
        RecommendedAppActivity recommended = Robolectric.buildActivity(RecommendedAppActivity.class, started).setup().get();
        ((ViewGroup) ((ViewGroup) recommended.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
        assertEquals("market://details?id=com.prirelix3.apps.calcshoppingbasket",
                shadowOf(recommended).getNextStartedActivity().getDataString());

        // RestartActivity is declared in its own process, whose name ends in :restart.
        ActivityInfo info = main.getPackageManager().getActivityInfo(
                new android.content.ComponentName(main, RestartActivity.class), 0);
        assertTrue(info.processName.endsWith(":restart"));
        // Given main process id 4321 as an extra, it kills that process, starts MainActivity and
        // finishes.
        RestartActivity restart = Robolectric.buildActivity(RestartActivity.class,
                new Intent().putExtra("RestartActivity.main_pid", 4321)).setup().get();
        assertTrue(ShadowProcess.wasKilled(4321));
        Intent relaunch = shadowOf(restart).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
        assertTrue(restart.isFinishing());
    }
}
