package net.elrorix.android;

import android.support.v4.app.FragmentTabHost;
import net.elrorix.android.data.dao.UserDao;
import net.elrorix.android.view.Elrorix;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class TmpWidExplore {
    void p(String s, AppDriver a) { System.out.println("=== " + s + " top=" + (a.top() == null ? null : a.top().getClass().getSimpleName())); System.out.println(a.describe()); }
    @Test public void run() throws Exception {
        BackendServer server = BackendServer.start(0);
        ElrorixApplication.setAppEnvironment("LOCAL_MODE");
        ElrorixApplication.setLocalServerSite(server.getBaseUrl());
        UserDao.login("alice@example.com", "alice-password", true);
        AppDriver a = new AppDriver().start(null).waitFor(3000);
        p("start", a);
        try { a.menu("menuSearch"); a.type("action_bar_search_text", "Har"); a.waitFor(1500); p("search typed", a); } catch (Exception e) { e.printStackTrace(); }
        FragmentTabHost th = (FragmentTabHost) a.top().findViewById(android.R.id.tabhost);
        th.setCurrentTab(2); a.waitFor(1000); p("settings", a);
        try { a.tap("settings_help_row"); a.waitFor(500); p("after help row", a); } catch (Exception e) { e.printStackTrace(); }
        th.setCurrentTab(1); a.waitFor(2000); p("redeem tab", a);
        try { a.tap("Harbor Lights"); a.waitFor(1000); p("tapped offer", a);
              a.type("editText_redeem_code", "REDEEM-0001"); a.tap("button_redeem_submit"); a.waitFor(2000); p("after code", a);
              a.tap("button_redeem_confirm"); a.waitFor(2000); p("after confirm", a);
              a.tap("button_redeem_continue"); a.waitFor(2000); p("after optin", a);
        } catch (Exception e) { e.printStackTrace(); }
        server.stop();
    }
}
