/*
 * Marker interface that extends Entry for import entries and adds no members.
 */
package unnamed

interface ImportEntry : Entry {
}
