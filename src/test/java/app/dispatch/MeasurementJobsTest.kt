/*
 * Checks TaggedDispatcher's measurement-side jobs under Robolectric, along with the Task.await
 * extension. These are clearing restored app-id preferences, state codes, token keys, the function
 * and response adapters, the deferred deep-link response, app set ids and task buckets. Deep-link
 * tests read back log lines, stored preferences and broadcasts through Robolectric shadows.
 * Callback tests capture what the dispatcher hands on in local variables.
 */
package app.dispatch

import adapters.FunctionAdapter
import android.app.BroadcastOptions
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.util.Log
import com.google.android.gms.appset.AppSetIdInfo
import com.google.android.gms.tasks.CancellationTokenSource
import com.google.android.gms.tasks.TaskCompletionSource
import coroutines.await
import ids.AppSetIdStore
import io.bidmachine.protobuf.rendering.RenderingTaskPermission
import io.bidmachine.rendering.internal.event.b_2
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.async
import measurement.MeasurementService
import measurement.ResponseHandler
import measurement.SettingState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class MeasurementJobsTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun restoredAppIdPreferencesAreClearedOnce() {
        val prefs = app.getSharedPreferences("com.google.android.gms.appid", 0)
        prefs.edit().putString("token", "restored").commit()
        // On a first run, constructing a dispatcher on the application is expected to empty the
        // restored preferences and leave a marker file in the no-backup directory.
        TaggedDispatcher(app)
        assertTrue(prefs.all.isEmpty())
        assertTrue(File(app.noBackupFilesDir, "com.google.android.gms.appid-no-backup").exists())
        prefs.edit().putString("token", "new").commit()
        // With the marker present, a second construction has kind 1 and keeps the new token, so
        // the clearing happens only once.
        assertEquals(1, TaggedDispatcher(app).kind)
        assertEquals("new", prefs.getString("token", null))
    }

    @Test
    fun stateCodes() {
        assertEquals(3, TaggedDispatcher.forStateCode("1").kind)
        assertEquals(SettingState.GRANTED, TaggedDispatcher.forStateCode("1").target)
        assertEquals(SettingState.DENIED, TaggedDispatcher.forStateCode("0").target)
        // Null, empty, two-character and unknown codes all fall back to UNINITIALIZED; each code
        // is the assertion message, so a failure names it.
        for (code in listOf(null, "", "10", "x")) {
            assertEquals(code, SettingState.UNINITIALIZED, TaggedDispatcher.forStateCode(code).target)
        }
    }

    @Test
    fun tokenKey() {
        // The expected key joins the app, T, the id and * with bars.
        assertEquals("app|T|42|*", TaggedDispatcher.buildTokenKey("app", "42"))
    }

    @Test
    fun applyCallsTheAdaptersFunctionWithOneElementArray() {
        val dispatcher = TaggedDispatcher(FunctionAdapter { args -> args.toList() }, 0)
        // The function returns its array as a list, so the single element shows that apply wraps
        // its argument alone.
        assertEquals(listOf("x"), dispatcher.apply("x"))
    }

    @Test
    fun responseReachesTheHandler() {
        var got: List<Any?>? = null
        val handler = ResponseHandler { url, status, error, body, headers -> got = listOf(url, status, error, body, headers) }
        val error = RuntimeException()
        val body = byteArrayOf(1)
        val headers = mapOf("a" to "b")
        TaggedDispatcher(handler, 0).onResponse("u", 500, error, body, headers)
        // List equality compares the ByteArray by identity, so the handler must receive the same
        // body instance, with all five arguments in order.
        assertEquals(listOf("u", 500, error, body, headers), got)
    }

    /**
     * Each call builds a new service and clears ShadowLog, then returns this response's lines as
     * priority number plus message.
     */
    private fun deepLinkLogs(status: Int, error: Throwable?, body: String?): List<String> {
        ShadowLog.clear()
        val service = MeasurementService(app)
        TaggedDispatcher(service, 0).onDeferredLinkResponse(status, error, body?.toByteArray())
        // Status-200 responses with no error include ones that later fail to parse or validate, so
        // the flag is expected set even then.
        if (status == 200 && error == null) assertTrue(service.preferences.deepLinkRetrieved.get())
        return ShadowLog.getLogsForTag(MeasurementService.TAG).map { "${it.type} ${it.msg}" }
    }

    @Test
    fun deferredDeepLinkIsLoggedStoredAndBroadcast() {
        val cn = ComponentName("com.other", "com.other.Deep")
        // Registers an activity for myapp VIEW intents so that the deep link resolves and passes
        // validation.
        shadowOf(app.packageManager).addActivityIfNotPresent(cn)
        shadowOf(app.packageManager).addIntentFilterForActivity(cn, IntentFilter(Intent.ACTION_VIEW).apply { addDataScheme("myapp") })

        val log = deepLinkLogs(200, null, """{"deeplink":"myapp://x","gclid":"g","gbraid":"b","gad_source":"1","timestamp":1.5}""").single()
        assertTrue(log, log.startsWith("${Log.INFO} Logging event: origin=auto, name=_cmp, params=Bundle[{"))
        // Bundle text has no fixed key order, so the params compare as a set; deeplink and
        // timestamp are expected in preferences, not in the event.
        assertEquals(setOf("gbraid=b", "gclid=g", "_cis=ddp", "gad_source=1"), log.substringAfter("{").substringBefore("}").split(", ").toSet())
        val stored = app.getSharedPreferences("google.analytics.deferred.deeplink.prefs", 0)
        assertEquals("myapp://x", stored.getString("deeplink", null))
        // The timestamp is stored as a double's raw bits in a long, so 1.5 comes back through
        // longBitsToDouble.
        assertEquals(1.5, java.lang.Double.longBitsToDouble(stored.getLong("timestamp", 0)), 0.0)
        val intent = shadowOf(app).broadcastIntents.single()
        assertEquals("android.google.analytics.action.DEEPLINK_ACTION", intent.action)
        assertTrue(BroadcastOptions.fromBundle(shadowOf(app).getBroadcastOptions(intent)).isShareIdentityEnabled)
    }

    @Test
    fun deferredDeepLinkFailures() {
        val failed = "Network Request for Deferred Deep Link failed. response, exception"
        // A 500 logs a warning with the status and null; a 200 with an exception logs the
        // exception in place of null.
        assertEquals(listOf("${Log.WARN} $failed: 500, null"), deepLinkLogs(500, null, "{}"))
        assertEquals(listOf("${Log.WARN} $failed: 200, java.io.IOException: down"), deepLinkLogs(200, java.io.IOException("down"), null))
        assertEquals(listOf("${Log.INFO} Deferred Deep Link response empty."), deepLinkLogs(304, null, ""))
        assertTrue(deepLinkLogs(200, null, "not json").single().startsWith("${Log.ERROR} Failed to parse the Deferred Deep Link response. exception: org.json.JSONException"))
        // JSON without a deeplink logs that the link is empty; a link that no activity handles
        // fails validation, and the missing gbraid is logged as empty.
        assertEquals(listOf("${Log.INFO} Deferred Deep Link is empty."), deepLinkLogs(204, null, """{"gclid":"g"}"""))
        assertEquals(
            listOf("${Log.WARN} Deferred Deep Link validation failed. gclid, gbraid, deep link: g, , nowhere://x"),
            deepLinkLogs(200, null, """{"deeplink":"nowhere://x","gclid":"g"}"""),
        )
        // None of these failures is expected to send a broadcast.
        assertTrue(shadowOf(app).broadcastIntents.isEmpty())
    }

    @Test
    fun appSetIdIsStoredForDeveloperScopeOnly() {
        val store = AppSetIdStore()
        // An app-scoped id is expected to be dropped; only a developer-scoped one is stored.
        TaggedDispatcher(store, 0).onSuccess(AppSetIdInfo("app-scope", AppSetIdInfo.SCOPE_APP))
        assertNull(store.appSetId)
        TaggedDispatcher(store, 0).onSuccess(AppSetIdInfo("developer", AppSetIdInfo.SCOPE_DEVELOPER))
        assertEquals("developer", store.appSetId)
    }

    @Test
    fun taskBucketsReachTheEvent() {
        fun buckets(permission: RenderingTaskPermission?): List<*>? {
            // Starts non-null, so a null result proves that the event was handed null.
            var got: List<*>? = listOf("unset")
            TaggedDispatcher(b_2 { got = it }, 9).onSuccess(permission)
            return got
        }
        assertEquals(listOf("a", "b"), buckets(RenderingTaskPermission(RenderingTaskPermission.Response(listOf("a", "b")))))
        assertNull(buckets(null))
        assertNull(buckets(RenderingTaskPermission(null)))
        assertNull(buckets(RenderingTaskPermission(RenderingTaskPermission.Response(null))))
        // Even a permission whose response getter throws is expected to yield null rather than
        // propagate the exception.
        assertNull(buckets(object : RenderingTaskPermission(null) {
            override val response: Response get() = throw IllegalStateException("unreadable")
        }))
    }

    @OptIn(ExperimentalCoroutinesApi::class)
    @Test
    fun awaitingATaskResumesWithItsOutcome() {
        // Unconfined starts the coroutine in place, and await's listener runs on the completing
        // thread through Runnable::run, so each outcome can be read right after the task
        // completes.
        fun <T> awaitIn(task: com.google.android.gms.tasks.Task<T>): Deferred<T> =
            CoroutineScope(Dispatchers.Unconfined).async { task.await() }

        val success = TaskCompletionSource<String>()
        val result = awaitIn(success.task)
        assertFalse(result.isCompleted)
        success.setResult("done")
        assertEquals("done", result.getCompleted())

        val failure = TaskCompletionSource<String>()
        val failed = awaitIn(failure.task)
        failure.setException(IllegalStateException("bad"))
        // The task's exception is expected to complete the Deferred exceptionally, keeping its
        // message.
        assertEquals("bad", failed.getCompletionExceptionOrNull()!!.message)

        val tokens = CancellationTokenSource()
        val cancelled = awaitIn(TaskCompletionSource<String>(tokens.token).task)
        tokens.cancel()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue(cancelled.isCancelled)
    }
}
