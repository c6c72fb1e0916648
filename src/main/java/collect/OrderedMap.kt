/*
 * Small collection helpers: a map that keeps insertion order, a list that grows as elements are
 * added, and entry checks that fail fast on bad input.
 */
package collect

/** A map that keeps insertion order. */
class OrderedMap<K, V> : LinkedHashMap<K, V>() {
    companion object {
        @JvmStatic
        fun <K, V> create(): OrderedMap<K, V> = OrderedMap()
    }
}

interface CollectionBuilder<E> {
    fun add(element: E): Boolean
}

/** Keeps values in the order added, readable as a List. */
class ListBuilder<E>(expectedSize: Int) : ArrayList<E>(expectedSize), CollectionBuilder<E>

object EntryChecks {
    @JvmStatic
    fun checkEntry(key: Any?, value: Any?) {
        // The message shows the missing side as null, so the other side still identifies the
        // entry.
        if (key == null) throw NullPointerException("null key in entry: null=$value")
        if (value == null) throw NullPointerException("null value in entry: $key=null")
    }

    @JvmStatic
    fun checkNotNegative(value: Int, name: String): Int {
        // The value is returned unchanged, so the check can wrap an argument inline.
        if (value < 0) throw IllegalArgumentException("$name cannot be negative but was: $value")
        return value
    }
}
