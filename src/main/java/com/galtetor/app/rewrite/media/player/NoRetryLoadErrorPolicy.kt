/*
 * Extends the default load error policy and changes only the retry delay, so every load error is
 * final.
 */
package com.galtetor.app.rewrite.media.player

import androidx.media3.common.C
import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy

class NoRetryLoadErrorPolicy : DefaultLoadErrorHandlingPolicy() {
  // unset delay: failed loads are not retried
  override fun getRetryDelayMsFor(loadErrorInfo: LoadErrorHandlingPolicy.LoadErrorInfo): Long = C.TIME_UNSET
}
