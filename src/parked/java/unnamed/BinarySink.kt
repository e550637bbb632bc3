/*
 * Visitor contract for reading a compiled class. A sink passes its class-level and method-level
 * members to the matching visitor and reports its class id, header and location. Member,
 * annotation and method visitors each finish with visitEnd, and visit methods may return null
 * instead of a nested visitor.
 */
package unnamed

interface BinarySink {
    fun acceptClassVisitor(visitor: ClassVisitor, asArgument: ByteArray?)
    fun acceptMethodVisitor(memberVisitor: MethodVisitor, asArgument: ByteArray?)
    fun getClassId(): ClassId
    fun getClassHeader(): BinaryClassHeader

    interface MethodVisitor {
        fun visitMember(classId: ClassId, source: SourceElement) : MemberVisitor?
        fun visitEnd()
    }

    interface MemberVisitor {
        fun visitMemberReference(name: Name?, classId: ClassId, memberName: Name)
        fun visitValue(name: Name?, value: Any?)
        fun visitLiteral(name: Name?, value: LiteralValue)
        fun visitNested(name: Name?, classId: ClassId): MemberVisitor?
        fun visitGroup(name: Name?): AnnotationVisitor?

        fun visitEnd()
    }

    interface AnnotationVisitor {
        fun visitLiteral(value: LiteralValue)
        fun visitNested(classId: ClassId): MemberVisitor?
        fun visitMemberReference(classId: ClassId, name: Name)
        fun visitValue(value: Any?)
        fun visitEnd()
    }

    interface ClassVisitor {
        fun visitField(name: Name, desc: String): FieldVisitor?
        fun visitMethod(name: Name, desc: String, defaultValue: Any?): MethodVisitor?
    }

    /**
     * A field visitor also accepts member visits and adds a visit for each parameter by index.
     */
    interface FieldVisitor :
        MethodVisitor {
        fun visitParameter(index: Int, classId: ClassId, source: SourceElement) : MemberVisitor?
    }

    fun getLocation() : String
}
