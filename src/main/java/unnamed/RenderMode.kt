/*
 * Lists the three render modes a caller can choose between.
 */
package unnamed

enum class RenderMode {
    RENDER_OVERRIDE,

    RENDER_OPEN,

    RENDER_OPEN_OVERRIDE
}
