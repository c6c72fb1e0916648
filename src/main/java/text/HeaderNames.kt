/*
 * Maps header names in any case to their canonical spelling, through a lookup table keyed by
 * lowercase and built once.
 */
package text

/** Standard spellings of the RTSP 1.0 request and response header names. */
object HeaderNames {
    /**
     * Each name is keyed by its lowercase form, so for example "cseq" maps to "CSeq". No name
     * contains a space, so splitting on spaces yields exactly one entry per name.
     */
    private val names = ("Accept Accept-Encoding Accept-Language Allow Authorization Bandwidth Blocksize " +
        "Cache-Control Conference Connection Content-Base Content-Encoding Content-Language Content-Length " +
        "Content-Location Content-Type CSeq Date Expires From Host If-Match If-Modified-Since Last-Modified " +
        "Location Proxy-Authenticate Proxy-Require Public Range Referer Retry-After Require RTP-Info Scale " +
        "Speed Server Session Timestamp Transport Unsupported User-Agent Vary Via WWW-Authenticate")
        .split(" ").associateBy { it.lowercase() }

    /** The standard spelling of a known name, matched ignoring case; any other name unchanged. */
    @JvmStatic
    fun normalize(name: String): String = names[name.lowercase()] ?: name
}
