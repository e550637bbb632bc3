package unnamed

/** The account's rewrite status as the migration code names it. */
typealias RewriteStatus = RewriteMode
