// Stand-in for the Moloco ads SDK: not the real SDK. It serves no ads and reaches no network.
package com.moloco.sdk.adapter.mediation

enum class MediationType(val mediator: String) {
    MAX_OFFICIAL("max"),
    CUSTOM_MAX("custom_max"),
}
