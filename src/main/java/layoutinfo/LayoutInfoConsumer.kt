/*
 * Receives window layout info of any type, as a lambda-friendly interface.
 */
package layoutinfo

fun interface LayoutInfoConsumer {
    fun accept(info: Any?)
}
