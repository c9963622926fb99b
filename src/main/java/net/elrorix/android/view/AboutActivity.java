/*
 * Shows the About screen: a version row whose label fills the localized version format with the
 * app's version text, plus Terms and Privacy rows labeled from the localizer. onCreate makes this
 * activity the click listener of each row found in the layout, and onClick routes by view id.
 * Terms and Privacy open WebViewActivity on a URL from ElrorixAPI. Every third tap on the version
 * row deletes all DRM licenses through Drm and shows a toast.
 */
package net.elrorix.android.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wb.elrorix.R;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.drm.Drm;
import net.elrorix.android.localization.Localizer;
import net.elrorix.android.localization.constants.KEYS;
import net.elrorix.android.service.ElrorixAPI;
import net.elrorix.android.util.utils.ElrorixLogger;
import net.elrorix.android.view.common.ElrorixActivity;

public class AboutActivity extends ElrorixActivity implements View.OnClickListener
{
    /**
     * Counts taps on the version row since the last license wipe. It resets to zero on the third
     * tap and is not touched by clicks on other rows. A recreated activity starts again at zero.
     */
    private int versionClick = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.about_page);

        setTitle(Localizer.get(KEYS.SETTINGS_ABOUT_ELRORIX_VIDEO));
        final RelativeLayout versionRow = (RelativeLayout) findViewById(R.id.about_version_row);
        if (versionRow != null)
        {
            versionRow.setOnClickListener(this);
        }

        final TextView versionText = (TextView) findViewById(R.id.about_version_maintext);
        if (versionText != null)
        {
            String ver = Localizer.get(KEYS.ABOUT_VERSION_FORMAT)
                    .replaceAll("%@", ElrorixApplication.getVersionText());
            // Does the same substitution for translations that write the placeholder with the
            // full-width percent sign U+FF05 instead of an ASCII percent.
            ver = ver.replaceAll("\uff05@", ElrorixApplication.getVersionText());
            versionText.setText(ver);
        }

        final RelativeLayout termsRow = (RelativeLayout) findViewById(R.id.about_terms_row);
        if (termsRow != null)
        {
            termsRow.setOnClickListener(this);
        }
        final TextView termsText = (TextView) findViewById(R.id.about_terms_maintext);
        if (termsText != null)
        {
            termsText.setText(Localizer.get(KEYS.FOOTER_TERMS));
        }

        final RelativeLayout privacyRow = (RelativeLayout) findViewById(R.id.about_privacy_row);
        if (privacyRow != null)
        {
            privacyRow.setOnClickListener(this);
        }
        final TextView privacyText = (TextView) findViewById(R.id.about_privacy_maintext);
        if (privacyText != null)
        {
            privacyText.setText(Localizer.get(KEYS.FOOTER_PRIVACY));
        }
    }

    @Override
    public void onClick(View v)
    {
        final Intent webViewIntent = new Intent(this, WebViewActivity.class);
        switch (v.getId())
        {
        case R.id.about_version_row:
            versionClick++;
            // Taps need not follow one another directly, since other rows leave the count alone.
            // Taps 1, 2 and 3 trigger the wipe, and tap 4 starts a new count at 1.
            if (versionClick >= 3)
            {
                versionClick = 0;
                Drm.deleteAllLicenses();
                Toast.makeText(this, "Deleted all Widevine licenses", Toast.LENGTH_LONG).show();
            }
            break;
        case R.id.about_terms_row:
            ElrorixLogger.logButtonClick(this, "Terms");
            webViewIntent.putExtra("FLIX_URL", ElrorixAPI.getTermsUrl());

            webViewIntent.putExtra("ZOOM_TAG", true);
            // If a WebViewActivity is already in this task, the activities above it are finished
            // and it receives this intent instead of another copy being stacked.
            webViewIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(webViewIntent);
            break;
        case R.id.about_privacy_row:
            ElrorixLogger.logButtonClick(this, "Privacy");
            webViewIntent.putExtra("FLIX_URL", ElrorixAPI.getPrivacyUrl());

            webViewIntent.putExtra("ZOOM_TAG", true);
            webViewIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(webViewIntent);
            break;
        default:
            break;
        }
    }
}
