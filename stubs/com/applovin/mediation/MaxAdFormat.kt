// Stand-in for the MAX mediation SDK (the host that loads the adapter): not the real SDK.
package com.applovin.mediation

/**
 * An enum of four formats here; the public MaxAdFormat is a class with more formats, such as
 * INTERSTITIAL.
 */
enum class MaxAdFormat {
    BANNER,
    LEADER,
    MREC,
    NATIVE,
}

class MaxReward(val amount: Int, val label: String) {
    override fun toString() = "$amount $label"
}
