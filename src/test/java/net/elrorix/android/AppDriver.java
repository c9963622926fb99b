package net.elrorix.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import net.elrorix.android.view.bootstrap.BootstrapActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Drives the app under Robolectric as the phone does: starts BootstrapActivity with the launcher intent (or a deep link),
 * runs the main looper and the app's timers, opens each Activity the app starts, delivers results to the Activity that
 * asked for them, and taps, types, presses Back and picks menu items. Used by the job tests and by AppStarter.
 */
public class AppDriver {

    private static class Screen {
        final ActivityController<? extends Activity> controller;
        final int requestCode;

        Screen(ActivityController<? extends Activity> controller, int requestCode) {
            this.controller = controller;
            this.requestCode = requestCode;
        }
    }

    private final List<Screen> stack = new ArrayList<Screen>();

    /** Starts the app from BootstrapActivity; deepLink may be null for the launcher intent. */
    public AppDriver start(String deepLink) {
        Intent intent;
        if (deepLink == null) {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));
        }
        intent.setComponent(new ComponentName(RuntimeEnvironment.getApplication(), BootstrapActivity.class));
        open(intent, -1);
        return waitFor(500);
    }

    /** Opens one screen of the app directly, as another app's intent would. */
    public AppDriver open(Intent intent) {
        open(intent, -1);
        return waitFor(300);
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    /** Runs the main looper and the app's timers (real ones on other threads too) for about ms milliseconds. */
    public AppDriver waitFor(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            settle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
        settle();
        return this;
    }

    /** Waits until the top Activity is of the given class, for at most ms milliseconds. */
    public boolean waitForScreen(Class<? extends Activity> cls, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            waitFor(100);
            if (cls.isInstance(top())) {
                return true;
            }
        }
        return false;
    }

    /** Opens the Activities the app started and closes the ones that finished, as the phone would. */
    private void settle() {
        for (int round = 0; round < 20; round++) {
            Activity top = top();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            int requestCode = -1;
            ShadowActivity.IntentForResult forResult = next == null || top == null ? null
                    : shadowOf(top).getNextStartedActivityForResult();
            if (forResult != null) {
                requestCode = forResult.requestCode;
            }
            if (next != null) {
                if (next.getComponent() == null || !open(next, requestCode)) {
                    System.out.println("(outside the app: " + next + ")");
                }
                continue;
            }
            if (top != null && top.isFinishing()) {
                close();
                continue;
            }
            break;
        }
    }

    @SuppressWarnings("unchecked")
    private boolean open(Intent intent, int requestCode) {
        Class<? extends Activity> cls;
        try {
            cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            return false;
        }
        Activity below = top();
        if (below != null) {
            shadowOf(Looper.getMainLooper()).idle();
            stack.get(stack.size() - 1).controller.pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        stack.add(new Screen(controller, requestCode));
        controller.setup();
        if (below != null && !below.isFinishing()) {
            stack.get(stack.size() - 2).controller.stop();
        }
        return true;
    }

    private void close() {
        Screen done = stack.remove(stack.size() - 1);
        Activity finished = done.controller.get();
        if (!stack.isEmpty()) {
            Screen back = stack.get(stack.size() - 1);
            if (done.requestCode >= 0) {
                shadowOf(back.controller.get()).receiveResult(new Intent(finished.getIntent()),
                        shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
            }
            if (back.controller.get().isFinishing()) {
                done.controller.pause().stop().destroy();
                return;
            }
            back.controller.restart().resume();
        }
        done.controller.pause().stop().destroy();
    }

    /** The window the user sees: the top Activity's latest showing dialog, else the top Activity's window. */
    public View window() {
        Dialog dialog = dialog();
        if (dialog != null) {
            return dialog.getWindow().getDecorView();
        }
        return top() == null ? null : top().getWindow().getDecorView();
    }

    private Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog dialog = shown.get(i);
            Context owner = dialog.getContext();
            while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            if (dialog.isShowing() && owner == top()) {
                return dialog;
            }
        }
        return null;
    }

    /** Finds a shown view by its id name or by its text (case-insensitive). */
    public View find(String idOrText) {
        List<View> all = new ArrayList<View>();
        collect(window(), all);
        for (View v : all) {
            if (idOrText.equals(idName(v))) {
                return v;
            }
        }
        for (View v : all) {
            if (v instanceof TextView && ((TextView) v).getText().toString().trim().equalsIgnoreCase(idOrText)
                    || v.getContentDescription() != null && idOrText.equalsIgnoreCase(v.getContentDescription().toString())) {
                return v;
            }
        }
        return null;
    }

    public AppDriver tap(String idOrText) {
        View v = find(idOrText);
        if (v == null) {
            throw new IllegalArgumentException("no view " + idOrText);
        }
        View clickable = v;
        while (clickable != null && !clickable.isClickable() && !(clickable.getParent() instanceof AdapterView)) {
            clickable = clickable.getParent() instanceof View ? (View) clickable.getParent() : null;
        }
        if (clickable != null && clickable.getParent() instanceof AdapterView && !clickable.isClickable()) {
            AdapterView<?> list = (AdapterView<?>) clickable.getParent();
            int position = list.getPositionForView(clickable);
            list.performItemClick(clickable, position, list.getItemIdAtPosition(position));
        } else {
            (clickable == null ? v : clickable).performClick();
        }
        return waitFor(300);
    }

    public AppDriver type(String idOrText, String text) {
        View v = find(idOrText);
        if (!(v instanceof EditText)) {
            throw new IllegalArgumentException("no field " + idOrText);
        }
        ((EditText) v).setText(text);
        return waitFor(100);
    }

    public AppDriver back() {
        Dialog dialog = dialog();
        if (dialog != null) {
            dialog.onBackPressed();
        } else {
            top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
        return waitFor(300);
    }

    public AppDriver menu(String idName) {
        int id = top().getResources().getIdentifier(idName, "id", top().getPackageName());
        if (!shadowOf(top()).clickMenuItem(id)) {
            throw new IllegalArgumentException("no menu item " + idName);
        }
        return waitFor(300);
    }

    /** Calls method(arg) of the shown web view's JavaScript interface named bridge, as the page's script does. */
    public AppDriver page(String bridge, String method, String arg) throws Exception {
        List<View> all = new ArrayList<View>();
        collect(window(), all);
        for (View v : all) {
            if (v instanceof WebView) {
                Object handler = shadowOf((WebView) v).getJavascriptInterface(bridge);
                java.lang.reflect.Method m = handler.getClass().getMethod(method, String.class);
                m.setAccessible(true);
                m.invoke(handler, arg);
                return waitFor(300);
            }
        }
        throw new IllegalArgumentException("no web view");
    }

    /** The visible texts, and the tappable views as [id "text"], one a line. */
    public String describe() {
        StringBuilder sb = new StringBuilder("== " + (top() == null ? "(no screen)" : top().getClass().getSimpleName())
                + (window() != null && top() != null && window() != top().getWindow().getDecorView() ? " + dialog" : "")
                + " ==\n");
        List<View> all = new ArrayList<View>();
        collect(window(), all);
        for (View v : all) {
            String text = v instanceof TextView ? ((TextView) v).getText().toString().trim() : "";
            boolean tappable = v.isClickable() || v.getParent() instanceof AdapterView || v instanceof EditText;
            String name = idName(v) != null ? idName(v)
                    : v.getContentDescription() != null ? v.getContentDescription().toString() : null;
            if (tappable && (name != null || !text.isEmpty())) {
                sb.append("[").append(name == null ? v.getClass().getSimpleName() : name)
                        .append(text.isEmpty() ? "" : " \"" + text + "\"")
                        .append(v instanceof Checkable && ((Checkable) v).isChecked() ? " (on)" : "").append("]\n");
            } else if (!text.isEmpty()) {
                sb.append(text).append("\n");
            }
        }
        return sb.toString();
    }

    public boolean shows(String text) {
        return describe().contains(text);
    }

    public void savePng(String file) throws IOException {
        View root = window();
        int w = root.getWidth() > 0 ? root.getWidth() : 480;
        int h = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static String idName(View v) {
        if (v.getId() == View.NO_ID || v.getId() < 0x01000000) {
            return null;
        }
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static void collect(View v, List<View> out) {
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return;
        }
        out.add(v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }
}
