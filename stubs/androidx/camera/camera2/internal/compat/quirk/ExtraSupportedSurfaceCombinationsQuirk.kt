// Stand-in for the camera library's quirk of this name, which no reachable registry serves.
package androidx.camera.camera2.internal.compat.quirk

class ExtraSupportedSurfaceCombinationsQuirk
