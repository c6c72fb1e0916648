/*
 * Holds the process-wide quirk registry, which stays empty until it is replaced.
 */
package device

import quirks.QuirkRegistry

object DeviceQuirkList {
    /** The quirks of the device this runs on; the camera layer fills it. */
    @JvmStatic
    var quirks = QuirkRegistry(emptyList())
}
