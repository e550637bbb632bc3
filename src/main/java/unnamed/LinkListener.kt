/*
 * Callback for opening a link string or dismissing.
 */
package unnamed

interface LinkListener {
    fun openLink(link: String)
    fun dismiss()
}
