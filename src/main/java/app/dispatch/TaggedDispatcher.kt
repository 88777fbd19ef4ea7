/*
 * Adapts one object to many callback interfaces at once: each constructor fixes a target and a
 * kind, and each handler casts target to the type it needs before forwarding or processing the
 * event. Only onSuccess(result) branches on kind. Every other method relies on being called on an
 * instance whose target has the right type, and fails at the cast otherwise. Handlers cover ad
 * rendering and load events, Matroska element parsing into an extractor, track group publication
 * for a media period, task completion into a coroutine continuation, network adapter
 * initialisation fan-out, app set id storage and deferred deep link handling.
 */
package app.dispatch

import adapters.FunctionAdapter

import android.app.BroadcastOptions
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.media.AudioAttributes
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log

import callable.ArrayFunction

import com.google.android.gms.appset.AppSetIdInfo
import com.google.android.gms.common.internal.Preconditions
import com.google.android.gms.internal.play_billing.p0_2
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task

import compat.BroadcastCompat

import coroutines.TaskContinuation

import functional.UnaryFunction

import holder.ComponentHolder

import ids.AppSetIdStore

import io.bidmachine.A_2
import io.bidmachine.AdProcessCallback
import io.bidmachine.AdRequest
import io.bidmachine.AdResponse
import io.bidmachine.InternalNetworkInitializationCallback
import io.bidmachine.NetworkAdapter
import io.bidmachine.NetworkInitializationCallback
import io.bidmachine.iab.mraid.L_2
import io.bidmachine.iab.mraid.z_2
import io.bidmachine.iab.utils.n_2
import io.bidmachine.iab.vast.h
import io.bidmachine.media3.common.D_2
import io.bidmachine.media3.common.P_2
import io.bidmachine.media3.exoplayer.drm.e
import io.bidmachine.media3.exoplayer.hls.k_2
import io.bidmachine.media3.exoplayer.source.a0_2
import io.bidmachine.media3.exoplayer.source.b0_2
import io.bidmachine.media3.exoplayer.source.g0
import io.bidmachine.n0_2
import io.bidmachine.nativead.tasks.o_2
import io.bidmachine.protobuf.rendering.RenderingTaskPermission
import io.bidmachine.rendering.internal.adform.video.player.media.i
import io.bidmachine.rendering.model.U_2
import io.bidmachine.unified.f_2
import io.bidmachine.util.s_2

import java.io.File
import java.io.IOException
import java.lang.ref.WeakReference
import java.net.HttpURLConnection
import java.util.Arrays
import java.util.UUID
import java.util.concurrent.Executors

import mapping.Converters

import measurement.KindedObject
import measurement.LoadTask
import measurement.MeasurementService
import measurement.NetworkCallback
import measurement.ResponseCallback
import measurement.ResponseHandler
import measurement.SettingState
import measurement.SettingStates

import org.json.JSONException
import org.json.JSONObject

import ui.DialogLauncher

/**
 * Multi-purpose callback; the type of [target] and the handled events depend on [kind].
 */
class TaggedDispatcher(
    @JvmField val target: Any?,
    @JvmField val kind: Int
) :
    OnCompleteListener<Any?>,
    UnaryFunction,
    NetworkCallback,
    ResponseCallback,
    A_2,
    NetworkInitializationCallback,
    io.bidmachine.util.network.b_2,
    io.bidmachine.iab.mraid.A_2,
    OnSuccessListener<Any?>,
    a0_2<b0_2>,
    io.bidmachine.media3.exoplayer.text.c_2,
    o_2,
    i {

    /**
     * Chooses a target for the given kind: 20 gets a KindedObject(18), 21 an m_2(10), 29 a new
     * single-thread executor, and any other value, including 0 or negative ones, a new L_2. The
     * chosen object becomes target and kind is kept as passed, so kind 7, for example, yields an
     * L_2 target with kind 7.
     */
    constructor(kind: Int) : this(
        target = when (kind) {
            20 -> KindedObject(18)
            21 -> io.bidmachine.media3.common.util.m_2(10)
            // Every instance built with kind 29 gets an executor of its own, so two dispatchers
            // never share its worker thread.
            29 -> Executors.newSingleThreadExecutor()
            else -> L_2()
        },
        kind = kind
    )

    /**
     * Preconditions.checkNotNull throws a NullPointerException for a null service, so no instance
     * of kind 5 built here can hold a null target.
     */
    constructor(service: Service) : this(
        target = Preconditions.checkNotNull(service),
        kind = 5
    )

    /**
     * Only a weak reference to the ad view is kept, so this dispatcher does not keep the view
     * reachable. Once the view is collected, onAdLoaded and onAdFailedToLoad find null and do
     * nothing.
     */
    constructor(adView: io.bidmachine.rendering.ad.view.h) : this(
        target = WeakReference(adView),
        kind = 25
    )

    /**
     * Kind 11 pairs with the click handlers E, z and m, which cast target to f_2.
     */
    constructor(callback: f_2) : this(
        target = callback,
        kind = 11
    )

    constructor(callback: io.bidmachine.unified.h) : this(
        target = callback,
        kind = 12
    )

    /**
     * Flags are always 0 and usage always media; only the content type comes from attributes.a.
     */
    constructor(attributes: io.bidmachine.media3.common.c_2) : this(
        target = AudioAttributes.Builder()
            .setContentType(attributes.a)
            .setFlags(0)
            .setUsage(AudioAttributes.USAGE_MEDIA)
            .apply {
                // The extra builder calls run only from the API levels that have them.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // With ALLOW_CAPTURE_BY_ALL, other apps may capture the audio played with
                    // these attributes.
                    setAllowedCapturePolicy(AudioAttributes.ALLOW_CAPTURE_BY_ALL)
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S_V2) {
                    // SPATIALIZATION_BEHAVIOR_AUTO leaves it to the platform whether the content
                    // is spatialized.
                    setSpatializationBehavior(AudioAttributes.SPATIALIZATION_BEHAVIOR_AUTO)
                }
            }.build(),
        kind = 16
    )

    /**
     * Kind 1 keeps the private preferences file as target, and the body then checks a marker file
     * to tell a fresh install from a restored backup. noBackupFilesDir is excluded from backup, so
     * a missing marker alongside preferences that already hold entries means those entries came
     * from a restore, and they are cleared. An existing marker skips the check entirely.
     */
    constructor(context: Context) : this(
        target = context.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE),
        kind = 1
    ) {
        val noBackupFilesDir = context.noBackupFilesDir
        val file = File(noBackupFilesDir, "com.google.android.gms.appid-no-backup")
        if (!file.exists()) {
            try {
                // createNewFile returns false if the file appeared in the meantime, and the
                // preferences are then left alone.
                if (file.createNewFile()) {
                    // Both preference accesses lock this dispatcher, so they do not interleave
                    // with other code synchronizing on the same instance.
                    val isEmpty: Boolean = synchronized(this@TaggedDispatcher) {
                        (target as SharedPreferences).all.isEmpty()
                    }
                    if (!isEmpty) {
                        Log.i("FirebaseMessaging", "App restored, clearing state")
                        synchronized(this@TaggedDispatcher) {
                            (target as SharedPreferences).edit().clear().commit()
                        }
                    }
                }
            } catch (e: IOException) {
                // A failed file creation is only logged and does not stop construction.
                if (Log.isLoggable("FirebaseMessaging", Log.DEBUG)) {
                    Log.d("FirebaseMessaging", "Error creating file in no backup dir: " + e.message)
                }
            }
        }
    }

    /**
     * Only uuid is kept, as target with kind 23; version, data and keyIds are accepted but not
     * stored.
     */
    constructor(uuid: UUID?, version: Int, data: ByteArray?, keyIds: Array<UUID>?) : this(
        target = uuid,
        kind = 23
    )

    companion object {
        @JvmStatic
        fun forStateCode(code: String?): TaggedDispatcher {
            // Only a single-character code maps to a state.
            val state = if (!TextUtils.isEmpty(code) && code!!.length <= 1) {
                // For example, "a" passes its first character to SettingStates.fromCode, while
                // null, "" and "ab" all give UNINITIALIZED. The code!! cannot throw here because
                // isEmpty has already returned false for null.
                SettingStates.fromCode(code[0])
            } else {
                SettingState.UNINITIALIZED
            }
            // The resolved state becomes target under kind 3.
            return TaggedDispatcher(state, 3)
        }

        @JvmStatic
        fun buildTokenKey(prefix: String?, value: String?): String {
            // Joins the parts with fixed separators, so ("p", "v") gives "p|T|v|*". A null part
            // appears as the text null, so (null, "v") gives "null|T|v|*".
            return "$prefix|T|$value|*"
        }
    }

    /**
     * Converts the rendering error with Converters.toBMError and reports it as a show failure. The
     * holder's owner must be an AdProcessCallback, or the cast fails.
     */
    override fun A(view: z_2, error: io.bidmachine.iab.b_2) {
        val callback = target as ComponentHolder
        val bmError = Converters.toBMError(error)
        (callback.owner as AdProcessCallback).processShowFail(bmError)
    }

    /** Handles an integer element of a Matroska stream. */
    @Throws(D_2::class)
    fun processIntegerElement(id: Int, value: Long) {
        val extractor = target as io.bidmachine.media3.extractor.mkv.c_2
        // Ids without a branch are ignored. Version and encoding checks throw D_2 for any value
        // but the accepted ones, and every write into extractor.x is preceded by extractor.e(id).
        when (id) {
            20529 -> {
                if (value != 0L) {
                    throw D_2.a(null, "ContentEncodingOrder $value not supported")
                }
            }

            20530 -> {
                if (value != 1L) {
                    throw D_2.a(null, "ContentEncodingScope $value not supported")
                }
            }

            131 -> {
                extractor.e(id)
                extractor.x.e = value.toInt()
            }

            136 -> {
                extractor.e(id)
                extractor.x.X = value == 1L
            }

            155 -> {
                // Unlike most branches, this one and the other writes to the extractor's own
                // fields (E, S, A, T, U, t) skip extractor.e(id). L here and E under 231 are
                // stored after conversion through extractor.j.
                extractor.L = extractor.j(value)
            }

            159 -> {
                extractor.e(id)
                extractor.x.Q = value.toInt()
            }

            176 -> {
                extractor.e(id)
                extractor.x.n = value.toInt()
            }

            179 -> {
                // This branch calls extractor.d rather than extractor.e, and the converted value
                // goes to F instead of to a field of x.
                extractor.d(id)
                extractor.F.a(extractor.j(value))
            }

            186 -> {
                extractor.e(id)
                extractor.x.o = value.toInt()
            }

            215 -> {
                extractor.e(id)
                extractor.x.d = value.toInt()
            }

            231 -> {
                extractor.E = extractor.j(value)
            }

            238 -> {
                extractor.S = value.toInt()
            }

            241 -> {
                // Only the first cue cluster position is used.
                if (!extractor.H) {
                    extractor.d(id)
                    extractor.G.a(value)
                    // Once H is set, later elements with id 241 are ignored by this method.
                    extractor.H = true
                }
            }

            251 -> {
                extractor.T = true
            }

            16871 -> {
                extractor.e(id)
                extractor.x.h = value.toInt()
            }

            16980 -> {
                if (value != 3L) {
                    throw D_2.a(null, "ContentCompAlgo $value not supported")
                }
            }

            17029 -> {
                if (value < 1L || value > 2L) {
                    throw D_2.a(null, "DocTypeReadVersion $value not supported")
                }
            }

            17143 -> {
                if (value != 1L) {
                    throw D_2.a(null, "EBMLReadVersion $value not supported")
                }
            }

            18401 -> {
                if (value != 5L) {
                    throw D_2.a(null, "ContentEncAlgo $value not supported")
                }
            }

            18408 -> {
                if (value != 1L) {
                    throw D_2.a(null, "AESSettingsCipherMode $value not supported")
                }
            }

            // Stored relative to extractor.s, e.g. value 4096 with s 100 gives A = 4196.
            21420 -> {
                extractor.A = value + extractor.s
            }

            21432 -> {
                extractor.e(id)
                when (value.toInt()) {
                    // The mapping is not the identity: 1 stores 2 and 3 stores 1, while a value of
                    // 15 ends up as 3.
                    0 -> extractor.x.y = 0
                    1 -> extractor.x.y = 2
                    3 -> extractor.x.y = 1
                    15 -> extractor.x.y = 3
                    // Silently skip the element on unsupported values.
                }
            }

            21680 -> {
                extractor.e(id)
                extractor.x.q = value.toInt()
            }

            21682 -> {
                extractor.e(id)
                extractor.x.s = value.toInt()
            }

            21690 -> {
                extractor.e(id)
                extractor.x.r = value.toInt()
            }

            21930 -> {
                extractor.e(id)
                extractor.x.W = value == 1L
            }

            21938 -> {
                extractor.e(id)
                val track = extractor.x
                // z is also set by the 21947 branch, so either element marks the track this way.
                track.z = true
                track.p = value.toInt()
            }

            21945 -> {
                extractor.e(id)
                when (value.toInt()) {
                    // Values 1 and 2 are swapped on storage; any other value leaves C as it was.
                    1 -> extractor.x.C = 2
                    2 -> extractor.x.C = 1
                    // Value not supported.
                }
            }

            21946 -> {
                extractor.e(id)
                val transfer = io.bidmachine.media3.common.f_2.g(value.toInt())
                // A result of -1 means f_2.g has no mapping for the value, and B then keeps its
                // previous value.
                if (transfer != -1) {
                    extractor.x.B = transfer
                }
            }

            21947 -> {
                extractor.e(id)
                // z is set before the lookup, so it becomes true even when the value has no
                // mapping and A is left unchanged.
                extractor.x.z = true
                val colorSpace = io.bidmachine.media3.common.f_2.f(value.toInt())
                if (colorSpace != -1) {
                    extractor.x.A = colorSpace
                }
            }

            21948 -> {
                extractor.e(id)
                extractor.x.D = value.toInt()
            }

            21949 -> {
                extractor.e(id)
                extractor.x.E = value.toInt()
            }

            21998 -> {
                extractor.e(id)
                extractor.x.g = value.toInt()
            }

            22186 -> {
                extractor.e(id)
                // T and U keep the full long value, while most other branches narrow to Int with
                // toInt(), which keeps only the low 32 bits.
                extractor.x.T = value
            }

            22203 -> {
                extractor.e(id)
                extractor.x.U = value
            }

            25188 -> {
                extractor.e(id)
                extractor.x.R = value.toInt()
            }

            30114 -> {
                extractor.U = value
            }

            30321 -> {
                extractor.e(id)
                when (value.toInt()) {
                    // Values 0 to 3 are stored unchanged; any other value leaves t as it was.
                    0 -> extractor.x.t = 0
                    1 -> extractor.x.t = 1
                    2 -> extractor.x.t = 2
                    3 -> extractor.x.t = 3
                }
            }

            2352003 -> {
                extractor.e(id)
                extractor.x.f = value.toInt()
            }

            2807729 -> {
                extractor.t = value
            }
        }
    }

    /** Publishes the track groups once every sample stream wrapper has been prepared. */
    fun onPrepared() {
        // s counts outstanding preparations. Every call decrements it, and only the call that
        // brings it to 0 or below builds the track groups. With s = 3, the first two calls return
        // early and the third proceeds. Since s is never raised here, any later call also proceeds
        // and rebuilds t.
        val mediaPeriod = target as k_2
        if (--mediaPeriod.s > 0) {
            return
        }
        var trackGroupCount = 0
        // The first pass only sums group counts so the array can be sized exactly. l() is called
        // before every read of J in both passes.
        for (wrapper in mediaPeriod.u) {
            wrapper.l()
            trackGroupCount += wrapper.J.a
        }
        val trackGroups = arrayOfNulls<P_2>(trackGroupCount)
        var trackGroupIndex = 0
        for (wrapper in mediaPeriod.u) {
            wrapper.l()
            val wrapperTrackGroupCount = wrapper.J.a
            var j = 0
            while (j < wrapperTrackGroupCount) {
                wrapper.l()
                // Groups are flattened in wrapper order. For wrappers holding 2 and 1 groups,
                // indexes 0 and 1 come from the first wrapper and index 2 from the second.
                trackGroups[trackGroupIndex] = wrapper.J.a(j)
                j++
                trackGroupIndex++
            }
        }
        mediaPeriod.t = g0(*trackGroups)
        // t is assigned before the period is handed to r.d, so anything r.d reads from the period
        // already sees the new groups.
        mediaPeriod.r.d(mediaPeriod)
    }

    override fun D(view: z_2) {
    }

    /**
     * Reports the click to the f_2 target first, then opens the parsed URL through processor c
     * with a c_2 wrapper around callback. z does the same with processor b and a b_2 wrapper.
     */
    override fun E(view: z_2, url: String, callback: n_2) {
        (target as f_2).onAdClicked()
        val context = view.context
        val clickCallback = io.bidmachine.ads.networks.mraid.c_2(callback, 0)
        val processor = io.bidmachine.rendering.utils.f_2.c
        processor.a(context, s_2.M(url), clickCallback)
    }

    /**
     * All five arguments reach the handler unchanged, including a null body, null headers or a
     * null error.
     */
    override fun onResponse(url: String?, status: Int, error: Throwable?, body: ByteArray?, headers: Map<*, *>?) {
        (target as ResponseHandler).handleResponse(url, status, error, body, headers)
    }

    fun onError(request: h, error: io.bidmachine.iab.b_2) {
        val callback = target as ComponentHolder
        // Error code 6 is reported as expiry instead of a load failure, and no BM error is built
        // for it. Every other code goes through Converters.toBMError.
        if (error.a == 6) {
            callback.notifyExpired()
            return
        }
        val bmError = Converters.toBMError(error)
        callback.notifyLoadFailed(bmError)
    }

    /**
     * Acquiring and releasing do nothing and ignore the event dispatcher. requiresSecureDecoding
     * answers false for every MIME type, including null.
     */
    fun acquire(eventDispatcher: e?) {
    }

    fun requiresSecureDecoding(mimeType: String?): Boolean {
        return false
    }

    /**
     * The URI is recorded on the native media data only when mediaView has some, but g() runs in
     * both cases.
     */
    override fun a(task: LoadTask, uri: Uri) {
        io.bidmachine.core.a_2.d("MediaView video is loaded")
        val mediaView = target as io.bidmachine.nativead.view.c_2
        val nativeMediaData = mediaView.nativeMediaData
        if (nativeMediaData != null) {
            (nativeMediaData as io.bidmachine.nativead.f_2).o = uri
        }
        mediaView.g()
    }

    /**
     * Wraps the single value in a one-element array, so apply(5) calls the ArrayFunction with [5].
     * target must be a FunctionAdapter whose function is an ArrayFunction.
     */
    override fun apply(value: Any?): Any? {
        val function = (target as FunctionAdapter).function as ArrayFunction
        return function.apply(arrayOf<Any?>(value))
    }

    override fun b(view: z_2) {
    }

    /**
     * The finished request is ignored, and the target is invoked with null.
     */
    override fun c(request: io.bidmachine.util.network.a_2) {
        (target as io.bidmachine.rendering.internal.event.b_2).invoke(null)
    }

    override fun e(period: b0_2) {
        // The period passed in is ignored; the target media period is what reaches r.e.
        val mediaPeriod = target as k_2
        mediaPeriod.r.e(mediaPeriod)
    }

    /**
     * Reports a successful show to the holder's owner, which must be an AdProcessCallback.
     */
    override fun f(view: z_2) {
        ((target as ComponentHolder).owner as AdProcessCallback).processShown()
    }

    override fun g(view: z_2, url: String) {
    }

    /**
     * Counterpart of a: logs the failure, calls l(1) on the view and resets t to false, without
     * touching the native media data.
     */
    override fun h(task: LoadTask) {
        io.bidmachine.core.a_2.d("MediaView video is not loaded")
        val mediaView = target as io.bidmachine.nativead.view.c_2
        mediaView.l(1)
        mediaView.t = false
    }

    fun release(eventDispatcher: e?) {
    }

    fun onAdLoaded(adController: io.bidmachine.rendering.internal.controller.c_2) {
        // get() returns null once the view has been collected, and the notification is then
        // dropped. It also goes ahead only when adView.g.d(true) returns true.
        val adView = (target as WeakReference<*>).get() as io.bidmachine.rendering.ad.view.h?
        if (adView != null && adView.g.d(true)) {
            p0_2.b(adView.c, "notifyAdLoaded", false)
            // The follow-up a_2(adView, 4) is handed to q_2.a rather than run inline.
            io.bidmachine.util.q_2.a(io.bidmachine.rendering.ad.view.a_2(adView, 4))
        }
    }

    /**
     * Unlike onError, this handler reports every error code, including 6, as a load failure.
     */
    override fun k(view: z_2, error: io.bidmachine.iab.b_2) {
        val callback = target as ComponentHolder
        val bmError = Converters.toBMError(error)
        callback.notifyLoadFailed(bmError)
    }

    override fun l(error: io.bidmachine.utils.a_2) {
        (target as AdRequest).processApiRequestFail(error)
    }

    /**
     * Unlike E and z, this handler does not call onAdClicked. It passes the target and callback
     * together in an io.bidmachine.utils.d to f_2.b.
     */
    override fun m(view: z_2, url: String, callback: n_2) {
        val context = view.context
        io.bidmachine.rendering.utils.f_2.b(context, url, io.bidmachine.utils.d(target as f_2, callback))
    }

    override fun n(view: z_2, model: U_2) {
        val context = view.q()
        // view.q() is preferred as the dialog's base context, with view.context used when it is
        // null.
        val dialogContext = io.bidmachine.core.k_2.c(context ?: view.context, view)
        DialogLauncher.launch(dialogContext, model)
    }

    fun onAdFailedToLoad(
        adController: io.bidmachine.rendering.internal.controller.c_2,
        error: io.bidmachine.util.f_2
    ) {
        // Mirrors onAdLoaded but passes false to g.d and logs the error with the message. When the
        // view has been collected, nothing is reported.
        val adView = (target as WeakReference<*>).get() as io.bidmachine.rendering.ad.view.h?
        if (adView != null && adView.g.d(false)) {
            p0_2.b(adView.c, "notifyAdFailToLoad - %s", true, error)
            io.bidmachine.util.q_2.a(io.bidmachine.rendering.ad.view.b_2(adView, error, 0))
        }
    }

    override fun onComplete(task: Task<Any?>) {
        // The exception is checked first because a failed task carries one while a canceled task
        // has none, so cancellation can only be detected in the null branch. Reading task.result
        // on a failed or canceled task would throw, which is why it is read last.
        val continuation = target as TaskContinuation<Any?>
        val exception = task.exception
        if (exception == null) {
            if (task.isCanceled) {
                continuation.cancel(null)
                return
            }
            continuation.resumeWith(Result.success(task.result))
            return
        }
        continuation.resumeWith(Result.failure(exception))
    }

    override fun onFail(failureMessage: String?) {
        // The flags are updated before any callback runs, so callbacks already see isInitialized
        // and isInitializing as false. Each registered callback is told once, and the set is then
        // emptied, so later registrations start from an empty set.
        val adapter = target as NetworkAdapter
        adapter.isInitialized.set(false)
        adapter.isInitializing.set(false)
        val iterator = adapter.initializeCallbackSet.iterator()
        while (iterator.hasNext()) {
            val callback = iterator.next() as InternalNetworkInitializationCallback
            callback.onFail(adapter, failureMessage)
        }
        adapter.initializeCallbackSet.clear()
    }

    /**
     * Same fan-out as onFail, except that isInitialized becomes true and each callback receives
     * onSuccess.
     */
    override fun onSuccess() {
        val adapter = target as NetworkAdapter
        adapter.isInitialized.set(true)
        adapter.isInitializing.set(false)
        val iterator = adapter.initializeCallbackSet.iterator()
        while (iterator.hasNext()) {
            val callback = iterator.next() as InternalNetworkInitializationCallback
            callback.onSuccess(adapter)
        }
        adapter.initializeCallbackSet.clear()
    }

    /** Handles a binary element of a Matroska stream, including simple blocks and block groups. */
    @Throws(D_2::class)
    fun processBinaryElement(id: Int, size: Int, input: io.bidmachine.media3.extractor.l_2) {
        // For ids 161 and 163, J drives a state machine across calls. At 0 the track number is
        // still unread, at 1 the block header is next, and at 2 samples are being written. Other
        // ids are handled in the when below, which throws for unknown ids.
        val extractor = target as io.bidmachine.media3.extractor.mkv.c_2
        val varintReader = extractor.b
        val tracks = extractor.c
        val scratch = extractor.k
        val blockScratch = extractor.i
        if (id == 161 || id == 163) {
            if (extractor.J == 0) {
                // P becomes the key looked up in tracks, and Q is the count subtracted from size
                // wherever the remaining block bytes are computed.
                extractor.P = varintReader.b(input, false, true, 8).toInt()
                extractor.Q = varintReader.c
                extractor.L = -9223372036854775807L
                extractor.J = 1
                blockScratch.C(0)
            }
            val track = tracks.get(extractor.P) as io.bidmachine.media3.extractor.mkv.b_2?
            if (track == null) {
                // An unknown track number skips the rest of the block, which is size minus Q
                // bytes, and resets J so the next block starts from its track number.
                input.skipFully(size - extractor.Q)
                extractor.J = 0
                return
            }
            // track.Z!! throws a NullPointerException when Z is null, before any header byte is
            // read.
            track.Z!!
            if (extractor.J == 1) {
                // Read the block header: track number, timecode and flags.
                extractor.h(input, 3)
                // The lacing mode is held in bits 1 and 2 of the flags byte: 0x00 gives 0 (no
                // lacing), 0x02 gives 1 (Xiph), 0x04 gives 2 (fixed size) and 0x06 gives 3 (EBML).
                val lacing = (blockScratch.a[2].toInt() and 6) shr 1
                if (lacing == 0) {
                    extractor.N = 1
                    var sampleSizes = extractor.O
                    if (sampleSizes == null) {
                        sampleSizes = IntArray(1)
                    } else if (sampleSizes.size < 1) {
                        // O only grows, never shrinks, and grows to at least double its size. With
                        // 4 slots, needing 10 gives 10 and needing 6 gives 8.
                        sampleSizes = IntArray(Math.max(sampleSizes.size * 2, 1))
                    }
                    extractor.O = sampleSizes
                    // A single sample takes the block minus the Q track-number bytes and the 3
                    // header bytes, so size 100 with Q = 1 gives 96.
                    sampleSizes[0] = size - extractor.Q - 3
                } else {
                    extractor.h(input, 4)
                    // The stored count is one less than the number of samples, so a byte of 0
                    // means 1 sample and 255 means 256.
                    val sampleCount = (blockScratch.a[3].toInt() and 0xff) + 1
                    extractor.N = sampleCount
                    var sampleSizes = extractor.O
                    if (sampleSizes == null) {
                        sampleSizes = IntArray(sampleCount)
                    } else if (sampleSizes.size < sampleCount) {
                        sampleSizes = IntArray(Math.max(sampleSizes.size * 2, sampleCount))
                    }
                    extractor.O = sampleSizes
                    if (lacing != 2) {
                        if (lacing == 1) {
                            // Xiph lacing.
                            var sampleIndex = 0
                            var totalSize = 0
                            var headerSize = 4
                            var lastIndex = 0
                            while (true) {
                                lastIndex = extractor.N - 1
                                if (sampleIndex >= lastIndex) {
                                    break
                                }
                                extractor.O[sampleIndex] = 0
                                while (true) {
                                    val nextHeaderSize = headerSize + 1
                                    extractor.h(input, nextHeaderSize)
                                    // Each Xiph size is the sum of its bytes up to the first one
                                    // below 255. Bytes 255, 255, 10 give 520, and a byte of
                                    // exactly 255 always continues the size.
                                    val byteValue = blockScratch.a[headerSize].toInt() and 0xff
                                    val sampleSize = extractor.O[sampleIndex] + byteValue
                                    extractor.O[sampleIndex] = sampleSize
                                    headerSize = nextHeaderSize
                                    if (byteValue != 255) {
                                        totalSize += sampleSize
                                        sampleIndex++
                                        break
                                    }
                                }
                            }
                            // The last sample takes what is left after the header and all earlier
                            // samples. For size 1000, Q = 1 and two samples with one size byte of
                            // 200, headerSize is 5 and the last sample gets 1000 - 1 - 5 - 200 =
                            // 794.
                            extractor.O[lastIndex] = size - extractor.Q - headerSize - totalSize
                        } else {
                            if (lacing != 3) {
                                throw D_2.a(null, "Unexpected lacing value: $lacing")
                            }
                            // EBML lacing.
                            var sampleIndex = 0
                            var totalSize = 0
                            var headerSize = 4
                            var lastIndex = 0
                            while (true) {
                                lastIndex = extractor.N - 1
                                if (sampleIndex >= lastIndex) {
                                    break
                                }
                                extractor.O[sampleIndex] = 0
                                var readPosition = headerSize + 1
                                extractor.h(input, readPosition)
                                // A zero first byte has no set bit to mark the varint length, so
                                // the block cannot be parsed.
                                if (blockScratch.a[headerSize].toInt() == 0) {
                                    throw D_2.a(null, "No valid varint length mask found")
                                }
                                var lengthIndex = 0
                                var endPosition = readPosition
                                var value = 0L
                                while (true) {
                                    if (lengthIndex >= 8) {
                                        break
                                    }
                                    // The position of the first set bit gives the number of extra
                                    // bytes. 0x81 has its marker at lengthIndex 0 and reads the
                                    // value 1 from that byte alone, while 0x40 0x05 has it at
                                    // lengthIndex 1 and reads 5 from two bytes.
                                    val lengthMask = 1 shl (7 - lengthIndex)
                                    if ((blockScratch.a[headerSize].toInt() and lengthMask) == 0) {
                                        lengthIndex++
                                        continue
                                    }
                                    endPosition = readPosition + lengthIndex
                                    extractor.h(input, endPosition)
                                    value = (blockScratch.a[headerSize].toInt() and 0xff and lengthMask.inv()).toLong()
                                    while (readPosition < endPosition) {
                                        value = (value shl 8) or (blockScratch.a[readPosition].toInt() and 0xff).toLong()
                                        readPosition++
                                    }
                                    // Sizes after the first are signed differences to the previous one.
                                    if (sampleIndex > 0) {
                                        // Subtracting 2^(7n+6) - 1 centres the range on zero. For
                                        // a one-byte value the bias is 63, so 0xBF (63) means a
                                        // difference of 0 and 0x80 (0) means -63.
                                        value -= (1L shl (lengthIndex * 7 + 6)) - 1L
                                    }
                                    break
                                }
                                if (value < Int.MIN_VALUE || value > Int.MAX_VALUE) {
                                    throw D_2.a(null, "EBML lacing sample size out of range.")
                                }
                                var sampleSize = value.toInt()
                                val sizes = extractor.O
                                if (sampleIndex != 0) {
                                    // Differences are added to the previous size, so a first size
                                    // of 500 followed by a difference of -20 gives 480.
                                    sampleSize += sizes[sampleIndex - 1]
                                }
                                sizes[sampleIndex] = sampleSize
                                totalSize += sampleSize
                                sampleIndex++
                                headerSize = endPosition
                            }
                            extractor.O[lastIndex] = size - extractor.Q - headerSize - totalSize
                        }
                    } else {
                        // Fixed-size lacing.
                        val remaining = size - extractor.Q - 4
                        val count = extractor.N
                        // Integer division drops any remainder, so 100 bytes over 3 samples gives
                        // 33 each.
                        Arrays.fill(sampleSizes, 0, count, remaining / count)
                    }
                }
                val header = blockScratch.a
                val timecodeHigh = header[0].toInt() shl 8
                // The timecode is a signed 16-bit value because header[0] is sign-extended by
                // toInt(). Bytes 0xFF 0xFE give -2, and bytes 0x00 0x10 give 16.
                val timecode = (header[1].toInt() and 0xff) or timecodeHigh
                val clusterTimecode = extractor.E
                // K adds the converted block timecode to E, the value processIntegerElement stores
                // under id 231.
                extractor.K = extractor.j(timecode.toLong()) + clusterTimecode
                // R is 1 when track.e is 2, or, for id 163, when the top bit of the flags byte is
                // set. A block under id 161 otherwise gets 0.
                extractor.R = if (track.e != 2 && (id != 163 || (blockScratch.a[2].toInt() and 0x80) != 128)) 0 else 1
                extractor.J = 2
                extractor.M = 0
            }
            if (id == 163) {
                while (extractor.M < extractor.N) {
                    val sampleSize = extractor.k(input, track, extractor.O[extractor.M], false)
                    val blockTime = extractor.K
                    // Laced samples share K and are spaced track.f / 1000 apart. With track.f =
                    // 20000, the sample at M = 2 is written at K + 40.
                    extractor.f(track, extractor.M * track.f / 1000 + blockTime, extractor.R, sampleSize, 0)
                    extractor.M++
                }
                // Resetting J lets the next call start a new block.
                extractor.J = 0
                return
            }
            while (extractor.M < extractor.N) {
                val sizes = extractor.O
                // For id 161 the sizes are overwritten with what extractor.k returns, and J stays
                // at 2, the state the 165 branch requires before reading its data.
                sizes[extractor.M] = extractor.k(input, track, sizes[extractor.M], true)
                extractor.M++
            }
            return
        }
        when (id) {
            165 -> {
                // Outside state 2, this element is neither read nor skipped here.
                if (extractor.J == 2) {
                    val blockTrack = tracks.get(extractor.P) as io.bidmachine.media3.extractor.mkv.b_2?
                    val blockAddId = extractor.S
                    val supplementalData = extractor.p
                    // Only data with S = 4, which processIntegerElement sets under id 238, on a
                    // track whose c is "V_VP9" is kept in p; anything else is skipped.
                    // blockTrack!! throws when P has no track.
                    if (blockAddId == 4 && "V_VP9" == blockTrack!!.c) {
                        supplementalData.C(size)
                        input.readFully(supplementalData.a, 0, size)
                        return
                    }
                    input.skipFully(size)
                }
            }

            16877 -> {
                extractor.e(id)
                val track = extractor.x
                val codecTag = track.h
                // h, which processIntegerElement sets under id 16871, decides whether the bytes
                // are kept. With any other value they are skipped, and P stays as it was.
                if (codecTag != 1685485123 && codecTag != 1685480259) {
                    input.skipFully(size)
                    return
                }
                val data = ByteArray(size)
                track.P = data
                input.readFully(data, 0, size)
            }

            16981 -> {
                extractor.e(id)
                val data = ByteArray(size)
                extractor.x.j = data
                input.readFully(data, 0, size)
            }

            18402 -> {
                val data = ByteArray(size)
                input.readFully(data, 0, size)
                // Here the bytes are read before extractor.e(id) runs, the reverse of the order in
                // the other track branches.
                extractor.e(id)
                extractor.x.k = io.bidmachine.media3.extractor.z_2(1, data, 0, 0)
            }

            21419 -> {
                Arrays.fill(scratch.a, 0.toByte())
                // Zeroing scratch first and reading at offset 4 - size right-aligns the bytes in
                // the first four positions. A 2-byte value 0x12 0x34 therefore leaves 00 00 12 34
                // for v() to read.
                input.readFully(scratch.a, 4 - size, size)
                scratch.F(0)
                extractor.z = scratch.v().toInt()
            }

            25506 -> {
                extractor.e(id)
                val data = ByteArray(size)
                extractor.x.l = data
                input.readFully(data, 0, size)
            }

            30322 -> {
                extractor.e(id)
                val data = ByteArray(size)
                extractor.x.x = data
                input.readFully(data, 0, size)
            }

            else -> throw D_2.a(null, "Unexpected id: $id")
        }
    }

    /**
     * Returns null on every call, so no crypto configuration is offered.
     */
    fun cryptoConfig(): io.bidmachine.media3.decoder.a_2? {
        return null
    }

    override fun s(view: z_2) {
        (target as n0_2).M(view)
    }

    fun sessionError(): io.bidmachine.media3.exoplayer.drm.c_2? {
        // Returns target unchanged. The result is null only when target is null, and any other
        // type fails the cast.
        return target as io.bidmachine.media3.exoplayer.drm.c_2?
    }

    /**
     * Returns the same fixed UUID on every call, whatever uuid was passed to the constructor.
     */
    fun schemeUuid(): UUID {
        return io.bidmachine.media3.common.e.a
    }

    /**
     * Pairs with l: a response is passed to processApiRequestSuccess on the AdRequest target.
     */
    override fun v(response: AdResponse) {
        (target as AdRequest).processApiRequestSuccess(response)
    }

    /**
     * Reports 1 on every call, and no field of this class changes it.
     */
    fun state(): Int {
        return 1
    }

    /**
     * Only 200, 204 and 304 count as answers. Any other status, or an accepted status that carries
     * an error, ends with the same warning. For an answer without an error, deepLinkRetrieved is
     * set before the body is inspected, so empty, unparsable or rejected bodies still count as
     * retrieved.
     */
    override fun onDeferredLinkResponse(status: Int, error: Throwable?, body: ByteArray?) {
        val service = target as MeasurementService
        val logger = service.logger
        if (status != HttpURLConnection.HTTP_OK && status != HttpURLConnection.HTTP_NO_CONTENT &&
            status != HttpURLConnection.HTTP_NOT_MODIFIED
        ) {
            MeasurementService.checkInitialized(logger)
            logger.warning.logWithTwo(status, error, "Network Request for Deferred Deep Link failed. response, exception")
            return
        }
        if (error == null) {
            val preferences = service.preferences
            MeasurementService.checkComponent(preferences)
            preferences.deepLinkRetrieved.set(true)
            if (body != null && body.size != 0) {
                // String(body) decodes the bytes as UTF-8, the Kotlin default for this
                // constructor.
                val response = String(body)
                try {
                    val json = JSONObject(response)
                    // Missing keys fall back to empty strings and a timestamp of 0.0.
                    val deepLink = json.optString("deeplink", "")
                    if (TextUtils.isEmpty(deepLink)) {
                        MeasurementService.checkInitialized(logger)
                        logger.info.log("Deferred Deep Link is empty.")
                        return
                    }
                    val gclid = json.optString("gclid", "")
                    val gbraid = json.optString("gbraid", "")
                    val gadSource = json.optString("gad_source", "")
                    val timestamp = json.optDouble("timestamp", 0.0)
                    val bundle = Bundle()
                    val component = service.component
                    MeasurementService.checkComponent(component)
                    val owner = component.owner as MeasurementService
                    if (!TextUtils.isEmpty(deepLink)) {
                        val context = owner.context
                        // The link is accepted only if the package manager resolves an ACTION_VIEW
                        // intent for it to at least one activity.
                        val activities = context.packageManager
                            .queryIntentActivities(Intent(Intent.ACTION_VIEW, Uri.parse(deepLink)), 0)
                        // Only deep links that some activity can handle are accepted.
                        if (activities != null && !activities.isEmpty()) {
                            if (!TextUtils.isEmpty(gbraid)) {
                                bundle.putString("gbraid", gbraid)
                            }
                            if (!TextUtils.isEmpty(gadSource)) {
                                bundle.putString("gad_source", gadSource)
                            }
                            // gbraid and gad_source are added only when present, while gclid and
                            // the fixed _cis value are always set, even when gclid is empty.
                            bundle.putString("gclid", gclid)
                            bundle.putString("_cis", "ddp")
                            // The event is logged before the link is persisted, so it is sent even
                            // if the later commit fails.
                            service.eventLogger.logEvent("auto", bundle, "_cmp")
                            if (!TextUtils.isEmpty(deepLink)) {
                                try {
                                    val editor = context.getSharedPreferences(
                                        "google.analytics.deferred.deeplink.prefs",
                                        Context.MODE_PRIVATE
                                    ).edit()
                                    editor.putString("deeplink", deepLink)
                                    // The timestamp is stored as the raw IEEE bits of the double.
                                    // For example, 1.5 is saved as 0x3FF8000000000000 and must be
                                    // read back with Double.longBitsToDouble.
                                    editor.putLong("timestamp", java.lang.Double.doubleToRawLongBits(timestamp))
                                    // A failed commit or a RuntimeException ends the method
                                    // without sending the broadcast.
                                    if (!editor.commit()) {
                                        return
                                    }
                                } catch (e: RuntimeException) {
                                    val ownerLogger = (component.owner as MeasurementService).logger
                                    MeasurementService.checkInitialized(ownerLogger)
                                    ownerLogger.error.logWith(e, "Failed to persist Deferred Deep Link. exception")
                                    return
                                }
                                val intent = Intent("android.google.analytics.action.DEEPLINK_ACTION")
                                val broadcastContext = owner.context
                                // Before API 34 a plain broadcast is sent. From API 34 the same
                                // intent goes out with options prepared by BroadcastCompat.
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                                    broadcastContext.sendBroadcast(intent)
                                    return
                                }
                                BroadcastCompat.sendWithOptions(
                                    broadcastContext,
                                    intent,
                                    BroadcastCompat.prepareOptions(BroadcastOptions.makeBasic()).toBundle()
                                )
                                return
                            }
                            return
                        }
                    }
                    MeasurementService.checkInitialized(logger)
                    // Reached when no activity resolves the link; gclid, gbraid and the link are
                    // logged with the warning.
                    logger.warning.logWithThree(
                        "Deferred Deep Link validation failed. gclid, gbraid, deep link",
                        gclid,
                        gbraid,
                        deepLink
                    )
                    return
                } catch (e: JSONException) {
                    MeasurementService.checkInitialized(logger)
                    // Malformed JSON is logged as an error, and nothing is stored or broadcast.
                    logger.error.logWith(e, "Failed to parse the Deferred Deep Link response. exception")
                }
                return
            }
            MeasurementService.checkInitialized(logger)
            // Reached when an accepted response has no body or an empty one.
            logger.info.log("Deferred Deep Link response empty.")
            return
        }
        MeasurementService.checkInitialized(logger)
        logger.warning.logWithTwo(status, error, "Network Request for Deferred Deep Link failed. response, exception")
    }

    /**
     * Reports expiry for any error, without converting it.
     */
    override fun y(view: z_2, error: io.bidmachine.iab.b_2) {
        (target as ComponentHolder).notifyExpired()
    }

    override fun z(view: z_2, url: String, callback: n_2) {
        (target as f_2).onAdClicked()
        val context = view.context
        val clickCallback = io.bidmachine.ads.networks.mraid.b_2(callback, 0)
        val processor = io.bidmachine.rendering.utils.f_2.b
        processor.a(context, s_2.M(url), clickCallback)
    }

    override fun onSuccess(result: Any?) {
        // Kind 9 expects a RenderingTaskPermission result for an event.b_2 target. Every other
        // kind is treated as an AppSetIdInfo result for an AppSetIdStore target, whatever target
        // the constructor chose.
        when (kind) {
            9 -> {
                val dispatcher = target as io.bidmachine.rendering.internal.event.b_2
                val permission = result as RenderingTaskPermission?
                // Any failure while reading the permission yields no task buckets.
                val taskBuckets = if (permission != null) {
                    try {
                        val response = permission.response
                        if (response != null) {
                            val taskBucketsList = response.taskBucketsList
                            if (taskBucketsList != null) {
                                Converters.toTaskBuckets(taskBucketsList)
                            } else {
                                null
                            }
                        } else {
                            null
                        }
                    } catch (e: Throwable) {
                        null
                    }
                } else {
                    null
                }
                // The dispatcher is invoked even when no buckets could be read, and then receives
                // null.
                dispatcher.invoke(taskBuckets)
            }

            else -> {
                val info = result as AppSetIdInfo
                // Only developer-scope ids are stored; other scopes leave appSetId unchanged.
                if (info.scope == AppSetIdInfo.SCOPE_DEVELOPER) {
                    (target as AppSetIdStore).appSetId = info.id
                }
            }
        }
    }
}
