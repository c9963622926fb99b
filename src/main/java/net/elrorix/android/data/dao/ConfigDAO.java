/*
 * Loads two remote JSON documents from the CloudFront base URL, each on a background worker: the
 * app configuration and the list of unsupported device models. Each parsed result is saved in
 * ElrorixApplication and returned to the listener. Any failure makes the method return a built-in
 * default instead of an error.
 */
package net.elrorix.android.data.dao;

import java.util.concurrent.Callable;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.data.dao.common.AbstractDAO;
import net.elrorix.android.data.parser.ElrorixConfigParser;
import net.elrorix.android.data.parser.UnsupportedModelsParser;
import net.elrorix.android.model.flixmodel.ElrorixConfig;
import net.elrorix.android.model.flixmodel.UnsupportedModels;
import net.elrorix.android.util.concurrent.ResultListener;
import net.elrorix.android.util.concurrent.Worker;
import net.elrorix.android.util.utils.F;

public class ConfigDAO extends AbstractDAO {

    /**
     * Acquire elrorix config values
     */
    public static void getElrorixConfig(
            final ResultListener<ElrorixConfig> listener) {
        Worker.execute(new Callable<ElrorixConfig>() {

            @Override
            public ElrorixConfig call() {
                final ElrorixConfig result;
                try {
                    result = (ElrorixConfig) getResultFieldFromURL(
                                    F.getCloudFrontBaseUrl()
                                            + "/config.json",
                                    new ElrorixConfigParser(true), false, false,
                                    false);
                    // The config is only stored after the fetch and the parse both succeed, so a
                    // failed load leaves the earlier application value unchanged.
                    ElrorixApplication.setElrorixConfig(result);
                } catch (Exception e) {
                    // Any exception, whether from the network, the parser or the cast, is turned
                    // into the default config, which is returned but never stored.
                    return ElrorixConfig.getDefaultElrorixConfig();
                }
                return result;
            }
        }, listener);
    }
    
    public static void getUnsupportedModels(
            final ResultListener<UnsupportedModels> listener) {
        Worker.execute(new Callable<UnsupportedModels>() {
            
            @Override
            public UnsupportedModels call() throws Exception {
                UnsupportedModels result;
                try {
                    result = (UnsupportedModels) getResultFieldFromURL(
                            F.getCloudFrontBaseUrl() + "/data/android_blacklist.json",
                            new UnsupportedModelsParser(true),
                            false,
                            false,
                            false);
                } catch (Exception e) {
                    // The default takes the place of a failed download so the store below still
                    // runs.
                    result = UnsupportedModels.getDefaultUnsupportedModels();
                }
                // Unlike the config, this runs on both paths, so the application always holds a
                // model list once the call has completed.
                ElrorixApplication.setUnsupportedModels(result);
                return result;
            }
        }, listener);
    }
}
