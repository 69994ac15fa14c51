// Stand-in for the MAX mediation SDK (the host that loads the adapter): not the real SDK.
package com.applovin.mediation.nativeAds

import android.net.Uri
import android.view.View
import android.view.ViewGroup
import com.applovin.mediation.MaxAdFormat

/** A native ad as the host renders it: the assets that the adapter's builder set. */
open class MaxNativeAd(builder: Builder) {
    val format = builder.format
    val title = builder.title
    val advertiser = builder.advertiser
    val body = builder.body
    val callToAction = builder.callToAction
    val icon = builder.icon
    val mediaView = builder.mediaView
    val starRating = builder.starRating

    /** Called by the host once it has laid the ad out, with the views that should take clicks. */
    open fun prepareForInteraction(clickableViews: List<View?>, container: ViewGroup): Boolean = false

    class Builder {
        @JvmField var format: MaxAdFormat? = null
        @JvmField var title: String? = null
        @JvmField var advertiser: String? = null
        @JvmField var body: String? = null
        @JvmField var callToAction: String? = null
        @JvmField var icon: MaxNativeAdImage? = null
        @JvmField var mediaView: View? = null
        @JvmField var starRating: Double? = null

        fun setAdFormat(format: MaxAdFormat) = apply { this.format = format }
        fun setTitle(title: String) = apply { this.title = title }
        fun setAdvertiser(advertiser: String) = apply { this.advertiser = advertiser }
        fun setBody(body: String) = apply { this.body = body }
        fun setCallToAction(callToAction: String) = apply { this.callToAction = callToAction }
        fun setIcon(icon: MaxNativeAdImage) = apply { this.icon = icon }
        fun setMediaView(mediaView: View?) = apply { this.mediaView = mediaView }
        fun setStarRating(starRating: Double) = apply { this.starRating = starRating }
    }

    class MaxNativeAdImage(val uri: Uri)
}
