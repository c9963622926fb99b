/*
 * Keeps one broadcaster per Context in a shared static list, and each broadcaster holds at most
 * one CastEventListener. A screen calls get with its Context, then registerEventListener, and
 * finally unregisterEventListener, which also removes the broadcaster from the list. listeners()
 * collects the registered listeners so events can be handed to them. The static synchronized
 * methods and unregisterEventListener all lock on the class when they touch the list.
 */
package net.elrorix.android.cast;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands Cast route and session events to the screen that listens: one broadcaster per screen, one listener each.
 */
public class CastLocalBroadcaster {
    private static final List<CastLocalBroadcaster> sBroadcasters = new ArrayList<CastLocalBroadcaster>();

    /** The Cast events; each method does nothing unless overridden. */
    public abstract static class CastEventListener {
        public void onMediaRouteChange(boolean available) {
        }

        public void onSessionOpened(boolean newSession) {
        }

        public void onSessionEnded() {
        }

        public void onSessionStartFailed(int error) {
        }

        public void onPlayStart() {
        }

        public void onRefresh() {
        }

        public void onError(String error) {
        }

        public void onDetatchEventListener() {
        }
    }

    private final Context mContext;
    private CastEventListener mListener;

    private CastLocalBroadcaster(Context context) {
        mContext = context;
    }

    /**
     * Matches by reference (==), so only the very same Context object finds its broadcaster; any
     * other Context gets a new one added to the list.
     */
    public static synchronized CastLocalBroadcaster get(Context context) {
        for (CastLocalBroadcaster b : sBroadcasters) {
            if (b.mContext == context) {
                return b;
            }
        }
        CastLocalBroadcaster b = new CastLocalBroadcaster(context);
        sBroadcasters.add(b);
        return b;
    }

    /** Takes the screen's listener; when a session is already open, it is told at once. */
    public void registerEventListener(CastEventListener listener) {
        // A different listener that replaces the current one is told it was detached; registering
        // the same listener again does not detach it.
        if (mListener != null && mListener != listener) {
            mListener.onDetatchEventListener();
        }
        mListener = listener;
        // When CastControl.sInstance is null nothing is replayed; otherwise the new listener
        // learns route visibility and, if an application is running, gets onSessionOpened(false).
        CastControl cc = CastControl.sInstance;
        if (cc != null) {
            listener.onMediaRouteChange(cc.isRouteVisible());
            if (cc.isApplicationRunning()) {
                listener.onSessionOpened(false);
            }
        }
    }

    public void unregisterEventListener() {
        if (mListener != null) {
            mListener.onDetatchEventListener();
        }
        mListener = null;
        synchronized (CastLocalBroadcaster.class) {
            // Once removed, a later get with the same Context creates a fresh broadcaster.
            sBroadcasters.remove(this);
        }
    }

    static synchronized List<CastEventListener> listeners() {
        // Returns a new list on each call, and broadcasters with no listener are left out.
        List<CastEventListener> list = new ArrayList<CastEventListener>();
        for (CastLocalBroadcaster b : sBroadcasters) {
            if (b.mListener != null) {
                list.add(b.mListener);
            }
        }
        return list;
    }
}
