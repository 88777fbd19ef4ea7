package measurement

/** The caller's handler of a network response. */
fun interface ResponseHandler {
    fun handleResponse(url: String?, status: Int, error: Throwable?, body: ByteArray?, headers: Map<*, *>?)
}
