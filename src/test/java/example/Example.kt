/*
 * Runs under Robolectric: writes a temporary creative script, installs a VpaidResourceHandler
 * subclass as a WebView's client, asks it for three VPAID file names and prints each response's
 * mime type and first line, then prints TaggedDispatcher's results for two state codes and a token
 * key.
 */
package example

import app.dispatch.TaggedDispatcher
import android.webkit.WebView
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import sg.bigo.ads.vpaid.VpaidResourceHandler

/** A caller's part, hosted by Robolectric: serve VPAID locally, then build a state and a token key. */
@RunWith(RobolectricTestRunner::class)
class Example {
    class CreativeHandler(creativePath: String) : VpaidResourceHandler(creativePath)

    @Test
    fun run() {
        val creative = File.createTempFile("creative", ".js").apply { writeText("var creative = {};\n") }
        val webView = WebView(RuntimeEnvironment.getApplication())
        val handler = CreativeHandler(creative.path)
        webView.webViewClient = handler
        for (name in listOf("vpaid_iframe.html", "vpaid.js", "vpaid_creative.js")) {
            val response = handler.shouldInterceptRequest(webView, "https://ads.example/vpaid/$name?cb=1")
            // The !! throws if the handler answers null, which it does for names it does not
            // serve.
            val firstLine = response!!.data.bufferedReader().readLine()
            println("$name -> ${response.mimeType}: $firstLine")
        }
        println("forStateCode(\"1\") -> ${TaggedDispatcher.forStateCode("1").target}")
        println("forStateCode(\"10\") -> ${TaggedDispatcher.forStateCode("10").target}")
        println("buildTokenKey(\"app\", \"42\") -> ${TaggedDispatcher.buildTokenKey("app", "42")}")
    }
}
