/*
 * Checks MolocoMediationAdapter against the MAX listener contract. The SDK classes behind it call
 * back synchronously, so every callback can be asserted right after the call that causes it. JUnit
 * builds a new adapter and activity for each case, but MolocoPrivacy and AppLovinPrivacySettings
 * are static as well, so values set in one case are still there in the cases that sort after it.
 * Loads that reach the SDK are counted from the log lines it writes under the adapter's TAG.
 * Media-view image URIs are read back from ImageView's log.
 */
package com.applovin.mediation.adapters.moloco

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.adapter.MaxAdapter.InitializationStatus
import com.applovin.mediation.adapter.MaxAdapterError
import com.applovin.mediation.adapters.MediationAdapterBase
import com.applovin.mediation.adapters.moloco.MolocoMediationAdapter.NativeAdTemplate
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.moloco.sdk.publisher.Banner
import com.moloco.sdk.publisher.MolocoAdError.ErrorType
import com.moloco.sdk.publisher.NativeAdForMediation
import com.moloco.sdk.publisher.privacy.MolocoPrivacy
import example.AdViewListener
import example.HostListener
import example.HostParameters
import example.InterstitialListener
import example.NativeListener
import example.RewardedListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

/**
 * The adapter as MAX joins it, with the stand-in Moloco SDK behind it. The SDK's init state and the adapter's init
 * flag are static, so the cases run by name: "0" before any successful initialize, "1" initializes, the rest after.
 */
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class MolocoMediationAdapterTest {
    /**
     * Fresh for each case; only static state carries over between cases.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val adapter = MolocoMediationAdapter(AppLovinSdk("user"))

    private fun initialize(appId: String): Pair<InitializationStatus, String?> {
        var result: Pair<InitializationStatus, String?>? = null
        adapter.initialize(HostParameters(serverParameters = arrayOf("app_id" to appId)), activity) { status, message ->
            result = status to message
        }
        // The completion must be called before initialize returns: otherwise result stays null and
        // !! throws, failing the case.
        return result!!
    }

    /**
     * The defaults are consent true and do-not-sell false, the opposite of what the privacy case
     * sets app-wide, so the two sources can be told apart.
     */
    private fun request(vararg serverParameters: Pair<String, Any>, adUnitId: String = "unit") =
        HostParameters(adUnitId, true, false, *serverParameters)

    /** The loads that reached the stand-in SDK, as it logs them. */
    private fun sdkLoads() = ShadowLog.getLogsForTag(MolocoMediationAdapter.TAG).map { it.msg }.filter { it.startsWith("[stand-in]") }

    /**
     * Loads all four formats with fresh, silent listeners, in the order ad view, interstitial,
     * rewarded, native; native gets the "small" template.
     */
    private fun loadEach(adUnitId: String = "unit"): List<HostListener> {
        val adView = AdViewListener().also { adapter.loadAdViewAd(request(adUnitId = adUnitId), MaxAdFormat.BANNER, activity, it) }
        val interstitial = InterstitialListener().also { adapter.loadInterstitialAd(request(adUnitId = adUnitId), activity, it) }
        val rewarded = RewardedListener().also { adapter.loadRewardedAd(request(adUnitId = adUnitId), activity, it) }
        val native = NativeListener().also { adapter.loadNativeAd(request("template" to "small", adUnitId = adUnitId), activity, it) }
        return listOf(adView, interstitial, rewarded, native)
    }

    /**
     * A failed load must produce exactly one callback, its LoadFailed. Only the MAX error code is
     * compared, not the message or the third-party values.
     */
    private fun assertFailed(expected: MaxAdapterError, listener: HostListener) {
        assertEquals(1, listener.events.size)
        assertTrue(listener.events.single().endsWith("LoadFailed"))
        assertEquals(expected.errorCode, listener.error!!.errorCode)
    }

    /** The URI that an image view was given: these never resolve, and Android logs each as it gives up on it. */
    private fun imageUri(view: View?): String {
        assertTrue(view is ImageView)
        // The last ImageView line is taken, so this must be called right after the load or build
        // that set the image; an earlier image's line would otherwise be read.
        return ShadowLog.getLogsForTag("ImageView").last().msg.substringAfter("bad bitmap uri: ")
    }

    @Test
    fun `0 before a successful initialize loads fail as NOT_INITIALIZED and official ones at the bid token`() {
        // A single space counts as blank, so initialization fails and leaves the adapter
        // uninitialized for the loads below.
        val (status, message) = initialize(" ")
        assertEquals(InitializationStatus.INITIALIZED_FAILURE, status)
        assertEquals("App key is missing or blank", message)

        val interstitial = InterstitialListener()
        adapter.loadInterstitialAd(request(), activity, interstitial)
        assertFailed(MaxAdapterError.NOT_INITIALIZED, interstitial)
        // This one load reached the SDK, which rejected it itself; its SDK_NOT_INITIALIZED comes
        // back as NOT_INITIALIZED.
        assertEquals(1, sdkLoads().size)

        adapter.officialMode = true
        loadEach().forEach { assertFailed(MaxAdapterError.NOT_INITIALIZED, it) }
        // Still one: in official mode all four formats fail inside the adapter before any SDK
        // call.
        assertEquals(1, sdkLoads().size)
    }

    @Test
    fun `1 initialize succeeds with app_id and later calls complete at once`() {
        assertEquals(InitializationStatus.INITIALIZED_SUCCESS to null, initialize("app"))
        // The second call, even with an empty app_id, reports success at once because the static
        // init state is already set.
        assertEquals(InitializationStatus.INITIALIZED_SUCCESS to null, initialize(""))
    }

    @Test
    fun `ad view BANNER and LEADER are loaded displayed and clicked while MREC fails`() {
        for ((format, isTablet) in listOf(MaxAdFormat.BANNER to false, MaxAdFormat.LEADER to true)) {
            val listener = AdViewListener()
            adapter.loadAdViewAd(request(), format, activity, listener)
            // The view delivered is the Banner itself; isTablet is true for LEADER and false for
            // BANNER.
            assertEquals(isTablet, (listener.adView as Banner).isTablet)
            listener.adView!!.performClick()
            // Displayed follows Loaded with no show call, because ad views are shown on load; the
            // click arrives through the view's click listener.
            assertEquals(listOf("onAdViewAdLoaded", "onAdViewAdDisplayed", "onAdViewAdClicked"), listener.events)
        }
        val mrec = AdViewListener()
        adapter.loadAdViewAd(request(), MaxAdFormat.MREC, activity, mrec)
        // MREC is rejected as INVALID_CONFIGURATION rather than loaded.
        assertFailed(MaxAdapterError.INVALID_CONFIGURATION, mrec)
    }

    @Test
    fun `interstitial is loaded shown and hidden once and then fails to show`() {
        val listener = InterstitialListener()
        adapter.loadInterstitialAd(request(), activity, listener)
        adapter.showInterstitialAd(request(), activity, listener)
        // The first show uses up the loaded ad, so this one finds none.
        adapter.showInterstitialAd(request(), activity, listener)
        assertEquals(
            listOf("onInterstitialAdLoaded", "onInterstitialAdDisplayed", "onInterstitialAdHidden", "onInterstitialAdDisplayFailed"),
            listener.events
        )
        // The display failure comes back as AD_DISPLAY_FAILED, not the AD_NOT_READY that
        // toMaxErrorCode gives for AD_NOT_LOADED.
        assertEquals(MaxAdapterError.AD_DISPLAY_FAILED.errorCode, listener.error!!.errorCode)
    }

    @Test
    fun `rewarded show rewards the user with the reward of the server parameters`() {
        val listener = RewardedListener()
        adapter.loadRewardedAd(request(), activity, listener)
        // Only the show request carries a reward. If the reward were taken at load, the defaults 0
        // and "" would come back instead of 5 and "gems".
        adapter.showRewardedAd(
            request(MediationAdapterBase.REWARD_AMOUNT_KEY to 5, MediationAdapterBase.REWARD_LABEL_KEY to "gems"),
            activity,
            listener
        )
        // The SDK's video started and completed calls produce no MAX callback; only onUserRewarded
        // appears, between Displayed and Hidden.
        assertEquals(listOf("onRewardedAdLoaded", "onRewardedAdDisplayed", "onUserRewarded", "onRewardedAdHidden"), listener.events)
        assertEquals(5, listener.reward!!.amount)
        assertEquals("gems", listener.reward!!.label)
    }

    @Test
    fun `native small and medium ads are delivered with their assets and report impression and click`() {
        // small uses the icon image as its media view, and medium uses the main image.
        for ((template, image) in listOf("small" to "icon.png", "medium" to "main.png")) {
            val listener = NativeListener()
            adapter.loadNativeAd(request("template" to template), activity, listener)
            val ad = listener.nativeAd!!
            // Every text asset is built from the ad unit id "unit", and the star rating comes
            // through as 4.5.
            assertEquals(
                listOf(MaxAdFormat.NATIVE, "Title of unit", "Sponsor of unit", "Description of unit", "Open unit", "stand-in://unit/icon.png", 4.5),
                listOf(ad.format, ad.title, ad.advertiser, ad.body, ad.callToAction, ad.icon!!.uri.toString(), ad.starRating)
            )
            assertEquals("stand-in://unit/$image", imageUri(ad.mediaView))
            val button = Button(activity)
            // Returns true even with a null entry in the list, and wires the button so that its
            // click is reported.
            assertTrue(ad.prepareForInteraction(listOf(button, null), FrameLayout(activity)))
            button.performClick()
            // onNativeAdDisplayed comes from the impression the SDK reports during load, not from
            // prepareForInteraction.
            assertEquals(listOf("onNativeAdLoaded", "onNativeAdDisplayed", "onNativeAdClicked"), listener.events)
        }
    }

    @Test
    fun `onDestroy drops an ad loaded before it`() {
        val listener = InterstitialListener()
        adapter.loadInterstitialAd(request(), activity, listener)
        // onDestroy drops the loaded interstitial, so the show below reports DisplayFailed instead
        // of Displayed.
        adapter.onDestroy()
        adapter.showInterstitialAd(request(), activity, listener)
        assertEquals(listOf("onInterstitialAdLoaded", "onInterstitialAdDisplayFailed"), listener.events)
    }

    @Test
    fun `toMaxErrorCode maps each Moloco error type and keeps its code and description`() {
        mapOf(
            ErrorType.SDK_INVALID_CONFIGURATION to MaxAdapterError.INVALID_CONFIGURATION,
            ErrorType.SDK_NOT_INITIALIZED to MaxAdapterError.NOT_INITIALIZED,
            ErrorType.AD_NOT_LOADED to MaxAdapterError.AD_NOT_READY,
        ).forEach { (type, expected) ->
            val error = MolocoMediationAdapter.toMaxErrorCode(type)
            // Each mapped error carries the Moloco type's code and description as its third-party
            // values.
            assertEquals(
                listOf(expected.errorCode, expected.errorMessage, type.errorCode, type.description),
                listOf(error.errorCode, error.errorMessage, error.thirdPartySdkErrorCode, error.thirdPartySdkErrorMessage)
            )
        }
    }

    @Test
    fun `template matches by substring in any case with small first and an unknown one fails before privacy`() {
        val both = NativeListener()
        adapter.loadNativeAd(request("template" to "Medium_SMALL"), activity, both)
        // The name is matched by substring in any case and small is tried first, so "Medium_SMALL"
        // gives small, whose media view shows the icon.
        assertEquals("stand-in://unit/icon.png", imageUri(both.nativeAd!!.mediaView))

        val privacy = MolocoPrivacy.PrivacySettings()
        MolocoPrivacy.setPrivacy(privacy)
        val unknown = NativeListener()
        adapter.loadNativeAd(request("template" to "large"), activity, unknown)
        assertFailed(MaxAdapterError.INVALID_CONFIGURATION, unknown)
        // The same object is still set after the failed load, which shows that the unknown
        // template failed before the adapter wrote any privacy.
        assertSame(privacy, MolocoPrivacy.privacySettings)
    }

    @Test
    fun `privacy forwards the request's values or in official mode the app-wide ones`() {
        AppLovinPrivacySettings.setHasUserConsent(false, activity)
        AppLovinPrivacySettings.setDoNotSell(true, activity)
        adapter.loadInterstitialAd(request(), activity, InterstitialListener())
        // Outside official mode the request's consent true and do-not-sell false are forwarded,
        // not the app-wide false and true set above.
        assertEquals(listOf(true, false), MolocoPrivacy.privacySettings.run { listOf(isUserConsent, isDoNotSell) })

        adapter.officialMode = true
        adapter.loadInterstitialAd(request(), activity, InterstitialListener())
        // In official mode the app-wide values win: consent false, do-not-sell true.
        assertEquals(listOf(false, true), MolocoPrivacy.privacySettings.run { listOf(isUserConsent, isDoNotSell) })
    }

    @Test
    fun `official mode passes a bid token on under MAX_OFFICIAL for every format`() {
        adapter.officialMode = true
        // The SDK is initialized by now, so each format's first event is its Loaded.
        loadEach().forEach { assertTrue(it.events.first().endsWith("Loaded")) }
        val loads = sdkLoads()
        assertEquals(4, loads.size)
        loads.forEach { assertTrue(it, " as MAX_OFFICIAL with bid token " in it && "bid token none" !in it) }
        // The trailing comma pins the display manager to exactly applovin_mediation, since the log
        // line puts ", MAX" right after it.
        loads.forEach { assertTrue(it, "display manager applovin_mediation," in it) }
    }

    @Test
    fun `a blank ad unit id fails every format as INVALID_CONFIGURATION`() {
        // An empty ad unit id fails all four formats, each with a single LoadFailed.
        loadEach(adUnitId = "").forEach { assertFailed(MaxAdapterError.INVALID_CONFIGURATION, it) }
    }

    @Test
    fun `native builder leaves absent assets unset puts the video first and falls back to an image by template`() {
        // An ad with only a unit id sets no asset, so every builder field except format stays
        // null.
        val bare = adapter.prepareMaxNativeAdBuilder(NativeAdForMediation("unit"), activity, NativeAdTemplate.SMALL)
        assertEquals(listOf(MaxAdFormat.NATIVE, null, null, null, null, null, null, null), bare.run {
            listOf(format, title, advertiser, body, callToAction, icon, mediaView, starRating)
        })

        val video = View(activity)
        val withVideo = NativeAdForMediation("unit", mainImageUri = "stand-in://unit/main.png", video = video)
        assertSame(video, adapter.prepareMaxNativeAdBuilder(withVideo, activity, NativeAdTemplate.MEDIUM).mediaView)
        // A video wins over the main image for the media view and has MEDIA_VIEW_TAG set on it.
        assertEquals(MolocoMediationAdapter.MEDIA_VIEW_TAG, video.tag)

        val iconOnly = NativeAdForMediation("unit", iconUri = "not a uri")
        // Medium falls back only to the main image, so with just an icon it has no media view.
        assertNull(adapter.prepareMaxNativeAdBuilder(iconOnly, activity, NativeAdTemplate.MEDIUM).mediaView)
        val small = adapter.prepareMaxNativeAdBuilder(iconOnly, activity, NativeAdTemplate.SMALL)
        assertEquals("not a uri", small.icon!!.uri.toString())
        assertEquals("not a uri", imageUri(small.mediaView))
        // Small falls back to the icon, shown in an ImageView tagged MEDIA_VIEW_TAG; the icon
        // string is kept as given even though it is not a valid URI.
        assertEquals(MolocoMediationAdapter.MEDIA_VIEW_TAG, small.mediaView!!.tag)
    }
}
