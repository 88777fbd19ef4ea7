// Stand-in for the ad SDK's native ad media data, video load callback and media view; the ad
// service behind them is not rebuilt.
package io.bidmachine.nativead

import android.net.Uri

/** Native media data: o is the loaded video. */
class f_2 {
    @JvmField var o: Uri? = null
}
