/*
 * Joins two strings, b after a, through a static method that Java code can call directly.
 */
package strings

object Concat {
    @JvmStatic
    fun of(a: String, b: String): String = a + b
}
