// Stand-in for the ad SDK's unified ad callbacks.
package io.bidmachine.unified

interface f_2 {
    fun onAdClicked()
}

/** The VAST ad callback. */
interface h
