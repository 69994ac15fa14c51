package com.applovin.mediation.adapters.moloco

import android.app.Activity
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener
import com.moloco.sdk.adapter.mediation.MediationType
import com.moloco.sdk.publisher.AdFormatType
import com.moloco.sdk.publisher.Moloco
import com.moloco.sdk.publisher.MolocoAdError.AdCreateError
import com.moloco.sdk.publisher.MolocoAdError.ErrorType
import com.moloco.sdk.publisher.RewardedInterstitialAd

/**
 * Callback invoked once the Moloco SDK has attempted to create a rewarded ad. If no ad was created,
 * the [MaxRewardedAdapterListener.onRewardedAdLoadFailed] method is called.
 *
 * If the ad was created, it is loaded through the adapter's fullscreen ad adapter. In official mode
 * a bidToken is fetched first and the load fails with the matching error code if fetching it fails.
 *
 * @param listener the rewarded ad adapter listener to which success or failure results are sent
 * @param adapter the mediation adapter responsible for handling the ad lifecycle
 * @param adUnitId the ad unit ID for the rewarded ad
 * @param adFormatType the format type of the ad (e.g., interstitial, rewarded, native)
 * @param activity the current activity context used to load the ad
 */
internal class RewardedAdLoadCallback(
    private val listener: MaxRewardedAdapterListener,
    private val adapter: MolocoMediationAdapter,
    private val adUnitId: String,
    private val adFormatType: AdFormatType,
    private val activity: Activity
) : (RewardedInterstitialAd?, AdCreateError?) -> Unit {
    /**
     * One outcome per call: immediate failure, async token fetch, or direct load. createError is
     * never read, so every create failure is reported as one code.
     */
    override fun invoke(ad: RewardedInterstitialAd?, createError: AdCreateError?) {
        // A null ad always becomes SDK_INVALID_CONFIGURATION.
        if (ad == null) {
            listener.onRewardedAdLoadFailed(
                MolocoMediationAdapter.toMaxErrorCode(ErrorType.SDK_INVALID_CONFIGURATION)
            )
        } else if (adapter.officialMode) {
            // The fullscreen load runs only inside this callback, after the token fetch returns.
            Moloco.getBidToken { bidToken, bidTokenError ->
                // Logged before the error check, so it is logged on success too, then reading
                // "with error: null"; the title-cased format name is prefixed to the line.
                adapter.logger.adapter("${adFormatType.toTitlecase()} Fetched bidToken with error: $bidTokenError")
                if (bidTokenError != null) {
                    // A token error ends the load; the created ad is not forwarded.
                    listener.onRewardedAdLoadFailed(MolocoMediationAdapter.toMaxErrorCode(bidTokenError))
                } else {
                    // The fetched token is passed as bidResponse under MAX_OFFICIAL.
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
            // Non-official mode loads immediately, with no token and the CUSTOM_MAX type.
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
