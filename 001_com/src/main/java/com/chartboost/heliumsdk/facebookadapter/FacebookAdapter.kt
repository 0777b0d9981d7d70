package com.chartboost.heliumsdk.facebookadapter

import android.content.Context

import com.chartboost.heliumsdk.HeliumSdk
import com.chartboost.heliumsdk.ad.HeliumAdError
import com.chartboost.heliumsdk.ad.HeliumBannerAd
import com.chartboost.heliumsdk.domain.AdIdentifier
import com.chartboost.heliumsdk.domain.Bid
import com.chartboost.heliumsdk.domain.PartnerAdLoadRequest
import com.chartboost.heliumsdk.proxies.BasePartnerProxy
import com.chartboost.heliumsdk.utils.HeliumAdapter
import com.chartboost.heliumsdk.utils.LogController
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdListener
import com.facebook.ads.AdSettings
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.facebook.ads.AudienceNetworkAds
import com.facebook.ads.BidderTokenProvider
import com.facebook.ads.FullScreenAd
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.facebook.ads.RewardedVideoAd
import com.facebook.ads.RewardedVideoAdListener

import java.util.HashMap

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.json.JSONException
import org.json.JSONObject

class FacebookAdapter : HeliumAdapter {
    override val version = "6.8.0"

    companion object {}

    /**
     * This adapter supplies no bidder constants.
     */
    override fun getBidderConstants(): HashMap<String, String> = HashMap()

    /**
     * Initialize the Facebook SDK so that it's ready to request an ad.
     * @param context The current [Context].
     * @param credentials A map of credentials used to initialize the partner SDK.
     * @param partnerAdapterInitListener [BasePartnerProxy.PartnerAdapterInitListener] that listens to
     * the status of the partner SDK's initialization calls.
     */
    override fun setUp(
        context: Context,
        credentials: HashMap<*, *>,
        partnerAdapterInitListener: BasePartnerProxy.PartnerAdapterInitListener
    ) {
        AudienceNetworkAds
            .buildInitSettings(context.applicationContext)
            .withInitListener { initResult ->
                // Callback when initialization has finished or has failed
                if (initResult.isSuccess) {
                    // A null error signals successful initialization.
                    partnerAdapterInitListener.onAdapterInit(null)
                } else {
                    // The Facebook init message is wrapped as the failure reason.
                    partnerAdapterInitListener.onAdapterInit(Error(initResult.message))
                }
            }
            .withMediationService("Helium 3.2.0.0")
            .initialize()
    }

    /**
     * Retrieve the buyeruid from the partner SDK's bidding client to be sent to the Helium server
     * to request a bid with.
     * @param adIdentifier The [AdIdentifier] needed to use with the partner SDK.
     * @return A map of key value pairs of the bid request mutables.
     */
    override suspend fun getBidderMutables(adIdentifier: AdIdentifier?): HashMap<String, String> {
        // The token lookup runs on the IO dispatcher rather than the caller's thread.
        return withContext(Dispatchers.IO) {
            // Without an SDK context the map comes back empty, so the bid request carries no
            // buyeruid.
            HeliumSdk.getContext()?.let { context ->
                hashMapOf<String, String>(
                    "buyeruid" to BidderTokenProvider.getBidderToken(context)
                )
            } ?: run {
                hashMapOf<String, String>()
            }
        }
    }

    /**
     * Destroys the ad if it is a banner.
     * @param context The current [Context].
     * @param ad The loaded ad.
     */
    override fun invalidate(context: Context?, ad: Any) {
        // Only banners are destroyed here. Interstitial and rewarded ads destroy themselves in
        // their close and error callbacks.
        if (ad is AdView) {
            ad.destroy()
        }
    }

    /**
     * Tells the Facebook adapter how to load the locally assigned ad type.
     * @param context The current [Context].
     * @param adType The [Int] representing the ad type to load.
     * @param bid The [Bid] containing the ad to load.
     * @param partnerAdLoadRequest A [PartnerAdLoadRequest] containing the ad's information needed to
     * load.
     * @param partnerAdapterAdListener [BasePartnerProxy.PartnerAdapterAdListener] that listens to
     * the status of the partner SDK's ad load call.
     */
    override fun load(
        context: Context,
        adType: Int,
        bid: Bid,
        partnerAdLoadRequest: PartnerAdLoadRequest,
        partnerAdapterAdListener: BasePartnerProxy.PartnerAdapterAdListener
    ) {
        // Stays null for mediation bids, because the markup checks below run only for bidding and
        // the mediation branch of each loader never passes it.
        var adm : String? = null

        if (!bid.isMediation) {
            try {
                val jsonResponse = bid.jsonResponse
                if (jsonResponse == null) {
                    // Code 4 is used for every markup validation failure. Each one returns before
                    // any Facebook ad object is created.
                    partnerAdapterAdListener.onAdapterLoadedAd(
                        bid.adIdentifier,
                        HeliumAdError(
                            "Facebook Adapter load error: null jsonResponse",
                            4,
                        ),
                    )
                    return
                }

                // Check for if the ad markup is available
                if (!jsonResponse.has("adm")) {
                    partnerAdapterAdListener.onAdapterLoadedAd(
                        bid.adIdentifier,
                        HeliumAdError(
                            "Facebook Adapter load error: Missing adm",
                            4,
                        ),
                    )
                    return
                }

                // Parsing throws JSONException when adm is not a JSON object string; that lands in
                // the catch below. This object is used only to check for placement_id.
                val adm_object = JSONObject(jsonResponse.getString("adm"))
                // The raw markup string, not the parsed object, is what the bid-path loaders hand
                // to withBid.
                adm = jsonResponse.getString("adm")

                // Check if the ad markup has the payload needed to load the ad.
                if (!adm_object.has("placement_id")) {
                    partnerAdapterAdListener.onAdapterLoadedAd(
                        bid.adIdentifier,
                        HeliumAdError(
                            "Facebook Adapter load error: Missing placement id",
                            4,
                        ),
                    )
                    return
                }
            } catch (e: JSONException) {
                // Reached when adm is not a JSON object or a getString lookup fails. It is
                // reported like the other markup errors.
                partnerAdapterAdListener.onAdapterLoadedAd(
                    bid.adIdentifier,
                    HeliumAdError(
                        "Facebook Adapter load error: Json Exception",
                        4,
                    ),
                )
                return
            }
        }

        // 0: interstitial, 1: rewarded, 2: banner
        when (adType) {
            // Any adType other than 0, 1 or 2 loads nothing and sends no listener callback.
            0 -> loadInterstitial(context, bid, adm, partnerAdapterAdListener)
            1 -> loadRewarded(context, bid, adm, partnerAdapterAdListener)
            2 -> loadBanner(context, bid, adm, partnerAdapterAdListener)
        }
    }

    /**
     * Shows the locally assigned ad type.
     * @param context The current [Context].
     * @param adUnitID The ad unit id.
     * @param adType The [Int] representing the ad type.
     * @param ad The container of the loaded ad via [InterstitialAd] or [RewardedVideoAd] or [AdView].
     * @param partnerAdapterAdListener A [BasePartnerProxy.PartnerAdapterAdListener] to notify Helium of ad events.
     */
    override fun show(context: Context, adUnitID: String, adType: Int, ad: Any, partnerAdapterAdListener: BasePartnerProxy.PartnerAdapterAdListener) {
        when (ad) {
            is FullScreenAd -> {
                // Full-screen ads report showing later, through their listener:
                // onInterstitialDisplayed for interstitials and onLoggingImpression for rewarded
                // ads.
                ad.show()
            }
            is AdView -> {
                // A banner is already rendered by its AdView once loaded, so show succeeds
                // immediately with no call into Facebook.
                partnerAdapterAdListener.onAdapterShowedAd(ad, null)
            }
            else -> {
                // Code 11 marks an ad object that is neither a full-screen ad nor an AdView.
                partnerAdapterAdListener.onAdapterShowedAd(
                    ad,
                    HeliumAdError(
                        "Facebook Adapter show error:, Wrong Ad Type",
                        11,
                    ),
                )
            }
        }
    }

    /**
     * Allows the locally assigned ad type to determine whether it's ready to show.
     * This is how Helium will handle the scenario that we do not know if it's ready via listener.
     * @param adType The [Int] representing the ad type.
     * @param ad The container of the loaded ad via [InterstitialAd] or [RewardedVideoAd] or [AdView].
     * @return [Boolean] true if ready to show an ad, false otherwise.
     */
    override fun readyToShow(adType: Int, ad: Any) : Boolean {
        when (ad) {
            is InterstitialAd -> {
                if(ad.isAdLoaded && !ad.isAdInvalidated) {
                    return true
                }
            }
            is RewardedVideoAd -> {
                if(ad.isAdLoaded && !ad.isAdInvalidated) {
                    return true
                }
            }
            is AdView -> {
                // Banners are checked only for invalidation, not isAdLoaded. A banner still
                // loading counts as ready.
                if(!ad.isAdInvalidated) {
                    return true
                }
            }
        }
        // Not-yet-loaded or invalidated full-screen ads, and any other object, report not ready.
        return false
    }

    /**
     * GDPR subjectivity is not passed on to the Facebook SDK.
     * @param isSubjectToGDPR True if the user is subject to GDPR, false otherwise.
     */
    override fun setGDPR(isSubjectToGDPR: Boolean){}

    /**
     * GDPR consent is not passed on to the Facebook SDK.
     * @param hasGivenGDPRConsent The state of the user's consent.
     */
    override fun setUserConsent(hasGivenGDPRConsent: Boolean){}

    /**
     * Notify Facebook is subject to CCPA.
     * @param hasGivenCCPAConsent True if the user has given CCPA consent, false otherwise.
     */
    override fun setCCPA(hasGivenCCPAConsent: Boolean){
        // Tells Facebook that we don't want to send Limited Data Use signal if CCPA consent is given.
        if(hasGivenCCPAConsent) {
            // An empty options array clears any LDU flag set by an earlier call with consent not
            // given.
            AdSettings.setDataProcessingOptions(arrayOf())
            LogController.d("[Privacy] AdSettings#setDataProcessingOptions([])")
        } else { // If CCPA consent is not given Facebook should turn on the LDU field.
            // Turns on Limited Data Use. The two numbers are passed through exactly as given here.
            AdSettings.setDataProcessingOptions(arrayOf("LDU"), 1, 1000)
            LogController.d("[Privacy] AdSettings#setDataProcessingOptions([\"LDU\"], 1, 1000)")
        }
    }

    /**
     * Notify the Facebook SDK of COPPA subjectivity.
     * @param isSubjectToCoppa True if the user is subject to COPPA, false otherwise.
     */
    override fun setCOPPA(isSubjectToCoppa: Boolean) {
        // The COPPA flag is forwarded unchanged as the mixed-audience setting.
        AdSettings.setMixedAudience(isSubjectToCoppa)
        LogController.d("[Privacy] AdSettings#setMixedAudience($isSubjectToCoppa)")
    }

    /**
     * Get the Facebook adapter version.
     * @return A [String] representing the Facebook adapter version.
     */
    override fun getAdapterVersion(): String {
        return "3.2.0.0"
    }

    /**
     * Load a Facebook interstitial ad.
     * @param context The current [Context].
     * @param bid The [Bid] containing the ad to load.
     * @param adm The ad markup containing FB's own data.
     * @param partnerAdapterAdListener The [BasePartnerProxy.PartnerAdapterAdListener] to notify Helium of ad events.
     */
    private fun loadInterstitial(context: Context, bid: Bid, adm: String?, partnerAdapterAdListener: BasePartnerProxy.PartnerAdapterAdListener) {
        val interstitialAd = InterstitialAd(context, bid.partnerPlacementName)

        val interstitialAdListener = object : InterstitialAdListener {
            override fun onInterstitialDisplayed(ad: Ad) {
                partnerAdapterAdListener.onAdapterShowedAd(ad, null)
            }
            override fun onInterstitialDismissed(ad: Ad) {
                // Both the callback's ad and the captured interstitial are destroyed, so a
                // dismissed ad cannot be shown again.
                ad.destroy()
                partnerAdapterAdListener.onAdapterClosedAd(ad, null)
                interstitialAd.destroy()
            }
            override fun onError(ad: Ad, adError: AdError) {
                ad.destroy()
                // Load failures carry code 7 with the Facebook error code in the message. For
                // example, Facebook error 1001 becomes "Facebook error 1001".
                partnerAdapterAdListener.onAdapterLoadedAd(
                    ad,
                    HeliumAdError(
                        "Facebook error ${adError.errorCode}",
                        7,
                    ),
                )
                interstitialAd.destroy()
            }
            override fun onAdLoaded(ad: Ad) {
                partnerAdapterAdListener.onAdapterLoadedAd(ad, null)
            }
            override fun onAdClicked(ad: Ad) {
                partnerAdapterAdListener.onAdapterClickedAd(ad, null)
            }
            override fun onLoggingImpression(ad: Ad) {
                partnerAdapterAdListener.onAdapterRecordedImpression(ad, null)
            }
        }

        // Bidding loads the exact creative from the markup. Mediation loads by placement name
        // alone.
        if (!bid.isMediation) {
            interstitialAd.loadAd(
                interstitialAd.buildLoadAdConfig()
                    .withBid(adm)
                    .withAdListener(interstitialAdListener)
                    .build(),
            )
        } else {
            interstitialAd.loadAd(
                interstitialAd.buildLoadAdConfig()
                    .withAdListener(interstitialAdListener)
                    .build(),
            )
        }
    }

    /**
     * Load a Facebook rewarded ad.
     * @param context The current [Context].
     * @param bid The [Bid] containing the ad to load.
     * @param adm The ad markup containing FB's own data.
     * @param partnerAdapterAdListener The [BasePartnerProxy.PartnerAdapterAdListener] to notify Helium of ad events.
     */
    private fun loadRewarded(context: Context, bid: Bid, adm: String?, partnerAdapterAdListener: BasePartnerProxy.PartnerAdapterAdListener) {
        val rewardedVideoAd = RewardedVideoAd(context, bid.partnerPlacementName)

        val rewardedVideoAdListener =  object : RewardedVideoAdListener {
            override fun onError(ad: Ad, adError: AdError) {
                ad.destroy()
                partnerAdapterAdListener.onAdapterLoadedAd(
                    ad,
                    HeliumAdError(
                        "Facebook error ${adError.errorCode}",
                        7,
                    ),
                )
                // The rewarded ad is destroyed after a load error, so a new load needs a new
                // RewardedVideoAd.
                rewardedVideoAd.destroy()
            }
            override fun onAdLoaded(ad: Ad) {
                partnerAdapterAdListener.onAdapterLoadedAd(ad, null)
            }
            override fun onAdClicked(ad: Ad) {
                partnerAdapterAdListener.onAdapterClickedAd(ad, null)
            }
            override fun onLoggingImpression(ad: Ad) {
                // This listener has no separate displayed callback, so the impression is also
                // reported as the show event. Show and impression always arrive together for
                // rewarded ads.
                partnerAdapterAdListener.onAdapterShowedAd(ad, null)
                partnerAdapterAdListener.onAdapterRecordedImpression(ad, null)
            }
            override fun onRewardedVideoCompleted() {
                // The reward is reported against the captured rewarded ad, since this callback
                // receives no ad argument.
                partnerAdapterAdListener.onAdapterRewardedAd(rewardedVideoAd, "", null)
            }
            override fun onRewardedVideoClosed() {
                // Uses the captured ad for the same reason, because the close callback has no ad
                // argument.
                partnerAdapterAdListener.onAdapterClosedAd(rewardedVideoAd, null)
                // Destroyed on close, after Helium is told, since invalidate does not destroy
                // full-screen ads.
                rewardedVideoAd.destroy()
            }
        }

        if (!bid.isMediation) {
            rewardedVideoAd.loadAd(
                rewardedVideoAd.buildLoadAdConfig()
                .withBid(adm)
                .withAdListener(rewardedVideoAdListener)
                .build())
        } else {
            rewardedVideoAd.loadAd(
                rewardedVideoAd.buildLoadAdConfig()
                    .withAdListener(rewardedVideoAdListener)
                    .build())
        }
    }

    /**
     * Load a Facebook banner ad.
     * @param context The current [Context].
     * @param bid The [Bid] containing the ad to load.
     * @param adm The ad markup containing FB's own data.
     * @param partnerAdapterAdListener The [BasePartnerProxy.PartnerAdapterAdListener] to notify Helium of ad events.
     */
    private fun loadBanner(context: Context, bid: Bid, adm: String?, partnerAdapterAdListener: BasePartnerProxy.PartnerAdapterAdListener) {
        // The Helium size is mapped before construction because an AdView's size is fixed when it
        // is created.
        val fbBanner = AdView(context, bid.partnerPlacementName, heliumToFacebookBannerSize(bid.size))

        val bannerAdListener =  object : AdListener {
            override fun onError(ad: Ad, adError: AdError) {
                ad.destroy()
                partnerAdapterAdListener.onAdapterLoadedAd(
                    ad,
                    HeliumAdError(
                        "Facebook error ${adError.errorCode}",
                        7,
                    ),
                )
                // The captured banner is destroyed as well as the callback's ad, so a failed
                // AdView is not reused.
                fbBanner.destroy()
            }
            override fun onAdLoaded(ad: Ad) {
                partnerAdapterAdListener.onAdapterLoadedAd(ad, null)
            }
            override fun onAdClicked(ad: Ad) {
                partnerAdapterAdListener.onAdapterClickedAd(ad, null)
            }
            override fun onLoggingImpression(ad: Ad) {
                partnerAdapterAdListener.onAdapterRecordedImpression(ad, null)
            }
        }

        if (!bid.isMediation) {
            fbBanner.loadAd(
                fbBanner.buildLoadAdConfig()
                    .withBid(adm)
                    .withAdListener(bannerAdListener)
                    .build(),
            )
        } else {
            fbBanner.loadAd(
                fbBanner.buildLoadAdConfig()
                    .withAdListener(bannerAdListener)
                    .build(),
            )
        }
    }

    /**
     * Convert a Helium banner size to a Facebook banner size.
     * @param size The [HeliumBannerAd.HeliumBannerSize] to convert.
     * @return The converted [AdSize].
     */
    private fun heliumToFacebookBannerSize(size: HeliumBannerAd.HeliumBannerSize?) : AdSize {
        // STANDARD maps to 50 px high, MEDIUM to a 250 px rectangle, and LEADERBOARD to 90 px
        // high. A null or unlisted size falls back to 50 px high.
        return when (size) {
            HeliumBannerAd.HeliumBannerSize.STANDARD -> AdSize.BANNER_HEIGHT_50
            HeliumBannerAd.HeliumBannerSize.MEDIUM -> AdSize.RECTANGLE_HEIGHT_250
            HeliumBannerAd.HeliumBannerSize.LEADERBOARD -> AdSize.BANNER_HEIGHT_90
            else -> AdSize.BANNER_HEIGHT_50
        }
    }
}
