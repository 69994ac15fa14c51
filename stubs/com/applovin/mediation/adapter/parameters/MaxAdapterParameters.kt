// Stand-in for the MAX mediation SDK (the host that loads the adapter): not the real SDK.
package com.applovin.mediation.adapter.parameters

import android.os.Bundle

/** What the host hands to initialize; the host implements it. */
interface MaxAdapterInitializationParameters {
    val serverParameters: Bundle
}

/** What the host hands to each load and show; the host implements it. */
interface MaxAdapterResponseParameters {
    val serverParameters: Bundle
    val thirdPartyAdPlacementId: String
    val isDoNotSell: Boolean?

    fun hasUserConsent(): Boolean?
}
