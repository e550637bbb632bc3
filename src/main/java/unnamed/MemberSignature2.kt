package unnamed

/**
 * Represents a signature of a class member (field/method)
 */
sealed class MemberSignature2 {
    /**
     * Returns the string representation of this signature
     */
    abstract fun describe(): String

    /**
     * Final, so subclasses cannot override it and the data class MethodSignature does not generate
     * its own toString; all three render through describe.
     */
    final override fun toString() = describe()

    /**
     * Represents a signature of a field with name [name] and type descriptor [desc],
     * rendered as `name:desc`
     */
    class FieldSignature(val name: String, val desc: String) : MemberSignature2() {

        // For name "x" and desc "I" this gives "x:I".
        override fun describe(): String = renderName() + ":" + renderDesc()
        fun renderDesc(): String = desc
        fun renderName(): String = name
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is FieldSignature) return false

            if (name != other.name) return false
            if (desc != other.desc) return false

            return true
        }

        // Combines the same two fields that equals compares, keeping equal signatures in the same
        // hash bucket.
        override fun hashCode(): Int {
            var result = name.hashCode()
            result = 31 * result + desc.hashCode()
            return result
        }
    }

    /**
     * Represents a signature of a method with name [name] and method descriptor [desc],
     * rendered as `namedesc`
     */
    data class MethodSignature(val name: String, val desc: String) : MemberSignature2() {

        /**
         * No separator: name "foo" with desc "(I)V" gives "foo(I)V".
         */
        override fun describe(): String {
            return renderName() + renderDesc()
        }

        fun renderDesc(): String {
            return desc
        }

        fun renderName(): String {
            return name
        }
    }
}
