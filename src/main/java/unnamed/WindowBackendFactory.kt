/*
 * Zero-argument factory that builds a window layout backend from the platform window extensions.
 * It returns null when this class has no class loader, when no WindowLayoutComponent is found, or
 * when any Throwable is raised. INSTANCE is the shared instance.
 */
package unnamed

import androidx.window.extensions.layout.WindowLayoutComponent
import java.util.Objects
import kotlin.jvm.internal.Lambda

class WindowBackendFactory(arity: Int) : Lambda<WindowBackend?>(arity), () -> WindowBackend? {

    override fun invoke(): WindowBackend? {
        return try {
            val loader = WindowBackendFactory::class.java.classLoader
            val factory = loader?.let { WindowComponentFactory(it, ReflectionLoader(it, 0)) }
            val component: WindowLayoutComponent = factory?.windowLayoutComponent ?: return null
            val reflectionLoader = ReflectionLoader(
                Objects.requireNonNull(loader), 0
            )
            // The adapter follows the extension version: 2 or higher uses ExtensionAdapterV2,
            // exactly 1 uses ExtensionAdapterV1 with a reflection loader, and anything lower gets
            // NoOpAdapter.
            val version = ExtensionVersionProvider.version()
            if (version >= 2) {
                ExtensionAdapterV2(component)
            } else if (version == 1) {
                ExtensionAdapterV1(component, reflectionLoader)
            } else {
                NoOpAdapter()
            }
        } catch (t: Throwable) {
            null
        }
    }

    companion object {
        @JvmField
        val INSTANCE = WindowBackendFactory(0)
    }
}
