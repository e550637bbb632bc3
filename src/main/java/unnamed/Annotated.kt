/*
 * Declares an interface for types that can return a list of annotations.
 */
package unnamed

interface Annotated {
    fun getAnnotations(): List<Annotation>
}
