// Stand-in for the Helium ad SDK, the host that loads and drives FacebookAdapter. It is not
// rebuilt: these files hold only what the adapter calls, plus the host's one start call.
package com.chartboost.heliumsdk

import android.content.Context

object HeliumSdk {
    private var context: Context? = null

    /** The host's start call; [getContext] returns the context it is given. */
    fun start(context: Context?) {
        this.context = context
    }

    fun getContext(): Context? = context
}
