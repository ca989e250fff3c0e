/*
 * Puts a banner into a FrameLayout of the activity and, on each refresh, picks either the banner
 * for admobId or the unit from R.string.banner_ad_own_unit_id. refreshBanner is the entry point:
 * it checks an ad-free flag in the "ads_preferences" SharedPreferences, then click and impression
 * limits from remote config, then calls showBanner, which requests consent if needed, and loadAds,
 * which builds and loads the AdView. BannerAdListener writes the click counters that
 * checkClickLimit reads back. The constructor sets the static consentInformation, so an instance
 * must exist before canShowAds or any banner call.
 */
package app.ads

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.prirelix.apps.calcforshopping.R
import com.vungle.ads.VunglePrivacySettings
import g1.c_2
import g1.d_2
import g1.f_2

class BannerAdManager(
    private var activity: Activity,
    private val adsEnabled: Boolean,
    private val containerId: Int,
admobId: String,
remoteConfig: FirebaseRemoteConfig) {
    /**
     * True while the last refresh chose the own unit; refreshBanner compares it with the new
     * choice to decide whether to remove the current AdView first.
     */
    private var ownAdsActive = false
    /**
     * Both the success callback and the error callback of the consent request clear this, so a
     * failed request lets the next refresh try again.
     */
    private var consentRequestInProgress = false
    /**
     * While this is non-null, loadAds returns early, so a new banner is built only after
     * removeAdView or onDestroy clears it.
     */
    private var adView: AdView? = null
    private var lastAdView: AdView? = null
    /**
     * Created on the first showBanner call and kept until onDestroy; removeAdView does not touch
     * it.
     */
    private var ownAdView: AdView? = null
    private val admobId: String
    private val remoteConfig: FirebaseRemoteConfig
    private val stage: Int
    init {
        this.remoteConfig = remoteConfig
        this.admobId = admobId
        stage = 1
        // consentInformation is static, so each new manager replaces the instance that every other
        // manager reads.
        consentInformation = f_2.a(activity.applicationContext)
    }

    fun getRemoteConfig(): FirebaseRemoteConfig {
        return remoteConfig;
    }
    fun canShowAds(): Boolean {
        return consentInformation.canRequestAds()
    }
    /**
     * Converts the container width to dp for an anchored adaptive size; a container not yet laid
     * out reports 0, so the screen width is used instead. Example: a 0 px container on a 1080 px
     * screen at density 2.75 gives 392 dp. Any exception, such as a missing container, falls back
     * to BANNER.
     */
    private fun getAdSize(): AdSize {
        val adWidth: Int
        return try {
            val display = activity.windowManager.defaultDisplay
            val outMetrics = DisplayMetrics()
            display.getMetrics(outMetrics)
            val density = outMetrics.density
            val adFrameLayout = activity.findViewById<FrameLayout>(containerId)
            var adWidthPixels = adFrameLayout.width.toFloat()
            if (adWidthPixels == 0f) {
                adWidthPixels = outMetrics.widthPixels.toFloat()
            }
            adWidth = (adWidthPixels / density).toInt()
            AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth)
        } catch (e: Exception) {
            AdSize.BANNER
        }
    }

    /**
     * Value 1 gives the adaptive size, 2 SMART_BANNER, 3 LARGE_BANNER and 4 BANNER; any other
     * value also gives the adaptive size. own selects a separate key, so the two units can be
     * sized independently.
     */
    private fun getBannerSize(own: Boolean): AdSize {
        val sharedPref = activity.getSharedPreferences("ads_preferences", Context.MODE_PRIVATE)
        val configText = if (own) ADS_IS_ADAPTIVE_BANNERS_OWN else ADS_IS_ADAPTIVE_BANNERS
        val adsIsAdaptiveBanners = remoteConfig!!.getLong(configText)
                if (adsIsAdaptiveBanners == 1L) {
            return getAdSize()
        } else if (adsIsAdaptiveBanners == 2L) {
            return AdSize.SMART_BANNER
        } else if (adsIsAdaptiveBanners == 3L) {
            return AdSize.LARGE_BANNER
        } else if (adsIsAdaptiveBanners == 4L) {
            return AdSize.BANNER
        }
        return getAdSize()
    }

    /**
     * Any exception is swallowed, so a failure here does not stop the loadAds call that follows
     * it.
     */
    private fun updateConsent(useAds: Boolean) {
        try {
            VunglePrivacySettings.setGDPRStatus(useAds, "1.0.0")
            val config = f.f_2("YOUR_APP_ID")
            config.c = false
            f.d_2.b(activity, config)
        } catch (e: Exception) {
        }
    }

    /**
     * The field is cleared even if destroy or removal throws, which lets the next loadAds build a
     * fresh banner.
     */
    private fun removeAdView() {
        if (adView != null) {
            try {
                adView!!.destroy()
                val adFrameLayout = activity.findViewById<FrameLayout>(containerId)
                adFrameLayout.removeView(adView)
            } catch (e: Exception) {
                Logger.d("ads", "ERROR!-onResume_REMOVE")
            }
            adView = null
            Logger.d("ads", "onResume_REMOVE")
        }
    }

    /**
     * Makes sure ownAdView is in the container, then either requests consent info when ads cannot
     * yet be requested, or updates consent and loads directly when they can.
     */
    private fun showBanner(adId: String, own_ad: Boolean) {
        if (ownAdView == null) {
            ownAdView = AdView(activity)
            ownAdView!!.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
            ownAdView!!.adSize = getBannerSize(own_ad)
            val adFrameLayout = activity.findViewById<FrameLayout>(containerId)
            adFrameLayout.addView(ownAdView)
        }
        // The flag stops a second consent request while one is still pending. Without it, each
        // refresh would open another request. A refresh while it is pending does nothing.
        if (!consentInformation.canRequestAds() && !consentRequestInProgress) {
            Logger.d("gdpr", "＊＊＊＊GDPRの同意を確認する＊＊＊＊")
            // 以下の処理を開始したかを保持（複数回同意を確認しないように）
            consentRequestInProgress = true

            // 同意情報リクエストのパラメータを作成
            val params = d_2.a_2()
                .b(false)
                .a()
            Logger.d("現在のアクティビティ：" + activity.localClassName)
            // The success path runs the form step and then loads; the error path only logs and
            // clears the flag, so no banner appears until a later refresh.
            consentInformation.requestConsentInfoUpdate(activity, params, {
                // GDPRのチェック処理完了後の処理
                f_2.b(
                    activity,
                ) { loadAndShowError ->
                    // エラーが発生した場合の処理
                    if (loadAndShowError != null) {
                        Logger.e(
                            "gdpr", String.format(
                                "loadAndShowConsent failed: %s: %s", loadAndShowError.a(),
                                loadAndShowError.b()
                            )
                        );
                    }
                    // 同意ステータスに応じてGDPRの設定を更新
                    val consentStatus: Int = consentInformation.getConsentStatus()
                    // Status 1 and 3 pass true, and 2 passes false; any other status leaves
                    // updateConsent uncalled. loadAds still checks canRequestAds itself, so it may
                    // return without loading.
                    if (consentStatus == 1) {
                        updateConsent(true)
                    } else if (consentStatus == 2) {
                        updateConsent(false)
                    } else if (consentStatus == 3) {
                        updateConsent(true)
                    }
                    loadAds(adId, own_ad)
                    consentRequestInProgress = false
                }
            }) { requestConsentError ->
                Logger.e(
                    "gdpr", String.format(
                        "requestConsentInfoUpdate failed:%s :%s", requestConsentError.a(),
                        requestConsentError.b()
                    )
                );
                consentRequestInProgress = false
            }
        } else if (consentInformation.canRequestAds()) {
            updateConsent(true)
            loadAds(adId, own_ad)
        }
    }

    /**
     * Each non-own load adds one to ads_impression_count, which checkImpressionLimit compares with
     * its maximum. The count rises when the request is sent, not when an ad is shown.
     */
    private fun loadAds(adId: String, own_ad: Boolean) {
        if (adView != null) {
            return
        }
        if (!consentInformation.canRequestAds()) {
            return
        }
        lastAdView = null
        Logger.d("ads", "＊＊setupAds()広告表示処理本実行＊＊")
        // Initialize the Google Mobile Ads SDK.
        MobileAds.initialize(activity) { }
        adView = AdView(activity)
        adView!!.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
        adView!!.adUnitId = adId
        val sharedPref = activity.getSharedPreferences("ads_preferences", Context.MODE_PRIVATE)

        val bannerSize = getBannerSize(own_ad)
        adView!!.setAdSize(bannerSize)
        // The listener gets own, so only the admob banner's opens feed the click counters.
        adView!!.adListener = BannerAdListener(own_ad, sharedPref, this)
        val adFrameLayout = activity.findViewById<FrameLayout>(containerId)
        adFrameLayout.addView(adView)
        // Puts the new banner above ownAdView, which showBanner added to the same container
        // earlier.
        adView!!.bringToFront()
        // Start loading the ad.
        val adRequest = AdRequest.Builder().build()
        try {
            adView!!.loadAd(adRequest)
        } catch (e: Exception) {
        }
        if (!own_ad) {
            val adsImpressionCount = sharedPref.getLong(ADS_IMPRESSION_COUNT, 0)
            sharedPref.edit().putLong(ADS_IMPRESSION_COUNT, adsImpressionCount + 1).apply()
            Logger.d("ads", "ads_impression_count : " + sharedPref.getLong(ADS_IMPRESSION_COUNT, 0))
        }
    }

    /**
     * checkImpressionLimit runs only when the click check passes, so calls that fail the click
     * check skip its window reset.
     */
    fun shouldShowAd(
        adsHiddenMinutes: Long,
        adsMaxClickTimes: Long
    ): Boolean {
        val beShownADs = checkClickLimit(adsHiddenMinutes, adsMaxClickTimes) && checkImpressionLimit()
            Logger.d("ads", "広告表示判断：" + beShownADs + " / デバッグ：" + false)
        return beShownADs
    }

    /**
     * Resets the click count once it has reached the maximum and adsHiddenMinutes have passed
     * since ADS_LAST_CLICKED_TIME. Example with max 3 and 30 minutes: count 3 with the last click
     * 45 minutes ago resets to 0 and returns true; 10 minutes ago it keeps 3 and returns false.
     */
    fun checkClickLimit(
        adsHiddenMinutes: Long,
        adsMaxClickTimes: Long
    ): Boolean {
        val sharedPref = activity.getSharedPreferences("ads_preferences", Context.MODE_PRIVATE)
        val now = System.currentTimeMillis()
        val lastClickedTime = sharedPref.getLong(ADS_LAST_CLICKED_TIME, 0)
        val elapsedTime = (now - lastClickedTime) / 1000 / 60
        Logger.d("ads", "lastClickedTimeからの経過時間" + elapsedTime + "分")
        if (sharedPref.getInt(ADS_CLICKED_COUNT, 0) >= adsMaxClickTimes && elapsedTime >= adsHiddenMinutes) {
            sharedPref.edit().putInt(ADS_CLICKED_COUNT, 0).apply()
        }
        Logger.d("ads", "ads_hidden_times:" + sharedPref.getLong(ADS_HIDDEN_TIMES, 0))
        Logger.d("ads", "ads_clicked_count:" + sharedPref.getInt(ADS_CLICKED_COUNT, 0))
        return sharedPref.getInt(ADS_CLICKED_COUNT, 0) < adsMaxClickTimes
    }

    /**
     * Counts within a window of adsCountIntervalMinutes that starts at
     * ADS_IMPRESSION_COUNT_START_TIME; when the window has elapsed, the count is zeroed and the
     * window restarts now. Example: with max 5 and interval 60, count 5 after 20 minutes returns
     * false; after 60 minutes the count resets and it returns true.
     */
    fun checkImpressionLimit(): Boolean {
        val sharedPref = activity.getSharedPreferences("ads_preferences", Context.MODE_PRIVATE)
        val adsCountIntervalMinutes = remoteConfig.getLong(ADS_IMPRESSION_COUNT_INTERVAL_MINUTES)
        val adsImpressionMaxTimes = remoteConfig.getLong(ADS_IMPRESSION_MAX_TIMES)
        Logger.d("adsCountIntervalMinutes : " + adsCountIntervalMinutes + "分")
        val now = System.currentTimeMillis()
        val countStartTime = sharedPref.getLong(ADS_IMPRESSION_COUNT_START_TIME, 0)
        val elapsedTime = (now - countStartTime) / 1000 / 60
        Logger.d("ads", "countStartTimeからの経過時間" + elapsedTime + "分")
        if (elapsedTime >= adsCountIntervalMinutes) {
            sharedPref.edit().putLong(ADS_IMPRESSION_COUNT, 0).apply()
            sharedPref.edit().putLong(ADS_IMPRESSION_COUNT_START_TIME, now).apply()
        }
        return sharedPref.getLong(ADS_IMPRESSION_COUNT, 0) < adsImpressionMaxTimes
    }

    /**
     * Removes every child of the container, not only the banners, so a later refreshBanner creates
     * new views.
     */
    fun onDestroy() {
        try {
            val adFrameLayout = activity.findViewById<FrameLayout>(containerId)
            adFrameLayout.removeAllViews()
            if (adView != null) {
                adView!!.destroy()
            }
            if (ownAdView != null) {
                ownAdView!!.destroy()
            }
        } catch (e: Exception) {
            Logger.d("ads", "ERROR!-onDestroy")
        }
        ownAdView = null
        adView = null
    }

    fun onPause() {
        try {
            if (adView != null) {
                adView!!.pause()
            }
        } catch (e: Exception) {
            Logger.d("ads", "ERROR!-onPause")
        }
    }

    /**
     * Runs the whole refresh decision again after resuming, so returning to the activity can
     * switch units or hide ads.
     */
    fun onResume() {
        try {
            if (adView != null) {
                adView!!.resume()
            }
            refreshBanner()
        } catch (e: Exception) {
            Logger.d("ads", "ERROR!-onResume")
        }
    }

    /**
     * Switching between units removes adView first, because loadAds returns early while one
     * exists. Staying on the same unit keeps the current banner, and the later loadAds call does
     * nothing.
     */
    fun refreshBanner() {
        val sharedPref = activity.getSharedPreferences("ads_preferences", Context.MODE_PRIVATE)
        if (sharedPref.getBoolean(HAS_AD_FREE_LICENSE, false)) {
            removeAdView()
            try {
                val adFrameLayout = activity.findViewById<FrameLayout>(containerId)
                adFrameLayout.visibility = View.GONE
            } catch (e: Exception) {
            }
        } else {
            try {
                val adFrameLayout = activity.findViewById<FrameLayout>(containerId)
                adFrameLayout.visibility = View.VISIBLE
            } catch (e: Exception) {
            }
            val adsHiddenMinutes = remoteConfig.getLong(ADS_HIDDEN_MINUTES)
            val adsMaxClickTimes = remoteConfig.getLong(ADS_MAX_CLICK_TIMES)
            if (shouldShowAd(adsHiddenMinutes, adsMaxClickTimes)) {
                Logger.d("gdpr", "＊＊＊＊広告表示処理開始＊＊＊＊")
                if (ownAdsActive || lastAdView != null) {
                    removeAdView()
                    Logger.d("DELETED_OWN_ADS")
                }
                ownAdsActive = false
                showBanner(admobId, false)
            } else {
                if (!ownAdsActive || lastAdView != null) {
                    removeAdView()
                    Logger.d("DELETED_NORMAL_ADS")
                }
                ownAdsActive = true
                val ownAdUnitId = activity.getString(R.string.banner_ad_own_unit_id)
                showBanner(ownAdUnitId, true)
                Logger.d("SET_OWN_ADS_banner_ad_own_unit_id")
            }
        }
    }

    /**
     * Uses the activity passed in, not the stored one; the form error is ignored.
     */
    fun showPrivacyOptions(activity: Activity) {
        f_2.c(
            activity
        ) { formError ->
        }
    }

    private class BannerAdListener(
        private val own: Boolean,
        private val sharedPref: SharedPreferences,
        private val manager: BannerAdManager
    ) : AdListener() {
        override fun onAdLoaded() {
            super.onAdLoaded()
            val view = manager.ownAdView;
        }

        /**
         * Counts opens of the admob banner within ADS_CLICK_COUNT_MINUTES of the first click. An
         * open after that window restarts the count at 1. An open inside the window adds one, and
         * reaching ADS_MAX_CLICK_TIMES stamps the hide start for checkClickLimit. Example with a
         * 10-minute window and max 3: opens at 0, 2 and 5 minutes give counts 1, 2 and 3, and the
         * third open sets ADS_LAST_CLICKED_TIME.
         */
        override fun onAdOpened() {
            super.onAdOpened()
            if (!own) {
                val now = System.currentTimeMillis()
                val adsFirstClickedTime = sharedPref.getLong(ADS_FIRST_CLICKED_TIME, 0)
                val elapsedTime = (now - adsFirstClickedTime) / 1000 / 60
                if (elapsedTime >= manager.getRemoteConfig().getLong(ADS_CLICK_COUNT_MINUTES)) {
                    sharedPref.edit().putLong(ADS_FIRST_CLICKED_TIME, now).apply()
                    val clickedCount = 1
                    sharedPref.edit().putInt(ADS_CLICKED_COUNT, clickedCount).apply()
                } else {
                    val clickedCount = sharedPref.getInt(ADS_CLICKED_COUNT, 1) + 1
                    sharedPref.edit().putInt(ADS_CLICKED_COUNT, clickedCount).apply()
                    if (clickedCount >= manager.getRemoteConfig().getLong(ADS_MAX_CLICK_TIMES)) {
                        sharedPref.edit().putLong(ADS_LAST_CLICKED_TIME, now).apply()
                        val adsHiddenTimes = sharedPref.getLong(ADS_HIDDEN_TIMES, 0) + 1
                        sharedPref.edit().putLong(ADS_HIDDEN_TIMES, adsHiddenTimes).apply()
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Reading this before any manager has been constructed throws, because it is lateinit.
         */
        lateinit var consentInformation: c_2

        /**
         * Keys starting with all_ are read from remote config; the others are keys in the
         * "ads_preferences" SharedPreferences.
         */
        private const val ADS_IS_ADAPTIVE_BANNERS_OWN = "all_ads_own_is_adaptive_banners"
        private const val ADS_IS_ADAPTIVE_BANNERS = "all_ads_is_adaptive_banners"
        private const val ADS_IMPRESSION_COUNT = "ads_impression_count"
        private const val ADS_IMPRESSION_COUNT_START_TIME = "ads_impression_count_start_time"
        private const val ADS_IMPRESSION_COUNT_INTERVAL_MINUTES = "all_ads_impression_count_interval_minutes"
        private const val ADS_IMPRESSION_MAX_TIMES = "all_ads_impression_max_times"
        private const val ADS_LAST_CLICKED_TIME = "ads_last_clicked_time"
        private const val ADS_FIRST_CLICKED_TIME = "ads_first_clicked_time"
        private const val ADS_CLICKED_COUNT = "ads_clicked_count"
        private const val ADS_HIDDEN_TIMES = "ads_hidden_times"
        private const val HAS_AD_FREE_LICENSE = "has_ad_free_license"
        private const val ADS_HIDDEN_MINUTES = "all_adsHiddenMinutes"
        private const val ADS_MAX_CLICK_TIMES = "all_adsMaxClickTimes"
        private const val ADS_CLICK_COUNT_MINUTES = "all_adsClickCountMinutes"
    }
}
