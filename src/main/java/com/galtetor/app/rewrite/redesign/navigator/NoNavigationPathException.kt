/*
 * Exception for a screen with no navigation path. Its message names the screen's class or is given
 * directly.
 */
package com.galtetor.app.rewrite.redesign.navigator

import unnamed.Screen

class NoNavigationPathException : IllegalStateException {
  constructor(screen: Screen) : super("No navigation for screen ${screen.javaClass.simpleName}")
  constructor(message: String) : super(message)
}
