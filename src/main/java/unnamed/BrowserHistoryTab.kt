/*
 * Defines the browser-history tab as a singleton ItemType built from "browserHistory".
 */
package unnamed

object BrowserHistoryTab: ItemType("browserHistory")
