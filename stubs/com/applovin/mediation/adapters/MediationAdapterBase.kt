// Stand-in for the MAX mediation SDK (the host that loads the adapter): not the real SDK.
package com.applovin.mediation.adapters

import com.applovin.mediation.MaxReward
import com.applovin.mediation.adapter.MaxAdapter
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters
import com.applovin.sdk.AppLovinSdk

abstract class MediationAdapterBase(sdk: AppLovinSdk) : MaxAdapter {
    private var reward = MaxReward(DEFAULT_REWARD_AMOUNT, DEFAULT_REWARD_LABEL)

    /** Takes this request's reward from its server parameters, with a default where they are absent. */
    protected fun configureReward(parameters: MaxAdapterResponseParameters) {
        val serverParameters = parameters.serverParameters
        reward = MaxReward(
            serverParameters.getInt(REWARD_AMOUNT_KEY, DEFAULT_REWARD_AMOUNT),
            serverParameters.getString(REWARD_LABEL_KEY, DEFAULT_REWARD_LABEL)
        )
    }

    protected fun getReward(): MaxReward = reward

    companion object {
        const val REWARD_AMOUNT_KEY = "reward_amount"
        const val REWARD_LABEL_KEY = "reward_label"
        const val DEFAULT_REWARD_AMOUNT = 0
        const val DEFAULT_REWARD_LABEL = ""
    }
}
