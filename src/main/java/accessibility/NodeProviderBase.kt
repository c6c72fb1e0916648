/*
 * Adapts a holder's accessibility answers to the platform AccessibilityNodeProvider. Node lookups
 * unwrap the NodeInfo that the holder returns, and give null when it returns none; actions pass
 * straight through.
 */
package accessibility

import android.os.Bundle
import android.view.accessibility.AccessibilityNodeInfo
import android.view.accessibility.AccessibilityNodeProvider
import app.shared.TaggedHolder

class NodeInfo(val info: AccessibilityNodeInfo)

/** Answers through [holder]. */
open class NodeProviderBase(val holder: TaggedHolder) : AccessibilityNodeProvider() {
    override fun createAccessibilityNodeInfo(virtualViewId: Int) = holder.createAccessibilityNodeInfo(virtualViewId)?.info

    override fun findFocus(focus: Int) = holder.findFocus(focus)?.info

    override fun performAction(virtualViewId: Int, action: Int, arguments: Bundle?) =
        holder.performAccessibilityAction(virtualViewId, action, arguments)
}

/**
 * Adds nothing to the base, so it answers exactly as NodeProviderBase does.
 */
class NodeProviderApi26(holder: TaggedHolder) : NodeProviderBase(holder)
