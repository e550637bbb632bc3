/*
 * A checked exception with no message or cause, so its type alone carries the meaning.
 */
package com.galtetor.core.manifests.io

class OverQuotaException : Exception()
