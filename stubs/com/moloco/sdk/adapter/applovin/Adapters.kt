// Stand-in for the Moloco ads SDK: not the real SDK. It serves no ads and reaches no network.
package com.moloco.sdk.adapter.applovin

import android.app.Activity
import com.moloco.sdk.adapter.AdapterLogger
import com.moloco.sdk.adapter.mediation.MediationType
import com.moloco.sdk.publisher.AdFormatType
import com.moloco.sdk.publisher.AdLoad
import com.moloco.sdk.publisher.Banner
import com.moloco.sdk.publisher.BannerAdShowListener
import com.moloco.sdk.publisher.Moloco
import com.moloco.sdk.publisher.MolocoAd
import com.moloco.sdk.publisher.MolocoAdError
import com.moloco.sdk.publisher.NativeAdForMediation
import com.moloco.sdk.publisher.RewardedInterstitialAdShowListener

object Version {
    const val applovinSdkVersion = "stand-in"
}

/** What the three format adapters share: a load fails while the SDK is not initialized. */
abstract class ApplovinAdAdapter(
    private val logger: AdapterLogger,
    private val userId: String,
    private val displayManager: String,
    private val sdkVersion: String,
) {
    protected fun canLoad(
        adUnitId: String,
        adFormatType: AdFormatType,
        loadListener: AdLoad.Listener,
        mediationType: MediationType,
        bidResponse: String?,
    ): Boolean {
        logger.adapter(
            "[stand-in] ${adFormatType.toTitlecase()} load of $adUnitId as $mediationType with bid token " +
                "${bidResponse ?: "none"}, for user $userId, display manager $displayManager, MAX $sdkVersion"
        )
        if (!Moloco.isInitialized) {
            loadListener.onAdLoadFailed(MolocoAdError(MolocoAdError.ErrorType.SDK_NOT_INITIALIZED))
        }
        return Moloco.isInitialized
    }
}

class ApplovinBannerAdAdapter(logger: AdapterLogger, userId: String, displayManager: String, sdkVersion: String) :
    ApplovinAdAdapter(logger, userId, displayManager, sdkVersion) {
    private var banner: Banner? = null

    /** Loads, then shows at once; a click on the banner view is reported as a click. */
    fun loadAndShow(
        adUnitId: String,
        adFormatType: AdFormatType,
        bannerAd: Banner,
        activity: Activity,
        loadListener: AdLoad.Listener,
        showListener: BannerAdShowListener,
        mediationType: MediationType,
        bidToken: String? = null,
    ) {
        if (!canLoad(adUnitId, adFormatType, loadListener, mediationType, bidToken)) return
        val ad = MolocoAd(adUnitId)
        banner = bannerAd
        bannerAd.setOnClickListener { showListener.onAdClicked(ad) }
        // Load and show both succeed synchronously inside this call with no request made, whereas
        // the Moloco SDK fetches ads over the network and calls back later.
        loadListener.onAdLoadSuccess(ad)
        showListener.onAdShowSuccess(ad)
    }

    fun destroy() {
        banner?.setOnClickListener(null)
        banner = null
    }
}

class ApplovinFullscreenAdAdapter(logger: AdapterLogger, userId: String, displayManager: String, sdkVersion: String) :
    ApplovinAdAdapter(logger, userId, displayManager, sdkVersion) {
    private val loadedAds = mutableMapOf<AdFormatType, MolocoAd>()

    fun load(
        adUnitId: String,
        adFormatType: AdFormatType,
        applovinAd: MolocoAd,
        activity: Activity,
        loadListener: AdLoad.Listener,
        mediationType: MediationType,
        bidResponse: String? = null,
    ) {
        if (!canLoad(adUnitId, adFormatType, loadListener, mediationType, bidResponse)) return
        loadedAds[adFormatType] = applovinAd
        loadListener.onAdLoadSuccess(applovinAd)
    }

    /** Shows the ad last loaded for this format, which is then used up. */
    fun show(adFormatType: AdFormatType, showListener: RewardedInterstitialAdShowListener) {
        val ad = loadedAds.remove(adFormatType)
        if (ad == null) {
            showListener.onAdShowFailed(MolocoAdError(MolocoAdError.ErrorType.AD_NOT_LOADED))
            return
        }
        showListener.onAdShowSuccess(ad)
        if (adFormatType == AdFormatType.REWARDED) {
            showListener.onRewardedVideoStarted(ad)
            showListener.onRewardedVideoCompleted(ad)
            showListener.onUserRewarded(ad)
        }
        showListener.onAdHidden(ad)
    }

    fun destroy() = loadedAds.clear()
}

class ApplovinNativeAdAdapter(logger: AdapterLogger, userId: String, displayManager: String, sdkVersion: String) :
    ApplovinAdAdapter(logger, userId, displayManager, sdkVersion) {
    private var nativeAd: NativeAdForMediation? = null

    /** Loads, then reports the impression to the ad's interaction listener. */
    fun loadAndShow(
        adUnitId: String,
        adFormatType: AdFormatType,
        molocoAd: NativeAdForMediation,
        activity: Activity,
        loadListener: AdLoad.Listener,
        mediationType: MediationType,
        bidResponse: String? = null,
    ) {
        if (!canLoad(adUnitId, adFormatType, loadListener, mediationType, bidResponse)) return
        nativeAd = molocoAd
        loadListener.onAdLoadSuccess(molocoAd)
        molocoAd.handleImpression()
    }

    fun destroy() {
        nativeAd?.setInteractionListener(null)
        nativeAd = null
    }
}
