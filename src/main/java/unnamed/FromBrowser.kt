/*
 * Declares a singleton named item labelled "from browser".
 */
package unnamed

object FromBrowser : NamedItem("from browser")
