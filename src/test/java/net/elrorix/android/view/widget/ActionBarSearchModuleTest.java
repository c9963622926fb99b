/*
 * Inflates the app's search action view in a bare Activity and gives it to an
 * ActionBarSearchModule whose search handler is the recording tab. It then types three texts in a
 * row and advances the main looper's clock in two steps around the configured delay. Before the
 * delay nothing may be searched; after it, exactly one search for the last text, and the editor's
 * search action must reach handleSearchEnter without any idling.
 */
package net.elrorix.android.view.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;

import com.wb.elrorix.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.fragment.tab.HandleSearchInterface;
import net.elrorix.android.model.flixmodel.ContentsCollection;
import net.elrorix.android.model.flixmodel.ElrorixContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/**
 * The search box hands the typed text to the tab only once typing has paused for the configured
 * delay (off the UI thread), and hands enter on at once.
 */
@RunWith(RobolectricTestRunner.class)
public class ActionBarSearchModuleTest {

    /**
     * Synchronized because handleSearchTyping writes from a background thread while the test
     * thread reads.
     */
    private final List<String> typed = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> entered = new ArrayList<String>();
    /**
     * Volatile for the same reason: written on the searching thread, read by the test.
     */
    private volatile boolean typedOnMainThread;

    private final HandleSearchInterface tab = new HandleSearchInterface() {
        public boolean shouldHandleSearch() {
            return true;
        }

        public ContentsCollection handleSearchTyping(String value) {
            typedOnMainThread = Looper.myLooper() == Looper.getMainLooper();
            typed.add(value);
            return new ContentsCollection();
        }

        public void handleSearchSelect(ElrorixContent content) {
        }

        public void handleSearchEnter(String value) {
            entered.add(value);
        }

        public void clearSearch() {
        }
    };

    @Test
    public void typingReachesTheTabAfterTheDelayAndEnterAtOnce() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View actionView = activity.getLayoutInflater().inflate(R.layout.action_bar_search, null);
        RoboMenuItem item = new RoboMenuItem(R.id.menuSearch);
        item.setActionView(actionView);
        // The override sends every search callback of the module to the recording tab.
        ActionBarSearchModule module = new ActionBarSearchModule(null) {
            @Override
            protected HandleSearchInterface getSearchHandler() {
                return tab;
            }
        };
        module.initUI(item);
        AutoCompleteTextView box = (AutoCompleteTextView) actionView.findViewById(R.id.action_bar_search_text);
        long delay = ElrorixApplication.getSearchBoxCallDelay();

        // Three quick edits must yield one search, for "bat", so each new text must replace the
        // pending one.
        box.setText("b");
        box.setText("ba");
        box.setText("bat");
        // Moves the clock to 50 ms short of the delay; the real 200 ms sleep gives an early
        // background search time to show up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(delay - 50));
        Thread.sleep(200);
        assertTrue("no search before the delay", typed.isEmpty());

        // Another 100 ms puts the clock 50 ms past the delay, and the search then runs on another
        // thread, so the loop waits up to 2.5 seconds (50 × 50 ms) for it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        for (int i = 0; i < 50 && typed.isEmpty(); i++) {
            Thread.sleep(50);
        }
        // Runs anything the search posted back to the main thread before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("one search for the last text", Collections.singletonList("bat"), typed);
        assertTrue("searched off the UI thread", !typedOnMainThread);

        // Delivered synchronously, so entered already holds "bat" without idling.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(Collections.singletonList("bat"), entered);
    }
}
