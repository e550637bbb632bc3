/*
 * A singleton ItemType whose constructor receives the string importExportAnalytics.
 */
package unnamed

object ImportExportAnalytics2 : ItemType("importExportAnalytics")
