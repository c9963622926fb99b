/*
 * Two view helpers: setBackground picks the drawable setter by API level, and
 * smoothScrollToPositionFromTop scrolls a list so the item ends at its top edge.
 */
package net.elrorix.android.util;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.AbsListView;

public final class UiHelper {
    private UiHelper() {
    }

    @SuppressWarnings("deprecation")
    public static void setBackground(View view, Drawable drawable) {
        // View.setBackground exists from Jelly Bean on; older devices fall back to the deprecated
        // setter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    public static void smoothScrollToPositionFromTop(AbsListView view, int position) {
        // An offset of 0 places the item flush with the list's top.
        view.smoothScrollToPositionFromTop(position, 0);
    }
}
