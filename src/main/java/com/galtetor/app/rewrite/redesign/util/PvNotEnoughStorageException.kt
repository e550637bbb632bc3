/*
 * Exception that carries both byte counts and puts them in its message.
 */
package com.galtetor.app.rewrite.redesign.util

class PvNotEnoughStorageException(
    val requiredBytes: Long,
    val availableBytes: Long
): IllegalStateException("Not enough storage. Required: $requiredBytes, available: $availableBytes")
