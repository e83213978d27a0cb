// Stand-in for the device's window sidecar: a display feature with its type and its area.
package androidx.window.sidecar

import android.graphics.Rect

class SidecarDisplayFeature(
    @JvmField var type: Int,
    @JvmField var rect: Rect,
) {
    companion object {
        const val TYPE_FOLD = 1
        const val TYPE_HINGE = 2
    }
}
