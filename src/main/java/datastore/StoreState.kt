/*
 * Versioned store states. Uninitialized is one shared instance at version 0, data and error states
 * carry their own version, and the final state uses Int.MAX_VALUE to outrank all others.
 */
package datastore

sealed class StoreState(val version: Int)

/** The one state before any read. */
class UninitializedState private constructor() : StoreState(0) {
    companion object {
        @JvmField
        val instance = UninitializedState()
    }
}

class DataState(val value: Any?, version: Int) : StoreState(version)

class ErrorState(val error: Throwable, version: Int) : StoreState(version)

/** The last state: it comes after every version. */
class FinalState(val error: Throwable) : StoreState(Int.MAX_VALUE)
