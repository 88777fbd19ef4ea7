/*
 * Runs TaggedDispatcher against ad-side targets under Robolectric and checks what reaches the
 * caller. The targets are network adapter initialization, ad requests, MRAID and VAST listeners,
 * rendering ad views, native media views and network events. Most tests record outcomes as strings
 * in the events list. Both the caller's AdProcessCallback and each test's own listeners append to
 * it. Work that arrives through the main looper is checked only after main.idle() has run it.
 */
package app.dispatch

import android.content.Intent
import android.net.Uri
import android.os.Looper
import holder.ComponentHolder
import io.bidmachine.AdProcessCallback
import io.bidmachine.AdRequest
import io.bidmachine.AdResponse
import io.bidmachine.InternalNetworkInitializationCallback
import io.bidmachine.NetworkAdapter
import io.bidmachine.iab.b_2
import io.bidmachine.iab.mraid.z_2
import io.bidmachine.iab.utils.n_2
import io.bidmachine.nativead.view.c_2
import io.bidmachine.rendering.ad.view.h
import io.bidmachine.rendering.model.U_2
import io.bidmachine.unified.f_2
import io.bidmachine.utils.a_2
import java.lang.ref.WeakReference
import measurement.LoadTask
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class AdCallbackJobsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Idling this shadow runs whatever was queued on the main looper, which several tests need
     * before checking events.
     */
    private val main = shadowOf(Looper.getMainLooper())
    /**
     * JUnit creates a new instance for each test, so this list starts empty every time.
     */
    private val events = mutableListOf<String>()

    /** The caller's AdProcessCallback, which records what it is told. */
    private val adCallback = object : AdProcessCallback {
        override fun processLoadSuccess() { events += "loaded" }
        override fun processLoadFail(error: a_2) { events += "load failed ${error.a}" }
        override fun processShown() { events += "shown" }
        override fun processShowFail(error: a_2) { events += "show failed ${error.a}" }
        override fun processClicked() { events += "clicked" }
        override fun processExpired() { events += "expired" }
    }

    /**
     * isInitialized starts as the opposite of the outcome and isInitializing starts true. The
     * expected flags after the outcome therefore show that the dispatcher sets both flags rather
     * than leaving them as they were.
     */
    private fun adapterInitialized(succeed: Boolean): NetworkAdapter {
        val adapter = NetworkAdapter().apply { isInitializing.set(true); isInitialized.set(!succeed) }
        // Two callbacks tagged 0 and 1 show that both are told, in this order.
        repeat(2) { n ->
            adapter.initializeCallbackSet += object : InternalNetworkInitializationCallback {
                override fun onSuccess(adapter: NetworkAdapter) { events += "$n ok ${adapter.isInitialized} ${adapter.isInitializing}" }
                override fun onFail(adapter: NetworkAdapter, message: String?) { events += "$n $message ${adapter.isInitialized} ${adapter.isInitializing}" }
            }
        }
        TaggedDispatcher(adapter, 0).run { if (succeed) onSuccess() else onFail("no network") }
        return adapter
    }

    @Test
    fun networkAdapterInitialization() {
        // On success and on failure alike, the callback set is expected to be empty once every
        // callback has been told.
        assertTrue(adapterInitialized(succeed = true).initializeCallbackSet.isEmpty())
        assertEquals(listOf("0 ok true false", "1 ok true false"), events)
        events.clear()
        assertTrue(adapterInitialized(succeed = false).initializeCallbackSet.isEmpty())
        assertEquals(listOf("0 no network false false", "1 no network false false"), events)
    }

    @Test
    fun adRequestGetsTheApiResult() {
        val request = AdRequest()
        val response = AdResponse()
        TaggedDispatcher(request, 0).v(response)
        assertSame(response, request.response)
        TaggedDispatcher(request, 0).l(a_2(7))
        assertEquals(7, request.error!!.a)
    }

    @Test
    fun mraidListener() {
        val callback: f_2 = ComponentHolder(adCallback)
        val dispatcher = TaggedDispatcher(callback)
        val view = z_2(app)
        val clickHandled = n_2 { events += "click handled" }
        fun opened() = shadowOf(app).nextStartedActivity.let { "${it.action} ${it.data}" }

        dispatcher.k(view, b_2(3))
        dispatcher.f(view)
        dispatcher.A(view, b_2(4))
        dispatcher.y(view, b_2(5))
        dispatcher.s(view)
        dispatcher.D(view)
        dispatcher.b(view)
        dispatcher.g(view, "https://ignored")
        assertEquals(listOf("load failed 3", "shown", "show failed 4", "expired", "loaded"), events)
        events.clear()

        // The padded URL is expected to open trimmed, as an ACTION_VIEW intent.
        dispatcher.E(view, " https://e.test ", clickHandled)
        assertEquals("${Intent.ACTION_VIEW} https://e.test", opened())
        dispatcher.z(view, "https://z.test", clickHandled)
        assertEquals("${Intent.ACTION_VIEW} https://z.test", opened())
        dispatcher.m(view, "https://m.test", clickHandled)
        assertEquals("${Intent.ACTION_VIEW} https://m.test", opened())
        // Clicks are checked only after idling, because the expected order has two clicked before
        // two click handled, followed by one of each.
        main.idle()
        assertEquals(listOf("clicked", "clicked", "click handled", "click handled", "clicked", "click handled"), events)

        // The latest AlertDialog is expected to be showing, with the model's text as its message.
        dispatcher.n(view, U_2("Leave the app?"))
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
        assertEquals("Leave the app?", shadowOf(dialog).message)
    }

    @Test
    fun vastErrorCodeSixExpires() {
        // ComponentHolder implements f_2, h and n0_2, so the cast decides which single-argument
        // TaggedDispatcher constructor is called.
        val dispatcher = TaggedDispatcher(ComponentHolder(adCallback) as io.bidmachine.unified.h)
        // VAST error code 6 is expected to report expiry, while code 2 reports a load failure
        // carrying 2.
        dispatcher.onError(io.bidmachine.iab.vast.h(), b_2(6))
        dispatcher.onError(io.bidmachine.iab.vast.h(), b_2(2))
        assertEquals(listOf("expired", "load failed 2"), events)
    }

    private fun adView() = h("AdView").apply {
        listener = object : h.Listener {
            override fun onAdLoaded(adView: h) { events += "loaded" }
            override fun onAdFailedToLoad(adView: h, error: io.bidmachine.util.f_2) { events += "failed $error" }
        }
    }

    @Test
    fun renderingAdViewLoadIsPostedOncePastTheGate() {
        val controller = io.bidmachine.rendering.internal.controller.c_2()
        val loaded = adView()
        // Nothing is recorded until the main looper runs, so the load is delivered later, not in
        // place.
        TaggedDispatcher(loaded).onAdLoaded(controller)
        assertTrue(events.isEmpty())
        main.idle()
        assertEquals(listOf("loaded"), events)
        // A failure that arrives after the view has loaded is expected to add nothing, even after
        // idling.
        TaggedDispatcher(loaded).onAdFailedToLoad(controller, io.bidmachine.util.f_2("late"))
        main.idle()
        assertEquals(listOf("loaded"), events)

        TaggedDispatcher(adView()).onAdFailedToLoad(controller, io.bidmachine.util.f_2("no fill"))
        // A cleared weak reference, with kind 25, is expected to record nothing.
        TaggedDispatcher(WeakReference<h>(null), 25).onAdLoaded(controller)
        main.idle()
        assertEquals(listOf("loaded", "failed no fill"), events)
        // Each delivered outcome is expected to log exactly one line under the AdView tag.
        assertEquals(listOf("notifyAdLoaded", "notifyAdFailToLoad - no fill"), ShadowLog.getLogsForTag("AdView").map { it.msg })
    }

    @Test
    fun nativeMediaViewVideoLoadedOrNot() {
        val data = io.bidmachine.nativead.f_2()
        val mediaView = c_2().apply { nativeMediaData = data }
        val uri = Uri.parse("file:///video.mp4")
        TaggedDispatcher(mediaView, 0).a(LoadTask(), uri)
        assertEquals(uri, data.o)
        assertEquals(2, mediaView.state)
        // Calling h with a new LoadTask is expected to set state 1 and leave t false.
        TaggedDispatcher(mediaView, 0).h(LoadTask())
        assertEquals(1, mediaView.state)
        assertFalse(mediaView.t)
    }

    @Test
    fun failedNetworkRequestHandsNullToTheEvent() {
        // Starts non-null, so assertNull proves that the callback ran and was handed null, rather
        // than never running.
        var got: List<*>? = listOf("unset")
        TaggedDispatcher(io.bidmachine.rendering.internal.event.b_2 { got = it }, 0).c(io.bidmachine.util.network.a_2())
        assertNull(got)
    }
}
