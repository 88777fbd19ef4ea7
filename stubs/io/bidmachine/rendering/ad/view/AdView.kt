// Stand-in for the ad SDK's rendering ad view and the runnables that tell its listener the load result.
package io.bidmachine.rendering.ad.view

import io.bidmachine.util.f_2

/** The ad view: c is its log tag, g the gate that lets one load result through. */
class h(@JvmField val c: String) {
    @JvmField val g = Gate()
    @JvmField var listener: Listener? = null

    interface Listener {
        fun onAdLoaded(adView: h)
        fun onAdFailedToLoad(adView: h, error: f_2)
    }

    class Gate {
        @JvmField var loaded: Boolean? = null

        /** Takes the first result, loaded or not, and refuses every later one. */
        @Synchronized
        fun d(loaded: Boolean): Boolean {
            if (this.loaded != null) return false
            this.loaded = loaded
            return true
        }
    }
}

class a_2(private val adView: h, kind: Int) : Runnable {
    override fun run() {
        adView.listener?.onAdLoaded(adView)
    }
}

class b_2(private val adView: h, private val error: f_2, kind: Int) : Runnable {
    override fun run() {
        adView.listener?.onAdFailedToLoad(adView, error)
    }
}
