/*
 * Runs the Moloco adapter once through each MAX job under Robolectric and prints every callback,
 * so its behaviour can be watched by hand. Settings come from JVM system properties with defaults,
 * read when the class is constructed. An unknown adViewFormat name therefore makes valueOf throw
 * before run starts. Initialize's result is only printed, so the loads that follow still run after
 * a failure and report it through their listeners. Each format gets a fresh printing listener, and
 * onDestroy comes last.
 */
package example

import android.app.Activity
import android.widget.Button
import android.widget.FrameLayout
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.adapters.MediationAdapterBase
import com.applovin.mediation.adapters.moloco.MolocoMediationAdapter
import com.applovin.sdk.AppLovinSdk
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

/**
 * Does the MAX host's part under Robolectric: it drives the adapter through every job and prints what it returns.
 * Input comes from system properties (see README); it asserts nothing.
 */
@RunWith(RobolectricTestRunner::class)
class MolocoAdapterExample {
    private val appKey = System.getProperty("appKey", "example-app-key")
    private val adUnitId = System.getProperty("adUnitId", "example-ad-unit")
    private val adViewFormat = MaxAdFormat.valueOf(System.getProperty("adViewFormat", "BANNER"))
    private val template = System.getProperty("template", "medium")
    /**
     * toBoolean is true only for "true" in any case, so a value such as "yes" gives false.
     */
    private val consent = System.getProperty("consent", "true").toBoolean()
    private val doNotSell = System.getProperty("doNotSell", "false").toBoolean()

    private fun request(vararg serverParameters: Pair<String, Any>) =
        HostParameters(adUnitId, consent, doNotSell, *serverParameters)

    @Test
    fun run() {
        // Sends Android log output, the adapter's included, to the console between the printed
        // callbacks.
        ShadowLog.stream = System.out
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val adapter = MolocoMediationAdapter(AppLovinSdk("example-user"))
        println("== adapter ${adapter.getAdapterVersion()}, SDK ${adapter.getSdkVersion()}")

        println("== initialize")
        // Only app_id is set here; the tests show a blank one completing with INITIALIZED_FAILURE
        // and "App key is missing or blank".
        adapter.initialize(HostParameters(serverParameters = arrayOf("app_id" to appKey)), activity) { status, message ->
            println("onCompletion: $status $message")
        }

        println("== ad view $adViewFormat")
        val adViewListener = AdViewListener(print = true)
        adapter.loadAdViewAd(request(), adViewFormat, activity, adViewListener)
        // The click reaches the banner's click listener and prints onAdViewAdClicked; after a
        // failed load adView is null and nothing is clicked.
        adViewListener.adView?.performClick()

        println("== interstitial")
        val interstitialListener = InterstitialListener(print = true)
        adapter.loadInterstitialAd(request(), activity, interstitialListener)
        // Show reuses the load's listener, so its events follow the load's in the printout.
        adapter.showInterstitialAd(request(), activity, interstitialListener)

        println("== rewarded")
        val rewardedListener = RewardedListener(print = true)
        val reward = arrayOf<Pair<String, Any>>(
            MediationAdapterBase.REWARD_AMOUNT_KEY to 10,
            MediationAdapterBase.REWARD_LABEL_KEY to "coins"
        )
        // The reward is put on both requests; the tests show that the show request's values are
        // the ones reported in onUserRewarded.
        adapter.loadRewardedAd(request(*reward), activity, rewardedListener)
        adapter.showRewardedAd(request(*reward), activity, rewardedListener)

        println("== native, template $template")
        val nativeListener = NativeListener(print = true)
        adapter.loadNativeAd(request("template" to template), activity, nativeListener)
        nativeListener.nativeAd?.run {
            println("title: $title, advertiser: $advertiser, body: $body, call to action: $callToAction")
            println("icon: ${icon?.uri}, star rating: $starRating, media view: ${mediaView?.javaClass?.simpleName} tagged ${mediaView?.tag}")
            val callToActionButton = Button(activity).apply { text = callToAction }
            val container = FrameLayout(activity).apply { addView(callToActionButton) }
            // The null entry is passed through as given. The printed value is what
            // prepareForInteraction returns, and the click that follows prints onNativeAdClicked
            // once the button is wired.
            println("prepareForInteraction: ${prepareForInteraction(listOf(callToActionButton, null), container)}")
            callToActionButton.performClick()
        }

        println("== onDestroy")
        adapter.onDestroy()
    }
}
