/*
 * Robolectric tests of TaggedHolder's view-facing jobs. They cover list child bounds that count
 * margins, decoration insets and padding, reading a ContentInfo through the holder, building an
 * InputContentInfo, and an accessibility provider whose answers are all empty.
 */
package app.shared

import android.content.ClipData
import android.content.ClipDescription
import android.net.Uri
import android.view.ContentInfo
import android.view.View
import android.widget.FrameLayout
import accessibility.NodeProviderApi26
import inputcontent.InputContentApi25
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import recycler.ItemLayoutManager
import recycler.ItemLayoutParams

@RunWith(RobolectricTestRunner::class)
class ViewJobsTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun boundsCountMarginsDecorAndPadding() {
        val parent = FrameLayout(context)
        parent.setPadding(0, 5, 0, 7)
        val child = View(context)
        parent.addView(child)
        parent.layout(0, 0, 100, 200)
        child.layoutParams = ItemLayoutParams(100, 40).apply {
            topMargin = 3
            bottomMargin = 4
            decorInsets.set(0, 2, 0, 1)
        }
        child.layout(0, 10, 100, 50)
        val holder = TaggedHolder(ItemLayoutManager(parent), 0)
        // The top offset is 5: child top 10, minus top margin 3, minus top decor 2. The bottom
        // offset is 55: child bottom 50, plus margin 4, plus decor 1. The parent start is the top
        // padding, 5. The parent end is height 200 minus bottom padding 7, which gives 193.
        assertEquals(listOf(5, 55, 5, 193), listOf(holder.getChildTopOffset(child), holder.getChildBottomOffset(child), holder.getParentStart(), holder.getParentEnd()))
        assertSame(child, holder.getChildAt(0))
    }

    @Test
    fun contentInfoIsReadThrough() {
        val clip = ClipData.newPlainText("l", "t")
        val info = ContentInfo.Builder(clip, ContentInfo.SOURCE_CLIPBOARD).setFlags(ContentInfo.FLAG_CONVERT_TO_PLAIN_TEXT).build()
        val holder = TaggedHolder(info)
        // Source and flags come straight from the built ContentInfo.
        assertEquals(listOf(ContentInfo.SOURCE_CLIPBOARD, ContentInfo.FLAG_CONVERT_TO_PLAIN_TEXT), listOf(holder.getSource(), holder.getFlags()))
        assertSame(clip, holder.getClip())
        assertSame(info, holder.getContentInfo())
        // toString wraps the platform info's own string in ContentInfoCompat{...}.
        assertEquals("ContentInfoCompat{$info}", holder.toString())
    }

    @Test
    fun inputContentHoldsPlatformInfo() {
        val uri = Uri.parse("content://app/1")
        val link = Uri.parse("https://example.org/1")
        val description = ClipDescription("image", arrayOf("image/png"))
        // Built from a URI, a description and a link, the holder's target is an InputContentApi25
        // that holds all three unchanged.
        val info = (TaggedHolder(uri, description, link).target as InputContentApi25).info
        assertEquals(listOf(uri, description, link), listOf(info.contentUri, info.description, info.linkUri))
    }

    @Test
    fun accessibilityProviderAnswersThroughHolder() {
        // Built from 10, the target is the API 26 provider. Node lookups give null and action 16
        // returns false.
        val provider = TaggedHolder(10).target as NodeProviderApi26
        assertNull(provider.createAccessibilityNodeInfo(1))
        assertNull(provider.findFocus(1))
        assertFalse(provider.performAction(1, 16, null))
    }
}
