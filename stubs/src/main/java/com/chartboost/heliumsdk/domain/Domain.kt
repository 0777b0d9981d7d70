// Stand-in for the Helium ad SDK's bid data (see HeliumSdk.kt).
package com.chartboost.heliumsdk.domain

import com.chartboost.heliumsdk.ad.HeliumBannerAd
import org.json.JSONObject

data class AdIdentifier(val adType: Int, val placement: String)

/** A bid from the Helium server; a mediation bid carries no [jsonResponse]. */
class Bid(
    val adIdentifier: AdIdentifier,
    val partnerPlacementName: String,
    val isMediation: Boolean,
    val jsonResponse: JSONObject?,
    val size: HeliumBannerAd.HeliumBannerSize? = null,
)

class PartnerAdLoadRequest
