// Stand-in for the ad SDK's rendering utils: url processors that open a url in an ACTION_VIEW
// activity, then post the click callback to the main Looper.
package io.bidmachine.rendering.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import io.bidmachine.util.q_2
import io.bidmachine.utils.d

object f_2 {
    @JvmField val b = UrlProcessor()
    @JvmField val c = UrlProcessor()

    @JvmStatic
    fun b(context: Context, url: String, callback: d) = b.a(context, url, callback)

    class UrlProcessor {
        fun a(context: Context, url: String, callback: Runnable) {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            q_2.a(callback)
        }
    }
}
