/*
 * Robolectric tests that attach a red view to an EngagedClickDetector, schedule semantic reports,
 * advance the main looper's clock, turn a view blue and collect the events the detector passes to
 * its params callback; native graphics mode makes the views draw real pixels. One test expects a
 * complete event. The other checks each case that gives no event and how the diff and ratio
 * thresholds decide whether a report is sent.
 */
package io.bidmachine.rendering.internal.detector.engagedclick

import android.graphics.Color
import android.graphics.PointF
import android.os.Looper
import android.view.View
import android.view.View.MeasureSpec
import android.widget.FrameLayout
import io.bidmachine.rendering.model.engagedclick.EngagedClickEvent
import io.bidmachine.rendering.model.engagedclick.EngagedClickParams
import io.bidmachine.rendering.model.engagedclick.EngagedClickThresholds
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EngagedClickDetectorTest {
    /**
     * The paused main looper runs posted work only when a test advances its clock with idleFor.
     */
    private val main = shadowOf(Looper.getMainLooper())

    /** A red view of width × 100 inside a parent of parentWidth × 100, laid out. */
    private fun view(width: Int, parentWidth: Int = width): View {
        val context = RuntimeEnvironment.getApplication()
        val view = View(context).apply { setBackgroundColor(Color.RED) }
        val parent = FrameLayout(context).apply { addView(view, FrameLayout.LayoutParams(width, 100)) }
        parent.measure(MeasureSpec.makeMeasureSpec(parentWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY))
        // Without measure and layout the view would have no size.
        parent.layout(0, 0, parentWidth, 100)
        return view
    }

    /** Clicks, turns [changing] blue at changeAfterMs (if given), then lets a second pass. */
    private fun detect(
        clicked: View?,
        thresholds: EngagedClickThresholds,
        changing: View? = clicked,
        changeAfterMs: Long? = 100,
        timeoutMs: Long = 0,
        finishAfterChange: Boolean = false,
        actions: List<Int> = listOf(0),
    ): List<EngagedClickEvent> {
        val events = mutableListOf<EngagedClickEvent>()
        // The point 10, 20 comes back as the event's coordinates.
        val detector = EngagedClickDetector(EngagedClickParams(timeoutMs, PointF(10f, 20f), thresholds) { events += it })
        clicked?.let(detector::attachView)
        actions.forEach(detector::scheduleSemanticReport)
        if (changeAfterMs != null) {
            // The colour changes only after changeAfterMs of clock time, so work the detector
            // posts before then sees the red view.
            main.idleFor(Duration.ofMillis(changeAfterMs))
            changing!!.setBackgroundColor(Color.BLUE)
        }
        if (finishAfterChange) detector.finish()
        // One more second lets any pending pass run; finish, a timeout or an unreported action
        // must leave events empty.
        main.idleFor(Duration.ofSeconds(1))
        return events
    }

    @Test
    fun viewThatChangesAfterTheClickIsReported() {
        val events = detect(view(100), EngagedClickThresholds(ratioFactor = 0.5, minDiff = 0.1))
        assertEquals(listOf(EngagedClickEvent(3, 10f, 20f, 1.0, 1.0, 850)), events)
    }

    @Test
    fun reportRuleAndPaths() {
        val sampled = EngagedClickThresholds(ratioFactor = 0.5, minDiff = 0.1)
        assertTrue("unchanged view", detect(view(100), sampled, changeAfterMs = null).isEmpty())
        // The blue view is never attached, so its change is not reported.
        assertTrue("no view", detect(null, sampled, changing = view(100)).isEmpty())
        assertTrue("finished", detect(view(100), sampled, finishAfterChange = true).isEmpty())
        assertTrue("past the timeout", detect(view(100), sampled, timeoutMs = 500).isEmpty())
        assertTrue("not a reportable action", detect(view(100), sampled, actions = listOf(3)).isEmpty())
        assertEquals("one report per click", 1, detect(view(100), sampled, actions = listOf(0, 2)).size)

        // Half of the clicked parent changes: diff 0.5 against a visible ratio of 1.0.
        val half = { view(50, parentWidth = 100) }
        fun halfDiff(ratioFactor: Double, minDiff: Double) = half().let { detect(it.parent as View, EngagedClickThresholds(ratioFactor, minDiff), changing = it) }
        // Diff 0.5 is under minDiff 0.6, though above 0.4 × 1.0.
        assertTrue("below minDiff", halfDiff(0.4, 0.6).isEmpty())
        // Diff 0.5 clears minDiff 0.1 but not 0.8 × 1.0 = 0.8.
        assertTrue("below ratioFactor × ratio", halfDiff(0.8, 0.1).isEmpty())
        // Both 0.4 × 1.0 and 0.1 are under 0.5, so exactly one event is sent.
        assertEquals(0.5, halfDiff(0.4, 0.1).single().diffThreshold, 0.0)

        // The view covers half its window and shows whole: 2 × 1.0 > 1 takes the 50 ms path,
        // which is checked against the window share 0.5.
        val rapid = detect(view(100, parentWidth = 200), EngagedClickThresholds(ratioFactor = 2.0, minDiff = 0.1)).single()
        assertEquals(0.5, rapid.viewportRatio, 0.0)
        assertEquals(150L, rapid.preClickToPostClickDurationMs)
    }
}
