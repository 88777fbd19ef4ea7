// Stand-in for the ad SDK's native media view: it keeps its media data, state and loading flag.
package io.bidmachine.nativead.view

class c_2 {
    @JvmField var nativeMediaData: Any? = null
    @JvmField var state = 0
    @JvmField var t = true

    /** Shows the loaded video: state 2. */
    fun g() = l(2)

    fun l(state: Int) {
        this.state = state
    }
}
