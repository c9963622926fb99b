package net.elrorix.android.util.utils;

/**
 * A deep link waiting to be handled: actions[0] is the action, actions[1] an optional sub action
 * (watch/download), params[0] the content id or, for a redeem link, the offer guid. Actions are
 * matched by their path value or by name.
 */
public class ElrorixVideoDeepLinkData {

    public enum DeepLinkAction {
        ACTION_MOVIES("movies"), ACTION_ENV_CHANGE("change_env"), ACTION_REDEEM("redeem"),
        ACTION_WATCH("watch"), ACTION_DOWNLOAD("download");

        public final String value;

        DeepLinkAction(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }

        public static DeepLinkAction fromString(String text) {
            for (DeepLinkAction a : values()) {
                if (a.value.equalsIgnoreCase(text) || a.name().equalsIgnoreCase(text)) {
                    return a;
                }
            }
            return null;
        }
    }

    public final DeepLinkAction action;
    public final DeepLinkAction subAction;
    public final String contentId;
    public final String guid;
    private boolean m_consumed = false;

    public ElrorixVideoDeepLinkData(String[] actions, String[] params) {
        action = actions != null && actions.length > 0 ? DeepLinkAction.fromString(actions[0]) : null;
        subAction = actions != null && actions.length > 1 ? DeepLinkAction.fromString(actions[1]) : null;
        String param = params != null && params.length > 0 ? params[0] : null;
        contentId = DeepLinkAction.ACTION_REDEEM == action ? null : param;
        guid = DeepLinkAction.ACTION_REDEEM == action ? param : null;
    }

    public boolean isConsumed() {
        return m_consumed;
    }

    public void consumeAction() {
        m_consumed = true;
    }

    /**
     * A link with a sub action comes from a flow that loads its own page, so the startup page
     * must not be reloaded for it.
     */
    public boolean shouldReloadStartupPage() {
        return subAction != null;
    }

    public boolean isWatchSubAction() {
        return DeepLinkAction.ACTION_WATCH == subAction;
    }

    public boolean isDownloadSubAction() {
        return DeepLinkAction.ACTION_DOWNLOAD == subAction;
    }
}
