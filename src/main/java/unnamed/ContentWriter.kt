/*
 * View contract to set or clear content, focus input, close.
 */
package unnamed

interface ContentWriter : BaseView2 {
  fun setContent(content: CharSequence)

  fun clearContent()

  fun focusInput()

  fun close()
}
