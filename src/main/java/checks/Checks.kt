/*
 * Precondition helpers: a false state throws IllegalStateException, and a NaN or infinite float
 * throws IllegalArgumentException.
 */
package checks

object Checks {
    @JvmStatic
    fun checkState(message: String, expression: Boolean) {
        if (!expression) throw IllegalStateException(message)
    }

    @JvmStatic
    fun checkFinite(name: String, value: Float) {
        if (value.isNaN() || value.isInfinite()) throw IllegalArgumentException("$name is not finite: $value")
    }
}
