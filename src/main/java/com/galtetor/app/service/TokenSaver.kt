/*
 * Sets fcmToken on the manifest's own account record to the token given at construction.
 */
package com.galtetor.app.service

import unnamed.AccountManager2

class TokenSaver(private val token: String) : Function1<AccountManager2, Unit> {
  override fun invoke(manifest: AccountManager2) {
    manifest.getOwnAccountRecord().fcmToken = token
  }
}
