/*
 * Shows dialogs that DialogBuilder.createDialog builds from an id, clicks one of their buttons and
 * checks what the listeners on DialogEvents heard. DialogEvents.instance() hands each test the
 * same object, so setUp first drops every listener and then adds the recorder; without that,
 * listeners from earlier tests would still record clicks. Each heard click is written as the
 * button kind plus the dialog id, and an id the builder does not know gives null.
 */
package net.elrorix.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DialogBuilderTest {
    private Activity activity;
    /**
     * Each callback appends "kind id", so the list's toString reads as a trace, for example
     * "[positive 1000000201]".
     */
    private final List<String> calls = new ArrayList<String>();
    private final DialogBuilder.DialogListener recorder = new DialogBuilder.DialogListener() {
        public void onPositiveButtonClick(int id) {
            calls.add("positive " + id);
        }

        public void onNeutralButtonClick(int id) {
            calls.add("neutral " + id);
        }

        public void onNegativeButtonClick(int id) {
            calls.add("negative " + id);
        }
    };

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, giving the dialogs a live
        // activity to show on.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        DialogBuilder.DialogEvents.instance().removeListeners();
        DialogBuilder.DialogEvents.instance().addListener(recorder);
    }

    /**
     * The assertion makes an unknown id fail here rather than as a NullPointerException later, and
     * idling lets the show finish before buttons are read.
     */
    private AlertDialog shown(int id) {
        AlertDialog dialog = (AlertDialog) DialogBuilder.createDialog(activity, id);
        assertNotNull(dialog);
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private void click(AlertDialog dialog, int which) {
        // performClick goes through the dialog's own button handler; idling runs whatever that
        // handler posts before the assertions look at calls.
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cancelDownloadDialogReportsTheChoiceWithItsId() {
        AlertDialog dialog = shown(1000000201);
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("[positive 1000000201]", calls.toString());
        // A fresh dialog with the same id is clicked, so its record is the second entry, at index
        // 1.
        click(shown(1000000201), DialogInterface.BUTTON_NEGATIVE);
        assertEquals("negative 1000000201", calls.get(1));
    }

    @Test
    public void deleteDialogAsksAndSpaceDialogOnlyInforms() {
        assertEquals(android.view.View.VISIBLE,
                shown(1000000202).getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        AlertDialog space = shown(1000000205);
        // The information-only dialog passes whether its negative button is absent or merely not
        // visible.
        assertTrue(space.getButton(DialogInterface.BUTTON_NEGATIVE) == null
                || space.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility() != android.view.View.VISIBLE);
        click(space, DialogInterface.BUTTON_POSITIVE);
        assertEquals("[positive 1000000205]", calls.toString());
    }

    @Test
    public void everyListenerHearsTheClickUntilRemoved() {
        final List<Integer> second = new ArrayList<Integer>();
        // Registered after the recorder and counting only positive clicks, so one click must reach
        // both listeners.
        DialogBuilder.DialogEvents.instance().addListener(new DialogBuilder.DialogListener() {
            public void onPositiveButtonClick(int id) {
                second.add(id);
            }

            public void onNeutralButtonClick(int id) {
            }

            public void onNegativeButtonClick(int id) {
            }
        });
        click(shown(1001001104), DialogInterface.BUTTON_POSITIVE);
        assertEquals("[positive 1001001104]", calls.toString());
        assertEquals("[1001001104]", second.toString());
        DialogBuilder.DialogEvents.instance().removeListeners();
        // With every listener removed, this click is heard by none, so calls keeps its single
        // earlier entry.
        click(shown(1000000900), DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, calls.size());
    }

    @Test
    public void customTextReplacesTheMessageAndUnknownIdsGiveNull() {
        // The third argument replaces the dialog's stock message; 42 is not a known id, so
        // createDialog returns null.
        AlertDialog dialog = (AlertDialog) DialogBuilder.createDialog(activity, 1000000205, "only 3 MB left");
        dialog.show();
        assertEquals("only 3 MB left", shadowOf(dialog).getMessage().toString());
        assertNull(DialogBuilder.createDialog(activity, 42));
    }
}
