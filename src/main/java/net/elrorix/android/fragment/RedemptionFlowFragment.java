package net.elrorix.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the redemption steps shown by RedemptionFlowActivity. Each step inflates the layout
 * named by getViewId and talks to the host through controllerInterface.
 */
public abstract class RedemptionFlowFragment extends GoogleApiFragment {

    protected RedemptionFlowControllerInterface controllerInterface;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        controllerInterface = (RedemptionFlowControllerInterface) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(getViewId(), container, false);
    }

    protected abstract int getViewId();
}
