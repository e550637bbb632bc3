/*
 * A MemberVisitor walks a compiled class's methods and fields once and fills three maps. Those
 * maps become a MemberAnnotationHolder stored in classCache. resolveForward and resolveBackward
 * locate the class holding a property and build the property's member signature. They then read
 * either an annotation parameter default or a field constant from that holder, wrapping it when
 * the expected type calls for it. Subclasses decide how raw values become constants and how
 * constants are wrapped.
 */
package unnamed

/**
 * Reads member annotations and constant initializers of binary classes and caches them per class.
 */
abstract class AbstractBinaryAnnotationLoader<A, C : Any>(
    storageManager: StateFactory,
    kotlinClassFinder: ClassFinder
) : AbstractBinaryClassLoader<A, MemberAnnotationHolder<A, C>>(kotlinClassFinder), BiStepResolver<A, C> {
    /**
     * Turns a field's descriptor and raw initializer into a constant; returning null drops it, so
     * the field gets no entry in propertyConstants.
     */
    protected abstract fun createConstantValue(desc: String, value: Any): C?

    protected abstract fun wrapConstant(constant: C): C?

    private val classCache = storageManager.createLoadingCache { kotlinClass: BinarySink -> kotlinClass.readMemberData() }

    /**
     * Delegates to classCache, whose loading function is readMemberData.
     */
    override fun loadClassMemberMap(binaryClass: BinarySink): MemberAnnotationHolder<A, C> {
        return classCache.invoke(binaryClass)
    }

    /**
     * True only for the repeatable annotation's class id whose "value" argument is an array
     * accepted by isRepeatableValue; another class id, a missing argument or a non-array value all
     * give false.
     */
    fun hasRequiredAnnotationValue(
        annotationClassId: ClassId,
        arguments: Map<Name, ValueHolder4<*>>,
    ): Boolean {
        if (annotationClassId != AnnotationClassIds.repeatableAnnotationClassId) return false

        val value = arguments[Name.identifier("value")] as? AnnotationValue
            ?: return false

        val arrayValue = value.value as? AnnotationValue.Value.ArrayValue ?: return false
        return isRepeatableValue(arrayValue.value)
    }

    private fun loadConstantFromProperty(
        container: ProtoSource,
        proto: DataRequest,
        kind: AnnotatedCallableKind,
        expectedType: AbstractKotlinType,
        loader: MemberAnnotationHolder<A, C>.(MemberSignature) -> C?
    ): C? {
        // No binary class for the property's container means no constant at all.
        val kotlinClass = findBinaryClass(
            container, findBinaryClassRequest(
                container,
                true,
                true,
                Schedulers2.flagDecoder.decode(proto.flags),
                proto.hasCompanionFlag,
                skipMetadataVersionCheck,
                allowUnstableDependencies,
            )
        ) ?: return null

        // A class counts as inline when its header annotations include jvmInline; the flag is
        // passed to getCallableSignature.
        val isInlineClass = kotlinClass.header.annotationData
            .containsKey(AnnotationNames.jvmInline)

        val signature =
            getCallableSignature(proto, container.nameResolver, container.typeTable, kind, isInlineClass)
                ?: return null

        // Uses the same cached holder as loadClassMemberMap; the loader lambda chooses which of
        // its maps to read.
        val constantCandidate = loader(classCache.invoke(kotlinClass), signature) ?: return null
        // Wrapping depends only on expectedType; if wrapConstant returns null, the whole lookup
        // returns null.
        return if (ConstantValueUtils.shouldWrap(expectedType)) wrapConstant(constantCandidate) else constantCandidate
    }

    override fun resolveForward(
        container: ProtoSource,
        proto: DataRequest,
        expectedType: AbstractKotlinType,
    ): C? {
        // Uses the property getter's signature and reads annotationParametersDefaultValues.
        return loadConstantFromProperty(
            container,
            proto,
            AnnotatedCallableKind.PROPERTY_GETTER,
            expectedType
        ) { annotationParametersDefaultValues[it] }
    }

    override fun resolveBackward(
        container: ProtoSource,
        proto: DataRequest,
        expectedType: AbstractKotlinType
    ): C? {
        // Uses the property's own signature and reads propertyConstants, which visitField fills
        // from field initializers.
        return loadConstantFromProperty(
            container,
            proto,
            AnnotatedCallableKind.PROPERTY,
            expectedType
        ) { propertyConstants[it] }
    }

    /**
     * Writes into the maps that readMemberData created, so everything it records ends up in that
     * class's holder.
     */
    private inner class MemberVisitor(
        private val memberAnnotations: HashMap<MemberSignature, MutableList<A>>,
        private val kotlinClass: BinarySink,
        private val annotationParametersDefaultValues: HashMap<MemberSignature, C>,
        private val propertyConstants: HashMap<MemberSignature, C>,
    ) : BinarySink.ClassVisitor {
        override fun visitMethod(name: Name, desc: String): BinarySink.MethodVisitor? {
            val signature = MemberSignature.createFromNameAndDesc(name.asString(), desc)
            return MethodVisitor(signature)
        }

        override fun visitField(
            name: Name,
            desc: String,
            initializer: Any?
        ): BinarySink.FieldVisitor? {
            // Fields get their signature from MemberSignature.create, unlike methods, which use
            // createFromNameAndDesc.
            val signature = MemberSignature.create(name.asString(), desc)

            // Only fields with a non-null initializer that createConstantValue accepts get a
            // constant entry.
            if (initializer != null) {
                createConstantValue(desc, initializer)?.let { propertyConstants[signature] = it }
            }

            return AnnotationCollector(signature)
        }

        private open inner class AnnotationCollector(val signature: MemberSignature) :
            BinarySink.FieldVisitor {
            val annotations: MutableList<A> = ArrayList()

            /**
             * Publishes the list only when non-empty, so members with no annotations have no
             * entry; it must run after the annotations are visited.
             */
            override fun saveAnnotations() {
                if (annotations.isNotEmpty()) {
                    memberAnnotations[signature] = annotations
                }
            }
            override fun visitAnnotation(
                classId: ClassId,
                source: SourceElement
            ): BinarySink.MemberVisitor? {
                // readAnnotation adds into this collector's list, which saveAnnotations later
                // publishes.
                return readAnnotation(classId, source, annotations)
            }
        }

        private inner class MethodVisitor(signature: MemberSignature) : AnnotationCollector(signature),
            BinarySink.MethodVisitor {
            override fun visitParameterAnnotation(
                index: Int,
                classId: ClassId,
                source: SourceElement
            ): BinarySink.MemberVisitor? {
                // Each parameter gets a signature derived from its method's and its index;
                // getOrPut places the list in memberAnnotations at once, and later annotations on
                // the same parameter reuse it.
                val signature = MemberSignature.withIndex(this.signature, index)
                val result = memberAnnotations.getOrPut(signature) { ArrayList() }
                return readAnnotation(classId, source, result)
            }
        }
    }

    /**
     * Creates fresh maps for each class, lets visitMembers drive the visitor with the class's
     * cached data, then wraps the filled maps in one holder.
     */
    private fun BinarySink.readMemberData(): MemberAnnotationHolder<A, C> {
        val memberAnnotations = HashMap<MemberSignature, MutableList<A>>()
        val propertyConstants = HashMap<MemberSignature, C>()
        val annotationParametersDefaultValues = HashMap<MemberSignature, C>()
        val visitor = MemberVisitor(
            memberAnnotations, this, annotationParametersDefaultValues, propertyConstants
        )
        visitMembers(visitor, readCacheData(this))

        return MemberAnnotationHolder(memberAnnotations, propertyConstants, annotationParametersDefaultValues)
    }
}
