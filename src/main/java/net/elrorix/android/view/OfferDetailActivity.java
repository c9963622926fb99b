/*
 * Shows a title offer. Intent extras are read before the base onCreate runs, and initContent loads
 * the offer asynchronously by content id. On success the offer is stored in contentlocker and
 * rendered through initViews. On failure the error is handled and logged, and a dialog listener
 * closes the screen whichever button is pressed. The redeem button only closes the screen.
 */
package net.elrorix.android.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.wb.elrorix.R;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.analytics.GAnalytics;
import net.elrorix.android.analytics.KruxAnalytics;
import net.elrorix.android.data.dao.ContentDAO;
import net.elrorix.android.localization.Localizer;
import net.elrorix.android.localization.constants.KEYS;
import net.elrorix.android.model.flixmodel.TitleOfferContent;
import net.elrorix.android.util.ExceptionHandler;
import net.elrorix.android.util.concurrent.ResultListenerOnUI;
import net.elrorix.android.view.common.AbstractContentDetailsActivity;

public class OfferDetailActivity extends AbstractContentDetailsActivity<TitleOfferContent> {

    private String titleName;
    private String posterURL;
    private String contentId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, like the extras below, so they are in place when the base
        // class's onCreate runs.
        bUseShortForm = true;
        final Intent callerIntent = getIntent();
        final Bundle bundle = callerIntent.getExtras();
        if (bundle != null) {
            titleName = bundle.getString("name");
            posterURL = bundle.getString("poster_url");
            // The cid extra is the id that initContent uses to fetch the offer.
            contentId = bundle.getString("cid");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.offer_details_layout);
    }

    @Override
    protected void trackPageView() {
        GAnalytics.trackPageViewByClassName(className);
    }

    @Override
    protected void initContent() {
        // Fetches asynchronously; both callbacks run on the UI thread.
        ContentDAO.findOfferByContentId(contentId, false, true, ElrorixApplication.isLoggedin(),
                new ResultListenerOnUI<TitleOfferContent>() {

                    @Override
                    public void onResultOnUI(TitleOfferContent result) {
                        // Stored before initViews so that getTitleDisplayName and later lookups
                        // see the loaded offer.
                        contentlocker = result;
                        KruxAnalytics.trackPageView(className, getAssociatedMovieId());
                        initViews(result, true);
                    }

                    @Override
                    public void onExceptionOnUI(Exception e) {
                        ExceptionHandler.handleException(e, OfferDetailActivity.this, null);
                        GAnalytics.trackEvent("Collections", "view film details", "Fail: " + e.getMessage());
                        // The listener is registered on the shared DialogEvents instance, so any
                        // button on the error dialog finishes this screen.
                        DialogBuilder.DialogEvents.instance().addListener(new DialogBuilder.DialogListener() {

                            @Override
                            public void onPositiveButtonClick(int dialogId) {
                                // OnClick for the positive button of an alertDialog. At this point just finish off the current Activity
                                OfferDetailActivity.this.finish();

                            }

                            @Override
                            public void onNeutralButtonClick(int dialogId) {
                                // OnClick for the neutral button of an alertDialog. At this point just finish off the current Activity
                                OfferDetailActivity.this.finish();
                            }

                            @Override
                            public void onNegativeButtonClick(int dialogId) {
                                // OnClick for the negative button of an alertDialog. At this point just finish off the current Activity
                                OfferDetailActivity.this.finish();
                            }
                        });
                    }
                });
    }

    @Override
    protected void setupView() {
        super.setupView();

        final TextView continueBtn = (TextView) findViewById(R.id.offer_detail_redeem_button);
        // The redeem button closes the screen and does nothing else.
        continueBtn.setText(Localizer.get(KEYS.REDEEM_REDEEMBTN));
        if (continueBtn != null) {
            continueBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OfferDetailActivity.this.finish();
                }
            });
        }
    }

    @Override
    protected String getTitleDisplayName() {
        // Until the offer has loaded, the name passed in the name extra is shown.
        return contentlocker == null ? titleName : contentlocker.getName();
    }

    @Override
    protected String getBackTitleText() {
        return Localizer.get(KEYS.MENU_BACK);
    }

    @Override
    protected TitleOfferContent getContentForActivity() {
        return null;
    }

}
