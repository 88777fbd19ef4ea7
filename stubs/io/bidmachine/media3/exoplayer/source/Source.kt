// Stand-in for the bundled media library's media source types.
package io.bidmachine.media3.exoplayer.source

import io.bidmachine.media3.common.P_2

interface a0_2<T> {
    fun e(period: T)
}

interface b0_2

/** A track group array: a is the count. */
class g0(vararg trackGroups: P_2?) {
    private val groups = trackGroups

    @JvmField val a = trackGroups.size

    fun a(index: Int): P_2 = groups[index]!!
}
