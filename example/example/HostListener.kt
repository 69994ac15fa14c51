/*
 * Plays the MAX host's side of the adapter contract for the tests and the example. HostParameters
 * packs server parameters and per-request privacy values into both parameter interfaces. There is
 * one listener class per ad format, and each records callback names in the order they arrive.
 * Every callback goes through record, which appends to events and prints only when asked; failure
 * callbacks go through failed, which also keeps the error. Nothing is ever cleared, so a listener
 * reused for a load and then a show collects the events of both.
 */
package example

import android.os.Bundle
import android.view.View
import com.applovin.mediation.MaxReward
import com.applovin.mediation.adapter.MaxAdapterError
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener
import com.applovin.mediation.adapter.listeners.MaxNativeAdAdapterListener
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters
import com.applovin.mediation.nativeAds.MaxNativeAd

/** The parameters that the host hands to the adapter: its server parameters and the request's privacy values. */
class HostParameters(
    override val thirdPartyAdPlacementId: String = "",
    private val userConsent: Boolean? = null,
    override val isDoNotSell: Boolean? = null,
    vararg serverParameters: Pair<String, Any>,
) : MaxAdapterInitializationParameters, MaxAdapterResponseParameters {
    /**
     * Int values are stored as ints so that getInt finds them; the adapter base reads the reward
     * amount that way. Every other value is stored as its toString, so a Boolean true becomes the
     * string "true" and getInt on it falls back to its default. A repeated key keeps the last
     * value.
     */
    override val serverParameters = Bundle().apply {
        serverParameters.forEach { (key, value) -> if (value is Int) putInt(key, value) else putString(key, value.toString()) }
    }

    /**
     * Null stands for a request that carries no consent value either way.
     */
    override fun hasUserConsent() = userConsent
}

/** What the host keeps of the callbacks that it hears, one listener a format; it prints each when asked to. */
open class HostListener(private val print: Boolean) {
    /**
     * Callback names, failures included, in arrival order; the tests compare this list as a whole.
     */
    val events = mutableListOf<String>()
    /**
     * Only the latest failure is kept: a later failure overwrites an earlier one, and a success
     * never clears it.
     */
    var error: MaxAdapterError? = null

    protected fun record(event: String, detail: Any? = null) {
        events += event
        // With a detail the line reads "event: detail", for example "onUserRewarded: 10 coins",
        // taken from MaxReward's toString.
        if (print) println(if (detail == null) event else "$event: $detail")
    }

    protected fun failed(event: String, error: MaxAdapterError) {
        this.error = error
        record(event, error)
    }
}

class AdViewListener(print: Boolean = false) : HostListener(print), MaxAdViewAdapterListener {
    var adView: View? = null

    override fun onAdViewAdLoaded(adView: View) {
        // Kept so the caller can click or inspect the view after the load call returns; it stays
        // null after a failed load.
        this.adView = adView
        record("onAdViewAdLoaded", adView.javaClass.simpleName)
    }

    override fun onAdViewAdLoadFailed(error: MaxAdapterError) = failed("onAdViewAdLoadFailed", error)
    override fun onAdViewAdDisplayed() = record("onAdViewAdDisplayed")
    override fun onAdViewAdDisplayFailed(error: MaxAdapterError) = failed("onAdViewAdDisplayFailed", error)
    override fun onAdViewAdHidden() = record("onAdViewAdHidden")
    override fun onAdViewAdClicked() = record("onAdViewAdClicked")
}

class InterstitialListener(print: Boolean = false) : HostListener(print), MaxInterstitialAdapterListener {
    override fun onInterstitialAdLoaded() = record("onInterstitialAdLoaded")
    override fun onInterstitialAdLoadFailed(error: MaxAdapterError) = failed("onInterstitialAdLoadFailed", error)
    override fun onInterstitialAdDisplayed() = record("onInterstitialAdDisplayed")
    override fun onInterstitialAdDisplayFailed(error: MaxAdapterError) = failed("onInterstitialAdDisplayFailed", error)
    override fun onInterstitialAdHidden() = record("onInterstitialAdHidden")
    override fun onInterstitialAdClicked() = record("onInterstitialAdClicked")
}

class RewardedListener(print: Boolean = false) : HostListener(print), MaxRewardedAdapterListener {
    var reward: MaxReward? = null

    override fun onRewardedAdLoaded() = record("onRewardedAdLoaded")
    override fun onRewardedAdLoadFailed(error: MaxAdapterError) = failed("onRewardedAdLoadFailed", error)
    override fun onRewardedAdDisplayed() = record("onRewardedAdDisplayed")
    override fun onRewardedAdDisplayFailed(error: MaxAdapterError) = failed("onRewardedAdDisplayFailed", error)
    override fun onRewardedAdHidden() = record("onRewardedAdHidden")
    override fun onRewardedAdClicked() = record("onRewardedAdClicked")

    override fun onUserRewarded(reward: MaxReward?) {
        // Null is kept as given and printed as "null".
        this.reward = reward
        record("onUserRewarded", reward)
    }
}

class NativeListener(print: Boolean = false) : HostListener(print), MaxNativeAdAdapterListener {
    var nativeAd: MaxNativeAd? = null

    override fun onNativeAdLoaded(nativeAd: MaxNativeAd, extraInfo: Bundle?) {
        // extraInfo is ignored; only the ad is kept, so its assets can be read after the load
        // returns.
        this.nativeAd = nativeAd
        record("onNativeAdLoaded")
    }

    override fun onNativeAdLoadFailed(error: MaxAdapterError) = failed("onNativeAdLoadFailed", error)
    override fun onNativeAdDisplayed(extraInfo: Bundle?) = record("onNativeAdDisplayed")
    override fun onNativeAdClicked(extraInfo: Bundle?) = record("onNativeAdClicked")
}
