package net.elrorix.android.fragment.tab;

import net.elrorix.android.fragment.common.ElrorixFragment;
import net.elrorix.android.view.Elrorix;

/**
 * Base of the home screen's tab fragments. Each time a tab comes to the front, the host's action
 * bar items are reset to the ones this tab lists.
 */
public abstract class ElrorixTabFragment extends ElrorixFragment {

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() instanceof Elrorix) {
            ((Elrorix) getActivity()).resetMenuItems();
        }
    }
}
