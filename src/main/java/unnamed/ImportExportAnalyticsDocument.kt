/*
 * Records one import or export task's selection, per-type result counts, failures and total time
 * as a document.
 */
package unnamed

/**
 * The counts, time and failure reasons are var, so they can change after construction.
 */
data class ImportExportAnalyticsDocument(override val id: String,
										 override val modelType: ItemType = ImportExportAnalytics2,
										 val source: String,
										 val taskType: String,
										 val selectionCount: Int,
										 var photoCount: Int,
										 var videoCount: Int,
										 var documentCount: Int,
										 var failedCount: Int,
										 var totalTimeTaken: Long,
										 var failureReasons: String,
										 val isShared: Boolean) : Document2
