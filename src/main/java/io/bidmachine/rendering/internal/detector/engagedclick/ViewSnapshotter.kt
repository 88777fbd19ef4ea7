package io.bidmachine.rendering.internal.detector.engagedclick

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import io.bidmachine.rendering.model.engagedclick.EngagedClickParams

/** Draws a view into a bitmap and measures how much two such bitmaps differ. */
internal class ViewSnapshotter(params: EngagedClickParams) {

    /** The laid-out view drawn into a bitmap, null while it has no size. */
    fun captureBitmap(view: View): Bitmap? {
        if (view.width <= 0 || view.height <= 0) {
            return null
        }
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap
    }

    /** The share of pixels that differ, from 0.0 to 1.0; bitmaps of different sizes differ whole. */
    fun computeDiff(previous: Bitmap, current: Bitmap): Double {
        if (previous.width != current.width || previous.height != current.height) {
            return 1.0
        }
        val count = previous.width * previous.height
        val before = IntArray(count)
        val after = IntArray(count)
        previous.getPixels(before, 0, previous.width, 0, 0, previous.width, previous.height)
        current.getPixels(after, 0, current.width, 0, 0, current.width, current.height)
        return before.indices.count { before[it] != after[it] }.toDouble() / count
    }
}
