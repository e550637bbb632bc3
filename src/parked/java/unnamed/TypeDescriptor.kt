/*
 * Holds a type's classifier, parameter info and optional name behind plain getters; a named
 * descriptor also carries an outer one.
 */
package unnamed

class TypeDescriptor(
    private val classifier: AnnotatedContainer? = null,
    private val parametersInfo: List<AnnotatedContainer?> = emptyList(),
    private val name: String? = null,
) {

    /**
     * The nested descriptor is built without a name, so its own outer is null and recursion stops
     * after one level.
     */
    private val outer: TypeDescriptor? = name?.let {
        TypeDescriptor(
            classifier = classifier?.copy(),
            parametersInfo = parametersInfo.map { it?.copy() },
        )
    }

    fun getName(): String? {
        return name
    }

    fun getParametersInfo(): List<AnnotatedContainer?> {
        return parametersInfo
    }

    fun getClassifier(): AnnotatedContainer? {
        return classifier
    }

    fun getOuter(): TypeDescriptor? {
        return outer
    }
}
