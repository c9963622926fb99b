package net.elrorix.android.view.widget;

import android.view.View;

/**
 * Told which linked text of a LinkEnabledTextView was clicked.
 */
public interface TextLinkClickListener {
    void onTextLinkClick(View textView, String clickedString);
}
