/*
 * Robolectric tests of TaggedHolder's device-facing jobs. They cover forwarding window layout
 * reports to a consumer until its subscription is removed, writing a player's enabled flag under
 * its id, and picking a quirk from a given registry or from the shared DeviceQuirkList. The quirk
 * test swaps the shared registry and restores an empty one afterwards, so that other tests see no
 * quirks.
 */
package app.shared

import android.app.Activity
import androidx.camera.camera2.internal.compat.quirk.ExtraSupportedSurfaceCombinationsQuirk
import androidx.camera.camera2.internal.compat.quirk.SmallDisplaySizeQuirk
import androidx.camera.core.internal.compat.quirk.IncorrectJpegMetadataQuirk
import androidx.window.extensions.layout.WindowLayoutComponent
import device.DeviceQuirkList
import media.PlayerHandler
import media.SessionPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import quirks.QuirkRegistry

@RunWith(RobolectricTestRunner::class)
class DeviceJobsTest {
    @Test
    fun layoutInfoReachesConsumerUntilUnregistered() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val component = WindowLayoutComponent()
        val received = mutableListOf<Any?>()
        // This registers a listener on the component for this activity and returns a subscription;
        // the lambda records every info it receives.
        val subscription = TaggedHolder(javaClass.classLoader!!)
            .addWindowLayoutListener(component, String::class, activity, { received.add(it) })
        component.report(activity, "folded")
        // After unregister, the "flat" report must not reach the lambda, so only "folded" is
        // recorded.
        subscription.unregister()
        component.report(activity, "flat")
        assertEquals(listOf<Any?>("folded"), received)
    }

    @Test
    fun playerEnabledStateIsKeptById() {
        val handler = PlayerHandler()
        // Id 8 is set beforehand to show that updating player 7 leaves other ids untouched.
        handler.setEnabled(8, true)
        val holder = TaggedHolder(SessionPlayer(7, handler), 0)
        holder.setEnabledState(true)
        assertEquals(true, handler.enabled[7])
        holder.setEnabledState(false)
        assertEquals(mapOf(7 to false, 8 to true), handler.enabled)
    }

    @Test
    fun quirksAreTakenFromTheirRegistry() {
        val jpeg = IncorrectJpegMetadataQuirk()
        // Given an explicit registry, target is the JPEG quirk found in it.
        assertSame(jpeg, TaggedHolder(QuirkRegistry(listOf(jpeg))).target)
        val surfaces = ExtraSupportedSurfaceCombinationsQuirk()
        DeviceQuirkList.quirks = QuirkRegistry(listOf(surfaces))
        try {
            // A holder built from an int reads the shared DeviceQuirkList. Kind 1 finds the
            // surface-combination quirk, while kind 0 finds nothing until the small-display quirk
            // is installed.
            assertSame(surfaces, TaggedHolder(1).target)
            assertNull(TaggedHolder(0).target)
            DeviceQuirkList.quirks = QuirkRegistry(listOf(SmallDisplaySizeQuirk()))
            assertTrue(TaggedHolder(0).target is SmallDisplaySizeQuirk)
        } finally {
            DeviceQuirkList.quirks = QuirkRegistry(emptyList())
        }
    }
}
