package com.galtetor.app.service

import unnamed.Manifest

/**
 * Success callback that stores the captured token on the loaded manifest's account.
 */
class TokenSaver(private val token: String) : Function1<Manifest, Unit> {
  override fun invoke(manifest: Manifest) {
    manifest.account().setFirebaseToken(token)
  }
}
