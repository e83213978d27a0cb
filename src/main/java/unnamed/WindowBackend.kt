package unnamed

import androidx.window.extensions.layout.WindowLayoutComponent

/** The window layout backend that WindowBackendFactory picks for the device's extensions. */
interface WindowBackend

class ExtensionAdapterV2(@JvmField val component: WindowLayoutComponent) : WindowBackend

class ExtensionAdapterV1(
    @JvmField val component: WindowLayoutComponent,
    @JvmField val reflectionLoader: ReflectionLoader,
) : WindowBackend

class NoOpAdapter : WindowBackend
