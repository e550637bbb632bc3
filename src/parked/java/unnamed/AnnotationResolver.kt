/*
 * Contract for testing a name's applicability and resolving one or all matches.
 */
package unnamed

interface AnnotationResolver {

    fun isApplicable(fqName: lk0, name: E31): Boolean

    fun findFor(classId: PA): IA?

    fun findAll(fqName: lk0): Collection<IA>
}
