package io.bidmachine.rendering.model.engagedclick

import android.graphics.PointF

class EngagedClickParams(
    val timeoutMs: Long,
    val clickPoint: PointF,
    val thresholds: EngagedClickThresholds,
    val trackingObject: TrackingObject?,
) {
    /** The caller's receiver of engaged clicks. */
    fun interface TrackingObject {
        fun reportEngagedClick(event: EngagedClickEvent)
    }
}

/** A click is engaged when the view's diff reaches minDiff and ratioFactor times the applied ratio. */
class EngagedClickThresholds(val ratioFactor: Double, val minDiff: Double)

data class EngagedClickEvent(
    val type: Int,
    val x: Float,
    val y: Float,
    val diffThreshold: Double,
    val viewportRatio: Double,
    val preClickToPostClickDurationMs: Long,
)
