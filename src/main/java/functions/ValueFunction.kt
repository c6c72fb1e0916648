/*
 * A single-method function from an input to an output, usable as a lambda.
 */
package functions

fun interface ValueFunction<I, O> {
    fun transform(input: I): O
}
