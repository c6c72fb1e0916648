/*
 * A unique sentinel object, compared by identity, that stands for null.
 */
package markers

object Markers {
    /** Stored in place of null. */
    @JvmField
    val NULL_VALUE = Any()
}
