/*
 * Startup splash activity that turns a launch link into app-wide deep-link data or a debug
 * environment switch, then decides when to leave for the main screen. On resume it asks Localizer
 * to load translations and passes it the activity's handler, and a GET_ELRORIX_CONFIG_REQUEST
 * message on that handler runs checkConfig. checkConfig reads the config from the network when
 * connected or from saved preferences when not, and may show an upgrade dialog. Without a dialog,
 * or after a dialog button that continues, a Timer task fires after 1800 ms and posts a message,
 * and the handler launches the next activity and finishes this one. Pausing cancels any pending
 * launch.
 */
package net.elrorix.android.view.bootstrap;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.crashlytics.android.answers.Answers;
import com.prisadex.advertising.AdManager;
import com.wb.elrorix.R;

import io.fabric.sdk.android.Fabric;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.ElrorixCacheManager;
import net.elrorix.android.Starter;
import net.elrorix.android.data.dao.ConfigDAO;
import net.elrorix.android.data.parser.ElrorixConfigParser;
import net.elrorix.android.data.parser.UnsupportedModelsParser;
import net.elrorix.android.localization.Localizer;
import net.elrorix.android.model.flixmodel.ElrorixConfig;
import net.elrorix.android.util.TabletUtils;
import net.elrorix.android.util.concurrent.ResultListenerOnUI;
import net.elrorix.android.util.utils.APP_ENVIRONMENT_MODE;
import net.elrorix.android.util.utils.ElrorixLogger;
import net.elrorix.android.util.utils.ElrorixVideoDeepLinkData;
import net.elrorix.android.util.utils.Properties;
import net.elrorix.android.util.utils.StringHelper;
import net.elrorix.android.view.DialogBuilder;
import net.elrorix.android.view.Elrorix;

import org.json.JSONObject;

/**
 * Bootstrap activity for the app. This activity is needed for upgrading,
 * translation loading, and country gate determination.
 */
public class BootstrapActivity extends Activity implements AdManager.ServiceListener, AdManager.SyncListener,
        DialogBuilder.DialogListener {

    /**
     * Message codes for m_Eventhandler. The two START_ codes are posted by the timer tasks below.
     */
    private static final int START_ELRORIX_REQUEST = 100;
    private static final int START_COUNTRY_GATE_REQUEST = 101;
    private static final int GET_ELRORIX_CONFIG_REQUEST = 9082103;

    /**
     * Created lazily by scheduleTask and set to null in onPause after cancel. A cancelled Timer
     * rejects new tasks, so the next schedule needs a fresh instance.
     */
    private Timer timer;

    private static final String ELRORIX_VIDEO_SCHEME = "flxvid";

    /**
     * Local event handler, gets routed from UI thread.
     */
    private final Handler m_Eventhandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case START_ELRORIX_REQUEST:
                Starter.launchFlixterActivity(getApplicationContext());
                // Finishing after the launch takes the splash off the back stack, so Back does not
                // return to it.
                finish();
                break;
            case START_COUNTRY_GATE_REQUEST:
                Starter.launchCountryGateActivity(getApplicationContext());
                finish();
                break;
            case GET_ELRORIX_CONFIG_REQUEST:
                checkConfig();
                break;
            }
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Fabric.with(this, new Answers());

        ElrorixApplication.initAnalytics();

        /*
         * The URI path may contain deep link data:
         *  1) movies/<page>/<content id>/<extra>   <= Movie page
         *  2) change_env/<environment>             <= Change the App Environment Mode (debug and RC builds only)
         *  3) redeem/<code>                        <= Redeem code
         */
        final Uri data = this.getIntent().getData();
        // A normal launcher start carries no data, so this parsing only happens for link launches.
        if (null != data) {
            final List<String> aSegments = data.getPathSegments();
            // Missing segments become empty strings instead of throwing. A path with only an
            // action and a page gives contentId "".
            final String action = (aSegments.size()>0? aSegments.get(0) : "");
            String page = "";
            String contentId = "";
            ElrorixVideoDeepLinkData deepLinkingData;

            if (ElrorixVideoDeepLinkData.DeepLinkAction.ACTION_MOVIES.value.equals(action)) {
                page = (aSegments.size()>1 ? aSegments.get(1) : "");
                contentId = (aSegments.size()>2 ? aSegments.get(2) : "");
                final String extraText = (aSegments.size()>3 ? aSegments.get(3) : "");

                // The first array holds the action and the extra text, and the second holds the
                // content id. The object is stored on ElrorixApplication for later screens to
                // read.
                deepLinkingData = new ElrorixVideoDeepLinkData(new String[] {action, extraText}, new String[] {contentId});
                ElrorixApplication.setDeepLinkData(deepLinkingData);
                ElrorixLogger.d("FlxDeepLink", "Launch Movie page contentId: " + contentId);
            } else if (ElrorixVideoDeepLinkData.DeepLinkAction.ACTION_ENV_CHANGE.value.equals(action)
                    && (ElrorixApplication.isDebugBuild() || ElrorixApplication.isRcBuild())) { // environment changed.
                // With no environment segment, the mode falls back to the production mode's enum
                // name.
                final String newEnv = (aSegments.size()>1 ? aSegments.get(1) : APP_ENVIRONMENT_MODE.PRODUCTION_MODE.name());
                // The return value says whether the switch needs a restart. In that case the local
                // database is cleared, and a logged-in user is logged out before the other
                // environment is used.
                final boolean bRequiredRestart = ElrorixApplication.setAppEnvironment(newEnv);

                if (bRequiredRestart) {
                    ElrorixApplication.cleanupDB();
                    if (ElrorixApplication.isLoggedin()) {
                        ElrorixApplication.logout(false);
                    }
                }

                // The dialog appears after any real switch, and on every such link while a
                // non-production mode is active. In local mode a non-empty "site" query parameter
                // also sets the local server site.
                if (bRequiredRestart || (APP_ENVIRONMENT_MODE.PRODUCTION_MODE != ElrorixApplication.getAppEnvironment())) {
                    DialogBuilder.showAppEnvironment(this);

                    if ((APP_ENVIRONMENT_MODE.LOCAL_MODE == ElrorixApplication.getAppEnvironment()) && (!StringHelper.isEmpty(data.getQueryParameter("site")))) {
                        final String contentSite = data.getQueryParameter("site");
                        ElrorixApplication.setLocalServerSite(contentSite);
                    }
                }

                ElrorixLogger.d("FlxDeepLink", "Environment changed to: " + newEnv);
            } else if (ElrorixVideoDeepLinkData.DeepLinkAction.ACTION_REDEEM.value.equals(action)) {
                contentId = (aSegments.size() > 1 ? aSegments.get(1) : "");

                String[] actions = new String[] {action};
                ElrorixVideoDeepLinkData newData = new ElrorixVideoDeepLinkData(actions,
                        new String[] {contentId});
                ElrorixApplication.setDeepLinkData(newData);
                ElrorixLogger.d("FlxDeepLink", "Redeem GUID: " + contentId);
            }
        }

        ElrorixLogger.d("FlxMain", "BootstrapActivity.onCreate");
        setContentView(R.layout.splash);

        // Reset on every bootstrap so the logged-in dialog can be shown again in this run.
        ElrorixApplication.isLoggedInDialogShown = false;

        // Phones are held in portrait, and tablets may rotate. That is why onConfigurationChanged
        // sets the layout again only on tablets.
        if (!TabletUtils.isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Shared properties are reset only when Elrorix reports zero instances.
        if (0 == Elrorix.getInstanceCount()) {
            Properties.instance().reset();
        }
        ElrorixApplication.setCachePolicy(3);
        ElrorixCacheManager.setCacheLimit();
    }

    /**
     * After onCreate or onPause, onResume must be called before entering user mode
     */
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not just the first. Because onPause drops any scheduled launch,
        // coming back restarts the chain that schedules it again.
        Localizer.loadTranslations(m_Eventhandler);
    }

    /**
     * Handle changes made in the configuration
     * 
     * @param newConfig
     *            the new configuration.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (TabletUtils.isTablet()) {
            setContentView(R.layout.splash);
        }
    }

    /**
     * Checks for update in the Elrorix config.
     */
    private void checkConfig() {
        // Online path: the callbacks run on the UI thread. If showUpgradeDialog returns true, the
        // activity waits for a dialog button. Otherwise, or if fetching fails, startup continues.
        if (ElrorixApplication.isConnected()) {
            ConfigDAO.getElrorixConfig(new ResultListenerOnUI<ElrorixConfig>() {

                @Override
                public void onResultOnUI(ElrorixConfig configResult) {
                    if (!DialogBuilder.showUpgradeDialog(BootstrapActivity.this, configResult)) {
                        startCountryGateCheck();
                    }
                }

                @Override
                public void onExceptionOnUI(Exception e) {
                    startCountryGateCheck();
                }
            });
        } else {
            // Not connected, attempt to use persisted data from preferences.
            if (!StringHelper.isEmpty(ElrorixApplication.getSavedUnsupportedJSONString())) {
                try {
                    UnsupportedModelsParser unsupportedParser = new UnsupportedModelsParser(false);
                    unsupportedParser.parse(new JSONObject(ElrorixApplication.getSavedUnsupportedJSONString()));
                } catch (Exception ex) {
                    ElrorixLogger.e("FlxMain", "Error loading UnsupportedModels from persistent storage: " + ex);
                }
            }
            if (!StringHelper.isEmpty(ElrorixApplication.getSavedConfigJSONString())) {
                try {
                    ElrorixConfigParser configParser = new ElrorixConfigParser(false);
                    ElrorixConfig result = configParser.parse(new JSONObject(ElrorixApplication.getSavedConfigJSONString()));
                    if (!DialogBuilder.showUpgradeDialog(this, result)) {
                        startCountryGateCheck();
                    }
                } catch (Exception e) {
                    // If the saved config can't be parsed, carry on without it.
                    startCountryGateCheck();
                }
            } else {
                startCountryGateCheck();
            }
        }
    }

    private void startCountryGateCheck() {
        // Goes straight to the main-app launch.
        launchMainApp();
    }

    private void launchCountryGate() {
        // The 1800 ms delay keeps the splash layout visible before the next activity opens.
        scheduleTask(new RemoveSplashAndLaunchCountryGateTask(), 1800L);
    }

    private void launchMainApp() {
        scheduleTask(new RemoveSplashAndLaunchMainAppTask(), 1800L);
    }

    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    private class RemoveSplashAndLaunchMainAppTask extends TimerTask {
        /**
         * Runs on the Timer thread, so it only posts a message and does no UI work itself.
         */
        public void run() {
            ElrorixLogger.d("FlxMain", "Elrorix.RemoveSplashTask.run");
            // Handled as START_ELRORIX_REQUEST, which launches the main activity and finishes this
            // one.
            m_Eventhandler.sendEmptyMessage(START_ELRORIX_REQUEST);
        }
    };

    private class RemoveSplashAndLaunchCountryGateTask extends TimerTask {
        public void run() {
            ElrorixLogger.d("FlxMain", "Elrorix.RemoveSplashTask.run");
            // Handled as START_COUNTRY_GATE_REQUEST, which opens the country gate activity and
            // finishes this one.
            m_Eventhandler.sendEmptyMessage(START_COUNTRY_GATE_REQUEST);
        }
    };

    /**
     * The advertising service and sync callbacks only write debug logs. They do not change the
     * startup flow.
     */
    @Override
    public void onServiceConnected() {
        ElrorixLogger.d("FlxAd", "BootstrapActivity Prisadex onServiceConnected");
    }

    @Override
    public void onSyncComplete() {
        ElrorixLogger.d("FlxAd", "BootstrapActivity Prisadex onSyncComplete");
    }

    @Override
    public void onSyncFailed(int result) {
        ElrorixLogger.d("FlxAd", "BootstrapActivity Prisadex onSyncFailed");
    }

    @Override
    public void onSyncStarted() {
        ElrorixLogger.d("FlxAd", "BootstrapActivity Prisadex onSyncStarted");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancel plus purge drops a launch that has not fired yet, so the next activity is not
        // opened while the app is in the background.
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    /**
     * Tasks share one Timer until onPause discards it. Each task runs once after the delay in
     * milliseconds.
     */
    protected void scheduleTask(TimerTask task, long delay) {
        if (timer == null) {
            timer = new Timer();
        }
        timer.schedule(task, delay);
    }

    @Override
    public void onPositiveButtonClick(int dialogId) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.elrorix.video")));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.elrorix.video")));
        }
        finish();
    }

    @Override
    public void onNeutralButtonClick(int dialogId) {
        // Continues startup without upgrading, using the same delayed launch.
        launchMainApp();
    }

    @Override
    public void onNegativeButtonClick(int dialogId) {
        // Records that the user declined the upgrade before continuing startup.
        ElrorixApplication.setIsUpgradeIgnored(true);
        launchMainApp();
    }
}
