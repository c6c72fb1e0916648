/*
 * Defines a one-method action type that a Kotlin lambda can implement directly.
 */
package tasks

fun interface ScheduledAction {
    fun run()
}
