/*
 * An IllegalStateException with a fixed message saying the email is already in use.
 */
package com.galtetor.core.rewrite.redesign

class EmailAlreadyInUseException : IllegalStateException("Email is already in use")
