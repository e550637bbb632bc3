/*
 * Applies Java nullability and classifier qualifiers to a Kotlin type by walking it in pre-order,
 * where each type position takes one index and qualifiers(index) gives that position's qualifiers.
 * enhance starts at index 0. enhanceTopLevel sends flexible types to enhanceFlexibleTopLevel and
 * simple types to enhanceSimpleTopLevel, which calls back into enhanceTopLevel for each argument.
 * Every step returns the new type, or null if nothing changed, along with how many indices its
 * subtree used, so the caller knows where the next sibling starts.
 */
package unnamed

class TypeEnhancer
constructor(
  private val javaResolverSettings: JavaResolverSettings,
) {
  // type is null when nothing changed or the type is an error. slotCount is the number of indices
  // the subtree spans.
  private class EnhancedType(val type: KotlinType?, val slotCount: Int)

  // Adds whether a warning-level qualifier set the nullability, which makes callers pass the
  // result through rebuildWithOrigin.
  private class TypeEnhancement(
    val type: SimpleType?,
    val slotCount: Int,
    val isNullabilityForced: Boolean,
  )

  // Returns null when no position needed a change.
  fun KotlinType.enhance(
    qualifiers: (Int) -> JavaTypeQualifiers,
    isAnnotatedParameter: Boolean,
  ): KotlinType? {
    val enhanced = enhanceTopLevel(
      unwrap(),
      qualifiers,
      0,
      isAnnotatedParameter,
    )
    return enhanced.type
  }

  private fun enhanceTopLevel(
    type: UnwrappedType,
    qualifiers: (Int) -> JavaTypeQualifiers,
    index: Int,
    isAnnotatedParameter: Boolean,
  ): EnhancedType {
    // Error types are left unchanged but still take one index, which keeps later positions
    // aligned.
    if (type.isError()) return EnhancedType(null, 1)

    return when (type) {
      is FlexibleType -> enhanceFlexibleTopLevel(
        type,
        qualifiers,
        index,
        type is RawType,
        isAnnotatedParameter,
      )

      is SimpleType -> {
        val enhancement = enhanceSimpleTopLevel(
          type,
          qualifiers,
          index,
          TypeFlexibility.INFLEXIBLE,
          isAnnotatedParameter = isAnnotatedParameter,
        )
        // Only a forced nullability is passed through rebuildWithOrigin together with the original
        // type.
        EnhancedType(
          if (enhancement.isNullabilityForced) rebuildWithOrigin(type, enhancement.type) else enhancement.type,
          enhancement.slotCount,
        )
      }
    }
  }

  private fun enhanceFlexibleTopLevel(
    flexibleType: FlexibleType,
    qualifiers: (Int) -> JavaTypeQualifiers,
    index: Int,
    rawness: Boolean,
    isAnnotatedParameter: Boolean,
  ): EnhancedType {
    val lower = enhanceSimpleTopLevel(
      flexibleType.lowerBound,
      qualifiers,
      index,
      TypeFlexibility.FLEXIBLE_LOWER,
      rawness,
      isAnnotatedParameter,
    )

    val upper = enhanceSimpleTopLevel(
      flexibleType.upperBound,
      qualifiers,
      index,
      TypeFlexibility.FLEXIBLE_UPPER,
      rawness,
      isAnnotatedParameter,
    )

    // Both bounds read their qualifiers from the same index, so the lower bound's count stands for
    // the whole flexible type.
    val subtreeSize = lower.slotCount

    // Both bounds are expected to span the same number of slots
    assert(subtreeSize == upper.slotCount)

    if (lower.type != null || upper.type != null) {
      val isNullabilityForced = lower.isNullabilityForced || upper.isNullabilityForced
      // Forced nullability takes precedence over rawness. Any bound that was not enhanced falls
      // back to the original bound.
      val result: UnwrappedType = when {
        isNullabilityForced -> {
          // This branch runs only when some bound changed. So if upper.type is null, lower.type is
          // not null and the !! holds.
          val inflexible = upper.type?.let { upper ->
            KotlinTypeFactory.flexibleType(lower.type ?: upper, upper)
          } ?: lower.type!!

          rebuildWithOrigin(flexibleType, inflexible)
        }

        // No forcing
        rawness -> RawTypeImpl(
          lower.type ?: flexibleType.lowerBound,
          upper.type ?: flexibleType.upperBound,
        )

        else -> KotlinTypeFactory.flexibleType(
          lower.type ?: flexibleType.lowerBound,
          upper.type ?: flexibleType.upperBound,
        )
      }

      return EnhancedType(result, subtreeSize)
    }

    return EnhancedType(null, subtreeSize)
  }

  private fun enhanceSimpleTopLevel(
    type: SimpleType,
    qualifiers: (Int) -> JavaTypeQualifiers,
    index: Int,
    flexibility: TypeFlexibility,
    rawness: Boolean = false,
    isAnnotatedParameter: Boolean = false,
  ): TypeEnhancement {
    val defaultEnhancement = TypeEnhancement(null, 1, false)

    // A non-flexible type with no arguments is returned unchanged, with a span of one.
    if (!flexibility.isFlexible() && type.arguments.isEmpty()) return defaultEnhancement
    val classifier =
      type.constructor.declarationDescriptor ?: return defaultEnhancement
    val typeQualifiers = qualifiers(index)
    val enhancedClassifier = JavaEnhancementHelper.enhancedClassifier(
      classifier,
      typeQualifiers,
      flexibility,
    )
    val enhancedNullability = JavaEnhancementHelper.enhancedNullability(
      typeQualifiers,
      flexibility,
    )
    val constructor = enhancedClassifier?.typeConstructor ?: type.constructor

    // subtreeSize holds the next free absolute index. For example, List<String> at index 0 places
    // String at index 1, ends at 2, and reports 2 - 0 = 2 slots.
    var subtreeSize = index + 1
    val arguments = type.arguments
    val parameters = constructor.parameters

    val mappedArguments = arguments.zip(parameters) { typeProjection, parameter ->
      // Arguments of raw bounds are left alone for annotated parameters
      val enhancedType: EnhancedType = if (rawness && isAnnotatedParameter) {
        // This argument takes no index, so the next argument reads its qualifiers at the same
        // position.
        EnhancedType(null, 0)
      } else {
        if (!typeProjection.isStarProjection) {
          enhanceTopLevel(
            typeProjection.type.unwrap(),
            qualifiers,
            subtreeSize,
            isAnnotatedParameter,
          )
        } else {
          // A star projection takes one index. Only FORCE_FLEXIBILITY there turns it into a
          // flexible type, from a non-nullable lower bound to a nullable upper bound.
          if (qualifiers(subtreeSize).nullability == NullabilityKind.FORCE_FLEXIBILITY) {
            val unwrapped = typeProjection.type.unwrap()
            EnhancedType(
              KotlinTypeFactory.flexibleType(
                unwrapped.lowerIfFlexible().makeNullableAsSpecified(false),
                unwrapped.upperIfFlexible().makeNullableAsSpecified(true),
              ),
              1,
            )
          } else {
            EnhancedType(null, 1)
          }
        }
      }

      subtreeSize += enhancedType.slotCount

      val enhancedSubtype = enhancedType.type
      // A null entry keeps the original argument. When the classifier changed, unchanged arguments
      // are rebuilt against the new constructor's parameters.
      when {
        enhancedSubtype != null -> {
          createCapturedType(enhancedSubtype, typeProjection.projectionKind, parameter)
        }

        enhancedClassifier != null && !typeProjection.isStarProjection -> createCapturedType(
          typeProjection.type,
          typeProjection.projectionKind,
          parameter,
        )

        enhancedClassifier != null -> createStarProjection(parameter)
        else -> null
      }
    }

    val wereChanges = enhancedClassifier != null
      || enhancedNullability != null
      || mappedArguments.any { it != null }

    // An unchanged type still reports its span, so the parent's index stays correct.
    if (!wereChanges) return TypeEnhancement(null, subtreeSize - index, false)
    // The enhancement and nullable annotations are each added only when the change they mark was
    // made.
    val newAnnotations = compositeAnnotations(
      listOfNotNull(
        type.annotations,
        enhancementAnnotation().takeIf { enhancedClassifier != null },
        nullableAnnotation().takeIf { enhancedNullability != null },
      ),
    ).toTypeAttributes()

    val newArguments = mappedArguments.zip(
      arguments,
    ) { mapped, original -> mapped ?: original }

    val newType = KotlinTypeFactory.simpleType(
      newAnnotations,
      constructor,
      newArguments,
      enhancedNullability ?: type.isMarkedNullable,
    )

    val result = if (typeQualifiers.definitelyNotNull) {
      toFlexibleIfNeeded(newType)
    } else {
      newType
    }
    // Forced is reported only when a qualifier meant for warnings changed the nullability.
    return TypeEnhancement(
      result,
      subtreeSize - index,
      enhancedNullability != null && typeQualifiers.isNullabilityQualifierForWarning,
    )
  }

  private fun toFlexibleIfNeeded(type: SimpleType): SimpleType {
    // The setting chooses between a flexible not-null simple type and a FlexibleDelegateType
    // wrapper.
    return if (javaResolverSettings.allowsFlexibleNullability()) {
      type.makeSimpleNotNullType(isFlexible = true)
    } else {
      FlexibleDelegateType(type)
    }
  }
}
