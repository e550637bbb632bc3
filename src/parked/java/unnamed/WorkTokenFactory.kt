/*
 * Gives the work library's StartStopTokens calls named entry points: one makes a StartStopToken
 * for a WorkSpec from a given token set, and two create token sets, one of them taking a
 * foregroundManaged flag.
 */
package unnamed

import androidx.work.impl.StartStopToken
import androidx.work.impl.StartStopTokens
import androidx.work.impl.model.WorkSpec
import androidx.work.impl.model.WorkSpecKt

object WorkTokenFactory {
    fun createToken(tokens: StartStopTokens, spec: WorkSpec): StartStopToken {
        // The spec passes through WorkSpecKt.a before the token set's d is called with the result.
        return tokens.d(WorkSpecKt.a(spec))
    }

    fun createDefaultTokens(): StartStopTokens {
        return StartStopTokens.a.a()
    }

    fun createTokens(foregroundManaged: Boolean): StartStopTokens {
        return StartStopTokens.a.b(foregroundManaged)
    }
}
