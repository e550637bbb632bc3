/*
 * Exception for an incomplete init checklist; its message joins the names of the missing tasks.
 */
package com.galtetor.app.base.init

import unnamed.ServiceTask

class ChecklistNotCompleteException(missingItems: Collection<ServiceTask>) :
    IllegalStateException("App init checklist is missing following items: ${missingItems.joinToString { it.name }}")
