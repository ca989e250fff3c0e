/*
 * Hosts SettingsFragment under a toolbar and a banner, and may load a full-screen ad that is shown
 * when the user leaves through back or the up arrow. onCreate counts visits in
 * "countForInterstitial" in the "preferences" store. While the count is at or below the
 * remote-config threshold it only increments; above it, an ad is loaded unless the ad-free flag is
 * set or the ad limits forbid it. On the visit where the count equals threshold+1, a one-time hint
 * dialog is shown. The theme is set before super.onCreate so the layout uses it.
 */
package com.prirelix.apps.calcforshopping;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.Locale;

import app.ads.BannerAdManager;
import util.LocaleHelper;
import app.ads.Logger;
import app.ads.SettingsFragment;

public class SettingsActivity extends AppCompatActivity implements CalcInputDialog.DialogCallback  {

    PriceCalculator adsManager;
    AdView adView = null;
    SharedPreferences preferences;
    SharedPreferences adPreferences;
    /**
     * Null until a load succeeds and reset to null when a load fails; showInterstitialAd does
     * nothing while it is null.
     */
    private InterstitialAd interstitialAd;

    /**
     * Visit count read from preferences; default 1 on a first visit.
     */
    int interstitialCount = 0;

    public void showInterstitialAd() {
        if (interstitialAd != null) {
            interstitialAd.show(this);
        }
    }

    @Override
    protected void attachBaseContext(Context context) {
        PriceCalculator calculator = new PriceCalculator(context);
        Locale displayLocale = calculator.getDisplayLocale();
        super.attachBaseContext(LocaleHelper.wrap(context,displayLocale));
    }

    /**
     * The superclass handles the back press first, then any loaded ad is shown over the leaving
     * screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        showInterstitialAd();
    }

    @Override
    public void onDialogResult(String resultStr, int tag, Bundle bundle, Dialog dialog, Bundle args) {

    }

    @Override
    public void onDialogCancelled(String resultStr, int tag, Dialog dialog, Bundle args) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        FirebaseRemoteConfig remoteConfig;
        // These local defaults are all overwritten by the remote-config values read below.
        long adsMaxClickTimes = 0;
        long adsClickCountMinutes = 0;
        long adsHiddenMinutes = 0;
        // インステンシャル広告パターン
        long adsInterstitialTimesAfterLaunch = 3;

        adsManager = new PriceCalculator(this);
        adPreferences = getSharedPreferences("ads_preferences", MODE_PRIVATE);
        remoteConfig = FirebaseRemoteConfig.getInstance();
        adsMaxClickTimes = remoteConfig.getLong("all_adsMaxClickTimes");
        adsClickCountMinutes = remoteConfig.getLong("all_adsClickCountMinutes");
        adsHiddenMinutes = remoteConfig.getLong("all_adsHiddenMinutes");
        adsInterstitialTimesAfterLaunch = remoteConfig.getLong("all_adsInterstitialTimesAfterLaunch");

        preferences = getSharedPreferences("preferences", MODE_PRIVATE);
        interstitialCount = preferences.getInt("countForInterstitial", 1);

        // インプレッション数がカウント数以下の場合
        if (interstitialCount <= adsInterstitialTimesAfterLaunch) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("countForInterstitial",interstitialCount+1);
            editor.apply();
        } else {
            // The license flag is the one written by RemoveAdsActivity after a purchase; licensed
            // users skip loading entirely.
            if (!adPreferences.getBoolean("has_ad_free_license", false)) {
                // インタースティシャル広告をロードする
                BannerAdManager adManager = new BannerAdManager(this,true,0,"0",remoteConfig);
                // 広告表示の実施判断
                if (adsManager.isAdAllowed(adsHiddenMinutes, adsMaxClickTimes) && adManager.canShowAds()) {

                    AdRequest adRequest = new AdRequest.Builder().build();
                    Logger.log("ads","adRequest");

                    // Loading is asynchronous, so the ad is shown only if loading has finished by
                    // the time the user leaves.
                    InterstitialAd.load(this,
                            getString(R.string.interstitial_ad_settings_unit_id),
                            adRequest,
                            new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(InterstitialAd ad) {
                            interstitialAd = ad;
                        }
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            interstitialAd = null;
                        }
                    });
                }
            }
        }

        // テーマを設定
        SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        int resId = -1;
        // Same mapping as in RemoveAdsActivity: "1" to "6", default "5", and any other value keeps
        // the manifest theme.
        if(defaultPreferences.getString("theme_pref", "5").equals("1")) {
            resId = R.style.MyCustomTheme_Default;
            setTheme(resId);
        } else if(defaultPreferences.getString("theme_pref", "5").equals("2")) {
            resId = R.style.MyCustomTheme_LightBlue;
            setTheme(resId);
        } else if(defaultPreferences.getString("theme_pref", "5").equals("3")) {
            resId = R.style.MyCustomTheme_Black;
            setTheme(resId);
        } else if(defaultPreferences.getString("theme_pref", "5").equals("4")) {
            resId = R.style.MyCustomTheme_Blue;
            setTheme(resId);
        } else if(defaultPreferences.getString("theme_pref", "5").equals("5")) {
            resId = R.style.MyCustomTheme_DarkGrey;
            setTheme(resId);
        } else if(defaultPreferences.getString("theme_pref", "5").equals("6")) {
            resId = R.style.MyCustomTheme_Pink;
            setTheme(resId);
        }

        // 一度だけヒントを表示
        if (interstitialCount == adsInterstitialTimesAfterLaunch+1) {
            // Raising the count past threshold+1 means the hint never appears again, while the
            // branch above keeps loading ads on later visits.
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("countForInterstitial", interstitialCount+1);
            editor.apply();

            // ヒント表示
            CalcInputDialog.InputDialogBuilder builder = new CalcInputDialog.InputDialogBuilder(this)
                    .setTitle("Hint")
                    .setMessage(this.getString(R.string.hint_of_full_screen_ad))
                    .setRequestCode(301)
                    .setPositiveLabel(this.getString(R.string.main_close))
                    .setCancelable2(false)
                    .setAppIcon(true);
            // Request code 301; onDialogResult in this class ignores every result.
            builder.show();
        }


        // Called after setTheme so that the selected style takes effect.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setTitle(getString(R.string.opt_menu_01));

        Toolbar toolbar = (Toolbar)findViewById(R.id.tool_bar_settings);
        setSupportActionBar(toolbar);

        // バナー広告をロードする
        adView = new AdView(this);
        adsManager.loadBannerAd(remoteConfig, R.id.ad_view_settings_top, adView);

        // Puts a new SettingsFragment into settings_content, replacing anything already there,
        // each time the activity is created.
        getFragmentManager().beginTransaction().replace(R.id.settings_content, new SettingsFragment()).commit();
        ActionBar actionBar = getSupportActionBar();
        // 有効化
        try {
            actionBar.setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.settings, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // The ad is shown before finishing, as on back.
                showInterstitialAd();
                finish();
                return true;
            // A BannerAdManager is built here only to open the privacy options screen.
            case R.id.ads_option_gdpr:
                FirebaseRemoteConfig remoteConfig;

                remoteConfig = FirebaseRemoteConfig.getInstance();
                BannerAdManager manager = new BannerAdManager(this,true,0,"0",remoteConfig);
                manager.showPrivacyOptions(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Release memory.
     */
    public void onDestroy() {

        // Releases the calculator's references and then the banner; the interstitial is not
        // touched.
        if(adsManager!=null) {
            adsManager.releaseReferences();
            adsManager = null;
        }
        if(adView!=null) {
            adView.destroy();
        }
        super.onDestroy();
    }

}
