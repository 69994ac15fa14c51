// Stand-in for the Moloco ads SDK: not the real SDK. It serves no ads and reaches no network.
package com.moloco.sdk.internal

import android.util.Log

object MolocoLogger {
    private const val DEFAULT_TAG = "Moloco"

    /** An adapter's line: at debug level in a debug build, else at info level. */
    fun adapter(tag: String, isDebugBuild: Boolean, msg: String) {
        Log.println(if (isDebugBuild) Log.DEBUG else Log.INFO, tag, msg)
    }

    /** Errors are always written; forceLogging is kept for the callers that ask for it. */
    fun error(tag: String = DEFAULT_TAG, msg: String, exception: Throwable? = null, forceLogging: Boolean = false) {
        Log.e(tag, msg, exception)
    }
}
