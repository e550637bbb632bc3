/*
 * Bundles a gallery's media, storage and migration status, cleanup flags, album, media list,
 * identifiers and sharing statistics into one read-only value.
 */
package unnamed

import unnamed.ViewedStatsTracker.Stats

/**
 * As a data class, its equality, hashCode and copy all use all twenty-one properties, so changing
 * one field means calling copy.
 */
data class GalleryData(val mediaManifest: MediaManifest,
					   val scopedStorageMigrationState: SignupStatus,
					   val isUsingInternalStorage: Boolean,
					   val isScopedStorageEnforced: Boolean,
					   val isStoragePermissionGranted: Boolean,
					   val isManageExternalRequired: Boolean,
					   val isManageExternalGranted: Boolean,
					   val scopedStorageRecoveryState: ImportRequirement,
					   val rewriteStatus: RewriteMode,
					   val clientMigrationStatus: MigrationState,
					   val serverMigrationStatus: SyncState2,
					   val isCleanupRequired: Boolean,
					   val isCleanupFinished: Boolean,
					   val album: Album,
					   val mediaList: List<DownloadTask>,
					   val trackingId: String,
					   val deviceId: String,
					   val sharingStats: Stats,
					   val sharingChanges: Stats,
					   val sharingUserCount: Long,
					   val sharingCommentCount: Long)
