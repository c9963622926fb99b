/*
 * Fragment for the help screen, with rows for feedback, reporting a problem and the FAQ.
 * onViewCreated sets the title, hides the feedback row, fills the labels and registers click
 * listeners on the problem and FAQ rows. onClick routes by view id, opening a WebViewActivity with
 * the page URL in "FLIX_URL" and the "ZOOM_TAG" flag. launchReportProblemPage is static so other
 * screens can open the support page. When a user email is known, it also passes a JavaScript call
 * under "JAVA_NATIVEBRIDGE" that fills in the support form.
 */
package net.elrorix.android.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wb.elrorix.R;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.fragment.tab.ElrorixTabFragment;
import net.elrorix.android.localization.Localizer;
import net.elrorix.android.localization.constants.KEYS;
import net.elrorix.android.service.ElrorixAPI;
import net.elrorix.android.util.utils.ElrorixLogger;
import net.elrorix.android.util.utils.StringHelper;

/**
 * Elrorix help page.
 */
public class HelpActivity extends ElrorixTabFragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.help_page, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getActivity().setTitle(Localizer.get(KEYS.SETTINGS_HELP_SUPPORT_CENTER));
		
		RelativeLayout sendFeedbackRow = (RelativeLayout) getView().findViewById(R.id.help_send_feedback_row);
		if (sendFeedbackRow != null) {
			sendFeedbackRow.setVisibility(View.GONE);
		}
		TextView sendFeedbackLabel = (TextView) getView().findViewById(R.id.help_send_feedback_maintext);
		if (sendFeedbackLabel != null) {
			sendFeedbackLabel.setText(Localizer.get(KEYS.PROFILE_SEND_FEEDBACK));
		}
		
		RelativeLayout reportProblemRow = (RelativeLayout) getView().findViewById(R.id.help_report_problem_row);
		if (reportProblemRow != null) reportProblemRow.setOnClickListener(this);
		TextView reportProblemLabel = (TextView) getView().findViewById(R.id.help_report_problem_maintext);
		if (reportProblemLabel != null) {
			reportProblemLabel.setText(Localizer.get(KEYS.PROFILE_REPORT_PROBLEM));
		}
		
		RelativeLayout helpFAQRow = (RelativeLayout) getView().findViewById(R.id.help_faq_row);
		if (helpFAQRow != null) helpFAQRow.setOnClickListener(this);
		TextView faqLabel = (TextView) getView().findViewById(R.id.help_faq_maintext);
		if (faqLabel != null) {
			faqLabel.setText(Localizer.get(KEYS.HEADER_HELP));
		}		
	}

	@Override
	public void onClick(View v) {
		Intent webViewIntent = new Intent(getActivity(), WebViewActivity.class);
		
		switch (v.getId()) {			
			case R.id.help_send_feedback_row:
				ElrorixLogger.logButtonClick(this, "Send Feedback");
				ElrorixLogger.emailSupport(getActivity(), ElrorixLogger.EmailTypeEnum.TYPE_FEEDBACK);
				break;
			case R.id.help_report_problem_row:
				ElrorixLogger.logButtonClick(this, "Report a Problem");
				launchReportProblemPage(getActivity());
	        	break;
			case R.id.help_faq_row:
				ElrorixLogger.logButtonClick(this, "Help");
				webViewIntent.putExtra("FLIX_URL", ElrorixAPI.getHelpPageUrl());
				webViewIntent.putExtra("ZOOM_TAG", true);
		        // FLAG_ACTIVITY_CLEAR_TOP: if a WebViewActivity is already in the task, the
		        // activities above it are cleared and it is brought forward rather than stacking
		        // another copy.
		        webViewIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(webViewIntent);
				break;
		}
	}
	
	/**
	 * Launch the support page for New Report Problem.
	 * 
	 * @param activity
	 *            the activity to launch from
	 */
	public static void launchReportProblemPage(Activity activity) {
		Intent webViewIntent = new Intent(activity, WebViewActivity.class);
        webViewIntent.putExtra("FLIX_URL", ElrorixAPI.getSupportPageUrl());
        webViewIntent.putExtra("ZOOM_TAG", true);
        // The form is pre-filled only when an email is stored. The names are not checked here; a
        // null first or last name becomes the text "null" through escapeJsString.
        if (!StringHelper.isEmpty(ElrorixApplication.getCurrentUserEmail())) {
	        // pre-fill the support form with the user's name and email
	        webViewIntent.putExtra("JAVA_NATIVEBRIDGE", 
	        		"javascript:populateUserDetails({ name: \"" 
	        		+ escapeJsString(ElrorixApplication.getUserFirstname()) + " " 
	        		+ escapeJsString(ElrorixApplication.getUserLastname()) + "\", email: \"" 
	        		+ escapeJsString(ElrorixApplication.getCurrentUserEmail()) + "\" }, \"Android\")");
        }
        webViewIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(webViewIntent);
	}

	/**
	 * Escapes a value for use inside a double-quoted JavaScript string.
	 */
	private static String escapeJsString(String value) {
		// Backslashes are replaced first, so the backslashes added for quotes and line breaks are
		// not doubled again. For example, a"b becomes a\"b and a\b becomes a\\b. String.valueOf
		// turns null into "null".
		return String.valueOf(value).replace("\\", "\\\\").replace("\"", "\\\"")
				.replace("\n", "\\n").replace("\r", "\\r");
	}

}
