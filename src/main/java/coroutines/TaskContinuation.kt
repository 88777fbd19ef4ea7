package coroutines

import app.dispatch.TaggedDispatcher
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine

/** The continuation that a completed Play-services Task resumes through TaggedDispatcher.onComplete. */
typealias TaskContinuation<T> = CancellableContinuation<T>

/** Suspends until the task completes: its result, its exception, or a cancellation. */
@Suppress("UNCHECKED_CAST")
suspend fun <T> Task<T>.await(): T = suspendCancellableCoroutine { continuation ->
    addOnCompleteListener(Runnable::run, TaggedDispatcher(continuation, 0) as OnCompleteListener<T>)
}
