// Stand-in for the device's window-layout extension component, which the device supplies.
package androidx.window.extensions.layout

import android.app.Activity
import java.util.function.Consumer

class WindowLayoutComponent {
    private val listeners = LinkedHashMap<Consumer<Any?>, Activity>()

    fun addWindowLayoutInfoListener(activity: Activity, consumer: Consumer<Any?>) {
        listeners[consumer] = activity
    }

    fun removeWindowLayoutInfoListener(consumer: Consumer<Any?>) {
        listeners.remove(consumer)
    }

    /** Reports [info] to the listeners of [activity]. */
    fun report(activity: Activity, info: Any?) {
        // Reports only when called and accepts any value, unlike the device extension, which sends
        // WindowLayoutInfo on layout changes.
        listeners.filterValues { it === activity }.keys.forEach { it.accept(info) }
    }
}
