package unnamed

/**
 * @param reason Describes why [contentId] is being reported.
 */
data class PvScreenAlbumSharingReport(
        val contentId: String,
        val contentType: ZendeskTopic,
        val albumId: String,
        val reason: ReportReason,
) : PvScreen()
