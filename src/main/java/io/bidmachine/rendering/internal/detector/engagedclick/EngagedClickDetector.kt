/*
 * Decides whether a click on a view was followed by visible change on screen and, if so, reports
 * one engaged click event through the tracking object in params. attachView stores the view weakly
 * and records two visible-area ratios. scheduleSemanticReport then launches, for reportable action
 * values only, a coroutine on the main dispatcher that compares ViewSnapshotter captures against
 * thresholds. Calls made before attachView find no view and end without reporting, and finish
 * stops pending checks.
 */
package io.bidmachine.rendering.internal.detector.engagedclick

import android.graphics.Rect
import android.os.SystemClock
import android.view.View
import com.google.android.gms.internal.play_billing.p0_2
import io.bidmachine.rendering.model.ModelEnums
import io.bidmachine.rendering.model.engagedclick.*
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout

internal class EngagedClickDetector(private val params: EngagedClickParams) {

    private val snapshotter = ViewSnapshotter(params)
    /**
     * A zero or negative timeout falls back to 2500 ms, so every check is bounded by a positive
     * limit.
     */
    private val timeoutMs: Long = if (params.timeoutMs > 0) params.timeoutMs else DEFAULT_TIMEOUT_MS

    private val scheduledJobs = mutableListOf<Job>()
    /**
     * SupervisorJob keeps a failure in one check from cancelling its sibling checks;
     * Main.immediate skips redispatch when already on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    private val started = AtomicBoolean(false)
    private val finished = AtomicBoolean(false)

    private var clickPoint = params.clickPoint
    private var viewRef: WeakReference<View>? = null

    /**
     * Share of the view itself that is on screen, e.g. a fully visible 200x100 view gives 1.0;
     * stays 0.0 if the view is hidden or has zero size.
     */
    private var visibleRatio = 0.0
    /**
     * Visible area over root view area, e.g. that 200x100 view in a 1000x2000 root gives 20000 /
     * 2000000 = 0.01.
     */
    private var reportThreshold = 0.0
    private var reported = false

    private var startJob: Job? = null
    private var postClickJob: Job? = null

    /** Hands in the clicked view, held weakly, and measures how much of it and of its window shows. */
    internal fun attachView(view: View) {
        viewRef = WeakReference(view)
        started.set(true)
        val visible = Rect()
        // The size guard avoids dividing by zero; when it fails, both ratios keep their previous
        // values.
        if (view.getGlobalVisibleRect(visible) && view.width > 0 && view.height > 0) {
            val visibleArea = visible.width().toDouble() * visible.height()
            visibleRatio = visibleArea / (view.width.toDouble() * view.height)
            reportThreshold = visibleArea / (view.rootView.width.toDouble() * view.rootView.height)
        }
    }

    /** Ends detection: nothing scheduled runs or reports after this. */
    internal fun finish() {
        finished.set(true)
        // Cancelled jobs stay in the list; the flag also stops jobs that have not yet reached
        // their first check.
        scheduledJobs.forEach { it.cancel() }
    }

    internal fun scheduleSemanticReport(engagedClickAction: Int) {
        p0_2.b(
            TAG,
            "scheduleSemanticReport: ${ModelEnums.nameOf(engagedClickAction)}",
            false
        )
        // Action values index ReportableAction entries by ordinal; getOrNull turns out-of-range
        // values into null, which is not in the list, so nothing is scheduled.
        if (ReportableAction.entries.getOrNull(engagedClickAction) !in reportableActions) {
            return
        }
        // Taken at scheduling, so the reported duration includes every delay before the final
        // snapshot.
        val startTime = SystemClock.elapsedRealtime()
        // Prunes completed jobs so the list does not grow with each call.
        scheduledJobs.removeAll { it.isCompleted }
        scheduledJobs += scope.launch {
            // On timeout the check is cancelled and ends without a report.
            withTimeout(timeoutMs.coerceAtLeast(0L)) {
                if (finished.get()) {
                    return@withTimeout
                }
                val view = viewRef?.get() ?: return@withTimeout
                awaitPostClickReport(view, params.thresholds, startTime)
            }
        }
    }

    private fun reportEngagedClick(engagedClickEvent: EngagedClickEvent) {
        p0_2.b(TAG, "reportEngagedClick: $engagedClickEvent", false)
        params.trackingObject?.reportEngagedClick(engagedClickEvent)
    }

    private companion object {

        const val TAG = "EngagedClick"
        const val DEFAULT_TIMEOUT_MS = 2500L

        val reportableActions = listOf(
            ReportableAction.PLAYABLE,
            ReportableAction.LIKELY_PLAYABLE,
            ReportableAction.INTERACTIVE_HTML,
        )

        /**
         * Takes a snapshot 100 ms after scheduling, then measures change either by sampling or by
         * one quick comparison, and reports once if the diff passes both thresholds.
         */
        suspend fun EngagedClickDetector.awaitPostClickReport(
            view: View,
            thresholds: EngagedClickThresholds,
            clickTime: Long,
        ) {
            val postClickDelay: Long = 100
            val postCheckInterval = 250L
            val postCheckCount = 3
            val rapidResponseDuration = 50L
            val rapidResponseThreshold = 1.0

            val ratio = visibleRatio
            val threshold = reportThreshold
            // E.g. ratioFactor 2 with ratio 0.6 gives 1.2 > 1.0, so the single 50 ms comparison is
            // used.
            val rapidResponse = thresholds.ratioFactor * ratio > rapidResponseThreshold
            delay(postClickDelay)
            val initialBitmap = snapshotter.captureBitmap(view) ?: return
            // The sampled path is checked against the visible ratio, the rapid path against the report threshold.
            val appliedRatio: Double
            // Three snapshots 250 ms apart; the largest diff between consecutive captures wins,
            // and a failed capture skips that sample while keeping the previous bitmap.
            val diff: Double = if (!rapidResponse) {
                var maxDiff = 0.0
                var previous = initialBitmap
                repeat(postCheckCount) {
                    delay(postCheckInterval)
                    val current = snapshotter.captureBitmap(view) ?: return@repeat
                    val busyDiff = snapshotter.computeDiff(previous, current)
                    p0_2.b(
                        TAG,
                        "postClick phase computed diff=$busyDiff",
                        false
                    )
                    if (busyDiff > maxDiff) {
                        maxDiff = busyDiff
                    }
                    previous = current
                }
                appliedRatio = ratio
                maxDiff
            } else {
                delay(rapidResponseDuration)
                val current = snapshotter.captureBitmap(view) ?: return
                appliedRatio = threshold
                snapshotter.computeDiff(initialBitmap, current)
            }

            p0_2.b(TAG, "postClick Phase finished. diff=$diff", false)

            // E.g. minDiff 0.05, ratioFactor 0.5 and appliedRatio 0.4 require a diff of at least
            // 0.2.
            if (!(diff >= thresholds.minDiff && diff >= thresholds.ratioFactor * appliedRatio)) {
                return
            }
            // Another check of this click may have reported already; it is reported once.
            if (reported) {
                return
            }

            p0_2.b(TAG, "EngagedClick reported", false)
            // Set before reporting so any later check sees it and returns.
            reported = true
            reportEngagedClick(
                EngagedClickEvent(
                    type = 3,
                    x = clickPoint.x,
                    y = clickPoint.y,
                    diffThreshold = diff,
                    viewportRatio = appliedRatio,
                    preClickToPostClickDurationMs = SystemClock.elapsedRealtime() - clickTime,
                )
            )
        }
    }
}
