/*
 * Theme selection view combining PvView with ThemeSelectionCallbacks, adding no members.
 */
package unnamed

interface ThemeSelectionView : PvView, ThemeSelectionCallbacks
