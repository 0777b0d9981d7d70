// Stand-in for the Helium ad SDK's ad types (see HeliumSdk.kt).
package com.chartboost.heliumsdk.ad

data class HeliumAdError(val message: String, val code: Int)

class HeliumBannerAd {
    enum class HeliumBannerSize { STANDARD, MEDIUM, LEADERBOARD }
}
