// Stand-in for the Facebook Audience Network SDK, which no registry here serves: an ad service,
// not rebuilt. It holds only what FacebookAdapter calls and serves no real ads: a load succeeds
// for any placement id but an empty one, and showing a full-screen ad plays its listener's events.
package com.facebook.ads

import android.content.Context
import java.util.UUID

object AudienceNetworkAds {
    fun buildInitSettings(context: Context) = InitSettingsBuilder()

    class InitSettingsBuilder {
        private var listener: InitListener? = null
        private var mediationService = ""

        fun withInitListener(listener: InitListener) = apply { this.listener = listener }
        fun withMediationService(mediationService: String) = apply { this.mediationService = mediationService }
        // This stub reports success at once, inside initialize; the real SDK can report a failed
        // initialization.
        fun initialize() {
            listener?.onInitialized(InitResult(true, "Initialized for $mediationService"))
        }
    }

    fun interface InitListener {
        fun onInitialized(result: InitResult)
    }

    class InitResult(val isSuccess: Boolean, val message: String)
}

object BidderTokenProvider {
    /** A token derived from the app's package name. */
    fun getBidderToken(context: Context): String =
        UUID.nameUUIDFromBytes(context.packageName.toByteArray()).toString()
}

/** Keeps what it is given, for the host to read. */
object AdSettings {
    var dataProcessingOptions: List<String> = emptyList(); private set
    var dataProcessingCountry: Int? = null; private set
    var dataProcessingState: Int? = null; private set
    var mixedAudience: Boolean? = null; private set

    fun setDataProcessingOptions(options: Array<String>) = setDataProcessingOptions(options, null, null)

    fun setDataProcessingOptions(options: Array<String>, country: Int?, state: Int?) {
        dataProcessingOptions = options.toList()
        dataProcessingCountry = country
        dataProcessingState = state
    }

    fun setMixedAudience(mixedAudience: Boolean) {
        this.mixedAudience = mixedAudience
    }
}

enum class AdSize { BANNER_HEIGHT_50, BANNER_HEIGHT_90, RECTANGLE_HEIGHT_250 }

class AdError(val errorCode: Int)

/** The [AdError.errorCode] of a load with an empty placement id. */
const val EMPTY_PLACEMENT_ID = 1001

interface Ad {
    fun destroy()
}

interface FullScreenAd : Ad {
    fun show()
}

interface AdListener {
    fun onError(ad: Ad, adError: AdError)
    fun onAdLoaded(ad: Ad)
    fun onAdClicked(ad: Ad)
    fun onLoggingImpression(ad: Ad)
}

interface InterstitialAdListener : AdListener {
    fun onInterstitialDisplayed(ad: Ad)
    fun onInterstitialDismissed(ad: Ad)
}

interface RewardedVideoAdListener : AdListener {
    fun onRewardedVideoCompleted()
    fun onRewardedVideoClosed()
}

class LoadAdConfig<L : AdListener> {
    /** The bid markup to load, null to load by placement alone. */
    var bid: String? = null; private set
    var listener: L? = null; private set

    fun withBid(bid: String?) = apply { this.bid = bid }
    fun withAdListener(listener: L) = apply { this.listener = listener }
    fun build() = this
}

/** Loading and destroying as the three ad kinds share them. */
abstract class BaseAd<L : AdListener>(private val placementId: String) : Ad {
    var isAdLoaded = false; private set
    var isAdInvalidated = false; private set
    /** The bid markup of the last load. */
    var bid: String? = null; private set
    private var listener: L? = null

    fun buildLoadAdConfig() = LoadAdConfig<L>()

    /**
     * This stub calls the listener before loadAd returns; the real SDK loads over the network and
     * calls back later.
     */
    fun loadAd(config: LoadAdConfig<L>) {
        listener = config.listener
        bid = config.bid
        if (placementId.isEmpty()) {
            listener?.onError(this, AdError(EMPTY_PLACEMENT_ID))
        } else {
            isAdLoaded = true
            listener?.onAdLoaded(this)
        }
    }

    /** The listener of a loaded ad that is not destroyed, else null. */
    protected fun showable(): L? = listener.takeIf { isAdLoaded && !isAdInvalidated }

    override fun destroy() {
        isAdInvalidated = true
    }
}

class InterstitialAd(context: Context, placementId: String) :
    BaseAd<InterstitialAdListener>(placementId), FullScreenAd {
    /**
     * Plays displayed, impression and dismissed in one call and returns nothing; the real
     * InterstitialAd.show returns a Boolean and its events follow the user's viewing, with
     * dismissal only when the user closes the ad.
     */
    override fun show() {
        val listener = showable() ?: return
        listener.onInterstitialDisplayed(this)
        listener.onLoggingImpression(this)
        listener.onInterstitialDismissed(this)
    }
}

class RewardedVideoAd(context: Context, placementId: String) :
    BaseAd<RewardedVideoAdListener>(placementId), FullScreenAd {
    override fun show() {
        val listener = showable() ?: return
        listener.onLoggingImpression(this)
        listener.onRewardedVideoCompleted()
        listener.onRewardedVideoClosed()
    }
}

class AdView(context: Context, placementId: String, val adSize: AdSize) : BaseAd<AdListener>(placementId)
