/*
 * Robolectric tests of banner and interstitial handling in MainActivity, SettingsActivity and
 * RemoveAdsActivity. The app's behaviour is set up and read back through SharedPreferences files:
 * "consent", "ads_preferences", "preferences" and the default file. The tests cover banner
 * placement and width, the consent gate, impression and click counts that swap in the app's own
 * unit, the settings counter that leads to a hint and an interstitial, and a billing licence that
 * hides ads everywhere.
 */
package com.prirelix.apps.calcforshopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * Opens the named private preferences file of the test application, the same file the app code
     * reads and writes.
     */
    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** The unit of the banner that was loaded into the container, or null (the own placeholder has none). */
    private static String loadedUnit(Activity activity, int containerId) {
        // Every child is cast to AdView, so the container must hold only AdViews. Children without
        // a unit are skipped, and a second child with a unit fails the assertion.
        ViewGroup box = activity.findViewById(containerId);
        String unit = null;
        for (int i = 0; i < box.getChildCount(); i++) {
            String id = ((AdView) box.getChildAt(i)).getAdUnitId();
            if (id != null) {
                assertNull("one banner at a time", unit);
                unit = id;
            }
        }
        return unit;
    }

    /** A purchase of ad_free_plugin as the store reports it (state 0 purchased, 4 pending). */
    private static Purchase purchase(int state) throws Exception {
        // Builds the purchase from its JSON and a signature; the state goes into purchaseState.
        return new Purchase("{\"productId\":\"ad_free_plugin\",\"purchaseState\":" + state
                + ",\"purchaseToken\":\"t\",\"acknowledged\":true}", "sig");
    }

    private static void resume(ActivityController<?> controller) {
        // Pausing before resuming runs the activity's resume path again, and idling runs anything
        // it posted.
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void mainBannerLoadsAtRemotePositionAfterConsentUpdate() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        MainActivity main = c.get();
        // With no position preference, the bottom container shows and the top one is hidden.
        assertEquals(View.VISIBLE, main.findViewById(R.id.ad_view_bottom).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ad_view_top).getVisibility());
        assertEquals(main.getString(R.string.banner_ad_unit_id), loadedUnit(main, R.id.ad_view_bottom));
        ViewGroup bottom = main.findViewById(R.id.ad_view_bottom);
        // The last child is the loaded banner; its width equals the screen width in dp.
        assertEquals(main.getResources().getConfiguration().screenWidthDp,
                ((AdView) bottom.getChildAt(bottom.getChildCount() - 1)).getAdSize().getWidth());
        // The consent update stores status 1 in the consent file.
        assertEquals(1, prefs("consent").getInt("status", 0));
        assertEquals(1, prefs("ads_preferences").getLong("ads_impression_count", 0));
        resume(c);
        // A resume does not count another impression.
        assertEquals(1, prefs("ads_preferences").getLong("ads_impression_count", 0));
        c.pause().stop().destroy();
        // Destroying the activity removes the banner from its container.
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.ad_view_bottom)).getChildCount());
    }

    @Test
    public void capsReachedSwitchToOwnUnitUntilHiddenTimePassed() {
        // Position "1" puts the banner in the top container.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("ads_position_pref", "1").commit();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        MainActivity main = c.get();
        ViewGroup top = main.findViewById(R.id.ad_view_top);
        AdView banner = (AdView) top.getChildAt(top.getChildCount() - 1);
        // Each open counts as a click; after three, ads_clicked_count is 3 and ads_hidden_times
        // becomes 1.
        for (int i = 0; i < 3; i++) {
            banner.getAdListener().onAdOpened();
        }
        SharedPreferences ads = prefs("ads_preferences");
        assertEquals(3, ads.getInt("ads_clicked_count", 0));
        assertEquals(1, ads.getLong("ads_hidden_times", 0));
        // The next resume loads the own unit in place of the regular one.
        resume(c);
        String own = main.getString(R.string.banner_ad_own_unit_id);
        assertEquals(own, loadedUnit(main, R.id.ad_view_top));

        // A last click 61 minutes back lets the next resume return to the regular unit, reset the
        // click count to 0 and count a second impression.
        ads.edit().putLong("ads_last_clicked_time", System.currentTimeMillis() - 61 * 60000L).commit();
        resume(c);
        assertEquals(main.getString(R.string.banner_ad_unit_id), loadedUnit(main, R.id.ad_view_top));
        assertEquals(0, ads.getInt("ads_clicked_count", -1));
        assertEquals(2, ads.getLong("ads_impression_count", 0));

        // An impression count of 30 switches back to the own unit.
        ads.edit().putLong("ads_impression_count", 30).commit();
        resume(c);
        assertEquals(own, loadedUnit(main, R.id.ad_view_top));
    }

    @Test
    public void noBannerWithoutConsent() {
        // Status 2 loads no banner and counts no impression.
        prefs("consent").edit().putInt("status", 2).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertNull(loadedUnit(main, R.id.ad_view_bottom));
        assertEquals(0, prefs("ads_preferences").getLong("ads_impression_count", 0));
    }

    @Test
    public void settingsCountsThenShowsHintAndInterstitialOnLeaving() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // The counter starts at 5 and each SettingsActivity opening adds one: at 6 there is no
        // hint fragment and leaving shows no dialog.
        prefs("preferences").edit().putInt("countForInterstitial", 5).commit();
        SettingsActivity first = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(6, prefs("preferences").getInt("countForInterstitial", 0));
        assertNull(first.getFragmentManager().findFragmentByTag("301"));
        Dialog before = ShadowDialog.getLatestDialog();
        shadowOf(first).clickMenuItem(android.R.id.home);
        assertSame(before, ShadowDialog.getLatestDialog());

        SettingsActivity second = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // At 7 the hint fragment "301" is present, and leaving shows a new dialog and finishes the
        // activity.
        assertEquals(7, prefs("preferences").getInt("countForInterstitial", 0));
        assertNotNull(second.getFragmentManager().findFragmentByTag("301"));
        assertTrue(shadowOf(second).clickMenuItem(R.id.ads_option_gdpr));
        Dialog hint = ShadowDialog.getLatestDialog();
        shadowOf(second).clickMenuItem(android.R.id.home);
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad != hint && ad.isShowing());
        assertTrue(second.isFinishing());
    }

    @Test
    public void removeAdsWithoutStoreThenSimulatedPurchaseHidesMainBanner() throws Exception {
        ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
        RemoveAdsActivity ra = Robolectric.buildActivity(RemoveAdsActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        TextView status = ra.findViewById(R.id.remove_ads_status);
        assertEquals(ra.getString(R.string.not_purchased), status.getText().toString());
        // Without a store connection, starting billing shows an error toast.
        ra.findViewById(R.id.remove_ads_billing).performClick();
        assertEquals("error:BillingManager", ShadowToast.getTextOfLatestToast());

        // Response code 0 is the billing library's OK.
        BillingResult ok = BillingResult.newBuilder().setResponseCode(0).build();
        // A pending purchase (state 4) does not grant the licence; only the purchased one (state
        // 0) below does.
        mc.get().mBillingManager.onPurchasesUpdated(ok, Collections.singletonList(purchase(4)));
        assertFalse(prefs("ads_preferences").getBoolean("has_ad_free_license", false));
        ra.billingManager.onPurchasesUpdated(ok, Collections.singletonList(purchase(0)));
        ShadowLooper.idleMainLooper();
        assertTrue(prefs("ads_preferences").getBoolean("has_ad_free_license", false));
        assertEquals(ra.getString(R.string.purchased), status.getText().toString());
        // Once purchased, the status text changes and fragment "300" is added.
        assertNotNull(ra.getFragmentManager().findFragmentByTag("300"));
        // Buying again only fails with ITEM_ALREADY_OWNED: the licence stays.
        mc.get().mBillingManager.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(7).build(), null);
        assertTrue(prefs("ads_preferences").getBoolean("has_ad_free_license", false));

        resume(mc);
        // After the licence, a resume hides the bottom container and loads no banner into it.
        assertEquals(View.GONE, mc.get().findViewById(R.id.ad_view_bottom).getVisibility());
        assertNull(loadedUnit(mc.get(), R.id.ad_view_bottom));
    }

    @Test
    public void licenceKeepsEveryScreenFreeOfAds() {
        // The licence flag alone hides every ad container, even with the top position set and the
        // settings counter at 9.
        prefs("ads_preferences").edit().putBoolean("has_ad_free_license", true).commit();
        prefs("preferences").edit().putInt("countForInterstitial", 9).commit();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("ads_position_pref", "1").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        RemoveAdsActivity ra = Robolectric.buildActivity(RemoveAdsActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, main.findViewById(R.id.ad_view_top).getVisibility());
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.ad_view_top)).getChildCount());
        assertEquals(View.GONE, settings.findViewById(R.id.ad_view_settings_top).getVisibility());
        assertEquals(View.GONE, ra.findViewById(R.id.ad_view_remove_ads_top).getVisibility());
        Dialog before = ShadowDialog.getLatestDialog();
        shadowOf(settings).clickMenuItem(android.R.id.home);
        // Leaving settings with the licence shows no new dialog.
        assertSame(before, ShadowDialog.getLatestDialog());
    }
}
