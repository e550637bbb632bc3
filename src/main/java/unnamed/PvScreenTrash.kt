/*
 * Single stateless screen state for the trash screen.
 */
package unnamed

data object TrashScreen : ScreenState()
