/*
 * Unchecked exception with no message or cause; only its type distinguishes it.
 */
package com.galtetor.app.rewrite.redesign.paywall

class RecoverablePurchaseException : RuntimeException() {

}
