/*
 * Shows the last screen of a redemption: the redeemed title's poster and name, localized success
 * texts, and two buttons that leave the flow. All title data is read from the controller
 * interface, and both button clicks are passed back to the controller as message codes rather than
 * handled here.
 */
package net.elrorix.android.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.wb.elrorix.R;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.localization.Localizer;
import net.elrorix.android.localization.constants.KEYS;
import net.elrorix.android.model.flixmodel.ElrorixContent;
import net.elrorix.android.util.PicassoTrustAll;
import net.elrorix.android.util.utils.StringHelper;
import net.elrorix.android.view.RedemptionFlowActivity;

public class RedemptionCongratulationFragment
    extends RedemptionFlowFragment
    implements View.OnClickListener {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ImageView posterView = (ImageView) view.findViewById(R.id.imageView_title_poster);
        // The poster loads only when the controller supplies a non-empty URL; otherwise the image
        // view keeps what the layout gives it.
        if (!StringHelper.isEmpty(controllerInterface.getPosterURL())) {
            PicassoTrustAll.loadImageIntoView(ElrorixApplication.getContext(), controllerInterface.getPosterURL(), posterView);
        }

        TextView congratulationText = (TextView) view.findViewById(R.id.textView_redeem_congratulation);
        if (congratulationText != null) {
            congratulationText.setText(Localizer.get(KEYS.MYCOLLECTION_NEWREGISTER));
        }

        TextView titleText = (TextView) view.findViewById(R.id.textView_title_name);
        if (titleText != null) {
            titleText.setText(controllerInterface.getTitleName());
        }

        TextView contentAddedText = (TextView) view.findViewById(R.id.textView_added_text);
        if (contentAddedText != null) {
            contentAddedText.setText(Localizer.get(KEYS.REDEEM_COMPLETE_ADDED));
        }

        Button toTDSButton = (Button) view.findViewById(R.id.button_to_detail_page);
        if (toTDSButton != null) {
            // Bundles get no detail-page button, so it is hidden and never gets a listener; null
            // or non-bundle content gets the watch label and this fragment as listener.
            if ((controllerInterface.getRedeemedContent() != null)
                    &&  (ElrorixContent.ContentType.BUNDLE
                            .equals(controllerInterface.getRedeemedContent().getType()))) {
                toTDSButton.setVisibility(View.GONE);
            } else {
                toTDSButton.setText(Localizer.get(KEYS.REDEEM_WATCH));
                toTDSButton.setOnClickListener(this);
            }
        }

        Button toCollectionButton = (Button) view.findViewById(R.id.button_to_collection_page);
        if (toCollectionButton != null) {
            toCollectionButton.setText(Localizer.get(KEYS.HEADER_COLLECTION));
            toCollectionButton.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks become messages with no payload, one for the detail page and one for the
        // collection; any other view id is ignored.
        switch (v.getId()) {
            case R.id.button_to_detail_page: {
                controllerInterface.handleFragmentMessage(this,
                        Message.obtain(null, RedemptionFlowActivity.REDEMPTION_DONE_WATCH_NOW));
                break;
            }
            case R.id.button_to_collection_page: {
                controllerInterface.handleFragmentMessage(this,
                        Message.obtain(null, RedemptionFlowActivity.REDEMPTION_DONE_COLLECTION));
                break;
            }
        }
        
    }

    @Override
    protected int getViewId() {
        return R.layout.redemption_congratulation_page;
    }

}
