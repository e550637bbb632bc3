package unnamed

/** Screens that some presenters name differently from the screen classes. */
typealias AlbumRenameScreen = PvScreenAlbumRename

typealias AlbumSetPasswordScreen = PvScreenAlbumSetPassword

typealias AlbumPasswordChange = PvScreenChangeAlbumPassword

typealias AlbumSharingReport = PvScreenAlbumSharingReport

typealias ScreenCustomImageLockStyle = PvScreenCustomImageLockStyle

typealias SecretDoorIcon = PvScreenSecretDoorIcon
