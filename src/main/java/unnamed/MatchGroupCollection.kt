package unnamed

import kotlin.text.MatchGroup

/**
 * Represents a collection of captured groups in a regular expression match.
 */
public interface MatchGroupCollection : Collection<MatchGroup?> {
    /**
     * Returns a group with the specified [index].
     */
    public operator fun get(index: Int): MatchGroup?
}
