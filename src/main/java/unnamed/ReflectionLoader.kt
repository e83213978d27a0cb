/*
 * Pairs a class loader with an integer mode; it has no methods.
 */
package unnamed

class ReflectionLoader(@JvmField val loader: ClassLoader, @JvmField val mode: Int)
