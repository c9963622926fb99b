/*
 * A profile screen on a Google API activity that shows the profile_page layout under a localized
 * header title.
 */
package net.elrorix.android.view;

import android.os.Bundle;

import com.wb.elrorix.R;

import net.elrorix.android.localization.Localizer;
import net.elrorix.android.localization.constants.KEYS;

public class ProfileViewActivity extends GoogleApiActivity {

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setContentView(R.layout.profile_page);
        setTitle(Localizer.get(KEYS.HEADER_PROFILE));
    }

}
