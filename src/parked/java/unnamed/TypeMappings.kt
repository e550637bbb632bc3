/*
 * Turns a KotlinType into a converter value T by trying three cases in order: document id, array
 * element, and qualifier-annotated reference class. It returns null when none of them matches.
 * Only the document-id case goes through mapIfRequired, which copies the value when the type is
 * nullable or has enhanced nullability.
 */
package unnamed

import java.util.Objects

fun <T : Any> ValueConverter<T>.mapIfRequired(
  possiblyPrimitiveType: T,
  required: Boolean
): T
{
  return if (required)
    copy(possiblyPrimitiveType)
  else possiblyPrimitiveType
}

internal fun <T : Any> TypeSystemContext.mapClassType(
  type: KotlinType,
  typeFactory: ValueConverter<T>,
  mode: TypeAttributes2
): T?
{
  val constructor = typeConstructor(type)
  if (!isClassTypeConstructor(constructor))
    return null

  val classId = documentIdOf(constructor)
  // This is checked first, so a constructor with a document id never reaches the array or
  // qualifier cases.
  if (classId != null)
  {
    val required =
      isNullableType(type) || JavaTypeEnhancementUtils.hasEnhancedNullability(this, type)
    val docId: T = typeFactory.fromId(classId)
    return typeFactory.mapIfRequired(docId, required)
  }

  val arrayElementId = arrayElementId(constructor)
  if (arrayElementId != null)
  {
    val arrayTypeString = "[" + JvmPrimitiveTypes.get(arrayElementId).desc
    return typeFactory.fromString(arrayTypeString)
  }

  if (isReferenceClass(constructor))
  {
    val annotation = annotationOf(constructor)
    val qualifierClassId =
      if (annotation != null) TypeQualifiers.qualifiers.classIdOf(annotation) else null
    if (qualifierClassId != null)
    {
      // In non-flexible mode, a qualifier listed in allQualifiers yields null instead of a type.
      if (!mode.isFlexible())
      {
        val all = TypeQualifiers.qualifiers.allQualifiers()
        if (Objects.nonNull(all) && !all.isEmpty())
        {
          val iterator=all.iterator()
          while (iterator.hasNext())
          {
            val it = iterator.next()
            if (it.classId() == qualifierClassId) return null
          }
        }
      }
      val qualifierName = JvmClassNames.internalNameByClassId(qualifierClassId)
      return typeFactory.fromKey(qualifierName)
    }
  }

  return null
}
