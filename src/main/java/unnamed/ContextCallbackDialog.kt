/*
 * Abstract subclass of BaseMigrationWorker that passes its context and WorkStatus straight
 * through.
 */
package unnamed

import android.content.Context

abstract class ContextCallbackDialog(context: Context, callbacks: WorkStatus) : BaseMigrationWorker(context, callbacks)
