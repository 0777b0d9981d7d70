/*
 * Test double for the adapter's ad listener, shared by FacebookAdapterTest, which asserts on
 * events, and HostExample, which prints through onEvent. Each callback maps to one record call
 * under a fixed name.
 */
package com.chartboost.heliumsdk.facebookadapter

import com.chartboost.heliumsdk.ad.HeliumAdError
import com.chartboost.heliumsdk.proxies.BasePartnerProxy

/** Keeps each event that an adapter reports, in order, and hands it to [onEvent]. */
class RecordingListener(private val onEvent: (Event) -> Unit = {}) : BasePartnerProxy.PartnerAdapterAdListener {
    // error is null for a success, as the listener contract passes it.
    data class Event(val name: String, val ad: Any, val error: HeliumAdError?)

    val events = mutableListOf<Event>()

    private fun record(name: String, ad: Any, error: HeliumAdError?) {
        /**
         * onEvent runs before the append, so a callback that reads events does not yet see the new
         * one.
         */
        events += Event(name, ad, error).also(onEvent)
    }

    override fun onAdapterLoadedAd(ad: Any, error: HeliumAdError?) = record("loaded", ad, error)
    override fun onAdapterShowedAd(ad: Any, error: HeliumAdError?) = record("showed", ad, error)
    override fun onAdapterClickedAd(ad: Any, error: HeliumAdError?) = record("clicked", ad, error)
    override fun onAdapterRecordedImpression(ad: Any, error: HeliumAdError?) = record("impression", ad, error)
    override fun onAdapterClosedAd(ad: Any, error: HeliumAdError?) = record("closed", ad, error)
    // The reward string is dropped; only the name, ad and error are kept.
    override fun onAdapterRewardedAd(ad: Any, reward: String, error: HeliumAdError?) = record("rewarded", ad, error)
}
