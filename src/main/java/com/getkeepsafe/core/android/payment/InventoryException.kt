/*
 * Declares a payment exception that carries no message and no cause.
 */
package com.getkeepsafe.core.android.payment

class InventoryException : Exception()
