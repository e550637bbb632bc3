/*
 * Copies a stored document's three order counts into a CustomOrderStat value.
 */
package unnamed

import com.galtetor.core.rewrite.media.db.CustomOrderStatDocument

fun CustomOrderStatDocument.toOrderStats() = CustomOrderStat(albumOrderCount, unsharedFileOrderCount, sharedFileOrderCount)
