// Stand-in for the Moloco ads SDK: not the real SDK. It serves no ads and reaches no network.
package com.moloco.sdk.publisher

import android.content.Context
import com.moloco.sdk.publisher.init.MolocoInitParams
import java.util.UUID

enum class Initialization {
    SUCCESS,
    FAILURE,
}

class MolocoInitStatus(val initialization: Initialization, val description: String)

class MediationInfo(val name: String)

object Moloco {
    private var context: Context? = null

    internal var isInitialized = false
        private set

    /** Succeeds when the app key is not blank; keeps the context either way, for banner views. */
    fun initialize(initParams: MolocoInitParams, listener: (MolocoInitStatus) -> Unit) {
        context = initParams.context
        // Only a blank or missing app key fails here, and unlike the real SDK, no configuration is
        // fetched over the network.
        if (initParams.appKey.isNullOrBlank()) {
            listener(MolocoInitStatus(Initialization.FAILURE, "App key is missing or blank"))
        } else {
            isInitialized = true
            listener(MolocoInitStatus(Initialization.SUCCESS, "Initialized for ${initParams.mediationInfo.name}"))
        }
    }

    /** A new bid token once the SDK is initialized; an error type before that. */
    fun getBidToken(listener: (String, MolocoAdError.ErrorType?) -> Unit) {
        if (isInitialized) {
            // The token is a fresh random UUID, not a token built the way the real SDK builds one.
            listener(UUID.randomUUID().toString(), null)
        } else {
            listener("", MolocoAdError.ErrorType.SDK_NOT_INITIALIZED)
        }
    }

    fun createBanner(adUnitId: String, callback: (Banner?, MolocoAdError.AdCreateError?) -> Unit) =
        createBanner(adUnitId, isTablet = false, callback)

    fun createBannerTablet(adUnitId: String, callback: (Banner?, MolocoAdError.AdCreateError?) -> Unit) =
        createBanner(adUnitId, isTablet = true, callback)

    fun createInterstitial(adUnitId: String, callback: (InterstitialAd?, MolocoAdError.AdCreateError?) -> Unit) =
        create(adUnitId, callback) { InterstitialAd(adUnitId) }

    fun createRewardedInterstitial(
        adUnitId: String,
        callback: (RewardedInterstitialAd?, MolocoAdError.AdCreateError?) -> Unit
    ) = create(adUnitId, callback) { RewardedInterstitialAd(adUnitId) }

    fun createNativeAd(adUnitId: String, callback: (NativeAdForMediation?, MolocoAdError.AdCreateError?) -> Unit) =
        create(adUnitId, callback) {
            // Assets are made up from the ad unit id at creation, whereas real native ads get
            // theirs from a loaded ad.
            NativeAdForMediation(
                adUnitId,
                title = "Title of $adUnitId",
                sponsorText = "Sponsor of $adUnitId",
                description = "Description of $adUnitId",
                callToActionText = "Open $adUnitId",
                iconUri = "stand-in://$adUnitId/icon.png",
                mainImageUri = "stand-in://$adUnitId/main.png",
                rating = 4.5f,
            )
        }

    private fun createBanner(
        adUnitId: String,
        isTablet: Boolean,
        callback: (Banner?, MolocoAdError.AdCreateError?) -> Unit
    ) {
        val bannerContext = context
        if (bannerContext == null) {
            callback(null, MolocoAdError.AdCreateError.NO_CONTEXT)
        } else {
            create(adUnitId, callback) { Banner(bannerContext, isTablet) }
        }
    }

    private fun <T> create(adUnitId: String, callback: (T?, MolocoAdError.AdCreateError?) -> Unit, ad: () -> T) {
        if (adUnitId.isBlank()) {
            callback(null, MolocoAdError.AdCreateError.INVALID_AD_UNIT_ID)
        } else {
            callback(ad(), null)
        }
    }
}
