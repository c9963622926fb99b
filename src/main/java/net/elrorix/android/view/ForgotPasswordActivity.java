/*
 * Collects an email address and asks the server to send a password reset for it, then returns the
 * outcome to the calling activity. onStart fills in the localized labels and registers this
 * activity as the text box's TextWatcher and the button's click listener. Each edit re-checks the
 * address and turns the button on or off. A click validates again, shows a progress dialog and
 * calls UserDao.resetUserPassword. Its listener posts a result code to requestResultHandler, which
 * dismisses the dialog, sets that code as the activity result and finishes.
 */
package net.elrorix.android.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.wb.elrorix.R;

import net.elrorix.android.data.dao.UserDao;
import net.elrorix.android.localization.Localizer;
import net.elrorix.android.localization.constants.KEYS;
import net.elrorix.android.util.PaswordValidator;
import net.elrorix.android.util.concurrent.ResultListener;
import net.elrorix.android.util.utils.ElrorixLogger;
import net.elrorix.android.util.utils.StringHelper;
import net.elrorix.android.view.common.ElrorixActivity;

public class ForgotPasswordActivity extends ElrorixActivity implements View.OnClickListener, TextWatcher {

	private EditText emailBox;
	private Button submitButton;
	/**
	 * Built with the no-argument Handler, so it is bound to the looper of the thread that creates
	 * the activity. Whatever thread the reset listener runs on, the dismiss, setResult and finish
	 * calls run there. msg.what carries the activity result code.
	 */
	protected final Handler requestResultHandler = new Handler() {

		public void handleMessage(Message msg) {
			DialogBuilder.dismissDialog();
			ForgotPasswordActivity.this.setResult(msg.what);
			ForgotPasswordActivity.this.finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ElrorixLogger.d("FlxMain", className + ".onCreate");
		setContentView(R.layout.forgot_password);
	}

	@Override
	protected void onStart() {
		super.onStart();

		TextView header = (TextView) findViewById(R.id.forgot_password_header);
		if (null != header) {
			header.setText(Localizer.get(KEYS.LOGIN_FORGOTPASSWD));
		}

		TextView text1 = (TextView) findViewById(R.id.forgot_password_text_1);
		if (null != text1) {
			text1.setText(Localizer.get(KEYS.LOGIN_FORGOTPASSWD_MSG1));
		}

		TextView emailText = (TextView) findViewById(R.id.forgot_password_email_text);
		if (null != emailText) {
			emailText.setText(Localizer.get(KEYS.EMAIL_ADDRESS));
		}

		emailBox = (EditText) findViewById(R.id.forgot_password_email_addr);
		if (null != emailBox) {
			emailBox.setHint(Localizer.get(KEYS.LOGIN_EMAIL));
			emailBox.addTextChangedListener(this);
		}

		TextView text2 = (TextView) findViewById(R.id.forgot_password_text_2);
		if (null != text2) {
			text2.setText(Localizer.get(KEYS.LOGIN_FORGOTPASSWD_MSG2));
		}

		submitButton = (Button) findViewById(R.id.forgot_password_submit_btn);
		if (null != submitButton) {
			submitButton.setText(Localizer.get(KEYS.LOGIN_FORGOT_PASSWORD_RECOVER_BTN));
			submitButton.setOnClickListener(this);
			// enabled once a valid email address is entered
			submitButton.setEnabled(false);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.forgot_password_submit_btn) {
			if (null != emailBox) {
				String emailAddr = emailBox.getText().toString();
				// The address is checked again on click. An invalid one only shows a short toast,
				// and no request or progress dialog is started.
				if (PaswordValidator.validateEmail(emailAddr)) {
					DialogBuilder.showProgressDialog(this);
					UserDao.resetUserPassword(emailAddr, new ResultListener<Boolean>() {
						
						public void onResult(Boolean result) {
							// true maps to RESULT_OK and false to RESULT_CANCELED. An exception
							// also gives RESULT_CANCELED, so the caller only ever sees these two
							// codes.
							requestResultHandler.sendEmptyMessage(result ? RESULT_OK : RESULT_CANCELED);
						}

						public <E extends Exception> void onException(E e) {
							requestResultHandler.sendEmptyMessage(RESULT_CANCELED);
						}
					});
				} else {
					CharSequence text = Localizer.get(KEYS.WARNING_EDIT_EMAIL);
					int duration = Toast.LENGTH_SHORT;
					Toast toast = Toast.makeText(this, text, duration);
					toast.show();
				}
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if ((null != submitButton) && (null != emailBox) ) {
			String email = emailBox.getText().toString();
			// An empty string turns the button off before the validator is consulted. For example,
			// deleting the last character disables it at once.
			submitButton.setEnabled( (!StringHelper.isEmpty(email)) && PaswordValidator.validateEmail(email) );
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
