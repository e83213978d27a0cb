/*
 * Predicate over sidecar display features that returns true for anything that is not a fold or
 * whose rectangle has zero width or height, such as a fold of 0 by 1200 pixels; INSTANCE is a
 * shared one-argument instance.
 */
package unnamed

import androidx.window.sidecar.SidecarDisplayFeature
import kotlin.jvm.internal.Lambda

class DisplayFeatureFilter(arity: Int) : Lambda<Boolean>(arity), (SidecarDisplayFeature) -> Boolean {

    fun isUnusableFeature(feature: SidecarDisplayFeature): Boolean =
        feature.type != SidecarDisplayFeature.TYPE_FOLD || feature.rect.width() == 0 || feature.rect.height() == 0

    override fun invoke(feature: SidecarDisplayFeature): Boolean = isUnusableFeature(feature)

    companion object {
        @JvmField
        val INSTANCE = DisplayFeatureFilter(1)
    }
}
