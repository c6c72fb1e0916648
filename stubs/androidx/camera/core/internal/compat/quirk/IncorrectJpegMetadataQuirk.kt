// Stand-in for the camera library's quirk of this name, which no reachable registry serves.
package androidx.camera.core.internal.compat.quirk

class IncorrectJpegMetadataQuirk
