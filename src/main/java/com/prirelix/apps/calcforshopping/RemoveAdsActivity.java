/*
 * Shows a screen for buying the "ad_free_plugin" in-app item, with its price and whether it is
 * already owned. onCreate applies the saved theme, creates a BillingManager with a
 * BillingCallback, loads a banner and wires the buy button. When billing is ready, the callback
 * queries the product and stores the result in skuDetails and price; the button needs skuDetails
 * before it can start a purchase. Ownership is kept as the "has_ad_free_license" flag in the
 * "ads_preferences" store, which a completed purchase sets before updating the views on the main
 * thread.
 */
package com.prirelix.apps.calcforshopping;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.ads.AdView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import util.LocaleHelper;
import app.ads.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RemoveAdsActivity extends AppCompatActivity implements CalcInputDialog.DialogCallback  {

    /**
     * Used here only to load the banner and to have its references released in onDestroy.
     */
    PriceCalculator adsManager;
    FirebaseRemoteConfig remoteConfig;
    AdView adView = null;
    BillingManager billingManager;
    Button billingButton;
    TextView priceView, statusView;
    /**
     * Listener handed to the BillingManager; its methods fill the fields and views below.
     */
    private BillingCallback billingCallback;
    /**
     * Set to true once a purchased ad_free_plugin arrives in onPurchasesUpdated.
     */
    private boolean purchased = false;
    SharedPreferences preferences;
    /**
     * Placeholder until the product query answers, then replaced by the store's formatted price.
     */
    String price = "loading...";
    /**
     * Stays null until the query returns the ad_free_plugin entry; while null, the buy button only
     * shows an error toast.
     */
    SkuDetails  skuDetails = null;

    @Override
    public void onDialogResult(String resultStr, int tag, Bundle bundle, Dialog dialog, Bundle args) {
        // 300 is the request code of the thank-you dialog built in onPurchasesUpdated; results for
        // other tags are ignored.
        if (tag == 300) {
            // The pressed button arrives under "result_bundle"; positive or negative dismisses the
            // dialog, and any other value leaves it as it is.
            int selectedButton = bundle.getInt("result_bundle");
            switch (selectedButton) {
                case DialogInterface.BUTTON_POSITIVE:
                case DialogInterface.BUTTON_NEGATIVE:
                    dialog.dismiss();
                    break;
                default:
                    break;
            }
        }
    }


    @Override
    public void onDialogCancelled(String resultStr, int tag, Dialog dialog, Bundle args) {

    }

    /**
     * Wraps the base context in the display locale chosen through PriceCalculator, so every string
     * loaded later, such as the title, uses that language.
     */
    @Override
    protected void attachBaseContext(Context context) {
        PriceCalculator calculator = new PriceCalculator(context);
        Locale displayLocale = calculator.getDisplayLocale();
        super.attachBaseContext(LocaleHelper.wrap(context,displayLocale));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // theme_pref holds "1" to "6"; a missing value defaults to "5" (DarkGrey), and any other
        // value leaves the manifest theme in place.
        String themeName = preferences.getString("theme_pref", "5");
        int resId = -1;
        if(themeName.equals("1")) {
            resId = R.style.MyCustomTheme_Default;
            setTheme(resId);
        } else if(preferences.getString("theme_pref", "5").equals("2")) {
            resId = R.style.MyCustomTheme_LightBlue;
            setTheme(resId);
        } else if(preferences.getString("theme_pref", "5").equals("3")) {
            resId = R.style.MyCustomTheme_Black;
            setTheme(resId);
        } else if(preferences.getString("theme_pref", "5").equals("4")) {
            resId = R.style.MyCustomTheme_Blue;
            setTheme(resId);
        } else if(preferences.getString("theme_pref", "5").equals("5")) {
            resId = R.style.MyCustomTheme_DarkGrey;
            setTheme(resId);
        } else if(preferences.getString("theme_pref", "5").equals("6")) {
            resId = R.style.MyCustomTheme_Pink;
            setTheme(resId);
        }
        // Runs after setTheme so that the chosen style applies to the views inflated below.
        super.onCreate(savedInstanceState);
        // If construction throws, the error is shown as a toast and billingManager stays null; the
        // button and onBillingReady both check for that.
        try {
            billingCallback = new BillingCallback();
            billingManager = new BillingManager(this,billingCallback);
        } catch (Exception e) {
            Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
        }
        adsManager = new PriceCalculator(this);
        setTitle(getString(R.string.opt_menu_06));
        setContentView(R.layout.activity_remove_ads);

        Toolbar toolbar = (Toolbar)findViewById(R.id.tool_bar_remove_ads);
        setSupportActionBar(toolbar);
        remoteConfig = FirebaseRemoteConfig.getInstance();

        // Kept in a field so that onDestroy can destroy the banner.
        adView = new AdView(this);
        adsManager.loadBannerAd(remoteConfig, R.id.ad_view_remove_ads_top, adView);


        priceView = findViewById(R.id.remove_ads_price);
        statusView = findViewById(R.id.remove_ads_status);


        billingButton = findViewById(R.id.remove_ads_billing);
        billingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A purchase starts only with a manager, a state above -1 and product details from
                // the query; any other case shows the error toast.
                if(billingManager!=null && billingManager.getState()>-1 && skuDetails!=null) {
                    billingManager.launchPurchaseFlow(skuDetails, BillingClient.SkuType.INAPP);
                } else {
                    Toast.makeText(RemoveAdsActivity.this, "error:BillingManager",Toast.LENGTH_LONG).show();
                }
            }
        });

        ActionBar _actionBar = getSupportActionBar();
        // 有効化
        try {
            _actionBar.setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {

        }
    }


    /**
     * Release memory.
     */
    public void onDestroy() {
        // Releases billing, then the calculator's references, then the banner, before the
        // superclass teardown.
        if(billingManager!=null) {
            billingManager.destroy();
        }
        if(adsManager!=null) {
            adsManager.releaseReferences();
            adsManager = null;
        }
        if(adView!=null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Receives billing events from BillingManager and, as an inner class, reads and writes the
     * activity's fields and views directly.
     */
    private class BillingCallback implements BillingManager.BillingManagerListener {

        @Override
        public void onBillingReady() {
            // The query asks about a single product ID, the same one checked in both callbacks.
            List skuList = new ArrayList<>();
            skuList.add("ad_free_plugin");
            // This is the store that onPurchasesUpdated writes the license flag to.
            SharedPreferences sharedPreferences = getSharedPreferences(
                    "ads_preferences", MODE_PRIVATE);

            if (null!=billingManager) {
                billingManager.querySkuDetails(BillingClient.SkuType.INAPP, skuList, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        // On a failed query the code only logs the error, so price stays
                        // "loading..." and skuDetails stays null.
                        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            Logger.log("billing","Unsuccessful query. Error code: " + billingResult.getResponseCode());
                        } else if (null!=skuDetailsList && skuDetailsList.size()>0) {
                            for (SkuDetails details : skuDetailsList) {
                                String sku = details.getSku();
                                String _price = details.getPrice();

                                if ("ad_free_plugin".equals(sku)) {
                                    skuDetails = details;
                                    price = _price;
                                    Logger.log("billing", "onSkuDetailsResponse() price: " + _price);

                                    // An owned license shows "-" instead of the price.
                                    if(sharedPreferences.getBoolean("has_ad_free_license",false)) {
                                        priceView.setText("-");
                                    } else {
                                        priceView.setText(price);
                                    }
                                }
                            }
                        }
                    }
                });
            } else {
                Toast.makeText(RemoveAdsActivity.this, "BillingManager : null", Toast.LENGTH_LONG).show();
            }

            // The status is set at once from the stored flag, without waiting for the asynchronous
            // query.
            if(sharedPreferences.getBoolean("has_ad_free_license",false)) {
                statusView.setText(getString(R.string.purchased));
            } else {
                statusView.setText(getString(R.string.not_purchased));
            }
        }



        /**
         * Marks the item owned for each purchase in the PURCHASED state that contains
         * ad_free_plugin; the thank-you dialog appears only when responseCode is 1.
         */
        @Override
        public void onPurchasesUpdated(List<Purchase> purchases, int responseCode) {

            if (null!=purchases && purchases.size()>0) {
                for (Purchase purchase: purchases) {
                    // Purchases in any other state, such as pending, are skipped.
                    if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                        continue;
                    }
                    List<String> skuArray= purchase.getSkus();
                    for(String sku : skuArray) {
                        if ("ad_free_plugin".equals(sku)) {
                            // Stores the license flag so this screen and SettingsActivity treat
                            // the user as ad-free from now on; apply writes it in the background.
                            SharedPreferences sharedPreferences = getSharedPreferences(
                                    "ads_preferences",
                                    MODE_PRIVATE);
                            sharedPreferences.edit().putBoolean(
                                    "has_ad_free_license", true)
                                    .apply();

                            purchased = true;

                            Logger.log("billing","You are Premium! Congratulations!!!");

                            // Update the views on the UI thread
                            Handler mHandler = new Handler(Looper.getMainLooper());
                            // The callback may arrive off the UI thread, and views can only be
                            // changed on the main looper, so the update is posted there.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Any exception while updating views or showing the dialog is
                                    // swallowed.
                                    try {
                                        priceView.setText("-");
                                        statusView.setText(getString(R.string.purchased));
                                        // Other response codes only refresh the price and status.
                                        if (responseCode == 1) {
                                            // Show the thank-you dialog.
                                            CalcInputDialog.InputDialogBuilder builder = new CalcInputDialog.InputDialogBuilder(RemoveAdsActivity.this)
                                                    .setTitle(getString(R.string.remove_ads_billing_title))
                                                    .setMessage(getString(R.string.remove_ads_thank_you))
                                                    .setRequestCode(300)
                                                    .setNeutralLabel(getString(R.string.common_close))
                                                    .setCancelable2(true)
                                                    .setAppIcon(true);
                                            builder.show();
                                        }
                                    } catch(Exception e) {
                                    }
                                }
                            });
                        }
                    }
                }
            }
        }
    }

    /**
     * The up arrow simply finishes the activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The lifecycle overrides below only delegate to the superclass.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
