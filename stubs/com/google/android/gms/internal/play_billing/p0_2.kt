// Stand-in for an obfuscated logging helper that the ad SDK bundles; it logs through android.util.Log.
package com.google.android.gms.internal.play_billing

import android.util.Log

object p0_2 {
    /** Logs the message, formatted with args when there are any; a warning when warn is set. */
    @JvmStatic
    fun b(tag: String, message: String, warn: Boolean, vararg args: Any?) {
        val text = if (args.isEmpty()) message else String.format(message, *args)
        if (warn) Log.w(tag, text) else Log.d(tag, text)
    }
}
