/*
 * Receives a network response; every parameter except the status may be null.
 */
package measurement

interface ResponseCallback {
    fun onResponse(url: String?, status: Int, error: Throwable?, body: ByteArray?, headers: Map<*, *>?)
}
