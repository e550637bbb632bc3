/*
 * Keeps its owner informed of the default display: register subscribes to the DisplayManager and
 * immediately passes the current default display to zzaap.b, and each later change to that display
 * passes it again. Added and removed events are ignored; unregister stops the updates.
 */
package unnamed;

import android.hardware.display.DisplayManager;
import android.view.Display;

import com.google.android.gms.internal.ads.zzaap;
import com.google.android.gms.internal.ads.zzei;

public final class DisplayChangeListener implements DisplayManager.DisplayListener {
    public final zzaap owner;
    public final DisplayManager displayManager;

    public DisplayChangeListener(zzaap owner, DisplayManager displayManager) {
        this.owner = owner;
        this.displayManager = displayManager;
    }

    @Override
    public final void onDisplayAdded(int displayId) {}

    @Override
    public final void onDisplayRemoved(int displayId) {}

    @Override
    public final void onDisplayChanged(int displayId) {
        if (displayId == Display.DEFAULT_DISPLAY) {
            zzaap.b(owner, getDisplay());
        }
    }

    public final void register() {
        displayManager.registerDisplayListener(this, zzei.Q(null));
        // Pushes the current display right away so the owner does not wait for the first change
        // event.
        zzaap.b(owner, getDisplay());
    }

    public final void unregister() {
        displayManager.unregisterDisplayListener(this);
    }

    public final Display getDisplay() {
        // 0 equals Display.DEFAULT_DISPLAY, the same display onDisplayChanged filters for; the
        // manager returns null if that display is not available.
        return displayManager.getDisplay(0);
    }
}
