// Stand-in for the ad SDK's core helpers: a debug log and the choice of a dialog's context.
package io.bidmachine.core

import android.app.Activity
import android.content.Context
import android.util.Log
import io.bidmachine.iab.mraid.z_2

object a_2 {
    @JvmStatic
    fun d(message: String) {
        Log.d("Core", message)
    }
}

object k_2 {
    /** The context when it is an Activity, else the view's own. */
    @JvmStatic
    fun c(context: Context, view: z_2): Context = if (context is Activity) context else view.context
}
