/*
 * Robolectric tests of FacebookAdapter against the stubbed Helium host and Audience Network
 * classes. Each test builds Bid objects with bid(), calls the adapter, and reads what it reported
 * from a RecordingListener, whose events list keeps every callback in call order. The stub's
 * loadAd and show fire their listeners inside the call, so an assertion made right after a call
 * sees that call's events. JUnit creates a new instance for each test method, so adapter and
 * listener start empty in every test.
 */
package com.chartboost.heliumsdk.facebookadapter

import com.chartboost.heliumsdk.HeliumSdk
import com.chartboost.heliumsdk.ad.HeliumAdError
import com.chartboost.heliumsdk.ad.HeliumBannerAd.HeliumBannerSize
import com.chartboost.heliumsdk.domain.AdIdentifier
import com.chartboost.heliumsdk.domain.Bid
import com.chartboost.heliumsdk.domain.PartnerAdLoadRequest
import com.facebook.ads.AdSettings
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.facebook.ads.BaseAd
import com.facebook.ads.InterstitialAd
import com.facebook.ads.RewardedVideoAd
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FacebookAdapterTest {
    /**
     * The Robolectric application, passed as the context of every adapter call.
     */
    private val context = RuntimeEnvironment.getApplication()
    private val adapter = FacebookAdapter()
    private val listener = RecordingListener()
    /**
     * The bidding markup: a JSON string whose placement_id matches the default partner placement,
     * which the adapter is expected to hand to the Facebook ad unchanged.
     */
    private val markup = """{"placement_id":"123_456"}"""

    /**
     * Defaults to a bidding bid (mediation false) whose jsonResponse is {"adm": markup}; the
     * overrides build mediation bids, broken markup, an empty partner placement and banner sizes.
     */
    private fun bid(adType: Int, mediation: Boolean = false, json: JSONObject? = JSONObject().put("adm", markup),
                    placement: String = "123_456", size: HeliumBannerSize? = null) =
        Bid(AdIdentifier(adType, "level_end"), placement, mediation, json, size)

    /** Loads an ad of [adType] from [bid] and returns what the adapter reported loaded. */
    private fun load(adType: Int, bid: Bid = bid(adType)): Any {
        // Returns the ad of the newest event, which is this load's because the stub reports within
        // loadAd; a failed load is expected to report the bid's AdIdentifier instead of an ad,
        // hence Any.
        adapter.load(context, adType, bid, PartnerAdLoadRequest(), listener)
        return listener.events.last().ad
    }

    @Test
    fun setUpReportsAudienceNetworkReady() {
        // Starts non-null so that the assertion also fails if setUp never calls back.
        var reported: Error? = Error("not called")
        adapter.setUp(context, HashMap<String, String>()) { reported = it }
        assertNull(reported)
    }

    @Test
    fun bidderMutablesCarryABuyeruidOnlyWhenTheSdkHasAContext() = runBlocking {
        // With no context in HeliumSdk the mutables are expected to be an empty map; once a
        // context is given, a non-empty buyeruid is expected.
        HeliumSdk.start(null)
        assertEquals(HashMap<String, String>(), adapter.getBidderMutables(null))
        HeliumSdk.start(context)
        assertTrue(adapter.getBidderMutables(null).getValue("buyeruid").isNotEmpty())
    }

    @Test
    fun loadBuildsEachAdTypeWithTheMarkupForBiddingOnly() {
        // adType 0 is an interstitial, 1 rewarded and 2 a banner; the rewarded load uses a
        // mediation bid with no jsonResponse.
        val interstitial = load(0) as InterstitialAd
        val rewarded = load(1, bid(1, mediation = true, json = null)) as RewardedVideoAd
        val banner = load(2) as AdView
        assertEquals(listOf("loaded", "loaded", "loaded"), listener.events.map { it.name })
        assertTrue(listener.events.all { it.error == null })
        // The stub's BaseAd.bid keeps the markup of its last load, so bidding ads carry the adm
        // string and the mediation ad carries none.
        assertEquals(markup, interstitial.bid)
        assertNull(rewarded.bid)
        assertEquals(markup, banner.bid)
    }

    @Test
    fun aBadBiddingMarkupReportsCode4AndLoadsNothing() {
        // Each case breaks the markup at a later step: no jsonResponse, no adm key, an adm that is
        // not JSON, and JSON without a placement_id.
        val cases = mapOf(
            null to "null jsonResponse",
            JSONObject() to "Missing adm",
            JSONObject().put("adm", "not json") to "Json Exception",
            JSONObject().put("adm", "{}") to "Missing placement id",
        )
        for ((json, reason) in cases) {
            val bid = bid(0, json = json)
            // A bad markup is expected to report the bid's AdIdentifier in place of an ad, with
            // code 4 and the reason in the message.
            assertEquals(bid.adIdentifier, load(0, bid))
            assertEquals(HeliumAdError("Facebook Adapter load error: $reason", 4), listener.events.last().error)
        }
        // Exactly one event per case, so no Facebook ad reported a load of its own.
        assertEquals(4, listener.events.size)
    }

    @Test
    fun aFacebookLoadErrorReportsCode7() {
        for (adType in 0..2) {
            // An empty partner placement makes the stub fail with 1001; for every ad type the
            // adapter is expected to report code 7 with that number in the message.
            load(adType, bid(adType, placement = ""))
            assertEquals(HeliumAdError("Facebook error 1001", 7), listener.events.last().error)
        }
    }

    @Test
    fun bannersAreSizedFromTheHeliumSize() {
        // A missing Helium size is expected to give the same 50-high banner as STANDARD.
        val sizes = mapOf(
            HeliumBannerSize.STANDARD to AdSize.BANNER_HEIGHT_50,
            HeliumBannerSize.MEDIUM to AdSize.RECTANGLE_HEIGHT_250,
            HeliumBannerSize.LEADERBOARD to AdSize.BANNER_HEIGHT_90,
            null to AdSize.BANNER_HEIGHT_50,
        )
        for ((heliumSize, facebookSize) in sizes) {
            assertEquals(facebookSize, (load(2, bid(2, size = heliumSize)) as AdView).adSize)
        }
    }

    @Test
    fun showPlaysFullScreenAdsAndReportsBannersAtOnce() {
        val interstitial = load(0)
        val rewarded = load(1)
        val banner = load(2)
        // Cleared so that only the show events remain.
        listener.events.clear()
        for (ad in listOf(interstitial, rewarded, banner)) {
            adapter.show(context, "level_end", 0, ad, listener)
        }
        // Expected order: interstitial showed, impression, closed; rewarded showed, impression,
        // rewarded, closed; and for the banner a single showed, since AdView has no show of its
        // own.
        assertEquals(
            listOf("showed", "impression", "closed", "showed", "impression", "rewarded", "closed", "showed"),
            listener.events.map { it.name },
        )
        // The first three events carry the very interstitial object that load returned.
        assertEquals(listOf(interstitial, interstitial, interstitial), listener.events.take(3).map { it.ad })
    }

    @Test
    fun showOfAnythingElseReportsCode11() {
        // Any object that is not a loaded Facebook ad.
        adapter.show(context, "level_end", 0, "not an ad", listener)
        // single() also checks that nothing but this error was reported.
        assertEquals(HeliumAdError("Facebook Adapter show error:, Wrong Ad Type", 11), listener.events.single().error)
    }

    @Test
    fun readyToShowUntilShownOrInvalidated() {
        val ads = (0..2).map { load(it) }
        // adType 0 is passed for all three, so readiness is expected to follow the ad object, not
        // adType.
        assertTrue(ads.all { adapter.readyToShow(0, it) })
        assertFalse(adapter.readyToShow(0, "not an ad"))

        // Showing the full-screen ads and invalidating the banner are each expected to destroy the
        // ad, which the stub records in isAdInvalidated.
        adapter.show(context, "level_end", 0, ads[0], listener)
        adapter.show(context, "level_end", 1, ads[1], listener)
        adapter.invalidate(context, ads[2])
        assertTrue(ads.all { (it as BaseAd<*>).isAdInvalidated })
        assertTrue(ads.none { adapter.readyToShow(0, it) })
    }

    @Test
    fun privacyCallsReachAudienceNetwork() {
        // CCPA false is expected to set LDU with country 1 and state 1000; true clears the
        // options.
        adapter.setCCPA(false)
        assertEquals(listOf("LDU"), AdSettings.dataProcessingOptions)
        assertEquals(1 to 1000, AdSettings.dataProcessingCountry to AdSettings.dataProcessingState)
        adapter.setCCPA(true)
        assertEquals(emptyList<String>(), AdSettings.dataProcessingOptions)
        adapter.setCOPPA(true)
        assertEquals(true, AdSettings.mixedAudience)
    }
}
