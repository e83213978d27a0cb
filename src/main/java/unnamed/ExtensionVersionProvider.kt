package unnamed

import androidx.window.extensions.WindowExtensionsProvider

object ExtensionVersionProvider {
    /** The vendor API level of the device's extensions, 0 when unknown. */
    @JvmStatic
    fun version(): Int = WindowExtensionsProvider.windowExtensions?.vendorApiLevel ?: 0
}
