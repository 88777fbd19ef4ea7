package holder

import io.bidmachine.AdProcessCallback
import io.bidmachine.iab.mraid.z_2
import io.bidmachine.n0_2
import io.bidmachine.unified.f_2
import io.bidmachine.unified.h
import io.bidmachine.utils.a_2

/**
 * Holds the owner of a component (the caller's AdProcessCallback, or a MeasurementService) and
 * takes the ad callback roles by forwarding each to that owner.
 */
class ComponentHolder(@JvmField val owner: Any?) : f_2, h, n0_2 {
    private val callback get() = owner as AdProcessCallback

    fun notifyExpired() = callback.processExpired()

    fun notifyLoadFailed(error: a_2) = callback.processLoadFail(error)

    override fun onAdClicked() = callback.processClicked()

    override fun M(view: z_2) = callback.processLoadSuccess()
}
