/*
 * Holds one atomically swapped value and maps null to a marker, so that null can be stored.
 */
package flow

import markers.Markers
import java.util.concurrent.atomic.AtomicReference

/** One value swapped atomically; null is stored as [Markers.NULL_VALUE]. */
class StateCell<T>(initial: T) {
    private val value = AtomicReference<Any?>(initial ?: Markers.NULL_VALUE)

    @Suppress("UNCHECKED_CAST")
    fun current(): T = value.get().takeIf { it !== Markers.NULL_VALUE } as T

    /**
     * The comparison is by identity against the raw stored object, so a cell holding null must be
     * matched with Markers.NULL_VALUE.
     */
    fun compareAndSet(expected: Any?, new: Any?): Boolean = value.compareAndSet(expected, new)
}
