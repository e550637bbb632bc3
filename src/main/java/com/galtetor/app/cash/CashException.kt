/*
 * Unchecked exception that carries two integer codes, errorCode and vendorErrorCode.
 */
package com.galtetor.app.cash

class CashException(val errorCode: Int, val vendorErrorCode: Int) : RuntimeException()
