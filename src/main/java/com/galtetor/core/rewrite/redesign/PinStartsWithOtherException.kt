/*
 * A bare Exception subclass with no message, so callers can tell it apart only by its type.
 */
package com.galtetor.core.rewrite.redesign

class PinStartsWithOtherException : Exception()
