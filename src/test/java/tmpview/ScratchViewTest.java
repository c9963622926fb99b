package tmpview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.model.flixmodel.ContentLocker;
import net.elrorix.android.model.flixmodel.ElrorixContent;
import net.elrorix.android.view.*;
import net.elrorix.android.view.common.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = ScratchApp.class)
public class ScratchViewTest {
    private void run(String name, Runnable r) {
        try { r.run(); System.out.println("OK   " + name); }
        catch (Throwable t) { System.out.println("FAIL " + name + ": " + t); t.printStackTrace(System.out); }
    }

    @Test
    public void screens() {
        run("webview", () -> {
            Intent i = new Intent().putExtra("FLIX_URL", "http://localhost/x").putExtra("ZOOM_TAG", true).putExtra("JAVA_NATIVEBRIDGE", "javascript:a()");
            Robolectric.buildActivity(WebViewActivity.class, i).setup();
        });
        run("uvlinking", () -> {
            Robolectric.buildActivity(UVLinkingWebViewActivity.class, new Intent().putExtra("FLIX_URL", "http://localhost/x")).setup();
        });
        run("repermission", () -> {
            Robolectric.buildActivity(RepermissionWebViewActivity.class, new Intent().putExtra("FLIX_URL", "http://localhost/x")).setup();
        });
        run("countrygate", () -> {
            CountryGateViewActivity a = Robolectric.buildActivity(CountryGateViewActivity.class).setup().get();
            ListView lv = (ListView) a.findViewById(android.R.id.content).getRootView().findViewById(android.R.id.content);
            ListView list = (ListView) ((android.view.ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
            System.out.println("countries " + list.getCount());
            shadowOf(list).performItemClick(1);
            System.out.println("country " + ElrorixApplication.getClientCountryCode() + " result " + shadowOf(a).getResultCode() + " finishing " + a.isFinishing());
        });
        run("home", () -> {
            Robolectric.buildActivity(Elrorix.class).setup();
            shadowOf(Looper.getMainLooper()).idle();
        });
        run("movie details", () -> {
            ElrorixApplication.setCurrentContent(ContentLocker.getMockInstance("cid", ElrorixContent.ContentType.UNKNOWN.toString(), ContentLocker.RightsType.DC.toString(), "rid", "HD"));
            MovieDetailsActivity a = Robolectric.buildActivity(MovieDetailsActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
        });
        run("season details", () -> {
            ElrorixApplication.setCurrentContent(ContentLocker.getMockInstance("cid", ElrorixContent.ContentType.UNKNOWN.toString(), ContentLocker.RightsType.DC.toString(), "rid", "HD"));
            Robolectric.buildActivity(SeasonDetailsActivity.class).setup();
            shadowOf(Looper.getMainLooper()).idle();
        });
        run("fivestars", () -> {
            Activity a = Robolectric.buildActivity(Activity.class).setup().get();
            new FiveStarsDialog(a, "x@example.com").setForceMode(false).showAfter(0);
            System.out.println("dialog " + org.robolectric.shadows.ShadowDialog.getLatestDialog());
        });
        run("upgrade none", () -> {
            Activity a = Robolectric.buildActivity(Activity.class).setup().get();
            System.out.println("upgrade " + DialogBuilder.showUpgradeDialog(a, ElrorixApplication.getElrorixConfig()));
            DialogBuilder.showAppEnvironment(a);
            DialogBuilder.showProgressDialog(a);
            DialogBuilder.dismissDialog();
            DialogBuilder.showNoInternetDialog(a);
            DialogBuilder.showNoInternetDialogForStream(a);
            DialogBuilder.showGalaxyS5SDCardDownloadWarningDialog(a, 0, null, null);
        });
    }
}
