/*
 * Holds a quota together with counts of uploaded and not-uploaded items.
 */
package unnamed

data class QuotaStatus(val quota: Int, val uploadedCount: Int, val notUploadedCount: Int)
