/*
 * Records a per-thread start time in nanoseconds each time start is called.
 */
package util

/** Marks where a traced task starts on the calling thread. */
object TaskTrace {
    private val startTime = ThreadLocal<Long>()

    @JvmStatic
    fun start() = startTime.set(System.nanoTime())
}
