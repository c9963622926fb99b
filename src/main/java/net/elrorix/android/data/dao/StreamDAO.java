/*
 * Posts stream start, stop, bookmark, rental-clock and heartbeat requests to the back end.
 * Everything except streamStart goes through call, which sends a POST with device parameters and
 * the token and returns GenericParser's Boolean. A null listener there is replaced by one that
 * ignores the result and only logs failures. The static last-start answer is set from outside by
 * setLastStreamingStartResponse and is only read back here.
 */
package net.elrorix.android.data.dao;

import java.util.concurrent.Callable;

import net.elrorix.android.data.dao.common.AbstractDAO;
import net.elrorix.android.data.parser.GenericParser;
import net.elrorix.android.data.parser.StreamParser;
import net.elrorix.android.model.flixmodel.ContentLocker;
import net.elrorix.android.model.flixmodel.PhysicalAsset;
import net.elrorix.android.model.flixmodel.Stream;
import net.elrorix.android.service.ElrorixAPI;
import net.elrorix.android.util.concurrent.ResultListener;
import net.elrorix.android.util.concurrent.Worker;
import net.elrorix.android.util.utils.ElrorixLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stream start and stop, bookmarks, the rental clock and heartbeats. The last stream start answer
 * is kept for the player's diagnostics view.
 */
public class StreamDAO extends AbstractDAO {

    private static JSONObject sLastStreamingStartResponse;

    public static void setLastStreamingStartResponse(JSONObject response) {
        sLastStreamingStartResponse = response;
    }

    /**
     * Pretty-prints with an indent of 2; returns "" when nothing was set, and falls back to the
     * compact form if indenting throws.
     */
    public static String getLastStreamingStartResponse() {
        try {
            return sLastStreamingStartResponse == null ? "" : sLastStreamingStartResponse.toString(2);
        } catch (JSONException e) {
            return sLastStreamingStartResponse.toString();
        }
    }

    /**
     * Always a POST, so AbstractDAO moves the URL's query, including any parameters added here,
     * into the form body.
     */
    private static void call(final String url, ResultListener<Boolean> l) {
        Worker.execute(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return (Boolean) getResultFieldFromURL(url, new GenericParser(), true, true, true);
            }
        }, l != null ? l : new ResultListener<Boolean>() {
            @Override
            public void onResult(Boolean result) {
            }

            @Override
            public <E extends Exception> void onException(E e) {
                ElrorixLogger.e("FlxApi", "StreamDAO " + url, e);
            }
        });
    }

    /** lasp asks for assets of that licence path; null lets the back end choose. */
    public static void streamStart(final ContentLocker content, final ContentLocker.Lasp lasp,
            final PhysicalAsset.Definition def,
            final String device, final String audioLocale, ResultListener<Stream> l) {
        Worker.execute(new Callable<Stream>() {
            @Override
            public Stream call() throws Exception {
                // A null def or lasp sends no value for that parameter.
                return (Stream) getResultFieldFromURL(ElrorixAPI.getStreamStartUrl(content.getRightsId(),
                        content.getContentId(), def == null ? null : def.name(), device, audioLocale,
                        lasp == null ? null : lasp.name()),
                        new StreamParser(), true, true, true);
            }
        }, l);
    }

    public static void streamDelete(String streamId, int positionSec, String lasp, ResultListener<Boolean> l) {
        call(ElrorixAPI.getStreamStopUrl(streamId, positionSec, lasp), l);
    }

    public static void updateBookmark(String rightsId, String rmhPassId, String lasp, int positionSec) {
        call(ElrorixAPI.getBookmarkUrl(rightsId, rmhPassId, lasp, positionSec), null);
    }

    public static void tickRentalClock(String rightsId) {
        call(ElrorixAPI.getRentalClockUrl(rightsId), null);
    }

    /** Tells the heartbeat URL of a stream that playback goes on; a stopped stream answers an error. */
    public static void heartbeat(String heartbeatUrl, String streamId, int positionSec, ResultListener<Boolean> l) {
        // Appends with ? or & depending on whether the URL already has a query; for example "…/hb"
        // with stream S at 30 s gives "…/hb?stream_id=S&position=30". AbstractDAO then adds the
        // device parameters after an &.
        call(heartbeatUrl + (heartbeatUrl.indexOf('?') < 0 ? "?" : "&") + "stream_id=" + streamId + "&position="
                + positionSec, l);
    }
}
