/*
 * An IllegalStateException with a fixed message saying verification email delivery failed.
 */
package com.galtetor.core.rewrite.redesign

class EmailDeliveryException : IllegalStateException("Verification email could not be delivered")
