/*
 * Receives the status, error and body of a deferred deep-link request.
 */
package measurement

interface NetworkCallback {
    fun onDeferredLinkResponse(status: Int, error: Throwable?, body: ByteArray?)
}
