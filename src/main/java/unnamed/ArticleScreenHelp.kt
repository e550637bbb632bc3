/*
 * Screen state holding an optional sharing mode. Equality compares that mode by reference, while
 * hashCode uses the mode's own hash, or zero when it is null.
 */
package unnamed

class ArticleScreenHelp(val article: SharingMode? = null) : ScreenState() {

    override fun equals(other: Any?): Boolean {

        if (this === other) return true
        if (other !is ArticleScreenHelp) return false
        return article === other.article
    }

    override fun hashCode(): Int {

        return article?.hashCode() ?: 0
    }

    override fun toString(): String {

        return "PvScreenHelp(article=${article})"
    }
}
