// Stand-in for the bundled media library's common types: the parser error, track group, audio
// attributes, the nil scheme id and the ISO colour mappings.
package io.bidmachine.media3.common

import java.io.IOException
import java.util.UUID

class D_2(message: String?, cause: Throwable?) : IOException(message, cause) {
    companion object {
        @JvmStatic
        fun a(cause: Throwable?, message: String?) = D_2(message, cause)
    }
}

/** A track group. */
class P_2

/** Audio attributes with their content type. */
class c_2(@JvmField val a: Int)

object e {
    @JvmField
    val a: UUID = UUID(0L, 0L)
}

object f_2 {
    /** The platform colour transfer for an ISO transfer characteristic, -1 for none. */
    @JvmStatic
    fun g(transfer: Int): Int = when (transfer) {
        1, 6, 7 -> 3
        16 -> 6
        18 -> 7
        else -> -1
    }

    /** The platform colour space for ISO colour primaries, -1 for none. */
    @JvmStatic
    fun f(primaries: Int): Int = when (primaries) {
        1 -> 1
        4, 5, 6, 7 -> 2
        9 -> 6
        else -> -1
    }
}
