/*
 * Turns three flags into one modality, checking sealed, then abstract, then open, so sealed and
 * abstract both set gives SEALED.
 */
package unnamed

enum class Modality {
    FINAL,
    SEALED,
    OPEN,
    ABSTRACT;

    companion object {
        fun fromFlags(isSealed: Boolean, isAbstract: Boolean, isOpen: Boolean) =
                when {
                    isSealed ->
                        SEALED
                    isAbstract ->
                        Modality.ABSTRACT
                    isOpen ->
                        Modality.OPEN
                    else ->
                        FINAL
                }
    }
}
