/*
 * Registers a document store under two name strings, pairing each of two document classes with its
 * mapper.
 */
package unnamed

import com.galtetor.core.rewrite.breakin.db.BreakinDocument
import com.galtetor.core.rewrite.breakin.db.BreakinStatDocument

class BreakinDatabase : DocumentStore("breakinDb",
		"breakin_db",
		mapOf(
			Pair(BreakinDocument::class.java, BreakinDocumentMapper),
			Pair(BreakinStatDocument::class.java, BreakinStatMapper)))
