/*
 * Shares one lazily built instance through the companion, and construction calls f(false) unless
 * createInstance is false.
 */
package unnamed

class DefaultBuiltIns(
    createInstance: Boolean = true
) : KotlinBuiltIns(uM0("DefaultBuiltIns")) {

    companion object {
        val instance: DefaultBuiltIns
            get() = lazyInstance.value

        private val lazyInstance: Lazy<DefaultBuiltIns> = lazy { DefaultBuiltIns() }
    }

    init {
        if (createInstance) {
            f(false)
        }
    }
}
