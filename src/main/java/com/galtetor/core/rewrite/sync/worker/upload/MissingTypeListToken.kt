/*
 * Captures List<MissingType> as a Gson type token, so the generic element type survives to
 * runtime.
 */
package com.galtetor.core.rewrite.sync.worker.upload

import com.galtetor.core.rewrite.endpoints.MissingType
import com.google.gson.reflect.TypeToken

class MissingTypeListToken : TypeToken<List<MissingType>>()
