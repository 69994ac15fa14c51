// Stand-in for the Moloco ads SDK: not the real SDK. It serves no ads and reaches no network.
package com.moloco.sdk.adapter

import com.moloco.sdk.internal.MolocoLogger

class AdapterLogger(private val tag: String, private val isDebugBuild: Boolean) {
    fun adapter(msg: String) = MolocoLogger.adapter(tag, isDebugBuild, msg)
}
