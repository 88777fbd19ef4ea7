package sg.bigo.ads.vpaid

import android.webkit.WebResourceResponse
import android.webkit.WebView
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.mozilla.javascript.Context as Js
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class VpaidResourceHandlerTest {
    private class Handler(path: String) : VpaidResourceHandler(path)

    /**
     * Reads the stream to its end as UTF-8, so each response can be read only once.
     */
    private fun WebResourceResponse.text() = data.readBytes().decodeToString()

    @Test
    fun servesPageScriptAndCreativeLocally() {
        val creative = File.createTempFile("creative", ".js").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        val view = WebView(RuntimeEnvironment.getApplication())
        val handler = Handler(creative.path)

        /**
         * Upper case and a query string still match, per the assertions.
         */
        val page = handler.shouldInterceptRequest(view, "https://host/a/VPAID_IFRAME.HTML?cb=123")!!
        assertEquals("text/html", page.mimeType)
        assertTrue(page.text().contains("<script src=\"vpaid_creative.js\""))

        val script = handler.shouldInterceptRequest(view, "http://host/vpaid.js")!!
        assertEquals("text/javascript", script.mimeType)
        assertTrue(script.text().contains("var VPAIDWrapper = function"))

        val bytes = handler.shouldInterceptRequest(view, "https://host/vpaid_creative.js")!!
        /**
         * The creative file is served byte for byte, with no text decoding.
         */
        assertArrayEquals(byteArrayOf(1, 2, 3), bytes.data.readBytes())

        assertNull(Handler(creative.path + ".missing").shouldInterceptRequest(view, "https://host/vpaid_creative.js"))
        assertNull(handler.shouldInterceptRequest(view, "https://host/other.js"))
        /**
         * A known name under the file scheme is not served.
         */
        assertNull(handler.shouldInterceptRequest(view, "file:///sdcard/vpaid.js"))
    }

    @Test
    fun queuedCreativeEventsReachTheHostInOrder() {
        // An empty creative path is enough here, since only vpaid.js is requested.
        val script = Handler("").shouldInterceptRequest(WebView(RuntimeEnvironment.getApplication()), "https://host/vpaid.js")!!.text()
        val js = Js.enter()
        try {
            // The location setter records each url the wrapper sets, and subscribe keeps each
            // handler by event name so the test can fire events itself.
            val calls = js.evaluateString(js.initStandardObjects(), """
                var calls = [], window = {}, console = { log: function() {} }, on = {};
                Object.defineProperty(window, 'location', { set: function(url) { calls.push(url); } });
                $script
                var creative = { subscribe: function(fn, name, self) { on[name] = fn.bind(self); }, unsubscribe: function() {} };
                ['handshakeVersion', 'initAd', 'startAd', 'stopAd', 'resizeAd', 'pauseAd', 'expandAd', 'collapseAd']
                    .forEach(function(name) { creative[name] = function() {}; });
                var wrapper = new VPAIDWrapper(creative, { style: {} }, {}, {});
                on.AdVideoFirstQuartile(); on.AdVideoMidpoint(); on.AdVideoThirdQuartile();
                wrapper.nativeCallComplete(); wrapper.nativeCallComplete(); wrapper.nativeCallComplete();
                calls.join(' ');
            """, "vpaid.js", 1, null)
            assertEquals("vpaid://onAdVideoFirstQuartile vpaid://onAdVideoMidpoint vpaid://onAdVideoThirdQuartile", calls)
        } finally {
            // Every enter needs an exit on the same thread, even when an assertion fails.
            Js.exit()
        }
    }
}
