package net.elrorix.android;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in Robolectric from BootstrapActivity and lets a person drive it from standard input:
 * {@code java ... net.elrorix.android.AppStarter SCREEN.png [DEEP_LINK]}, or through Maven with -Dapp.png and -Dapp.link
 * (README). After each action it prints the screen's
 * texts and tappable views and saves the screen to SCREEN.png. Actions, one a line: {@code tap ID|TEXT},
 * {@code type ID|TEXT WORDS}, {@code back}, {@code menu ID}, {@code wait MS}, {@code quit}.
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
        org.junit.runner.Result result = JUnitCore.runClasses(AppStarter.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        String png = System.getProperty("app.png", "screen.png");
        String link = System.getProperty("app.link", "");
        AppDriver app = new AppDriver().start(link.isEmpty() ? null : link).waitFor(3000);
        show(app, png);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            String[] words = line.trim().split("\\s+", 3);
            try {
                switch (words[0]) {
                case "quit":
                    return;
                case "tap":
                    app.tap(line.trim().substring(4).trim());
                    break;
                case "type":
                    app.type(words[1], words.length > 2 ? words[2] : "");
                    break;
                case "back":
                    app.back();
                    break;
                case "menu":
                    app.menu(words[1]);
                    break;
                case "wait":
                    app.waitFor(Long.parseLong(words[1]));
                    break;
                default:
                    System.out.println("actions: tap ID|TEXT, type ID|TEXT WORDS, back, menu ID, wait MS, quit");
                    continue;
                }
            } catch (RuntimeException e) {
                System.out.println("! " + e);
            }
            show(app, png);
        }
    }

    private static void show(AppDriver app, String png) throws Exception {
        app.waitFor(200);
        System.out.print(app.describe());
        if (app.window() != null) {
            app.savePng(png);
        }
        System.out.flush();
    }
}
