/*
 * Unchecked exception with no message or cause, told apart from others only by its type.
 */
package com.galtetor.app.rewrite.redesign.paywall

class PurchaseInvalidException : RuntimeException()
