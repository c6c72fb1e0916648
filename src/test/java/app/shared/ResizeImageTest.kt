/*
 * Robolectric tests of TaggedHolder.resizeImage, with native graphics so that bitmaps really
 * encode and decode. A scaled JPEG copy goes to the cache directory, fits the limit and keeps the
 * source's Exif tags. Large sources are decoded subsampled. The source path comes back when there
 * is nothing to do or the file is not an image.
 */
package app.shared

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.ExifInterface
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import util.ExifCopier
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ResizeImageTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * Pairs the activity, whose files and cache directories hold the images, with an ExifCopier.
     */
    private val holder = TaggedHolder(activity, ExifCopier(23))

    private fun photo(): String {
        val file = File(activity.filesDir, "photo.jpg")
        // A 400x300 JPEG whose orientation and model tags are written next, so the tests can check
        // they survive resizing.
        file.outputStream().use { Bitmap.createBitmap(400, 300, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        val exif = ExifInterface(file.path)
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6")
        exif.setAttribute(ExifInterface.TAG_MODEL, "Cam 1")
        exif.saveAttributes()
        return file.path
    }

    @Test
    fun resizedCopyFitsLimitAndKeepsExif() {
        // A limit of 100, with the other limit null, scales the 400x300 source to 100x75 and keeps
        // the 4:3 ratio. The copy is named scaled_ plus the source name.
        val path = holder.resizeImage(photo(), 100.0, null, 80)
        assertEquals(File(activity.cacheDir, "scaled_photo.jpg").path, path)
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, bounds)
        assertEquals(listOf(100, 75, "image/jpeg"), listOf(bounds.outWidth, bounds.outHeight, bounds.outMimeType))
        val exif = ExifInterface(path)
        assertEquals(listOf("6", "Cam 1"), listOf(exif.getAttribute(ExifInterface.TAG_ORIENTATION), exif.getAttribute(ExifInterface.TAG_MODEL)))
    }

    @Test
    fun largeImageIsDecodedSubsampled() {
        // Black and white columns: a subsampled decode averages them to grey, a full decode scaled
        // without filtering keeps one of the two.
        val file = File(activity.filesDir, "stripes.jpg")
        // Opaque black and white alternate per pixel, and the width of 400 is even, so each row
        // shows one-pixel columns.
        val stripes = IntArray(400 * 300) { if (it % 2 == 0) -0x1000000 else -1 }
        file.outputStream().use { Bitmap.createBitmap(stripes, 400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, it) }
        // The blue byte of a central pixel in the 100x75 result must lie between 64 and 192, which
        // only an averaging decode gives.
        val grey = BitmapFactory.decodeFile(holder.resizeImage(file.path, 100.0, null, 100)).getPixel(50, 37) and 0xff
        assertTrue("blue $grey", grey in 64..192)
    }

    @Test
    fun sourcePathIsKeptWhenNothingIsToDo() {
        val source = photo()
        // With both limits null, the source path comes back unchanged.
        assertEquals(source, holder.resizeImage(source, null, null, 100))
        val text = File(activity.filesDir, "note.jpg").apply { writeText("not an image") }.path
        // A file that does not decode as an image also comes back as its own path.
        assertEquals(text, holder.resizeImage(text, 100.0, 100.0, 80))
    }
}
