/*
 * Groups a context with a logger of three priority channels, a preferences holder with a deep-link
 * flag, an event logger and a component holder whose owner is the service itself. The channels and
 * the event logger all write to android.util.Log under the Measurement tag. The two companion
 * checks throw IllegalStateException with their message when handed null.
 */
package measurement

import android.content.Context
import android.os.Bundle
import android.util.Log
import holder.ComponentHolder
import java.util.concurrent.atomic.AtomicBoolean

/** The measurement service: its logger, preferences, event logger and component. */
class MeasurementService(@JvmField val context: Context) {
    @JvmField val logger = Logger()
    @JvmField val preferences = Preferences()
    @JvmField val eventLogger = EventLogger()
    @JvmField val component = ComponentHolder(this)

    class Logger {
        @JvmField val error = LogChannel(Log.ERROR)
        @JvmField val warning = LogChannel(Log.WARN)
        @JvmField val info = LogChannel(Log.INFO)
    }

    /** Writes a message, then the values it names, to android.util.Log at one priority. */
    class LogChannel(private val priority: Int) {
        fun log(message: String) {
            Log.println(priority, TAG, message)
        }

        /**
         * Values follow the message after a colon, separated by commas, so logWithTwo(500, null,
         * "X") writes "X: 500, null".
         */
        fun logWith(t: Any?, message: String) = log("$message: $t")

        fun logWithTwo(a: Any?, b: Any?, message: String) = log("$message: $a, $b")

        fun logWithThree(message: String, a: Any?, b: Any?, c: Any?) = log("$message: $a, $b, $c")
    }

    class Preferences {
        /**
         * Starts false; the deep-link test expects it set after any status-200 response without an
         * error.
         */
        @JvmField val deepLinkRetrieved = AtomicBoolean(false)
    }

    class EventLogger {
        fun logEvent(origin: String, params: Bundle, name: String) {
            Log.i(TAG, "Logging event: origin=$origin, name=$name, params=$params")
        }
    }

    companion object {
        const val TAG = "Measurement"

        @JvmStatic
        fun checkInitialized(logger: Any?) {
            checkNotNull(logger) { "Logger not initialized" }
        }

        @JvmStatic
        fun checkComponent(component: Any?) {
            checkNotNull(component) { "Component not initialized" }
        }
    }
}
