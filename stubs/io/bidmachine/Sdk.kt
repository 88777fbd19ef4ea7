// Stand-in for the ad SDK's request, response, network adapter and callback types; the ad service
// behind them is not rebuilt.
package io.bidmachine

import io.bidmachine.iab.mraid.z_2
import io.bidmachine.utils.a_2
import java.util.concurrent.atomic.AtomicBoolean

interface A_2 {
    fun v(response: AdResponse)
    fun l(error: a_2)
}

/** The caller's callback for an ad's load, show, click and expiry. */
interface AdProcessCallback {
    fun processLoadSuccess()
    fun processLoadFail(error: a_2)
    fun processShown()
    fun processShowFail(error: a_2)
    fun processClicked()
    fun processExpired()
}

/** Keeps what the API answered. */
class AdRequest {
    @JvmField var response: AdResponse? = null
    @JvmField var error: a_2? = null

    fun processApiRequestSuccess(response: AdResponse) {
        this.response = response
    }

    fun processApiRequestFail(error: a_2) {
        this.error = error
    }
}

class AdResponse

interface InternalNetworkInitializationCallback {
    fun onSuccess(adapter: NetworkAdapter)
    fun onFail(adapter: NetworkAdapter, message: String?)
}

class NetworkAdapter {
    @JvmField val isInitialized = AtomicBoolean(false)
    @JvmField val isInitializing = AtomicBoolean(false)
    @JvmField val initializeCallbackSet: MutableSet<InternalNetworkInitializationCallback> = LinkedHashSet()
}

interface NetworkInitializationCallback {
    fun onSuccess()
    fun onFail(failureMessage: String?)
}

interface n0_2 {
    fun M(view: z_2)
}
