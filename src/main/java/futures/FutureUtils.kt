/*
 * Future helpers: an async transform contract, a callback told how a future ended, a future that
 * remembers the completer attached to it, and a factory for already-completed futures.
 */
package futures

import completion.ResultCompleter
import concurrent.PendingFuture

interface AsyncTransform<I, O> {
    fun apply(input: I): PendingFuture<O>
}

/** Told by the future's owner how the future ended. */
interface ResultCallback<T> {
    fun onSuccess(result: T)

    fun onFailure(error: Throwable)
}

/** A future that holds the completer attached to it, null until then. */
class ListResultFuture<T> : PendingFuture<T>() {
    /**
     * Starts null, and a completer is attached by setting it directly.
     */
    var completer: ResultCompleter<T>? = null
}

object FutureUtils {
    /** A future already completed with [value]. */
    @JvmStatic
    fun <V> immediate(value: V): PendingFuture<V> {
        val future = PendingFuture<V>()
        // Completed before it is returned, so get() never blocks.
        future.complete(value)
        return future
    }
}
