/*
 * Encodes bytes to a string with a fixed java.util.Base64 encoder; the private constructor leaves
 * DEFAULT as the only instance.
 */
package encoding

import java.util.Base64

class Encoding private constructor(private val encoder: Base64.Encoder) {
    fun encode(bytes: ByteArray): String = encoder.encodeToString(bytes)

    companion object {
        /** Standard Base64 with padding. */
        @JvmField
        val DEFAULT = Encoding(Base64.getEncoder())
    }
}
