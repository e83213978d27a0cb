/*
 * Checks the display-feature filter and the factory that picks a window backend from the device's
 * extensions. Both read WindowExtensionsProvider's shared static field. The @After method resets
 * that field after every test so a level set in one test does not leak into the next. The filter
 * returns true for features to drop, and the factory maps vendor levels 2, 1 and 0 to their
 * adapters.
 */
package unnamed

import android.graphics.Rect
import androidx.window.extensions.WindowExtensions
import androidx.window.extensions.WindowExtensionsProvider
import androidx.window.extensions.layout.WindowLayoutComponent
import androidx.window.sidecar.SidecarDisplayFeature
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class WindowBackendTest {
    @After
    fun noExtensions() {
        WindowExtensionsProvider.windowExtensions = null
    }

    @Test
    fun filterDropsAllButFoldsWithArea() {
        val filter = DisplayFeatureFilter.INSTANCE
        // A fold with a 10×20 area is kept, so filter returns false.
        assertFalse(filter(SidecarDisplayFeature(SidecarDisplayFeature.TYPE_FOLD, Rect(0, 0, 10, 20))))
        assertTrue(filter(SidecarDisplayFeature(SidecarDisplayFeature.TYPE_HINGE, Rect(0, 0, 10, 20))))
        // A fold with zero width, from x 5 to x 5, is dropped like a hinge.
        assertTrue(filter(SidecarDisplayFeature(SidecarDisplayFeature.TYPE_FOLD, Rect(5, 0, 5, 20))))
    }

    @Test
    fun factoryPicksTheBackendByVendorLevel() {
        // With no extensions set, the factory returns null.
        assertNull(WindowBackendFactory.INSTANCE())
        val component = object : WindowLayoutComponent {}
        for ((level, backend) in listOf(2 to ExtensionAdapterV2::class, 1 to ExtensionAdapterV1::class, 0 to NoOpAdapter::class)) {
            WindowExtensionsProvider.windowExtensions = WindowExtensions(level, component)
            assertEquals(backend, WindowBackendFactory.INSTANCE()!!::class)
        }
    }
}
