// Stand-in for the ad SDK's MRAID click callback.
package io.bidmachine.iab.utils

fun interface n_2 {
    /** The click was handled. */
    fun a()
}
