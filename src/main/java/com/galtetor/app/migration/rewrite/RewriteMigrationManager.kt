package com.galtetor.app.migration.rewrite

/** The rewrite migration's controller, as the album screen names it. */
typealias RewriteMigrationManager = RewriteMigrationController
