/*
 * Supplies a key only while the app is in migration: it tracks a migration event, fills 32 bytes
 * from Crypto.getKey and returns them as an ANONYMOUS KeyFile. Otherwise it throws NoKeyException,
 * so the caller treats this storage as empty.
 */
package com.galtetor.core.security.key.storage

import com.galtetor.core.io.Crypto
import unnamed.Analytics2
import unnamed.AnalyticsEvent2
import unnamed.KeyFile
import unnamed.KeyType
import unnamed.Logger2

class MigrationKeyReader(
    private val isInMigration: Boolean,
    private val analytics: Analytics2
) : KeyStorage {
    override fun getStorageName(): String = "MigrationKeyReader"

    override fun version(): Long = 0

    override fun readKey(): KeyFile {
        if (!isInMigration) {
            Logger2.info("MigrationKeyReader No key exception, no key available")
            throw KeyStorage.NoKeyException()
        }

        analytics.track(AnalyticsEvent2.sysKeyReaderMigration)
        val key = ByteArray(32)
        Crypto.getKey(key)

        return KeyFile.factory.create(KeyType.ANONYMOUS, key)
    }
}
