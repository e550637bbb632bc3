/*
 * Holds a set of values passed to the constructor, with no logic of its own. These are an
 * extension registry plus one typed handle per kind of declaration, each parameterized by a
 * message type and the result it yields.
 */
package unnamed

/**
 * Most handles yield a List<AnnotationProto>. packageFqName yields an Int, and compileTimeValue
 * yields an annotation argument value. Four handles are nullable: functionAnnotationAlt,
 * delegatedPropertyAnnotation, backingFieldAnnotation and delegateAnnotation. Callers must handle
 * those being absent.
 */
open class ProtoAnnotationRegistry(
        val extensionRegistry: cd0,

        val packageFqName: fo0.f<PackageProto, Int>,

        val constructorAnnotation: fo0.f<FunctionProto, List<AnnotationProto>>,
        val classAnnotation: fo0.f<Metadata2, List<AnnotationProto>>,
        val functionAnnotation: fo0.f<FunctionDeclarationProto, List<AnnotationProto>>,

        val functionAnnotationAlt: fo0.f<FunctionDeclarationProto, List<AnnotationProto>>?,

        val propertyAnnotation: fo0.f<DataRequest, List<AnnotationProto>>,
        val propertyGetterAnnotation: fo0.f<DataRequest, List<AnnotationProto>>,
        val propertySetterAnnotation: fo0.f<DataRequest, List<AnnotationProto>>,

        val delegatedPropertyAnnotation: fo0.f<DataRequest, List<AnnotationProto>>?,
        val backingFieldAnnotation: fo0.f<DataRequest, List<AnnotationProto>>?,
        val delegateAnnotation: fo0.f<DataRequest, List<AnnotationProto>>?,

        val enumEntryAnnotation: fo0.f<EnumEntryProto, List<AnnotationProto>>,
        val compileTimeValue: fo0.f<DataRequest, AnnotationProto.Argument.Value>,
        val parameterAnnotation: fo0.f<ParameterProto, List<AnnotationProto>>,
        val typeAnnotation: fo0.f<ProtoType, List<AnnotationProto>>,
        val typeParameterAnnotation: fo0.f<ProtoTypeParameter, List<AnnotationProto>>
)
