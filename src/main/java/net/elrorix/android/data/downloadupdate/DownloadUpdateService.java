/*
 * Keeps a static list of DownloadListeners and passes each download event code to every one of
 * them. Callers report an event by passing one of the DOWNLOAD_ constants to updateListeners,
 * which maps it to the matching callback. The list keeps listeners until they are removed.
 */
package net.elrorix.android.data.downloadupdate;

import java.util.LinkedList;

import net.elrorix.android.util.utils.ElrorixLogger;

public class DownloadUpdateService {

	/**
	 * Event codes accepted by updateListeners; they are plain ints, so nothing checks them until
	 * the switch.
	 */
	public static final int DOWNLOAD_CANCEL = 1;

	public static final int DOWNLOAD_COMPLETE = 2;

	public static final int DOWNLOAD_FAILED = 3;

	public static final int DOWNLOAD_DELETE = 4;

	public static final int DOWNLOAD_START = 5;

	private static LinkedList<DownloadListener> listeners = new LinkedList<DownloadListener>();

	public static void addDownloadListener(DownloadListener l) {
		ElrorixLogger.d("FlxMain", "DownloadUpdateService.addDownloadListener: " + l.getClass().getSimpleName()+" "+l.hashCode());
		listeners.add(l);
	}

	public static void removeDownloadListener(DownloadListener l) {
		ElrorixLogger.d("FlxMain", "DownloadUpdateService.removeDownloadListener: " + l.getClass().getSimpleName()+" "+l.hashCode());
		listeners.remove(l);
	}

	public static void updateListeners(int updateType) {
		// A code outside 1 to 5, such as 0 or 6, matches no case, so the listeners are looped over
		// but none is called.
		for (DownloadListener l : listeners) {
			switch (updateType) {
			case DOWNLOAD_CANCEL:
				l.downloadHasCancelled();
				break;

			case DOWNLOAD_COMPLETE:
				l.downloadHasFinished();
				break;

			case (DOWNLOAD_FAILED):
				l.downloadHasFailed();
				// a failed download is also reported as deleted

			case DOWNLOAD_DELETE:
				l.downloadHasDeleted();
				break;

			// Last case, so it needs no break.
			case DOWNLOAD_START:
				l.downloadHasStarted();
			}
		}
	}
}
