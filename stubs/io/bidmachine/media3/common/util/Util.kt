// Stand-in for the bundled media library's utilities: a sized value and the SDK level.
package io.bidmachine.media3.common.util

import android.os.Build

class m_2(@JvmField val a: Int)

object s_2 {
    @JvmField
    val a = Build.VERSION.SDK_INT
}
