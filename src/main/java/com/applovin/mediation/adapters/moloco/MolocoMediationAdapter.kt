/*
 * Connects the Moloco ad SDK to AppLovin MAX mediation for banner, native, interstitial and
 * rewarded ads. MAX calls initialize first, then a load method and, for full-screen formats, a
 * show method; each load pushes privacy settings to Moloco, asks Moloco to create the ad, and
 * turns Moloco callbacks back into MAX listener calls. The officialMode flag changes several
 * steps: which mediator and display manager are reported, where privacy values come from, and
 * whether banners fetch a bid token first. Initialization success is remembered in a process-wide
 * flag. Every Moloco error passes through toMaxErrorCode before it reaches MAX.
 */
package com.applovin.mediation.adapters.moloco

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.applovin.impl.sdk.utils.BundleUtils
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxReward
import com.applovin.mediation.adapter.MaxAdViewAdapter
import com.applovin.mediation.adapter.MaxAdapter
import com.applovin.mediation.adapter.MaxAdapterError
import com.applovin.mediation.adapter.MaxInterstitialAdapter
import com.applovin.mediation.adapter.MaxNativeAdAdapter
import com.applovin.mediation.adapter.MaxRewardedAdapter
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener
import com.applovin.mediation.adapter.listeners.MaxAdapterListener
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener
import com.applovin.mediation.adapter.listeners.MaxNativeAdAdapterListener
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters
import com.applovin.mediation.adapters.MediationAdapterBase
import com.applovin.mediation.nativeAds.MaxNativeAd
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.moloco.sdk.adapter.AdapterLogger
import com.moloco.sdk.adapter.applovin.ApplovinBannerAdAdapter
import com.moloco.sdk.adapter.applovin.ApplovinFullscreenAdAdapter
import com.moloco.sdk.adapter.applovin.ApplovinNativeAdAdapter
import com.moloco.sdk.adapter.applovin.Version
import com.moloco.sdk.adapter.mediation.MediationType
import com.moloco.sdk.internal.MolocoLogger
import com.moloco.sdk.publisher.AdFormatType
import com.moloco.sdk.publisher.AdLoad
import com.moloco.sdk.publisher.Banner
import com.moloco.sdk.publisher.BannerAdShowListener
import com.moloco.sdk.publisher.Initialization
import com.moloco.sdk.publisher.MediationInfo
import com.moloco.sdk.publisher.Moloco
import com.moloco.sdk.publisher.MolocoAd
import com.moloco.sdk.publisher.MolocoAdError
import com.moloco.sdk.publisher.NativeAdForMediation
import com.moloco.sdk.publisher.RewardedInterstitialAdShowListener
import com.moloco.sdk.publisher.init.MolocoInitParams
import com.moloco.sdk.publisher.privacy.MolocoPrivacy

import java.util.concurrent.atomic.AtomicBoolean

/**
 * Mediation adapter for integrating Moloco with AppLovin MAX mediation.
 */
class MolocoMediationAdapter(applovinSdk: AppLovinSdk) : MediationAdapterBase(applovinSdk), MaxAdViewAdapter, MaxInterstitialAdapter, MaxRewardedAdapter, MaxNativeAdAdapter {
    /**
     * Set it before any ad adapter below is first used, because the display manager is read only
     * at that moment.
     */
    internal var officialMode = false
    internal val logger = AdapterLogger(TAG, false)
    /**
     * Read when the ad adapters below are first used, so an officialMode set after construction
     * reaches them.
     */
    private val displayManager get() = if (officialMode) "applovin_mediation" else DISPLAY_MANAGER
    /**
     * Read once at construction from the AppLovin SDK and given to all three ad adapters.
     */
    private val userId: String = applovinSdk.userIdentifier
    /**
     * Built on first use, which is the first banner load or onDestroy, whichever comes first.
     */
    private val bannerAdAdapter by lazy { ApplovinBannerAdAdapter(logger, userId, displayManager, SDK_VERSION) }

    /**
     * Shared by interstitial and rewarded ads. The show methods pass only a format type and a
     * listener, so this adapter itself must hold the ad loaded for that format.
     */
    internal val fullscreenAdAdapter by lazy { ApplovinFullscreenAdAdapter(
        logger = logger,
        userId = userId,
        displayManager = displayManager,
        sdkVersion = SDK_VERSION
    ) }

    // Native Ad
    internal val nativeAdAdapter by lazy { ApplovinNativeAdAdapter(logger, userId, displayManager, SDK_VERSION) }

    /**
     * Reports exactly one completion for each path: immediate success when Moloco is already up,
     * otherwise success or failure once Moloco's init listener fires.
     */
    override fun initialize(
        parameters: MaxAdapterInitializationParameters,
        activity: Activity,
        onCompletionListener: MaxAdapter.OnCompletionListener
    ) {
        logger.adapter("Initializing adapter, isOfficial: $officialMode")
        // Kept as a lambda so the fast path and the success callback report the same status.
        val notifySdkIsInitialized: () -> Unit = {
            onCompletionListener.onCompletion(
                MaxAdapter.InitializationStatus.INITIALIZED_SUCCESS, null
            )
        }

        // The flag lives in the companion object, so once any adapter instance succeeds, later
        // initialize calls on any instance skip Moloco.initialize. A failed init leaves it false,
        // so the next call tries again.
        if (isMolocoSdkInitialized.get()) {
            notifySdkIsInitialized()
            return
        }

        val serverParameters = parameters.serverParameters
        logger.adapter("Initialization start, server params: $serverParameters")
        // Becomes null when the server parameters have no "app_id". It is passed to Moloco
        // unchanged.
        val appId = serverParameters.getString("app_id", null)
        // Tells Moloco whether it runs as the official MAX integration or as a custom one,
        // following officialMode.
        val mediationInfo = MediationInfo(
            if (officialMode) MediationType.MAX_OFFICIAL.mediator else MediationType.CUSTOM_MAX.mediator
        )

        Moloco.initialize(
            initParams = MolocoInitParams(
                context = activity,
                appKey = appId,
                mediationInfo = mediationInfo
            ),
            listener = { initStatus ->
                val initDescription = initStatus.description
                if (initStatus.initialization == Initialization.SUCCESS) {
                    logger.adapter("Initialization success. $initDescription")
                    // The flag is set before MAX is notified, so any initialize that follows takes
                    // the fast path.
                    isMolocoSdkInitialized.set(true)
                    notifySdkIsInitialized()
                } else {
                    logger.adapter("Initialization failed. $initDescription")
                    onCompletionListener.onCompletion(
                        MaxAdapter.InitializationStatus.INITIALIZED_FAILURE,
                        initDescription
                    )
                }
            },
        )
    }

    /**
     * Because the adapters are lazy, reading a property that was never used builds that adapter
     * here just to destroy it.
     */
    override fun onDestroy() {
        bannerAdAdapter.destroy()
        nativeAdAdapter.destroy()
        fullscreenAdAdapter.destroy()
    }

    /**
     * In official mode the values come from the global AppLovin privacy settings for the context.
     * Otherwise they come from this ad response's parameters.
     */
    private fun setPrivacy(parameters: MaxAdapterResponseParameters, context: Context) {
        val isUserConsent = if (officialMode) AppLovinPrivacySettings.hasUserConsent(context) else parameters.hasUserConsent()
        val isDoNotSell = if (officialMode) AppLovinPrivacySettings.isDoNotSell(context) else parameters.isDoNotSell
        logger.adapter("[AppLovinAdapter] Setting privacy settings: isUserConsent: $isUserConsent, isDoNotSell: $isDoNotSell")
        // Moloco's privacy state is global, so whichever load ran last decides the values in
        // effect.
        MolocoPrivacy.setPrivacy(MolocoPrivacy.PrivacySettings(isUserConsent, isDoNotSell = isDoNotSell))
    }

    /**
     * LEADER requests a tablet banner and BANNER a phone banner. Every other view format, such as
     * MREC, goes straight to loadBannerAd with a null banner and fails. The Moloco format type is
     * BANNER in every case.
     */
    override fun loadAdViewAd(
        parameters: MaxAdapterResponseParameters,
        adFormat: MaxAdFormat,
        activity: Activity,
        listener: MaxAdViewAdapterListener
    ) {
        setPrivacy(parameters, activity)

        val adFormatType = AdFormatType.BANNER

        // MAX's third-party placement id is used as the Moloco ad unit id for every format.
        val adUnitId = parameters.thirdPartyAdPlacementId

        if (adFormat == MaxAdFormat.LEADER) {
            // The second callback argument is ignored; a null banner is handled inside
            // loadBannerAd.
            Moloco.createBannerTablet(adUnitId) { bannerAd, _ ->
                loadBannerAd(bannerAd, adUnitId, adFormatType, activity, listener)
            }
        } else if (adFormat == MaxAdFormat.BANNER) {
            Moloco.createBanner(adUnitId) { bannerAd, _ ->
                loadBannerAd(bannerAd, adUnitId, adFormatType, activity, listener)
            }
        } else {
            loadBannerAd(null, adUnitId, adFormatType, activity, listener)
        }
    }

    /**
     * Validates the created banner, then loads it, fetching a bid token first in official mode.
     */
    private fun loadBannerAd(
        bannerAd: Banner?,
        adUnitId: String,
        adFormatType: AdFormatType,
        activity: Activity,
        listener: MaxAdViewAdapterListener,
    ) {
        // Reported to MAX as an invalid configuration through toMaxErrorCode.
        if (bannerAd == null) {
            listener.onAdViewAdLoadFailed(toMaxErrorCode(MolocoAdError.ErrorType.SDK_INVALID_CONFIGURATION))
            return
        }

        if (officialMode) {
            logger.adapter("${adFormatType.toTitlecase()} Official adapter, loading bidToken")
            // The token request is asynchronous. The banner load starts only in its callback, and
            // only if no error came back.
            Moloco.getBidToken { bidToken, error ->
                logger.adapter("${adFormatType.toTitlecase()} Fetched bidToken with error: $error")
                if (error != null) {
                    listener.onAdViewAdLoadFailed(toMaxErrorCode(error))
                } else {
                    bannerAdAdapter.loadAndShow(
                        adUnitId,
                        adFormatType,
                        bannerAd,
                        activity,
                        createAdViewAdLoadListener(adFormatType, listener, bannerAd),
                        createAdViewAdShowListener(adFormatType, listener),
                        MediationType.MAX_OFFICIAL,
                        bidToken
                    )
                }
            }
        } else {
            // The custom integration loads without a bid token and reports CUSTOM_MAX.
            bannerAdAdapter.loadAndShow(
                adUnitId,
                adFormatType,
                bannerAd,
                activity,
                createAdViewAdLoadListener(adFormatType, listener, bannerAd),
                createAdViewAdShowListener(adFormatType, listener),
                MediationType.CUSTOM_MAX
            )
        }
    }

    /**
     * On success MAX receives the Moloco Banner itself as the ad view to place.
     */
    private fun createAdViewAdLoadListener(
        adFormatType: AdFormatType,
        listener: MaxAdViewAdapterListener,
        bannerAd: Banner,
    ) = object : AdLoad.Listener {
        override fun onAdLoadSuccess(molocoAd: MolocoAd) {
            logger.adapter("${adFormatType.toTitlecase()} successfully loaded")
            listener.onAdViewAdLoaded(bannerAd)
        }

        override fun onAdLoadFailed(molocoAdError: MolocoAdError) {
            logger.adapter("${adFormatType.toTitlecase()} Failed to load with error: $molocoAdError")
            listener.onAdViewAdLoadFailed(toMaxErrorCode(molocoAdError.errorType))
        }
    }

    /**
     * Passes each Moloco banner show event one-to-one to the matching MAX ad view callback.
     */
    private fun createAdViewAdShowListener(
        adFormatType: AdFormatType,
        listener: MaxAdViewAdapterListener
    ) = object : BannerAdShowListener {
        override fun onAdShowSuccess(molocoAd: MolocoAd) {
            logger.adapter("${adFormatType.toTitlecase()} ")
            listener.onAdViewAdDisplayed()
        }

        override fun onAdShowFailed(molocoAdError: MolocoAdError) {
            logger.adapter("${adFormatType.toTitlecase()} ")
            listener.onAdViewAdDisplayFailed(toMaxErrorCode(molocoAdError.errorType))
        }

        override fun onAdHidden(molocoAd: MolocoAd) {
            logger.adapter("${adFormatType.toTitlecase()} ")
            listener.onAdViewAdHidden()
        }

        override fun onAdClicked(molocoAd: MolocoAd) {
            logger.adapter("${adFormatType.toTitlecase()} ")
            listener.onAdViewAdClicked()
        }
    }

    /**
     * Chooses the Moloco native format, which image becomes the media view, and which click
     * handler that image uses.
     */
    internal enum class NativeAdTemplate {
        SMALL,
        MEDIUM,
    }

    /**
     * The template is checked before anything else. An unknown template fails the load before
     * privacy is set or Moloco is called.
     */
    override fun loadNativeAd(
        parameters: MaxAdapterResponseParameters,
        activity: Activity,
        listener: MaxNativeAdAdapterListener
    ) {
        // When the server parameters have no "template", the empty default contains neither word
        // and takes the failure branch.
        val template = BundleUtils.getString("template", "", parameters.serverParameters)
        val templateType = when {
            // "small" is tested first, so a value holding both words, such as "small_medium",
            // selects SMALL.
            template.contains("small", ignoreCase = true) -> NativeAdTemplate.SMALL
            template.contains("medium", ignoreCase = true) -> NativeAdTemplate.MEDIUM
            else -> {
                logger.adapter("Native ad invalid template $template")
                listener.onNativeAdLoadFailed(toMaxErrorCode(MolocoAdError.ErrorType.SDK_INVALID_CONFIGURATION))
                return
            }
        }

        setPrivacy(parameters, activity)

        val adFormatType = when(templateType) {
            NativeAdTemplate.SMALL -> AdFormatType.NATIVE_SMALL_IMAGE
            NativeAdTemplate.MEDIUM -> AdFormatType.NATIVE_MEDIUM_IMAGE
        }

        val nativeAdPlacementId = parameters.thirdPartyAdPlacementId

        // The callback gets this adapter, the placement, the format, the activity and the template
        // so it can finish the load later.
        Moloco.createNativeAd(nativeAdPlacementId, NativeAdLoadCallback(listener, this, nativeAdPlacementId, adFormatType, activity, templateType))
    }

    /**
     * [MaxNativeAd] implementation that allows notifying the MAX SDK of native ad events.
     */
    private class MolocoMaxNativeAd(
        private val molocoNativeAd: NativeAdForMediation,
        molocoToMaxNativeAdBuilder: MaxNativeAd.Builder,
        private val maxListener: MaxNativeAdAdapterListener,
    ) : MaxNativeAd(molocoToMaxNativeAdBuilder), NativeAdForMediation.InteractionListener {

        /**
         * Moloco reports the impression, and MAX is told the ad was displayed, with no extra info.
         */
        override fun onImpressionHandled() {
            maxListener.onNativeAdDisplayed(null)
        }

        /**
         * Moloco reports a general click, and MAX records it as a native ad click.
         */
        override fun onGeneralClickHandled() {
            maxListener.onNativeAdClicked(null)
        }

        /**
         * Gives each non-null view that MAX marks as clickable a handler that reports a general ad
         * click to Moloco; null entries are skipped. Returning true tells MAX the views were
         * prepared.
         */
        override fun prepareForInteraction(
            clickableViews: List<View?>,
            container: ViewGroup,
        ): Boolean {
            clickableViews.forEach { view ->
                view?.setOnClickListener {
                    molocoNativeAd.handleGeneralAdClick()
                }
            }
            return true
        }

        /**
         * Runs during construction, so from creation on, interaction events from the Moloco ad
         * reach this object and then MAX.
         */
        init {
            molocoNativeAd.setInteractionListener(this)
        }
    }

    /**
     * The Moloco ad object is already created when this listener is built; the load result only
     * decides whether MAX gets a wrapped ad or an error.
     */
    internal fun createNativeAdLoadListener(
        context: Context,
        adFormatType: AdFormatType,
        listener: MaxNativeAdAdapterListener,
        templateType: NativeAdTemplate,
        nativeAd: NativeAdForMediation,
    ) = object : AdLoad.Listener {
        override fun onAdLoadSuccess(molocoAd: MolocoAd) {
            logger.adapter("${adFormatType.toTitlecase()} successfully loaded")
            // The builder reads the native ad's fields now, after loading, when they are filled
            // in.
            val maxNativeAd = MolocoMaxNativeAd(
                nativeAd,
                prepareMaxNativeAdBuilder(nativeAd, context, templateType),
                listener
            )
            listener.onNativeAdLoaded(maxNativeAd, null)
        }

        override fun onAdLoadFailed(molocoAdError: MolocoAdError) {
            logger.adapter("${adFormatType.toTitlecase()} Failed to load with error: $molocoAdError")
            listener.onNativeAdLoadFailed(toMaxErrorCode(molocoAdError.errorType))
        }
    }

    /**
     * Copies each asset the Moloco ad has into a MAX builder. Missing assets stay unset, and a
     * failure with the icon or media view is logged without stopping the rest.
     */
    internal fun prepareMaxNativeAdBuilder(
        nativeAd: NativeAdForMediation,
        context: Context,
        templateType: NativeAdTemplate
    ): MaxNativeAd.Builder {
        // Matches the media image chosen below: MEDIUM shows the main image and reports main image
        // clicks, SMALL shows the icon and reports icon clicks.
        val mediaViewClick: () -> Unit = {
            if (templateType == NativeAdTemplate.MEDIUM) nativeAd.handleMainImageClick() else nativeAd.handleIconClick()
        }
        return MaxNativeAd
            .Builder()
            .apply {
                setAdFormat(MaxAdFormat.NATIVE)
                // Text fields are set only when present; a null title, for example, leaves the MAX
                // title unset.
                nativeAd.title?.let {
                    setTitle(it)
                }
                nativeAd.sponsorText?.let {
                    setAdvertiser(it)
                }
                nativeAd.description?.let {
                    setBody(it)
                }
                nativeAd.callToActionText?.let {
                    setCallToAction(it)
                }
                nativeAd.iconUri?.let {
                    // A URI that fails to parse is logged, and the icon is left unset.
                    try {
                        setIcon(MaxNativeAd.MaxNativeAdImage(Uri.parse(it)))
                    } catch (e: Exception) {
                        MolocoLogger.error(TAG, "PrepareMaxNativeAdBuilder failed to setMediaView on applovin adapter with exception", e)
                    }
                }
                try {
                    // A video view is preferred. Without one, MEDIUM builds an ImageView from
                    // mainImageUri and SMALL from iconUri. Example: SMALL with no video and an
                    // icon URI gives an ImageView of the icon whose click calls handleIconClick.
                    val mediaView = nativeAd.video ?: imageViewFrom(
                        context,
                        if (templateType == NativeAdTemplate.MEDIUM) nativeAd.mainImageUri else nativeAd.iconUri,
                        mediaViewClick,
                    )
                    // The tag is set only on a non-null view. When neither a video nor an image
                    // exists, setMediaView gets null.
                    mediaView?.tag = MEDIA_VIEW_TAG
                    setMediaView(mediaView)
                } catch (e: Exception) {
                    // A failure here leaves the media view unset; the rating below is still
                    // applied.
                    MolocoLogger.error(msg = e.toString())
                }
                // Moloco gives the rating in a type MAX does not take directly, so it is converted
                // to Double.
                nativeAd.rating?.let {
                    setStarRating(it.toDouble())
                }
            }
    }

    /**
     * Create an image view showing [imageUriString] within the supplied context.
     *
     * @return null if [imageUriString] is null or [imageUriString] failed in ImageView parsing.
     */
    private fun imageViewFrom(
        context: Context,
        imageUriString: String?,
        mediaClickCallback: () -> Unit,
    ): View? = try {
        // A null URI yields null without building a view. A parse failure is caught below and also
        // yields null.
        imageUriString?.let {
            val imageView = ImageView(context)
            imageView.setImageURI(Uri.parse(imageUriString))
            // Together with FIT_CENTER, this keeps the image's aspect ratio while fitting it
            // inside the view bounds.
            imageView.adjustViewBounds = true
            imageView.scaleType = ImageView.ScaleType.FIT_CENTER
            // Clicks go to the template-specific handler passed in, not to the general click path.
            imageView.setOnClickListener { mediaClickCallback() }
            imageView
        }
    } catch (e: Exception) {
        MolocoLogger.error(TAG, "ImageView parsing failed in function imageViewFrom on applovin adapter with exception", e)
        null
    }

    /**
     * Privacy is set before the request. The load outcome is delivered later through the callback,
     * which receives this adapter.
     */
    override fun loadInterstitialAd(
        parameters: MaxAdapterResponseParameters,
        activity: Activity,
        listener: MaxInterstitialAdapterListener
    ) {
        setPrivacy(parameters, activity)

        val adFormatType = AdFormatType.INTERSTITIAL
        val interstitialAdPlacementId = parameters.thirdPartyAdPlacementId

        Moloco.createInterstitial(interstitialAdPlacementId, InterstitialAdLoadCallback(listener, this, interstitialAdPlacementId, adFormatType, activity))
    }

    /**
     * Only the format type and a listener are passed, so the ad shown is whatever interstitial the
     * full-screen adapter holds from the last load.
     */
    override fun showInterstitialAd(
        parameters: MaxAdapterResponseParameters,
        activity: Activity,
        listener: MaxInterstitialAdapterListener
    ) {
        fullscreenAdAdapter.show(
            adFormatType = AdFormatType.INTERSTITIAL,
            showListener = createFullscreenAdShowListener(
                adFormatType = AdFormatType.INTERSTITIAL,
                adapterListener = listener
            )
        )
    }

    /**
     * Sends load results to MAX by the listener's runtime type, checking interstitial before
     * rewarded. A listener that implements both interfaces gets interstitial calls. Any other type
     * only logs an error, and MAX hears nothing.
     */
    internal fun createFullscreenAdLoadListener(
        adFormatType: AdFormatType,
        listener: MaxAdapterListener,
    ) = object : AdLoad.Listener {
        override fun onAdLoadSuccess(molocoAd: MolocoAd) {
            logger.adapter("${adFormatType.toTitlecase()} successfully loaded")
            when (listener) {
                is MaxInterstitialAdapterListener -> listener.onInterstitialAdLoaded()
                is MaxRewardedAdapterListener -> listener.onRewardedAdLoaded()
                else -> MolocoLogger.error(TAG, "Unknown Fullscreen ad listener type.", UnexpectedListenerThrowable(listener), true)
            }
        }

        override fun onAdLoadFailed(molocoAdError: MolocoAdError) {
            logger.adapter("${adFormatType.toTitlecase()} Failed to load with error: $molocoAdError")
            when (listener) {
                is MaxInterstitialAdapterListener -> listener.onInterstitialAdLoadFailed(toMaxErrorCode(molocoAdError.errorType))
                is MaxRewardedAdapterListener -> listener.onRewardedAdLoadFailed(toMaxErrorCode(molocoAdError.errorType))
                else -> MolocoLogger.error(TAG, "Unknown Fullscreen ad listener type.", UnexpectedListenerThrowable(listener), true)
            }
        }
    }

    /**
     * maxReward stays null unless the rewarded show path passes one. It is read only when the user
     * is rewarded.
     */
    private fun createFullscreenAdShowListener(
        adFormatType: AdFormatType,
        adapterListener: MaxAdapterListener,
        maxReward: MaxReward? = null
    ) = object : RewardedInterstitialAdShowListener {
        override fun onAdShowSuccess(molocoAd: MolocoAd) {
            logger.adapter("${adFormatType.toTitlecase()} ")
            when (adapterListener) {
                is MaxInterstitialAdapterListener -> adapterListener.onInterstitialAdDisplayed()
                is MaxRewardedAdapterListener -> adapterListener.onRewardedAdDisplayed()
                else -> logError(UnexpectedListenerThrowable(adapterListener))
            }
        }

        // The Moloco error is not mapped here; MAX always gets AD_DISPLAY_FAILED.
        override fun onAdShowFailed(molocoAdError: MolocoAdError) {
            logger.adapter("${adFormatType.toTitlecase()} ")
            when (adapterListener) {
                is MaxInterstitialAdapterListener -> adapterListener.onInterstitialAdDisplayFailed(MaxAdapterError.AD_DISPLAY_FAILED)
                is MaxRewardedAdapterListener -> adapterListener.onRewardedAdDisplayFailed(MaxAdapterError.AD_DISPLAY_FAILED)
                else -> logError(UnexpectedListenerThrowable(adapterListener))
            }
        }

        override fun onAdHidden(molocoAd: MolocoAd) {
            logger.adapter("${adFormatType.toTitlecase()} ")
            when (adapterListener) {
                is MaxInterstitialAdapterListener -> adapterListener.onInterstitialAdHidden()
                is MaxRewardedAdapterListener -> adapterListener.onRewardedAdHidden()
                else -> logError(UnexpectedListenerThrowable(adapterListener))
            }
        }

        override fun onAdClicked(molocoAd: MolocoAd) {
            logger.adapter("${adFormatType.toTitlecase()} ")
            when (adapterListener) {
                is MaxInterstitialAdapterListener -> adapterListener.onInterstitialAdClicked()
                is MaxRewardedAdapterListener -> adapterListener.onRewardedAdClicked()
                else -> logError(UnexpectedListenerThrowable(adapterListener))
            }
        }

        // Video progress events have no MAX counterpart in this listener.
        override fun onRewardedVideoStarted(molocoAd: MolocoAd) {
            // Not used
        }

        override fun onRewardedVideoCompleted(molocoAd: MolocoAd) {
            // Not used
        }

        // Only rewarded listeners receive the reward. An interstitial listener reaching this point
        // is logged as unexpected.
        override fun onUserRewarded(molocoAd: MolocoAd) {
            logger.adapter("${adFormatType.toTitlecase()} ")
            when (adapterListener) {
                is MaxRewardedAdapterListener -> adapterListener.onUserRewarded(maxReward)
                else -> logError(UnexpectedListenerThrowable(adapterListener))
            }
        }

        // Shared by every callback above whose listener type matches no branch.
        private fun logError(throwable: Throwable) {
            MolocoLogger.error(TAG, "Unknown Fullscreen ad listener type.", throwable, true)
        }
    }

    /**
     * Same flow as the interstitial load, but through Moloco's rewarded-interstitial creator with
     * the REWARDED format.
     */
    override fun loadRewardedAd(
        parameters: MaxAdapterResponseParameters,
        activity: Activity,
        listener: MaxRewardedAdapterListener
    ) {
        setPrivacy(parameters, activity)
        val adFormatType = AdFormatType.REWARDED
        val rewardedAdPlacementId = parameters.thirdPartyAdPlacementId
        Moloco.createRewardedInterstitial(rewardedAdPlacementId, RewardedAdLoadCallback(listener, this, rewardedAdPlacementId, adFormatType, activity))
    }

    override fun showRewardedAd(
        parameters: MaxAdapterResponseParameters,
        activity: Activity,
        listener: MaxRewardedAdapterListener
    ) {
        // The reward must be set up from this response's parameters before getReward is read below
        // for the show listener.
        configureReward(parameters)
        fullscreenAdAdapter.show(
            adFormatType = AdFormatType.REWARDED,
            showListener = createFullscreenAdShowListener(
                adFormatType = AdFormatType.REWARDED,
                adapterListener = listener,
                maxReward = getReward()
            )
        )
    }

    /**
     * The adapter version reported to MAX.
     */
    override fun getAdapterVersion(): String = "3.3.0.0"

    /**
     * The Moloco SDK version reported to MAX.
     */
    override fun getSdkVersion(): String = "3.3.0"

    companion object {
        /**
         * Used as the tag for every MolocoLogger call in this adapter.
         */
        const val TAG = "ApplovinAdapter"
        /**
         * Passed to each ad adapter as its SDK version.
         */
        private val SDK_VERSION = Version.applovinSdkVersion
        /**
         * The display manager reported to Moloco when officialMode is off.
         */
        private const val DISPLAY_MANAGER = "MOLOCO_SDK_MAX"

        /**
         * The Media View tag.
         */
        const val MEDIA_VIEW_TAG = "native_ad_media_view"

        /**
         * Kept in the companion object, so it is shared by every adapter instance in the process
         * and survives onDestroy.
         */
        private val isMolocoSdkInitialized = AtomicBoolean(false)

        // Maps Moloco error codes to MAX adapter errors
        internal fun toMaxErrorCode(molocoAdError: MolocoAdError.ErrorType): MaxAdapterError =
            when (molocoAdError.errorCode) {
                // Example: code 2000 becomes NO_FILL. The MaxAdapterError built below keeps MAX's
                // code and message and adds Moloco's code and description as the network values. A
                // code not listed becomes UNSPECIFIED.
                1002, 4000 -> MaxAdapterError.INVALID_CONFIGURATION
                2000 -> MaxAdapterError.NO_FILL
                2001 -> MaxAdapterError.NOT_INITIALIZED
                2003 -> MaxAdapterError.TIMEOUT
                2004 -> MaxAdapterError.INVALID_LOAD_STATE
                2005 -> MaxAdapterError.SERVER_ERROR
                3000, 3003 -> MaxAdapterError.AD_DISPLAY_FAILED
                3001 -> MaxAdapterError.AD_NOT_READY
                3002 -> MaxAdapterError.BAD_REQUEST
                3004 -> MaxAdapterError.WEBVIEW_ERROR
                else -> MaxAdapterError.UNSPECIFIED
            }.let { maxError ->
                MaxAdapterError(
                    maxError.errorCode,
                    maxError.errorMessage,
                    molocoAdError.errorCode,
                    molocoAdError.description,
                )
            }

        /**
         * Builds a Throwable that is only passed to the error logger; the code above never throws
         * it.
         */
        internal fun UnexpectedListenerThrowable(listener: Any?): Throwable {
            return Throwable("Unexpected listener type: $listener")
        }
    }
}
