// Stand-in for the ad SDK's MRAID click callbacks: each tells the MRAID view that its click was handled.
package io.bidmachine.ads.networks.mraid

import io.bidmachine.iab.utils.n_2

open class b_2(private val callback: n_2, kind: Int) : Runnable {
    override fun run() = callback.a()
}

class c_2(callback: n_2, kind: Int) : b_2(callback, kind)
