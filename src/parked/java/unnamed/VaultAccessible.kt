/*
 * Extends VaultComponent with a single read-only accessibility flag.
 */
package unnamed

interface VaultAccessible : VaultComponent {
	val isAccessible: Boolean
}
