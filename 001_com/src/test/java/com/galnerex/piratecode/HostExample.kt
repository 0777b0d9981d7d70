/*
 * First it calls the plugin's three entry points, then starts HeliumSdk with the application
 * context before any adapter call, because getBidderMutables gives an empty map without one. It
 * then loads each ad type twice, bidding then mediation, collecting the reported ads in load
 * order, shows every bidding ad, invalidates the last ad and sets the privacy flags, printing
 * AdSettings after each. Nothing is asserted; every result is printed.
 */
package com.galnerex.piratecode

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.chartboost.heliumsdk.HeliumSdk
import com.chartboost.heliumsdk.ad.HeliumBannerAd.HeliumBannerSize
import com.chartboost.heliumsdk.domain.AdIdentifier
import com.chartboost.heliumsdk.domain.Bid
import com.chartboost.heliumsdk.domain.PartnerAdLoadRequest
import com.chartboost.heliumsdk.facebookadapter.FacebookAdapter
import com.chartboost.heliumsdk.facebookadapter.RecordingListener
import com.facebook.ads.AdSettings
import java.io.File
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The example: plays the hosts' part under Robolectric, the Unity game's calls into AarActivity
 * and the Helium SDK's calls into FacebookAdapter, and prints what comes back. It is not a test;
 * the README's example command runs it.
 */
@RunWith(RobolectricTestRunner::class)
class HostExample {
    @Test
    fun run() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

        println("GetInformation: " + AarActivity.GetInformation(" (level 3)"))
        val plugin = AarActivity.getInstance()
        println("GetCountryCode: " + plugin.GetCountryCode(activity))
        // Written with three bytes so the shared file exists, unlike in AarActivityTest.
        val image = File(activity.filesDir, "screenshot.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        plugin.ShareMenu(activity, image.path, "Share your score", "")
        val sent = shadowOf(activity).nextStartedActivity
        println("ShareMenu: ${sent.action} ${sent.type} ${sent.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)}")

        HeliumSdk.start(activity.applicationContext)
        val adapter = FacebookAdapter()
        println("FacebookAdapter: version ${adapter.version}, adapter ${adapter.getAdapterVersion()}, constants ${adapter.getBidderConstants()}")
        // Prints null when the adapter reports itself ready, else the error.
        adapter.setUp(activity, HashMap<String, String>()) { println("setUp: onAdapterInit($it)") }
        println("getBidderMutables: " + runBlocking { adapter.getBidderMutables(null) })

        // Prints each event as it arrives; a null error prints as nothing.
        val listener = RecordingListener { println("  ${it.name}: ${it.ad.javaClass.simpleName} ${it.error ?: ""}") }
        val markup = JSONObject().put("adm", """{"placement_id":"123_456"}""")
        val loaded = mutableListOf<Any>()
        for (adType in 0..2) {
            // A bidding bid with markup and MEDIUM size, then a mediation bid with no jsonResponse
            // and STANDARD size; the size is read for the adType 2 banner loads.
            for (bid in listOf(
                Bid(AdIdentifier(adType, "level_end"), "123_456", false, markup, HeliumBannerSize.MEDIUM),
                Bid(AdIdentifier(adType, "level_end"), "123_456", true, null, HeliumBannerSize.STANDARD),
            )) {
                println("load adType $adType, ${if (bid.isMediation) "mediation" else "bidding"}:")
                adapter.load(activity, adType, bid, PartnerAdLoadRequest(), listener)
                // Appended in load order: 0 and 1 interstitial, 2 and 3 rewarded, 4 and 5 banner,
                // each bidding then mediation.
                loaded += listener.events.last().ad
            }
        }
        println("load with markup that has no placement_id:")
        // Markup with no placement_id fails with code 4; its event carries an AdIdentifier and is
        // not added to loaded.
        adapter.load(activity, 0, Bid(AdIdentifier(0, "level_end"), "123_456", false,
            JSONObject().put("adm", "{}"), null), PartnerAdLoadRequest(), listener)

        // Even indices 0, 2 and 4 are the bidding interstitial, rewarded ad and banner.
        for (ad in loaded.filterIndexed { i, _ -> i % 2 == 0 }) {
            println("readyToShow ${ad.javaClass.simpleName}: ${adapter.readyToShow(0, ad)}; show:")
            adapter.show(activity, "level_end", 0, ad, listener)
            // After show the tests expect false, as showing destroys the ad.
            println("readyToShow after show: ${adapter.readyToShow(0, ad)}")
        }
        // The last entry, index 5, is the mediation banner, which was never shown.
        adapter.invalidate(activity, loaded.last())
        println("readyToShow of the invalidated banner: ${adapter.readyToShow(2, loaded.last())}")

        // The GDPR and consent calls change nothing that is printed here.
        adapter.setGDPR(true)
        adapter.setUserConsent(false)
        adapter.setCCPA(false)
        println("setCCPA(false): ${AdSettings.dataProcessingOptions} ${AdSettings.dataProcessingCountry} ${AdSettings.dataProcessingState}")
        adapter.setCCPA(true)
        println("setCCPA(true): ${AdSettings.dataProcessingOptions}")
        adapter.setCOPPA(true)
        println("setCOPPA(true): mixed audience ${AdSettings.mixedAudience}")
    }
}
