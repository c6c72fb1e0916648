package concurrent

import java.util.concurrent.CompletableFuture

/** A future completed later and read with get(). */
open class PendingFuture<V> : CompletableFuture<V>()
