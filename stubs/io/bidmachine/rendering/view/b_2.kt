// Stand-in for the ad SDK's rendering view helper: d is the dialog it shows, if any.
package io.bidmachine.rendering.view

object b_2 {
    @JvmField var d: Any? = null
}
