// Stand-in for the MAX mediation SDK (the host that loads the adapter): not the real SDK.
package com.applovin.mediation.adapter

import android.app.Activity
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener
import com.applovin.mediation.adapter.listeners.MaxNativeAdAdapterListener
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters

interface MaxAdapter {
    /**
     * This stub has only the two statuses that initialize completes with; the MAX SDK's enum also
     * has others, such as INITIALIZING and NOT_INITIALIZED.
     */
    enum class InitializationStatus {
        INITIALIZED_SUCCESS,
        INITIALIZED_FAILURE,
    }

    fun interface OnCompletionListener {
        fun onCompletion(status: InitializationStatus, errorMessage: String?)
    }

    fun initialize(
        parameters: MaxAdapterInitializationParameters,
        activity: Activity,
        onCompletionListener: OnCompletionListener
    )

    fun getSdkVersion(): String

    fun getAdapterVersion(): String

    fun onDestroy()
}

interface MaxAdViewAdapter {
    fun loadAdViewAd(
        parameters: MaxAdapterResponseParameters,
        adFormat: MaxAdFormat,
        activity: Activity,
        listener: MaxAdViewAdapterListener
    )
}

interface MaxInterstitialAdapter {
    fun loadInterstitialAd(parameters: MaxAdapterResponseParameters, activity: Activity, listener: MaxInterstitialAdapterListener)

    fun showInterstitialAd(parameters: MaxAdapterResponseParameters, activity: Activity, listener: MaxInterstitialAdapterListener)
}

interface MaxRewardedAdapter {
    fun loadRewardedAd(parameters: MaxAdapterResponseParameters, activity: Activity, listener: MaxRewardedAdapterListener)

    fun showRewardedAd(parameters: MaxAdapterResponseParameters, activity: Activity, listener: MaxRewardedAdapterListener)
}

interface MaxNativeAdAdapter {
    fun loadNativeAd(parameters: MaxAdapterResponseParameters, activity: Activity, listener: MaxNativeAdAdapterListener)
}

/** An error that the adapter reports to MAX, with the third-party SDK's own code and message. */
class MaxAdapterError(
    val errorCode: Int,
    val errorMessage: String,
    val thirdPartySdkErrorCode: Int = 0,
    val thirdPartySdkErrorMessage: String = "",
) {
    override fun toString() =
        "MaxAdapterError($errorCode $errorMessage; third party: $thirdPartySdkErrorCode $thirdPartySdkErrorMessage)"

    companion object {
        val UNSPECIFIED = MaxAdapterError(-1, "Unspecified error")
        val NO_FILL = MaxAdapterError(-2, "No fill")
        val INVALID_CONFIGURATION = MaxAdapterError(-3, "Invalid configuration")
        val NOT_INITIALIZED = MaxAdapterError(-4, "Not initialized")
        val TIMEOUT = MaxAdapterError(-5, "Timeout")
        val INVALID_LOAD_STATE = MaxAdapterError(-6, "Invalid load state")
        val SERVER_ERROR = MaxAdapterError(-7, "Server error")
        val BAD_REQUEST = MaxAdapterError(-8, "Bad request")
        val AD_NOT_READY = MaxAdapterError(-9, "Ad not ready")
        val AD_DISPLAY_FAILED = MaxAdapterError(-10, "Ad display failed")
        val WEBVIEW_ERROR = MaxAdapterError(-11, "WebView error")
    }
}
