/*
 * Callback that receives the BottomSheetLayout once a sheet has been attached.
 */
package unnamed;

import com.flipboard.bottomsheet.BottomSheetLayout;

public interface BottomSheetCallback {
    void onSheetAttached(BottomSheetLayout bsl);
}
