/*
 * Looks up a quirk by class and returns the first instance found, or null.
 */
package quirks

interface QuirkWorkaround

/** The quirks that apply to a device. */
class QuirkRegistry(private val quirks: List<Any>) {
    fun get(quirkClass: Class<*>): Any? = quirks.firstOrNull { quirkClass.isInstance(it) }
}
