/*
 * Converts import/export analytics between the domain model and its stored document form. Sources
 * and task types become fixed strings, album exports store the album id itself, and failure
 * reasons are joined into one semicolon-separated string.
 */
package unnamed

internal fun ImportExportAnalytics.toEntity(): ImportExportAnalyticsDocument =
    ImportExportAnalyticsDocument(
        id = batchId,
        source = when (source) {
            // Each fixed source maps to its own key. AlbumExportSource instead stores its album
            // id, which toModel recovers through its else branch.
            SystemShareSource -> "external"
            FromWithinAppCancellation -> "internal"
            FromBrowser -> "browser"
            CameraSource -> "camera"
            VideoEditSource -> "video_edit"
            VideoSourceType -> "video"
            OnboardingSource -> "onboarding"
            is AlbumExportSource -> source.albumId
        },
        taskType = when (taskType) {
            // Idle is written as "export" and EmptyState as "import". When reading back, only
            // "export" gives Idle, and any other string gives EmptyState.
            Idle -> "export"
            EmptyState -> "import"
        },
        selectionCount = selectionCount,
        photoCount = photoCount,
        videoCount = videoCount,
        documentCount = documentCount,
        failedCount = failedCount,
        totalTimeTaken = totalTimeTaken,
        failureReasons = failureReasons.joinToString(separator = ";"),
        shared = isShared,
    )

/**
 * An empty failureReasons string yields an empty set rather than a set holding one empty string,
 * while "a;b" gives {"a", "b"}.
 */
internal fun ImportExportAnalyticsDocument.toModel(): ImportExportAnalytics =
    ImportExportAnalytics(
        batchId = id,
        source = when (source) {
            "external" -> SystemShareSource
            "internal" -> FromWithinAppCancellation
            "browser" -> FromBrowser
            "camera" -> CameraSource
            "video_edit" -> VideoEditSource
            "video" -> VideoSourceType
            "onboarding" -> OnboardingSource
            else -> AlbumExportSource(source)
        },
        taskType = when (taskType) {
            "export" -> Idle
            else -> EmptyState
        },
        selectionCount = selectionCount,
        photoCount = photoCount,
        videoCount = videoCount,
        documentCount = documentCount,
        failedCount = failedCount,
        totalTimeTaken = totalTimeTaken,
        failureReasons = if (failureReasons.isEmpty()) mutableSetOf<String>() else failureReasons.split(";").toMutableSet(),
        isShared = shared,
    )
