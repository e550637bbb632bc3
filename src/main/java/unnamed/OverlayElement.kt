/*
 * Four overlay element kinds, plain constants with no fields.
 */
package unnamed

enum class OverlayElement {

    INPUT_BOTTOM,

    INPUT_TOP,

    LOGO,

    TOOLBAR,
}
