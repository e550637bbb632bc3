package unnamed

/** The join-album prompt, opened from a deep link (with its code) or by hand. */
data class InvitationScreen(val source: String, val invitationCode: String?) : ScreenState()
