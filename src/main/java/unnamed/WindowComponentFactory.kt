package unnamed

import androidx.window.extensions.WindowExtensions
import androidx.window.extensions.layout.WindowLayoutComponent

class WindowComponentFactory(
    @JvmField val loader: ClassLoader,
    @JvmField val reflectionLoader: ReflectionLoader,
) {
    /** The device's layout component, loaded through loader; null on a device without extensions. */
    val windowLayoutComponent: WindowLayoutComponent?
        get() = (
            loader.loadClass("androidx.window.extensions.WindowExtensionsProvider")
                .getMethod("getWindowExtensions").invoke(null) as WindowExtensions?
            )?.windowLayoutComponent
}
