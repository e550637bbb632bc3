package unnamed

interface Annotations : Iterable<AnnotationRef> {

	/**
	 * Returns whether an annotation with the given name is present.
	 */
	fun hasAnnotation(fqName: FqName): Boolean {
		return findAnnotation(fqName) != null
	}

	/**
	 * Returns the first annotation with the given name, or null if there is none.
	 */
	fun findAnnotation(fqName: FqName): AnnotationRef? {
		for (annotation in this) {
			// Names are matched by equality with getPrimaryValue, and the first match in iteration
			// order wins.
			if (annotation.getPrimaryValue() == fqName) {
				return annotation
			}
		}
		return null
	}

	fun isEmpty(): Boolean

	companion object {
		val EMPTY: Annotations = object : Annotations {
			// Lookups skip iteration here, so hasAnnotation on EMPTY is always false.
			override fun findAnnotation(fqName: FqName): AnnotationRef? {
				return null
			}

			override fun isEmpty(): Boolean {
				return true
			}

			override fun toString(): String {
				return "EMPTY"
			}

			override fun iterator(): Iterator<AnnotationRef> {
				return emptyList<AnnotationRef>().iterator()
			}
		}

		fun empty(): Annotations {
			return EMPTY
		}

		fun create(annotations: List<AnnotationRef>): Annotations {
			// Every empty list maps to the shared EMPTY instance instead of a new wrapper.
			if (annotations.isEmpty()) {
				return EMPTY
			}
			return AnnotationsImpl(annotations)
		}
	}
}
