package com.applovin.mediation.adapters.moloco

import android.app.Activity
import com.applovin.mediation.adapter.listeners.MaxNativeAdAdapterListener
import com.moloco.sdk.adapter.mediation.MediationType
import com.moloco.sdk.publisher.AdFormatType
import com.moloco.sdk.publisher.Moloco
import com.moloco.sdk.publisher.MolocoAdError.AdCreateError
import com.moloco.sdk.publisher.MolocoAdError.ErrorType
import com.moloco.sdk.publisher.NativeAdForMediation

/**
 * Callback invoked once the Moloco SDK has attempted to create a native ad. If no ad was created,
 * the [MaxNativeAdAdapterListener.onNativeAdLoadFailed] method is called.
 *
 * If the ad was created, it is loaded and shown through the adapter's native ad adapter. In official
 * mode a bidToken is fetched first; if fetching it fails, the error is logged and the load fails
 * with the matching error code.
 *
 * @param listener the native ad adapter listener to which success or failure results are sent
 * @param adapter the mediation adapter responsible for handling the ad lifecycle
 * @param adUnitId the ad unit ID for the native ad
 * @param adFormatType the format type of the ad (e.g., native)
 * @param activity the current activity context used to display the ad
 * @param template the native ad template type
 */
internal class NativeAdLoadCallback(
    private val listener: MaxNativeAdAdapterListener,
    private val adapter: MolocoMediationAdapter,
    private val adUnitId: String,
    private val adFormatType: AdFormatType,
    private val activity: Activity,
    private val template: MolocoMediationAdapter.NativeAdTemplate
) : (NativeAdForMediation?, AdCreateError?) -> Unit {
    /**
     * Exactly one outcome per call: immediate failure, async token fetch, or direct loadAndShow.
     * createError is ignored, so every create failure reports the same code.
     */
    override fun invoke(ad: NativeAdForMediation?, createError: AdCreateError?) {
        // A null ad maps to SDK_INVALID_CONFIGURATION regardless of the underlying cause.
        if (ad == null) {
            listener.onNativeAdLoadFailed(
                MolocoMediationAdapter.toMaxErrorCode(ErrorType.SDK_INVALID_CONFIGURATION)
            )
        } else if (adapter.officialMode) {
            // loadAndShow waits for this callback, so in official mode the listener hears nothing
            // until the token fetch finishes.
            Moloco.getBidToken { bidToken, bidTokenError ->
                if (bidTokenError != null) {
                    // Only the error branch logs. A successful token fetch produces no line here,
                    // unlike the rewarded callback.
                    // The format name is title-cased and prefixed, giving for example "Native
                    // Fetched bidToken with error: ...".
                    adapter.logger.adapter("${adFormatType.toTitlecase()} Fetched bidToken with error: $bidTokenError")
                    // The created ad is dropped without loading; only the mapped token error
                    // reaches the listener.
                    listener.onNativeAdLoadFailed(MolocoMediationAdapter.toMaxErrorCode(bidTokenError))
                } else {
                    // The load listener receives the same ad instance as molocoAd, so the two stay
                    // tied to one native ad. The token goes out as bidResponse with MAX_OFFICIAL.
                    adapter.nativeAdAdapter.loadAndShow(
                        adUnitId = adUnitId,
                        adFormatType = adFormatType,
                        molocoAd = ad,
                        activity = activity,
                        loadListener = adapter.createNativeAdLoadListener(
                            activity, adFormatType, listener, template, ad
                        ),
                        mediationType = MediationType.MAX_OFFICIAL,
                        bidResponse = bidToken
                    )
                }
            }
        } else {
            // Without official mode, loading starts at once with CUSTOM_MAX and no bidResponse.
            adapter.nativeAdAdapter.loadAndShow(
                adUnitId = adUnitId,
                adFormatType = adFormatType,
                molocoAd = ad,
                activity = activity,
                loadListener = adapter.createNativeAdLoadListener(
                    activity, adFormatType, listener, template, ad
                ),
                mediationType = MediationType.CUSTOM_MAX
            )
        }
    }
}
