// Stand-in for the Helium ad SDK's adapter contract and logger (see HeliumSdk.kt).
package com.chartboost.heliumsdk.utils

import android.content.Context
import android.util.Log
import com.chartboost.heliumsdk.domain.AdIdentifier
import com.chartboost.heliumsdk.domain.Bid
import com.chartboost.heliumsdk.domain.PartnerAdLoadRequest
import com.chartboost.heliumsdk.proxies.BasePartnerProxy

/** What the host calls on a partner adapter. adType: 0 interstitial, 1 rewarded, 2 banner. */
interface HeliumAdapter {
    val version: String
    fun getBidderConstants(): HashMap<String, String>
    fun setUp(
        context: Context,
        credentials: HashMap<*, *>,
        partnerAdapterInitListener: BasePartnerProxy.PartnerAdapterInitListener,
    )
    suspend fun getBidderMutables(adIdentifier: AdIdentifier?): HashMap<String, String>
    fun invalidate(context: Context?, ad: Any)
    fun load(
        context: Context,
        adType: Int,
        bid: Bid,
        partnerAdLoadRequest: PartnerAdLoadRequest,
        partnerAdapterAdListener: BasePartnerProxy.PartnerAdapterAdListener,
    )
    fun show(
        context: Context,
        adUnitID: String,
        adType: Int,
        ad: Any,
        partnerAdapterAdListener: BasePartnerProxy.PartnerAdapterAdListener,
    )
    fun readyToShow(adType: Int, ad: Any): Boolean
    fun setGDPR(isSubjectToGDPR: Boolean)
    fun setUserConsent(hasGivenGDPRConsent: Boolean)
    fun setCCPA(hasGivenCCPAConsent: Boolean)
    fun setCOPPA(isSubjectToCoppa: Boolean)
    fun getAdapterVersion(): String
}

object LogController {
    fun d(message: String) {
        Log.d("Helium", message)
    }
}
