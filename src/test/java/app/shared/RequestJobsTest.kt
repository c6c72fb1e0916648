/*
 * Plain JUnit tests of TaggedHolder's request-building jobs. They cover RTSP header parsing into
 * an ordered multi-map, refusing a negative size, joining query parameters, and moving a call that
 * has a payload to GET, with the payload in its path.
 */
package app.shared

import collect.EntryChecks
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import rpc.Headers
import transport.ClientStream
import transport.HeaderMapBuilder
import transport.MethodInfo
import transport.StreamState

class RequestJobsTest {
    /**
     * Reads the holder's target as a HeaderMapBuilder and prints its entries map.
     */
    private fun entries(holder: TaggedHolder) = (holder.target as HeaderMapBuilder).entries.toString()

    @Test
    fun rtspHeadersAreNormalizedAndKeepEveryValueInOrder() {
        val holder = TaggedHolder("agent/1.0", "s1", 3)
        // The constructor's agent, session and sequence 3 come first. " cseq : 4" is trimmed,
        // normalized and added after 3. "a:b" is split only at its first colon. The line without a
        // colon is dropped, and the unknown name keeps its spelling.
        holder.parseHeaders(mutableListOf(" cseq : 4", "Session: a:b", "no colon", "x-own: v"))
        assertEquals("{User-Agent=[agent/1.0], CSeq=[3, 4], Session=[s1, a:b], x-own=[v]}", entries(holder))
        // With a null session, no Session entry is made.
        assertEquals("{User-Agent=[a], CSeq=[1]}", entries(TaggedHolder("a", null, 1)))
    }

    @Test
    fun negativeExpectedSizeIsRefused() {
        val error = runCatching { EntryChecks.checkNotNegative(-1, "expectedSize") }.exceptionOrNull()
        assertTrue(error is IllegalArgumentException && error.message!!.contains("expectedSize"))
    }

    @Test
    fun queryParametersJoinNamesAndValues() {
        val holder = TaggedHolder(23)
        holder.addParam(1, "a")
        holder.addParam("x", "b")
        // The second argument leads each pair, so addParam(1, "a") prints as "a=1".
        assertEquals("[a=1, b=x]", holder.toString())
    }

    @Test
    fun payloadMovesRequestToGetWithEncodedQuery() {
        val stream = ClientStream(MethodInfo("pkg.Svc/Call"), StreamState())
        TaggedHolder(stream, 0).sendRequest(Headers("a" to "1", "b" to "2"), "hi".toByteArray())
        assertTrue(stream.useGet)
        // The payload bytes, Base64-encoded with padding, form the query after "/" and the method
        // name, and ":path" precedes the given headers.
        assertEquals(listOf(":path" to "/pkg.Svc/Call?aGk=", "a" to "1", "b" to "2"), stream.state.headerBlock)

        val plain = ClientStream(MethodInfo("pkg.Svc/Call"), StreamState())
        TaggedHolder(plain, 0).sendRequest(Headers(), null)
        // Without a payload the call stays off GET and its path has no query.
        assertFalse(plain.useGet)
        assertEquals(listOf(":path" to "/pkg.Svc/Call"), plain.state.headerBlock)
    }
}
