// Stand-in for the Moloco ads SDK: not the real SDK. It serves no ads and reaches no network.
package com.moloco.sdk.adapter

import com.moloco.sdk.internal.MolocoLogger

class AdapterLogger(val TAG: String, val isDebugBuild: Boolean) {
    fun adapter(msg: String) = MolocoLogger.adapter(TAG, isDebugBuild, msg)
}
