/*
 * Binds StateUpdateListener to Play Core InstallState updates without adding any methods.
 */
package unnamed;

import com.google.android.play.core.install.InstallState;

public interface InstallStateListener
		extends StateUpdateListener<InstallState>
{
}
