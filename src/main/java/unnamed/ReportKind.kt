/*
 * Five report kinds as enum constants, one of them DEFAULT.
 */
package unnamed

enum class ReportKind {
	ERROR_REQUEST,
	SESSION_REQUEST,
	IO,
	INTERNAL_REPORT,
	DEFAULT
}
