package com.applovin.mediation.adapters.moloco

import android.app.Activity
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener
import com.moloco.sdk.adapter.mediation.MediationType
import com.moloco.sdk.publisher.AdFormatType
import com.moloco.sdk.publisher.InterstitialAd
import com.moloco.sdk.publisher.Moloco
import com.moloco.sdk.publisher.MolocoAdError.AdCreateError
import com.moloco.sdk.publisher.MolocoAdError.ErrorType

/**
 * Callback invoked once the Moloco SDK has attempted to create an interstitial ad. If no ad was
 * created, the [MaxInterstitialAdapterListener.onInterstitialAdLoadFailed] method is called.
 *
 * If the ad was created, it is loaded through the adapter's fullscreen ad adapter. In official mode
 * a bidToken is fetched first and the load fails with the matching error code if fetching it fails.
 *
 * @param listener the interstitial ad adapter listener to which success or failure results are sent
 * @param adapter the mediation adapter responsible for handling the ad lifecycle
 * @param adUnitId the ad unit ID for the interstitial ad
 * @param adFormatType the format type of the ad (e.g., interstitial, rewarded)
 * @param activity the current activity context used to load the ad
 */
internal class InterstitialAdLoadCallback(
    private val listener: MaxInterstitialAdapterListener,
    private val adapter: MolocoMediationAdapter,
    private val adUnitId: String,
    private val adFormatType: AdFormatType,
    private val activity: Activity,
) : (InterstitialAd?, AdCreateError?) -> Unit {
    /**
     * Called once per create attempt. Exactly one path runs: an immediate failure, an async bid
     * token fetch, or a direct load. createError is never read, so every create failure is
     * reported as the same code.
     */
    override fun invoke(ad: InterstitialAd?, createError: AdCreateError?) {
        // A null ad always maps to SDK_INVALID_CONFIGURATION, whatever createError holds.
        if (ad == null) {
            listener.onInterstitialAdLoadFailed(
                MolocoMediationAdapter.toMaxErrorCode(ErrorType.SDK_INVALID_CONFIGURATION)
            )
        } else if (adapter.officialMode) {
            // The load starts only inside this callback, so in official mode nothing reaches the
            // listener until the token fetch completes.
            Moloco.getBidToken { bidToken, bidTokenError ->
                if (bidTokenError != null) {
                    // A token error ends the load here; the ad created above is never passed to
                    // the fullscreen adapter.
                    listener.onInterstitialAdLoadFailed(MolocoMediationAdapter.toMaxErrorCode(bidTokenError))
                } else {
                    // Only official mode forwards the fetched token as bidResponse and tags the
                    // load MAX_OFFICIAL.
                    adapter.fullscreenAdAdapter.load(
                        adUnitId = adUnitId,
                        adFormatType = adFormatType,
                        activity = activity,
                        applovinAd = ad,
                        loadListener = adapter.createFullscreenAdLoadListener(adFormatType, listener),
                        mediationType = MediationType.MAX_OFFICIAL,
                        bidResponse = bidToken
                    )
                }
            }
        } else {
            // Non-official loads run synchronously, with no bidResponse and the CUSTOM_MAX type.
            adapter.fullscreenAdAdapter.load(
                adUnitId = adUnitId,
                adFormatType = adFormatType,
                activity = activity,
                applovinAd = ad,
                loadListener = adapter.createFullscreenAdLoadListener(adFormatType, listener),
                mediationType = MediationType.CUSTOM_MAX
            )
        }
    }
}
