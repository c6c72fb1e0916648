/*
 * Pairs a player id with a handler whose map records each id's enabled flag; the last write for an
 * id wins.
 */
package media

interface StateListener

/** Keeps each player's enabled state by id. */
class PlayerHandler {
    val enabled = HashMap<Int, Boolean>()

    fun setEnabled(id: Int, enabled: Boolean) {
        this.enabled[id] = enabled
    }
}

class SessionPlayer(val id: Int, val handler: PlayerHandler)
