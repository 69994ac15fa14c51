// Stand-in for the Moloco ads SDK: not the real SDK. It serves no ads and reaches no network.
package com.moloco.sdk.publisher

import android.content.Context
import android.view.View

enum class AdFormatType {
    BANNER,
    INTERSTITIAL,
    REWARDED,
    NATIVE_SMALL_IMAGE,
    NATIVE_MEDIUM_IMAGE;

    /** The format's first word, title-cased: "Native" for both native formats. */
    fun toTitlecase(): String = name.substringBefore('_').lowercase().replaceFirstChar { it.uppercase() }
}

/** An ad of one ad unit. */
open class MolocoAd(val adUnitId: String)

class InterstitialAd internal constructor(adUnitId: String) : MolocoAd(adUnitId)

class RewardedInterstitialAd internal constructor(adUnitId: String) : MolocoAd(adUnitId)

/** A banner is the view that the host shows. */
class Banner internal constructor(context: Context, val isTablet: Boolean) : View(context)

class NativeAdForMediation(
    adUnitId: String,
    val title: String? = null,
    val sponsorText: String? = null,
    val description: String? = null,
    val callToActionText: String? = null,
    val iconUri: String? = null,
    val mainImageUri: String? = null,
    val video: View? = null,
    val rating: Float? = null,
) : MolocoAd(adUnitId) {
    private var interactionListener: InteractionListener? = null

    interface InteractionListener {
        fun onImpressionHandled()
        fun onGeneralClickHandled()
    }

    fun setInteractionListener(listener: InteractionListener?) {
        interactionListener = listener
    }

    internal fun handleImpression() {
        interactionListener?.onImpressionHandled()
    }

    fun handleGeneralAdClick() {
        interactionListener?.onGeneralClickHandled()
    }

    fun handleMainImageClick() = handleGeneralAdClick()

    fun handleIconClick() = handleGeneralAdClick()
}

class MolocoAdError(val errorType: ErrorType) {
    override fun toString() = "MolocoAdError(${errorType.name}, ${errorType.errorCode}: ${errorType.description})"

    /**
     * Only three error types exist here, where the real SDK defines many more.
     */
    enum class ErrorType(val errorCode: Int, val description: String) {
        SDK_INVALID_CONFIGURATION(1002, "Invalid configuration"),
        SDK_NOT_INITIALIZED(2001, "The SDK is not initialized"),
        AD_NOT_LOADED(3001, "No ad is loaded"),
    }

    enum class AdCreateError {
        INVALID_AD_UNIT_ID,
        NO_CONTEXT,
    }
}

interface AdLoad {
    interface Listener {
        fun onAdLoadSuccess(molocoAd: MolocoAd)
        fun onAdLoadFailed(molocoAdError: MolocoAdError)
    }
}

interface AdShowListener {
    fun onAdShowSuccess(molocoAd: MolocoAd)
    fun onAdShowFailed(molocoAdError: MolocoAdError)
    fun onAdHidden(molocoAd: MolocoAd)
    fun onAdClicked(molocoAd: MolocoAd)
}

interface BannerAdShowListener : AdShowListener

interface RewardedInterstitialAdShowListener : AdShowListener {
    fun onRewardedVideoStarted(molocoAd: MolocoAd)
    fun onRewardedVideoCompleted(molocoAd: MolocoAd)
    fun onUserRewarded(molocoAd: MolocoAd)
}
