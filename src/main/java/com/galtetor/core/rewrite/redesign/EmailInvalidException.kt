/*
 * An IllegalStateException with a fixed message saying the email is invalid.
 */
package com.galtetor.core.rewrite.redesign

class EmailInvalidException : IllegalStateException("Email is not valid")
