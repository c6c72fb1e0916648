package protocol

object ProtocolText {
    /** Stands between a header's name and its value in a message line. */
    const val SEPARATOR = ": "
}
