/*
 * Wraps a PendingFuture so that callers can complete it with a value or an error;
 * CompleterResolver receives such a completer through setFuture.
 */
package completion

import concurrent.PendingFuture

/** Completes [future] with a value or an error. */
class ResultCompleter<T>(val future: PendingFuture<T>) {
    fun set(value: T) = future.complete(value)

    fun setException(error: Throwable) = future.completeExceptionally(error)
}

interface CompleterResolver<T> {
    fun setFuture(completer: ResultCompleter<T>): Any?
}
