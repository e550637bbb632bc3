package unnamed

class BooleanPreference(
    args: FieldArgs,
    private val defaultValue: Boolean
) : ValueDelegate<Boolean>(args) {
    override var value: Boolean = defaultValue

    override fun setValue6(thisRef: FieldRecord, value: Any?) {
        assignValue(
            thisRef,
            if (value == null) {
                defaultValue
            } else {
                // A non-Boolean value is ignored, while null resets to the default.
                value as? Boolean ?: return
            }, false
        )
    }
}
