// Stand-in for the ad SDK's error type and its click listener.
package io.bidmachine.utils

import io.bidmachine.iab.utils.n_2
import io.bidmachine.unified.f_2

/** An SDK error with its code a. */
class a_2(@JvmField val a: Int)

/** After a url is opened: the ad is clicked, then the click is handled. */
class d(private val callback: f_2, private val listener: n_2) : Runnable {
    override fun run() {
        callback.onAdClicked()
        listener.a()
    }
}
