// Stand-in for the MAX mediation SDK (the host that loads the adapter): not the real SDK.
package com.applovin.sdk

import android.content.Context

/** The host's SDK instance, created by the host with the id of its user. */
class AppLovinSdk(val userIdentifier: String)

/** App-wide privacy values that the host sets and the adapter reads in official mode. */
object AppLovinPrivacySettings {
    private var userConsent = false
    private var doNotSell = false

    fun setHasUserConsent(hasUserConsent: Boolean, context: Context) {
        userConsent = hasUserConsent
    }

    fun hasUserConsent(context: Context): Boolean = userConsent

    fun setDoNotSell(doNotSell: Boolean, context: Context) {
        this.doNotSell = doNotSell
    }

    fun isDoNotSell(context: Context): Boolean = doNotSell
}
