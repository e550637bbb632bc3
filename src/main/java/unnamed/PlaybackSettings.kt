package unnamed

object PlaybackSettings {

    // Note that this is not currently persistent.
    var enabled = false

    var playbackSpeed = 1f
        set(value) {
            // Clamped to 0.25–3, e.g. 5f stores 3f and 0.1f stores 0.25f.
            field = value.coerceIn(0.25f, 3f)
        }
}
