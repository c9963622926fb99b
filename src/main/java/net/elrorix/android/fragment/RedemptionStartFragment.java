/*
 * Runs the first step of code redemption: the entry field and button are enabled only when the
 * content is current, and both the button and the keyboard action go through validateCode. That
 * method trims the code and sends it with the offer GUID to the back end, keeping the button
 * disabled while the request runs. On success it stores the code and its validation result in the
 * controller and tells the host to move on. On failure it hands the error to ExceptionHandler.
 */
package net.elrorix.android.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.wb.elrorix.R;

import net.elrorix.android.data.dao.ContentDAO;
import net.elrorix.android.localization.Localizer;
import net.elrorix.android.localization.constants.KEYS;
import net.elrorix.android.model.flixmodel.ValidateTokenResult;
import net.elrorix.android.util.ExceptionHandler;
import net.elrorix.android.util.concurrent.ResultListenerOnUI;
import net.elrorix.android.util.utils.StringHelper;
import net.elrorix.android.view.RedemptionFlowActivity;

/**
 * First redemption step: shows the chosen offer and takes a redemption code. The code is
 * validated with the back end; a valid one is stored in the controller with its validation
 * result, and the flow moves on.
 */
public class RedemptionStartFragment extends RedemptionFlowFragment implements View.OnClickListener,
        TextView.OnEditorActionListener {

    private EditText codeText;
    private Button submitButton;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        showTitle(view);
        TextView headerText = (TextView) view.findViewById(R.id.textView_redeem_header);
        if (headerText != null) {
            headerText.setText(Localizer.get(KEYS.REDEEM_YOUVE_SELECTED));
        }
        // A title that is not out yet cannot be redeemed.
        boolean current = controllerInterface.getContentIsCurrent();
        TextView infoText = (TextView) view.findViewById(R.id.textView_redeem_info);
        if (infoText != null) {
            infoText.setText(Localizer.get(current ? KEYS.REDEEM_ENTERCODE : KEYS.REDEEM_CHECK_BACK_LATER));
        }
        codeText = (EditText) view.findViewById(R.id.editText_redeem_code);
        // For content that is not current, both inputs start disabled, and validateCode then
        // ignores any editor action because the button stays disabled.
        codeText.setEnabled(current);
        codeText.setOnEditorActionListener(this);
        submitButton = (Button) view.findViewById(R.id.button_redeem_submit);
        submitButton.setText(Localizer.get(KEYS.REDEEM_REDEEMBTN));
        submitButton.setEnabled(current);
        submitButton.setOnClickListener(this);
    }

    @Override
    protected int getViewId() {
        return R.layout.redemption_start_page;
    }

    @Override
    public void onClick(View v) {
        validateCode();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        validateCode();
        // Every editor action is consumed and tries to submit, whatever its actionId.
        return true;
    }

    private void validateCode() {
        final String code = codeText.getText().toString().trim();
        // The button's enabled state also acts as the in-flight flag, so a second submit while a
        // request is running is dropped.
        if (StringHelper.isEmpty(code) || !submitButton.isEnabled()) {
            return;
        }
        submitButton.setEnabled(false);
        ContentDAO.validateRedemptionToken(code, controllerInterface.getOfferGUID(),
                new ResultListenerOnUI<ValidateTokenResult>() {
                    @Override
                    public void onResultOnUI(ValidateTokenResult result) {
                        // The button is re-enabled before the isAdded check, so it is enabled
                        // again even when the fragment has been detached.
                        submitButton.setEnabled(true);
                        if (!isAdded()) {
                            return;
                        }
                        // The trimmed code and the result are stored before the message is sent,
                        // so later steps can read them from the controller.
                        controllerInterface.setToken(code);
                        controllerInterface.setValudateTokenResult(result);
                        // Any code but REDEMPTION_MORE moves on from the start step.
                        controllerInterface.handleFragmentMessage(RedemptionStartFragment.this,
                                Message.obtain(null, RedemptionFlowActivity.REDEMPTION_DONE));
                    }

                    @Override
                    public <E extends Exception> void onExceptionOnUI(E e) {
                        submitButton.setEnabled(true);
                        // Errors are only shown while an activity is attached.
                        if (getActivity() != null) {
                            ExceptionHandler.handleException(e, getActivity(), RedemptionStartFragment.this);
                        }
                    }
                });
    }
}
