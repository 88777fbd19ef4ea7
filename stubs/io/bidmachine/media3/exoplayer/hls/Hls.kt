// Stand-in for the bundled media library's HLS media period and sample stream wrapper.
package io.bidmachine.media3.exoplayer.hls

import io.bidmachine.media3.exoplayer.source.b0_2
import io.bidmachine.media3.exoplayer.source.g0

/** The media period: s counts the wrappers still preparing; t gets the track groups of all. */
class k_2(@JvmField val u: Array<q_2>, @JvmField val r: Callback) {
    @JvmField var s = u.size
    @JvmField var t: g0? = null

    interface Callback {
        /** Prepared. */
        fun d(period: k_2)

        /** Continue loading. */
        fun e(period: k_2)
    }
}

/** A sample stream wrapper; its track groups J are set once it is prepared. */
class q_2 : b0_2 {
    lateinit var J: g0

    /** Throws unless the wrapper is prepared. */
    fun l() = check(this::J.isInitialized) { "Wrapper is not prepared" }
}
