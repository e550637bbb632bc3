/*
 * Screen holding one email address; equality, hashing and the string form depend only on that
 * address.
 */
package unnamed

class PvScreenEditEmail(val email: String) : PvScreen() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PvScreenEditEmail) return false

        if (email != other.email) return false

        return true
    }

    override fun hashCode(): Int {
        return email.hashCode()
    }

    override fun toString(): String {
        return "PvScreenEditEmail(email=$email)"
    }

}
