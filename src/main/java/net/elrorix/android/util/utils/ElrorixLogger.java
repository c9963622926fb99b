/*
 * Wraps android.util.Log so a null message is logged as the text "null" via String.valueOf. It
 * also writes a debug line for button clicks under tag FlxMain and opens the user's mail app with
 * a prefilled feedback mail. emailSupport catches and logs both of its possible failures, a
 * missing package info and no app for the intent, so the calling screen continues.
 */
package net.elrorix.android.util.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

/**
 * Log wrapper that accepts null messages, plus click logging and the support e-mail.
 */
public final class ElrorixLogger {
    private static final String SUPPORT_EMAIL = "feedback@mail.example";

    public enum EmailTypeEnum {
        TYPE_FEEDBACK
    }

    private ElrorixLogger() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg, Throwable t) {
        Log.w(tag, String.valueOf(msg), t);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, String.valueOf(msg), t);
    }

    /**
     * Logs a click on a button of the given screen (activity, fragment or context).
     */
    public static void logButtonClick(Object source, String label) {
        // For example, a MainActivity source with label Play logs "MainActivity button clicked:
        // Play". A null source leaves the line starting with " button clicked".
        d("FlxMain", (source == null ? "" : source.getClass().getSimpleName()) + " button clicked: " + label);
    }

    /**
     * Opens the mail app with a support mail that names the app version and the device.
     */
    public static void emailSupport(Activity activity, EmailTypeEnum type) {
        if (activity == null) {
            return;
        }
        String version = "";
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            // Gives text such as "2.1(42)". It stays empty if the lookup fails.
            version = info.versionName + "(" + info.versionCode + ")";
        } catch (Exception e) {
            w("FlxMain", "emailSupport: no package info", e);
        }
        // ACTION_SENDTO with a mailto URI limits the chooser to mail apps.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + SUPPORT_EMAIL));
        // The type prints by its enum name, for example TYPE_FEEDBACK.
        intent.putExtra(Intent.EXTRA_SUBJECT, "Android " + type + " " + version);
        // The body starts with two blank lines, leaving room for the user's text above the device
        // line.
        intent.putExtra(Intent.EXTRA_TEXT, "\n\n" + Build.MANUFACTURER + " " + Build.MODEL + ", Android "
                + Build.VERSION.RELEASE + ", app " + version);
        try {
            // Throws when no installed app handles mailto, hence the catch.
            activity.startActivity(intent);
        } catch (Exception e) {
            w("FlxMain", "emailSupport: no mail app", e);
        }
    }
}
