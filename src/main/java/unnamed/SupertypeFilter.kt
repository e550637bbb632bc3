package unnamed

import kotlin.reflect.jvm.internal.impl.types.KotlinType
import kotlin.reflect.jvm.internal.impl.types.TypeConstructor

/** kotlin-reflect's supertype loop checker (its SupertypeLoopChecker), on that library's type model. */
interface SupertypeFilter {
    fun filterSupertypes(
        currentTypeConstructor: TypeConstructor,
        superTypes: Collection<KotlinType>,
        neighbors: (TypeConstructor) -> Iterable<KotlinType>,
        reportLoop: (KotlinType) -> Unit
    ): Collection<KotlinType>

    /**
     * Passes every supertype through unchanged; neighbors and reportLoop are never called, so no
     * loop is reported.
     */
    object Default : SupertypeFilter {
        override fun filterSupertypes(
            currentTypeConstructor: TypeConstructor,
            superTypes: Collection<KotlinType>,
            neighbors: (TypeConstructor) -> Iterable<KotlinType>,
            reportLoop: (KotlinType) -> Unit
        ): Collection<KotlinType> {
            return superTypes // return all of them by default
        }
    }
}
