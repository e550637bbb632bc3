/*
 * Declares, with no implementations, the type queries and conversions a type-checking context must
 * supply over KotlinType, MediaFetcher, Marker2, ServiceMarker, ExtendedTypeMarker, PlanMarker,
 * NamedSubtype and Expression2. Most members are extension functions on one of these receivers, so
 * implementers answer questions about a value in terms of its own type. It also inherits the
 * members of TypeEqualityChecker. Several conversions come in pairs where one form returns a
 * nullable result and the other does not, so callers choose whether a failed conversion yields
 * null.
 */
package unnamed

interface TypeModelContext : TypeEqualityChecker {

    fun MediaFetcher.getSupertypesPolicy(): TypeCheckContext.SupertypesPolicy
    fun createArgument(type: ImportEntry): PlanMarker
    fun isStubType(type: KotlinType): Boolean


    fun MediaFetcher.isNullableType(): Boolean
    fun KotlinType.isProjectionNotNull(): Boolean

    fun KotlinType.makeDefinitelyNotNull(): KotlinType

    fun MediaFetcher.asTypeProjection(): NamedSubtype

    fun ExtendedTypeMarker.getAnnotationOf(): Listener2?

    fun PlanMarker.getTypeParameterOf(): TypeVariance

    fun Marker2.getParameters(): List<Expression2>

    fun KotlinType.asSimpleType(): MediaFetcher


    fun getSupertypes(constructor: Marker2): Collection<KotlinType>


    fun MediaFetcher.isMarkedNullable(): Boolean

    /**
     * Takes the nullability as a flag, as do makeNullableAs and MediaFetcher.withNullability,
     * rather than having one member per direction.
     */
    fun KotlinType.withNullabilityFlag(markedNullable: Boolean): KotlinType

    fun Marker2.isClassTypeConstructor(): Boolean

    fun KotlinType.isIntegerLiteral(): Boolean

    fun MediaFetcher.getSupertypesOf(): Collection<KotlinType>

    fun KotlinType.isDynamic(): Boolean

    fun MediaFetcher.getClassifier(): ClassifierRef?

    fun areEqualConstructors(first: Marker2, second: Marker2): Boolean

    fun KotlinType.asKotlinType(): ExtendedTypeMarker?

    fun KotlinType.typeConstructorOf(): Marker2

    fun createProjection(type: ClassifierRef): NamedSubtype

    fun MediaFetcher.asFlexibleType(): ServiceMarker?


    fun Marker2.isInlineClass(): Boolean

    fun isFlexible(type: ServiceMarker): Boolean

    fun Marker.getArgument(index: Int): PlanMarker

    /**
     * Declares a nullable result, so callers must handle an absent argument list for the given
     * constructor.
     */
    fun MediaFetcher.getArgumentsFor(constructor: Marker2): List<NamedSubtype>?

    fun ServiceMarker.isRaw(): Boolean

    /**
     * Nullable counterpart of asSimpleType, which returns a MediaFetcher with no null case.
     */
    fun KotlinType.asSimpleTypeOrNull(): MediaFetcher?


    fun Marker.getArgumentCount(): Int

    fun MediaFetcher.getConstructorOf(): Marker2

    fun Marker2.isCapturedConstructor(): Boolean

    fun NamedSubtype.getTypeOfProjection(): ServiceMarker?

    fun MediaFetcher.isIntersection(): Boolean

    fun Marker2.isInnerClass(): Boolean


    fun MediaFetcher.withNullability(nullable: Boolean): MediaFetcher

    fun Expression2.getBoundsOf(): TypeVariance

    fun ExtendedTypeMarker.asSimpleTypeFromKotlin(): MediaFetcher

    fun ServiceMarker.getSubstitution(): ConstraintOrigin

    fun PlanMarker.isStarProjection(): Boolean

    fun KotlinType.isNotNullType(): Boolean

    fun ExtendedTypeMarker.lowerBound(): MediaFetcher

    fun KotlinType.isAnyType(): Boolean

    fun KotlinType.isNothing(): Boolean

    fun Marker2.getClassifierParameter(): Expression2?

    fun Expression2.getUpperBounds(): List<KotlinType>


    fun Marker2.getParameterCount(): Int


    fun KotlinType.isUnitType(): Boolean

    fun KotlinType.isArrayType(): Boolean

    fun PlanMarker.getTypeOfArgument(): KotlinType?

    fun Marker2.getParameterAt(index: Int): Expression2

    fun MediaFetcher.isCapturedType(): Boolean

    fun KotlinType.isError(): Boolean

    /**
     * Returns a nullable PlanMarker, unlike KotlinType.getArgumentOf and Marker.getArgument, whose
     * results are non-null.
     */
    fun MediaFetcher.getArgumentAt(index: Int): PlanMarker?

    fun KotlinType.makeNullableAs(nullable: Boolean): KotlinType

    fun ServiceMarker.getLowerBound(): KotlinType?

    fun Marker2.isFinalConstructor(): Boolean

    fun MediaFetcher.isUnderlyingPrimitive(): Boolean

    fun isPrimitiveConstructor(constructor: Marker2): Boolean

    fun TypeParameterKey.getTypeParameterOfKey(): Expression2?

    fun KotlinType.getArgumentOf(index: Int): PlanMarker

    fun KotlinType.getArguments(): List<PlanMarker>

    fun MediaFetcher.getTypeInfo(): Marker


    fun isStarProjectionType(type: NamedSubtype): Boolean

    fun KotlinType.isDenotable(): Boolean

    fun MediaFetcher.isCaptured(): Boolean

    fun KotlinType.isPrimitiveType(): Boolean

    fun KotlinType.asSimpleTypeUpper(): MediaFetcher

    /**
     * The other constructor is nullable, so implementers must accept null.
     */
    fun Expression2.isSubtypeOfParameter(other: Marker2?): Boolean

    /**
     * Takes any collection of KotlinType and returns a single KotlinType.
     */
    fun intersectTypes(types: Collection<KotlinType>): KotlinType

    fun getArgumentSize(kotlinType: KotlinType): Int

    fun KotlinType.isLocalType(): Boolean

    fun ServiceMarker.asTypeMeta(): ImportEntry

    /**
     * May return null, so a substitution result must be checked before use.
     */
    fun MediaFetcher.substitute(substitution: ConstraintOrigin): MediaFetcher?

    fun KotlinType.getFirstArgument(): PlanMarker

    fun Marker2.isInterface(): Boolean
}
