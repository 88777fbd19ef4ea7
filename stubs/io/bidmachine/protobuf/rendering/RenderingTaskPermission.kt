// Stand-in for the ad SDK's rendering task permission message.
package io.bidmachine.protobuf.rendering

open class RenderingTaskPermission(open val response: Response?) {
    open class Response(open val taskBucketsList: List<*>?)
}
