/*
 * Wraps a member signature string that can only be built through the companion factory. Field
 * signatures join the name and descriptor with "#", while method signatures and those resolved
 * through a name resolver join them directly: foo and (I)V give foo(I)V. withIndex appends "@" and
 * an index, so foo(I)V with 2 becomes foo(I)V@2.
 */
package unnamed

data class MemberSignature private constructor(val signature: String) {
    companion object Factory {
        fun create(name: String, desc: String): MemberSignature {
            return MemberSignature(name + "#" + desc)
        }

        fun fromSignature(signature: MemberSignature2): MemberSignature = when (signature) {
            is MemberSignature2.MethodSignature -> this.createFromNameAndDesc(signature.renderName(), signature.renderDesc())
            is MemberSignature2.FieldSignature -> this.create(signature.renderName(), signature.renderDesc())
        }

        fun fromProto(nameResolver: ResourceStrings, signature: ProtoContainer.JvmSignature): MemberSignature {
            return this.createFromNameAndDesc(
                nameResolver.getString(signature.name),
                nameResolver.getString(signature.desc))
        }

        fun createFromNameAndDesc(name: String, desc: String): MemberSignature {
            return MemberSignature(name + desc)
        }

        fun withIndex(signature: MemberSignature, i: Int): MemberSignature {
            return MemberSignature(signature.signature + "@" + i)
        }
    }
}
