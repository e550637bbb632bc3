/*
 * Thrown by waitForServerStatus when the server state shows SERVER_FAILED.
 */
package com.galtetor.app.migration.rewrite

class ServerErrorException : Exception()
