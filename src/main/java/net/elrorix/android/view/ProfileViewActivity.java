/*
 * A profile screen on a Google API activity that shows the profile_page layout under a localized
 * header title: the signed-in user's e-mail, and a sign-out button that closes the screen.
 */
package net.elrorix.android.view;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.wb.elrorix.R;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.localization.Localizer;
import net.elrorix.android.localization.constants.KEYS;

public class ProfileViewActivity extends GoogleApiActivity {

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setContentView(R.layout.profile_page);
        setTitle(Localizer.get(KEYS.HEADER_PROFILE));
        ((TextView) findViewById(R.id.profile_email_label)).setText(Localizer.get(KEYS.PROFILE_INFO_CURUSREMAIL));
        ((TextView) findViewById(R.id.profile_email)).setText(ElrorixApplication.getCurrentUserEmail());
        Button logoutButton = (Button) findViewById(R.id.profile_logout_button);
        logoutButton.setText(Localizer.get(KEYS.HEADER_LOGOUT));
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SettingsTabFragment shows the landing tab when this screen closes signed out.
                ElrorixApplication.logout(false);
                finish();
            }
        });
    }

}
