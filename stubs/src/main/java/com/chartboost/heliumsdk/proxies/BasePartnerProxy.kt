// Stand-in for the Helium ad SDK's listeners that an adapter reports to (see HeliumSdk.kt).
package com.chartboost.heliumsdk.proxies

import com.chartboost.heliumsdk.ad.HeliumAdError

interface BasePartnerProxy {
    /** Hears null when the partner SDK is ready, else the reason it is not. */
    fun interface PartnerAdapterInitListener {
        fun onAdapterInit(error: Error?)
    }

    /** Each event comes with its ad and a null error, or the error that stopped it. */
    interface PartnerAdapterAdListener {
        fun onAdapterLoadedAd(ad: Any, error: HeliumAdError?)
        fun onAdapterShowedAd(ad: Any, error: HeliumAdError?)
        fun onAdapterClickedAd(ad: Any, error: HeliumAdError?)
        fun onAdapterRecordedImpression(ad: Any, error: HeliumAdError?)
        fun onAdapterClosedAd(ad: Any, error: HeliumAdError?)
        fun onAdapterRewardedAd(ad: Any, reward: String, error: HeliumAdError?)
    }
}
