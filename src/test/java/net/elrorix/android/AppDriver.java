package net.elrorix.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsSeekBar;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.elrorix.android.view.bootstrap.BootstrapActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/**
 * Drives the app under Robolectric as the phone does: starts BootstrapActivity with the launcher intent (or a deep link),
 * runs the main looper and the app's timers, opens each Activity the app starts, delivers results to the Activity that
 * asked for them, and taps, types, presses Back and picks menu items. It also plays the parts of the phone that
 * Robolectric lacks: the media engine prepares and plays each video given, the download service fetches each download,
 * and the connection can be turned off and on. Used by the job tests and by AppStarter.
 */
public class AppDriver {

    /** A phone with a mounted SD card: the app's second external files folder is on a removable volume. */
    @Implements(className = "android.app.ContextImpl")
    public static class SdCardPhone extends ShadowContextImpl {
        @Implementation
        protected File[] getExternalFilesDirs(String type) {
            File sd = new File(ShadowEnvironment.addExternalDir("sdcard"), "Android/data/com.wb.elrorix/files/" + type);
            sd.mkdirs();
            ShadowEnvironment.setExternalStorageRemovable(sd, true);
            ShadowEnvironment.setExternalStorageState(sd, Environment.MEDIA_MOUNTED);
            return new File[] { super.getExternalFilesDirs(type)[0], sd };
        }
    }

    private static class Screen {
        final ActivityController<? extends Activity> controller;
        final int requestCode;

        Screen(ActivityController<? extends Activity> controller, int requestCode) {
            this.controller = controller;
            this.requestCode = requestCode;
        }
    }

    /**
     * A video the media engine has prepared: its URI, the player handed to the view's listeners, and where the app's
     * clock stood when its position last moved on.
     */
    private static class Playback {
        final String uri;
        final MediaPlayer player;
        long clock = SystemClock.uptimeMillis();

        Playback(String uri, MediaPlayer player) {
            this.uri = uri;
            this.player = player;
        }
    }

    private final List<Screen> stack = new ArrayList<Screen>();
    /** What the app asked of other apps (a store's page, an e-mail...), oldest first. */
    public final List<Intent> outside = new ArrayList<Intent>();
    /** What each VideoView was last reported prepared for. */
    private final Map<VideoView, Playback> prepared = new WeakHashMap<VideoView, Playback>();
    /** The device's connection while it is on. */
    private NetworkInfo online;
    /** How long a download takes on the app's clock, and when each running one began. */
    private static final long FETCH_MS = 12000;
    private final Map<DownloadManager.Request, Long> fetchStarts = new WeakHashMap<DownloadManager.Request, Long>();
    /** A frame on the app's clock. */
    private static final long FRAME_MS = 16;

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

    /**
     * Runs the main looper and the app's timers (real ones on other threads too) for about ms milliseconds; the app's
     * clock moves on with the wall clock, by ms in all.
     */
    public AppDriver waitFor(long ms) {
        long start = System.currentTimeMillis();
        long clock = SystemClock.uptimeMillis();
        do {
            long due = Math.min(ms, System.currentTimeMillis() - start) - (SystemClock.uptimeMillis() - clock);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, due)));
            settle();
            prepareVideos();
            play();
            download();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < start + ms);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, ms - (SystemClock.uptimeMillis() - clock))));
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
                    outside.add(next);
                    // the intent's own print hides most of its URI
                    System.out.println("(outside the app: " + next + (next.getData() == null ? "" : " " + next.getDataString())
                            + ")");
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

    /**
     * The media engine's part: a VideoView given a URI is reported prepared, 100 minutes long, at its start, and then
     * can pause and seek both ways, as the view's own prepared listener leaves it on the phone.
     */
    private void prepareVideos() {
        List<View> all = new ArrayList<View>();
        collect(top() == null ? null : top().getWindow().getDecorView(), all);
        for (View v : all) {
            if (v instanceof VideoView) {
                final VideoView video = (VideoView) v;
                String uri = shadowOf(video).getVideoURIString();
                Playback was = prepared.get(video);
                if (uri == null) {
                    prepared.remove(video);
                } else if ((was == null || !uri.equals(was.uri)) && shadowOf(video).getOnPreparedListener() != null) {
                    Playback playback = new Playback(uri, new MediaPlayer() {
                        @Override
                        public int getCurrentPosition() {
                            return video.getCurrentPosition();
                        }
                    });
                    prepared.put(video, playback);
                    shadowOf(video).setDuration(6000000);
                    ReflectionHelpers.setField(shadowOf(video), "currentPosition", 0);
                    for (String can : new String[] { "mCanPause", "mCanSeekBack", "mCanSeekForward" }) {
                        ReflectionHelpers.setField(video, can, true);
                    }
                    shadowOf(video).getOnPreparedListener().onPrepared(playback.player);
                }
            }
        }
    }

    /**
     * The media engine's part while a prepared video plays (started and not paused): its position moves on with the
     * app's clock, up to its length; there it stops playing and the view's completion listener is told, once.
     */
    private void play() {
        long now = SystemClock.uptimeMillis();
        for (VideoView video : new ArrayList<VideoView>(prepared.keySet())) {
            Playback playback = prepared.get(video);
            if (video.isPlaying()) {
                int at = (int) Math.min(video.getDuration(), video.getCurrentPosition() + now - playback.clock);
                ReflectionHelpers.setField(shadowOf(video), "currentPosition", at);
                if (at == video.getDuration()) {
                    ReflectionHelpers.setField(shadowOf(video), "currentState", ShadowVideoView.STOP);
                    if (shadowOf(video).getOnCompletionListener() != null) {
                        shadowOf(video).getOnCompletionListener().onCompletion(playback.player);
                    }
                }
            }
            playback.clock = now;
        }
    }

    /**
     * The download service's part: while the device is online, fetches each new request's URI into its destination, then
     * reports the bytes so far as a movie's would come, over FETCH_MS of the app's clock, and the download successful; or
     * failed when the fetch fails.
     */
    private void download() {
        Map<Long, DownloadManager.Request> requests = ReflectionHelpers.getStaticField(ShadowDownloadManager.class,
                "requestMap");
        for (DownloadManager.Request request : new ArrayList<DownloadManager.Request>(requests.values())) {
            ShadowDownloadManager.ShadowRequest r = shadowOf(request);
            if (r.getStatus() == DownloadManager.STATUS_RUNNING) {
                long elapsed = Math.min(FETCH_MS, SystemClock.uptimeMillis() - fetchStarts.get(request));
                r.setBytesSoFar(r.getTotalSize() * elapsed / FETCH_MS);
                r.setStatus(elapsed == FETCH_MS ? DownloadManager.STATUS_SUCCESSFUL : DownloadManager.STATUS_RUNNING);
            }
            if (r.getStatus() != 0 || connectivity().getActiveNetworkInfo() == null) {
                continue;
            }
            try {
                URLConnection c = new java.net.URL(r.getUri().toString()).openConnection();
                for (Pair<String, String> header : r.getRequestHeaders()) {
                    c.setRequestProperty(header.first, header.second);
                }
                File file = new File(r.getDestination().getPath());
                file.getParentFile().mkdirs();
                try (InputStream in = c.getInputStream()) {
                    r.setTotalSize(Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING));
                }
                fetchStarts.put(request, SystemClock.uptimeMillis());
                r.setStatus(DownloadManager.STATUS_RUNNING);
            } catch (IOException e) {
                r.setStatus(DownloadManager.STATUS_FAILED);
            }
        }
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** Turns the device's connection off or back on and broadcasts the change, as the phone does. */
    public AppDriver network(boolean on) {
        if (online == null) {
            online = connectivity().getActiveNetworkInfo();
        }
        shadowOf(connectivity()).setActiveNetworkInfo(on ? online : null);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !on));
        return waitFor(300);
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
            if (dialog.isShowing() && owner(dialog.getContext()) == top()) {
                return dialog;
            }
        }
        return null;
    }

    private static Context owner(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context;
    }

    /** window() and the top screen's windows shown above it: drop-downs, popups, the player's MediaController. */
    public List<View> windows() {
        List<View> out = new ArrayList<View>();
        View main = window();
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        for (String name : wm.getViewRootNames()) {
            View root = wm.getRootView(name);
            if (root == main || !out.isEmpty() && owner(root.getContext()) == top()) {
                out.add(root);
            }
        }
        if (out.isEmpty() && main != null) {
            out.add(main);
        }
        return out;
    }

    /** The shown views of all windows(), the topmost window's first when topFirst. */
    private List<View> shownViews(boolean topFirst) {
        List<View> windows = windows();
        if (topFirst) {
            Collections.reverse(windows);
        }
        List<View> all = new ArrayList<View>();
        for (View root : windows) {
            collect(root, all);
        }
        return all;
    }

    /**
     * Finds a shown view by its id name (a view without one by its class name, as describe() prints it) or by its text
     * (case-insensitive), in the topmost window first; "TEXT #N" takes the N-th such view.
     */
    public View find(String idOrText) {
        Matcher nth = Pattern.compile("(.+) #(\\d+)").matcher(idOrText);
        String key = nth.matches() ? nth.group(1) : idOrText;
        List<View> byId = new ArrayList<View>();
        List<View> byText = new ArrayList<View>();
        for (View v : shownViews(true)) {
            String id = idName(v);
            if (key.equals(id) || id == null && key.equals(v.getClass().getSimpleName())) {
                byId.add(v);
            } else if (v instanceof TextView && ((TextView) v).getText().toString().trim().equalsIgnoreCase(key)
                    || v.getContentDescription() != null && key.equalsIgnoreCase(v.getContentDescription().toString())) {
                byText.add(v);
            }
        }
        List<View> found = byId.isEmpty() ? byText : byId;
        int n = nth.matches() ? Integer.parseInt(nth.group(2)) : 1;
        return n >= 1 && n <= found.size() ? found.get(n - 1) : null;
    }

    public AppDriver tap(String idOrText) {
        View v = find(idOrText);
        if (v == null) {
            return followLink(idOrText);
        }
        View clickable = v;
        while (clickable != null && !clickable.isClickable() && !(clickable.getParent() instanceof AdapterView)) {
            clickable = clickable.getParent() instanceof View ? (View) clickable.getParent() : null;
        }
        if (clickable != null && clickable.getParent() instanceof AdapterView && !clickable.isClickable()) {
            AdapterView<?> list = (AdapterView<?>) clickable.getParent();
            int position = list.getPositionForView(clickable);
            list.performItemClick(clickable, position, list.getItemIdAtPosition(position));
        } else if (clickable == null) {
            // nothing there takes a click, so the touch goes to the window (the player shows its controls)
            touch(v, v.getHeight() / 2f);
        } else if (!clickable.isEnabled()) {
            throw new IllegalStateException(idOrText + " is disabled: the tap does nothing");
        } else {
            clickable.performClick();
        }
        return waitFor(300);
    }

    /**
     * The web engine's part: follows the link of that text in a page that a shown web view was given as data; the page's
     * client is asked first, else the page loads the link.
     */
    private AppDriver followLink(String text) {
        for (View v : shownViews(true)) {
            if (v instanceof WebView) {
                WebView web = (WebView) v;
                for (String[] link : links(web)) {
                    if (link[0].equalsIgnoreCase(text)) {
                        WebViewClient client = shadowOf(web).getWebViewClient();
                        if (client == null || !client.shouldOverrideUrlLoading(web, link[1])) {
                            web.loadUrl(link[1]);
                        }
                        return waitFor(300);
                    }
                }
            }
        }
        throw new IllegalArgumentException("no view " + text);
    }

    /** Touches the view a sixth of its height from its top or bottom: a number picker's number above or below. */
    public AppDriver touch(String id, boolean top) {
        View v = find(id);
        if (v == null) {
            throw new IllegalArgumentException("no view " + id);
        }
        touch(v, top ? v.getHeight() / 6f : v.getHeight() * 5 / 6f);
        return waitFor(300);
    }

    /**
     * Touches the view at percent of the way along its width, within its padding: a time bar seeks there, a rating bar
     * takes the star there.
     */
    public AppDriver touchAt(String id, float percent) {
        View v = find(id);
        if (v == null) {
            throw new IllegalArgumentException("no view " + id);
        }
        float track = v.getWidth() - v.getPaddingLeft() - v.getPaddingRight();
        touch(v, v.getPaddingLeft() + track * percent / 100, v.getHeight() / 2f);
        return waitFor(300);
    }

    private static void touch(View v, float y) {
        touch(v, v.getWidth() / 2f, y);
    }

    private static void touch(View v, float x, float y) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
            v.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + x, at[1] + y, 0));
        }
    }

    public AppDriver type(String idOrText, String text) {
        View v = find(idOrText);
        if (!(v instanceof EditText)) {
            throw new IllegalArgumentException("no field " + idOrText);
        }
        ((EditText) v).setText(text);
        return waitFor(100);
    }

    /** Presses the keyboard's action key (search, done...) in the field, as the keyboard sends it. */
    public AppDriver enter(String idOrText) {
        View v = find(idOrText);
        if (!(v instanceof EditText)) {
            throw new IllegalArgumentException("no field " + idOrText);
        }
        int action = ((EditText) v).getImeOptions() & EditorInfo.IME_MASK_ACTION;
        ((EditText) v).onEditorAction(action == EditorInfo.IME_ACTION_UNSPECIFIED ? EditorInfo.IME_ACTION_DONE : action);
        return waitFor(300);
    }

    /** A window over part of the top screen for a moment (a system dialog): the screen is paused, then resumed. */
    public AppDriver cover() {
        stack.get(stack.size() - 1).controller.pause();
        waitFor(300);
        stack.get(stack.size() - 1).controller.resume();
        return waitFor(1000);
    }

    /** The Home key: the top screen is paused and stopped, as when the person leaves the app; the app goes on a second. */
    public AppDriver home() {
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).controller.pause().stop();
        }
        return waitFor(1000);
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
        for (View v : shownViews(true)) {
            if (v instanceof WebView) {
                Object handler = shadowOf((WebView) v).getJavascriptInterface(bridge);
                Method m = handler.getClass().getMethod(method, String.class);
                m.setAccessible(true);
                m.invoke(handler, arg);
                return waitFor(300);
            }
        }
        throw new IllegalArgumentException("no web view");
    }

    /** The visible texts, and the tappable views as [id "text"], one a line. */
    public String describe() {
        View main = window();
        StringBuilder sb = new StringBuilder("== " + (top() == null ? "(no screen)" : top().getClass().getSimpleName())
                + (main != null && top() != null && main != top().getWindow().getDecorView() ? " + dialog" : "")
                + " ==\n");
        for (View v : shownViews(false)) {
            if (v.getRootView() == v && v != main) {
                sb.append("-- window --\n");
            }
            if (v instanceof WebView) {
                sb.append("(web page ").append(((WebView) v).getUrl()).append(bridges((WebView) v)).append(")\n");
                for (String[] link : links((WebView) v)) {
                    sb.append("[link \"").append(link[0]).append("\" ").append(link[1]).append("]\n");
                }
            }
            if (v instanceof VideoView) {
                sb.append("(").append(idName(v)).append(" plays ").append(shadowOf((VideoView) v).getVideoURIString())
                        .append(")\n");
            }
            String text = v instanceof TextView ? ((TextView) v).getText().toString().trim() : "";
            boolean tappable = v.isClickable() || v.getParent() instanceof AdapterView || v instanceof EditText
                    || v instanceof AbsSeekBar;
            String name = idName(v) != null ? idName(v)
                    : v.getContentDescription() != null ? v.getContentDescription().toString() : null;
            if (tappable && (name != null || !text.isEmpty() || v instanceof AbsSeekBar)) {
                sb.append("[").append(name == null ? v.getClass().getSimpleName() : name)
                        .append(text.isEmpty() ? "" : " \"" + text + "\"")
                        .append(v instanceof Checkable && ((Checkable) v).isChecked() ? " (on)" : "")
                        .append(v.isEnabled() ? "" : " (disabled)").append("]\n");
            } else if (!text.isEmpty()) {
                sb.append(text).append("\n");
            }
        }
        return sb.toString();
    }

    /** The links (text, URL) of the page that the web view was given as data. */
    private static List<String[]> links(WebView view) {
        List<String[]> out = new ArrayList<String[]>();
        ShadowWebView.LoadData page = shadowOf(view).getLastLoadData();
        ShadowWebView.LoadDataWithBaseURL based = shadowOf(view).getLastLoadDataWithBaseURL();
        Matcher m = Pattern.compile("<a href=\"([^\"]*)\">([^<]*)</a>").matcher(
                based != null ? based.data : page == null ? "" : page.data);
        while (m.find()) {
            out.add(new String[] { m.group(2), m.group(1) });
        }
        return out;
    }

    /** The web view's JavaScript bridges, each with the methods its page may call. */
    private static String bridges(WebView view) {
        StringBuilder sb = new StringBuilder();
        Map<String, Object> bridges = ReflectionHelpers.getField(shadowOf(view), "javascriptInterfaces");
        for (Map.Entry<String, Object> bridge : bridges.entrySet()) {
            TreeSet<String> methods = new TreeSet<String>();
            for (Method m : bridge.getValue().getClass().getMethods()) {
                if (m.isAnnotationPresent(JavascriptInterface.class)) {
                    methods.add(m.getName());
                }
            }
            sb.append(", bridge ").append(bridge.getKey()).append(": ").append(String.join(" ", methods));
        }
        return sb.toString();
    }

    public boolean shows(String text) {
        return describe().contains(text);
    }

    /**
     * Draws every window as the phone draws its frames, one frame of the app's clock after another while something moves
     * (a slide, a fade: the next task is due within a frame), for at most about a second; the clock moves no further.
     */
    public AppDriver frames() {
        for (int i = 0; i < 60; i++) {
            for (View window : windows()) {
                draw(window, new Canvas(Bitmap.createBitmap(Math.max(1, window.getWidth()),
                        Math.max(1, window.getHeight()), Bitmap.Config.ARGB_8888)));
            }
            long next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis();
            if (next == 0 || next > SystemClock.uptimeMillis() + FRAME_MS) {
                break;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MS));
            settle();
            play();
        }
        return this;
    }

    /**
     * Draws a window as the phone's frame does. Robolectric ends view animations on the looper, so a removed view whose
     * animation has ended leaves its parent here, as the frame that ends the animation makes it do on the phone.
     */
    private static void draw(View window, Canvas canvas) {
        endRemovals(window);
        window.draw(canvas);
    }

    private static void endRemovals(View v) {
        if (!(v instanceof ViewGroup)) {
            return;
        }
        ViewGroup g = (ViewGroup) v;
        List<View> leaving = ReflectionHelpers.getField(g, "mDisappearingChildren");
        boolean ended = true;
        for (View child : leaving == null ? new ArrayList<View>() : leaving) {
            ended &= child.getAnimation() == null;
        }
        if (ended) {
            g.clearDisappearingChildren();
        }
        for (int i = 0; i < g.getChildCount(); i++) {
            endRemovals(g.getChildAt(i));
        }
    }

    public void savePng(String file) throws IOException {
        View root = window();
        int w = root.getWidth() > 0 ? root.getWidth() : 480;
        int h = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        int[] base = new int[2];
        int[] at = new int[2];
        root.getLocationOnScreen(base);
        for (View window : windows()) {
            window.getLocationOnScreen(at);
            canvas.save();
            canvas.translate(at[0] - base[0], at[1] - base[1]);
            draw(window, canvas);
            canvas.restore();
        }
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
