package com.getkeepsafe.core.jvm.crypto

/**
 * Thrown when a key can't be read until the user signs in again; it carries no message.
 */
class AuthenticationRequiredException : Exception()
