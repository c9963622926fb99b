/*
 * Callbacks that DownloadUpdateService.updateListeners calls to report download events to each
 * registered listener.
 */
package net.elrorix.android.data.downloadupdate;

public interface DownloadListener {

	public void downloadHasCancelled();

	public void downloadHasFailed();

	public void downloadHasFinished();

	public void downloadHasDeleted();
	
	public void downloadHasStarted();
}
