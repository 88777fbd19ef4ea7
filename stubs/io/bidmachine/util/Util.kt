// Stand-in for the ad SDK's utilities: the rendering error, a main-Looper poster and the url cleaner.
package io.bidmachine.util

import android.os.Handler
import android.os.Looper

/** A rendering error with its message a. */
class f_2(@JvmField val a: String) {
    override fun toString() = a
}

object q_2 {
    @JvmStatic
    fun a(task: Runnable) {
        Handler(Looper.getMainLooper()).post(task)
    }
}

object s_2 {
    @JvmStatic
    fun M(url: String): String = url.trim()
}
