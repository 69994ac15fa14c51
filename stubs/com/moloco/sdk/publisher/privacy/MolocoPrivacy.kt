// Stand-in for the Moloco ads SDK: not the real SDK. It serves no ads and reaches no network.
package com.moloco.sdk.publisher.privacy

object MolocoPrivacy {
    /** The settings last given. */
    var privacySettings = PrivacySettings()
        private set

    fun setPrivacy(privacySettings: PrivacySettings) {
        this.privacySettings = privacySettings
    }

    class PrivacySettings(val isUserConsent: Boolean? = null, val isDoNotSell: Boolean? = null)
}
