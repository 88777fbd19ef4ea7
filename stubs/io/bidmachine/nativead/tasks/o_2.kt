// Stand-in for the ad SDK's native video load callback.
package io.bidmachine.nativead.tasks

import android.net.Uri
import measurement.LoadTask

interface o_2 {
    fun a(task: LoadTask, uri: Uri)
    fun h(task: LoadTask)
}
