/*
 * Exception type that signals a missing internet connection.
 */
package com.galtetor.app.rewrite.redesign.util

class PvNoInternetConnectionException: IllegalStateException()
