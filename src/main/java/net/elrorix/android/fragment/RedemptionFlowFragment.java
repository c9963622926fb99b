package net.elrorix.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.wb.elrorix.R;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.util.PicassoTrustAll;
import net.elrorix.android.util.utils.StringHelper;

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

    /** Shows the poster and the name of the title being redeemed. */
    protected void showTitle(View view) {
        ImageView posterView = (ImageView) view.findViewById(R.id.imageView_title_poster);
        if (posterView != null && !StringHelper.isEmpty(controllerInterface.getPosterURL())) {
            PicassoTrustAll.loadImageIntoView(ElrorixApplication.getContext(), controllerInterface.getPosterURL(), posterView);
        }
        TextView titleText = (TextView) view.findViewById(R.id.textView_title_name);
        if (titleText != null) {
            titleText.setText(controllerInterface.getTitleName());
        }
    }
}
