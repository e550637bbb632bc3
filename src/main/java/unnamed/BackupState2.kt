/*
 * Lists four backup states, which can also be named through the alias BackupState.
 */
package unnamed

enum class BackupState2 {
    LOCAL_ONLY,

    CAN_BE_BACKED_UP,

    BACKED_UP,

    BACKUP_ERROR
}

typealias BackupState = BackupState2
