/*
 * Enumerates sharing modes, with SHARING as its single constant.
 */
package unnamed

enum class SharingMode {
    SHARING,
}
