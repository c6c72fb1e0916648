/*
 * Wraps a bitmap whose close() recycles it, freeing its pixels.
 */
package camera

import android.graphics.Bitmap

/** An image held in memory until it is closed. */
class ImageHandle(val bitmap: Bitmap) {
    fun close() = bitmap.recycle()
}
