/*
 * Robolectric tests of TaggedHolder's future and callback jobs. A function is applied to give a
 * completed future, and a completer is attached to a list future only once. Success and failure
 * callbacks complete a list future, and callbacks close an image or run an action depending on the
 * outcome.
 */
package app.shared

import android.graphics.Bitmap
import camera.ImageHandle
import completion.ResultCompleter
import functions.ValueFunction
import futures.ListResultFuture
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tasks.ScheduledAction
import java.util.concurrent.TimeoutException

@RunWith(RobolectricTestRunner::class)
class FutureJobsTest {
    @Test
    fun transformGivesCompletedFuture() {
        // Passing 21 through the doubling function gives 42, which get() returns at once.
        assertEquals(42, TaggedHolder(ValueFunction<Any?, Any?> { (it as Int) * 2 }, 0).apply(21).get())
    }

    @Test
    fun completerIsAttachedOnlyOnce() {
        val listFuture = ListResultFuture<Any?>()
        val completer = ResultCompleter(listFuture)
        val holder = TaggedHolder(listFuture, 0)
        // The first attachment returns a description starting "ListFuture[" and stores the
        // completer on the future; a second attachment is refused with IllegalStateException.
        assertTrue((holder.setFuture(completer) as String).startsWith("ListFuture["))
        assertSame(completer, listFuture.completer)
        val error = runCatching { holder.setFuture(completer) }.exceptionOrNull()
        assertTrue(error is IllegalStateException && error.message == "The result can only set once!")
    }

    @Test
    fun callbacksCompleteTheList() {
        val list = mutableListOf<Any?>("a")
        val copied = ResultCompleter(ListResultFuture<Any?>())
        TaggedHolder(copied, 0).onSuccess(list)
        // Adding "b" after success still leaves the result as ["a"], so the result is a copy taken
        // at success time.
        list.add("b")
        assertEquals(listOf("a"), copied.future.get())

        val timedOut = ResultCompleter(ListResultFuture<Any?>())
        val timeout = TimeoutException()
        TaggedHolder(timedOut, 0).onFailure(timeout)
        // A TimeoutException completes the future exceptionally. get() wraps it in
        // ExecutionException, whose cause is the original.
        assertSame(timeout, runCatching { timedOut.future.get() }.exceptionOrNull()!!.cause)

        val failed = ResultCompleter(ListResultFuture<Any?>())
        TaggedHolder(failed, 0).onFailure(IllegalStateException())
        // Any other failure completes the list future normally, with an empty list.
        assertEquals(emptyList<Any?>(), failed.future.get())
    }

    @Test
    fun imageIsClosedOnlyOnFailure() {
        val image = ImageHandle(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888))
        // With kind 5, success leaves the bitmap usable and failure recycles it.
        TaggedHolder(image, 5).onSuccess(null)
        assertFalse(image.bitmap.isRecycled)
        TaggedHolder(image, 5).onFailure(Exception())
        assertTrue(image.bitmap.isRecycled)
    }

    @Test
    fun actionRunsOnceOnSuccessOnly() {
        var runs = 0
        val holder = TaggedHolder(ScheduledAction { runs++ }, 6)
        // With kind 6, failure does nothing and success runs the action exactly once.
        holder.onFailure(Exception())
        holder.onSuccess(null)
        assertEquals(1, runs)
    }
}
