package mapping

import io.bidmachine.utils.a_2

object Converters {
    /** The SDK error for an IAB (MRAID or VAST) error, with the same code. */
    @JvmStatic
    fun toBMError(error: io.bidmachine.iab.b_2): a_2 = a_2(error.a)

    /** A copy of the task buckets that later changes to the response do not reach. */
    @JvmStatic
    fun toTaskBuckets(list: List<*>): List<*>? = list.toList()
}
