package rpc

/** The call's headers to send, names to values in order. */
class Headers(vararg entries: Pair<String, String>) {
    val entries = entries.toList()
}
