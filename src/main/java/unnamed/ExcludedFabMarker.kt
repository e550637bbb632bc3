package unnamed

import android.content.Context
import com.github.clans.fab.FloatingActionButton

/** A button added to a FAB menu as one of its items; findFloatingActionButton passes over it to the menu's own button. */
class ExcludedFabMarker(context: Context) : FloatingActionButton(context)
