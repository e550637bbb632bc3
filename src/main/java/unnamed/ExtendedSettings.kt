/*
 * Declares no members of its own; everything comes from BaseView2.
 */
package unnamed

interface ExtendedSettings : BaseView2
