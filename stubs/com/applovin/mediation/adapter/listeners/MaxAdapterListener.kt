// Stand-in for the MAX mediation SDK (the host that loads the adapter): not the real SDK.
package com.applovin.mediation.adapter.listeners

import android.os.Bundle
import android.view.View
import com.applovin.mediation.MaxReward
import com.applovin.mediation.adapter.MaxAdapterError
import com.applovin.mediation.nativeAds.MaxNativeAd

/** What the host hears back from an adapter; one sub-interface a format. */
interface MaxAdapterListener

/**
 * The MAX SDK's ad view listener also has expand and collapse callbacks, which this stub leaves
 * out.
 */
interface MaxAdViewAdapterListener : MaxAdapterListener {
    fun onAdViewAdLoaded(adView: View)
    fun onAdViewAdLoadFailed(error: MaxAdapterError)
    fun onAdViewAdDisplayed()
    fun onAdViewAdDisplayFailed(error: MaxAdapterError)
    fun onAdViewAdHidden()
    fun onAdViewAdClicked()
}

interface MaxInterstitialAdapterListener : MaxAdapterListener {
    fun onInterstitialAdLoaded()
    fun onInterstitialAdLoadFailed(error: MaxAdapterError)
    fun onInterstitialAdDisplayed()
    fun onInterstitialAdDisplayFailed(error: MaxAdapterError)
    fun onInterstitialAdHidden()
    fun onInterstitialAdClicked()
}

interface MaxRewardedAdapterListener : MaxAdapterListener {
    fun onRewardedAdLoaded()
    fun onRewardedAdLoadFailed(error: MaxAdapterError)
    fun onRewardedAdDisplayed()
    fun onRewardedAdDisplayFailed(error: MaxAdapterError)
    fun onRewardedAdHidden()
    fun onRewardedAdClicked()
    fun onUserRewarded(reward: MaxReward?)
}

interface MaxNativeAdAdapterListener : MaxAdapterListener {
    fun onNativeAdLoaded(nativeAd: MaxNativeAd, extraInfo: Bundle?)
    fun onNativeAdLoadFailed(error: MaxAdapterError)
    fun onNativeAdDisplayed(extraInfo: Bundle?)
    fun onNativeAdClicked(extraInfo: Bundle?)
}
