/*
 * True for plain or suspend function types without the extension annotation, and for any reflect
 * function type.
 */
@file:JvmName("MediaChecks")

package unnamed

fun AbstractKotlinType.isSupportedMedia(): Boolean =
        (KotlinBuiltIns.isFunctionType(this) || FunctionTypes.isSuspendFunctionType(this)) &&
                !AnnotationUtils.hasExtensionAnnotation(this) || KotlinBuiltIns.isReflectFunctionType(this)
