// Stand-in for the MAX mediation SDK (the host that loads the adapter): not the real SDK.
package com.applovin.impl.sdk.utils

import android.os.Bundle

object BundleUtils {
    /** The string under [key], or [defaultValue] when there is none. */
    fun getString(key: String, defaultValue: String, bundle: Bundle): String =
        bundle.getString(key, defaultValue)
}
