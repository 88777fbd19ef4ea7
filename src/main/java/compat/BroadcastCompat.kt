package compat

import android.app.BroadcastOptions
import android.content.Context
import android.content.Intent
import android.os.Bundle

/** Broadcasts with BroadcastOptions, which Context.sendBroadcast takes from API 34. */
object BroadcastCompat {
    @JvmStatic
    fun sendWithOptions(context: Context, intent: Intent, options: Bundle?) {
        context.sendBroadcast(intent, null, options)
    }

    /** Lets the receivers see which app sent the broadcast. */
    @JvmStatic
    fun prepareOptions(options: BroadcastOptions): BroadcastOptions {
        options.setShareIdentityEnabled(true)
        return options
    }
}
