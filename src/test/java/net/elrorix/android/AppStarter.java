package net.elrorix.android;

import static org.robolectric.Shadows.shadowOf;

import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the app in Robolectric from BootstrapActivity and lets a person drive it from standard input:
 * {@code java ... net.elrorix.android.AppStarter SCREEN.png [DEEP_LINK]}, or through Maven with -Dapp.png and -Dapp.link
 * (README); -Dapp.qualifiers (e.g. large-land) starts it on another device, -Dapp.sdcard=true with an SD card mounted.
 * After each action it prints the screen's texts and tappable views, and each new toast, and saves the screen to
 * SCREEN.png. Actions, one a line: {@code tap ID|TEXT} ({@code TEXT #N}: the N-th view showing it),
 * {@code type ID|TEXT WORDS}, {@code touch ID top|bottom|N%},
 * {@code enter ID}, {@code back}, {@code menu ID}, {@code link URL}, {@code page BRIDGE METHOD [ARG]},
 * {@code network off|on}, {@code cover} (a window over the screen for a moment: paused, then resumed), {@code wait MS},
 * {@code quit} (as the end of the input: the person leaves the app with Home).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStarter {

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        if (args.length > 0) {
            System.setProperty("app.png", args[0]);
        }
        if (args.length > 1) {
            System.setProperty("app.link", args[1]);
        }
        org.junit.runner.Result result = JUnitCore.runClasses(
                Boolean.getBoolean("app.sdcard") ? WithSdCard.class : AppStarter.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The start on a phone with an SD card. */
    @Config(shadows = AppDriver.SdCardPhone.class)
    public static class WithSdCard extends AppStarter {
    }

    private int toastsShown;

    @Test
    public void run() throws Exception {
        if (!System.getProperty("app.qualifiers", "").isEmpty()) {
            RuntimeEnvironment.setQualifiers(System.getProperty("app.qualifiers"));
        }
        String png = System.getProperty("app.png", "screen.png");
        String link = System.getProperty("app.link", "");
        AppDriver app = new AppDriver().start(link.isEmpty() ? null : link).waitFor(3000);
        show(app, png);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
            String[] words = line.trim().split("\\s+", 3);
            try {
                switch (words[0]) {
                case "tap":
                    app.tap(line.trim().substring(4).trim());
                    break;
                case "type":
                    app.type(words[1], words.length > 2 ? words[2] : "");
                    break;
                case "touch":
                    String where = words.length > 2 ? words[2] : "";
                    if (where.endsWith("%")) {
                        app.touchAt(words[1], Float.parseFloat(where.substring(0, where.length() - 1)));
                    } else {
                        app.touch(words[1], "top".equals(where));
                    }
                    break;
                case "enter":
                    app.enter(words[1]);
                    break;
                case "link":
                    app.start(words[1]);
                    break;
                case "page":
                    String[] call = line.trim().split("\\s+", 4);
                    app.page(call[1], call[2], call.length > 3 ? call[3] : null);
                    break;
                case "network":
                    app.network("on".equals(words[1]));
                    break;
                case "back":
                    app.back();
                    break;
                case "cover":
                    app.cover();
                    break;
                case "menu":
                    app.menu(words[1]);
                    break;
                case "wait":
                    app.waitFor(Long.parseLong(words[1]));
                    break;
                default:
                    System.out.println("actions: tap ID|TEXT [#N], type ID|TEXT WORDS, touch ID top|bottom|N%, enter ID,"
                            + " back, menu ID, link URL, page BRIDGE METHOD [ARG], network off|on, cover, wait MS, quit");
                    continue;
                }
            } catch (RuntimeException | ReflectiveOperationException e) {
                System.out.println("! " + e);
            }
            show(app, png);
        }
        app.home();
    }

    private void show(AppDriver app, String png) throws Exception {
        app.frames();
        System.out.print(app.describe());
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toastsShown < toasts.size(); toastsShown++) {
            System.out.println("(toast \"" + ReflectionHelpers.getField(shadowOf(toasts.get(toastsShown)), "text") + "\")");
        }
        if (app.window() != null) {
            app.savePng(png);
        }
        System.out.flush();
    }
}
