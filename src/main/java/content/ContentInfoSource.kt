/*
 * A read-only view of a content payload: its source, flags, clip and platform ContentInfo.
 */
package content

import android.content.ClipData
import android.view.ContentInfo

interface ContentInfoSource {
    fun getSource(): Int

    fun getFlags(): Int

    fun getClip(): ClipData?

    fun getContentInfo(): ContentInfo?
}
