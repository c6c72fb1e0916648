/*
 * Models a client call: its method name, a stream state holding a lock and the last written header
 * block, and whether the call switched to GET.
 */
package transport

import collect.OrderedMap
import rpc.Headers

class MethodInfo(val fullName: String)

class StreamState {
    val lock = Any()

    /** The header block last written on this stream, in order. */
    var headerBlock: List<Pair<String, String>> = emptyList()
}

class ClientStream(val method: MethodInfo, val state: StreamState) {
    /** Set once a payload moves the call to GET. */
    var useGet = false
}

object RequestWriter {
    /** Writes ":path" first, then every header in order. */
    @JvmStatic
    fun writeHeaders(state: StreamState, headers: Headers, path: String) {
        // The block is replaced, not appended to, so a later write drops the earlier one. For
        // example, path "/a" with header a=1 gives [":path"="/a", "a"="1"].
        state.headerBlock = listOf(":path" to path) + headers.entries
    }
}

/** Collects header values by name; [entries] stays null until the first header. */
class HeaderMapBuilder(val expectedKeys: Int, val sorted: Boolean) {
    var entries: OrderedMap<Any?, Any?>? = null
}
