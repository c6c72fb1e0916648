/*
 * Layout helpers for a vertical list. BoundsCallback is the contract for child offsets and parent
 * extents. ItemLayoutManager reads a parent ViewGroup's height, vertical padding and children.
 * ItemLayoutParams adds decoration insets to margin params.
 */
package recycler

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup

interface BoundsCallback {
    fun getChildTopOffset(view: View): Int

    fun getChildBottomOffset(view: View): Int

    fun getParentStart(): Int

    fun getParentEnd(): Int

    fun getChildAt(index: Int): View?
}

/** A vertical list laid out in [parent]. */
class ItemLayoutManager(val parent: ViewGroup) {
    val height: Int
        get() = parent.height

    fun insetTop() = parent.paddingTop

    fun insetBottom() = parent.paddingBottom

    /**
     * ViewGroup.getChildAt gives null for an index that is out of range.
     */
    fun childAt(index: Int): View? = parent.getChildAt(index)
}

class ItemLayoutParams(width: Int, height: Int) : ViewGroup.MarginLayoutParams(width, height) {
    /** The space that item decorations take around the view. */
    @JvmField
    val decorInsets = Rect()
}

/** Three values and a kind, for older APIs. */
class DataHolder(val first: Any?, val second: Any?, val third: Any?, val kind: Int)
