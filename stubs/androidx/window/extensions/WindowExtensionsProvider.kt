// Stand-in for the device's window extensions: a run sets windowExtensions to a device with
// extensions (its vendor API level and layout component), or leaves it null for one without.
package androidx.window.extensions

import androidx.window.extensions.layout.WindowLayoutComponent

class WindowExtensions(
    @JvmField val vendorApiLevel: Int,
    @JvmField val windowLayoutComponent: WindowLayoutComponent?,
)

object WindowExtensionsProvider {
    @JvmStatic
    var windowExtensions: WindowExtensions? = null
}
