// Stand-in for the ad SDK's task buckets event: it hands the buckets to its handler.
package io.bidmachine.rendering.internal.event

class b_2(private val handler: (List<*>?) -> Unit) {
    fun invoke(taskBuckets: List<*>?) = handler(taskBuckets)
}
