package com.galtetor.app.rewrite.media.player

import com.google.android.exoplayer2.upstream.a
import com.google.android.exoplayer2.upstream.b

/**
 * Set on the stream media source factory in VideoPlayerActivity.
 */
class NoRetryLoadErrorPolicy : a() {
  // unset delay: failed loads are not retried
  override fun a(loadErrorInfo: b.a): Long = -9223372036854775807L
}
