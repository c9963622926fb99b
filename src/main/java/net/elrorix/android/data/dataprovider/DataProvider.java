/*
 * Lets screens request locker, rental, downloaded and catalog content from ContentDAO and get the
 * outcome back as a DataResult. Locker-grid and catalog results, and failures while reading
 * downloaded content, go to the static listener list and are always posted to the main thread.
 * Rental and downloaded-content results go straight to the DataListener the caller passes in, on
 * whatever thread ContentDAO calls back. The last catalog collection is kept in offerData so that
 * a repeated result can be flagged as unchanged. Listeners must register before a request whose
 * broadcast they need, and the list keeps them until they are unregistered.
 */
package net.elrorix.android.data.dataprovider;

import android.os.Handler;

import java.util.LinkedList;
import java.util.List;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.data.DaoException;
import net.elrorix.android.data.dao.ContentDAO;
import net.elrorix.android.data.dataprovider.common.DataListener;
import net.elrorix.android.fragment.tab.CollectionTabFragment;
import net.elrorix.android.localization.constants.KEYS;
import net.elrorix.android.model.flixmodel.ContentLocker;
import net.elrorix.android.model.flixmodel.ContentsCollection;
import net.elrorix.android.model.flixmodel.TitleOfferContent;
import net.elrorix.android.util.DownloadHelper;
import net.elrorix.android.util.ExceptionHandler;
import net.elrorix.android.util.SortingFilterItem;
import net.elrorix.android.util.concurrent.ResultListener;
import net.elrorix.android.util.utils.ElrorixLogger;

public class DataProvider {

	private DataProvider() {
	}

	// Current registered listeners
	private static List<DataListener<ContentLocker>> listeners = new LinkedList<DataListener<ContentLocker>>();

	// Current content
	private static ContentsCollection<TitleOfferContent> offerData = new ContentsCollection<TitleOfferContent>();

	/**
	 * Built from the application context's main looper when the class loads, so every posted
	 * notification runs on the UI thread.
	 */
	private static Handler handler = new Handler(ElrorixApplication.getContext().getMainLooper());

	/**
	 * Set once the first requestDonwloadedContents call has started the asset migration; it lives
	 * only in memory, so each new process tries the migration again.
	 */
	private static boolean bCheckedUSElrorixFolder = false;

	public static void registerListener(DataListener l) {
		// The LinkedList accepts duplicates, so a listener registered twice is called twice per
		// broadcast, and each unregisterListener call removes only one occurrence.
		listeners.add(l);
	}

	public static void unregisterListener(DataListener l) {
		listeners.remove(l);
	}

	/**
	 * @param isLocker true if it notifies because of LockerTab, false for CollectionTab.
	 */
	private static void notifyListeners(final DataResult result, final boolean dataChanged, final boolean isLocker) {
		// The list is read when the Runnable runs, not when it is posted, so a listener added or
		// removed in between is judged by its state at run time; listeners should not register or
		// unregister from inside onDataReceived, because the loop walks the list with an iterator.
		handler.post(new Runnable() {

			@Override
			public void run() {
				//Want to make sure the list is notified from inside the main thread!!!
				for(DataListener<ContentLocker> l : listeners) {
					l.onDataReceived(result, dataChanged, isLocker);
				}
			}
		});
	}

	public static void clearAll() {
		// Only the cached catalog is reset; listeners and the migration flag stay, and the next
		// catalog result is compared with an empty collection.
		offerData = new ContentsCollection<TitleOfferContent>();
	}

	public static void requestUserContentLockerGrid(final int start, final int count, String filter, String ctype, String studio, String subscription, SortingFilterItem sort, List<String> genres, final String searchText) {
		ContentDAO.getUserRightsLockerGrid(start, count, filter, ctype, studio, subscription, sort, genres, searchText, new ResultListener<ContentsCollection<ContentLocker>>() {
			@Override
			public void onResult(ContentsCollection<ContentLocker> result) {
				if(result != null) {
					// Locker-grid results are always reported as changed, with no comparison
					// against earlier data.
					boolean refresh = true;
					notifyListeners(new DataResult<ContentsCollection<ContentLocker>>(result), refresh, true);
				} else {
					// Unlike the other null branches, this result carries no exception, so
					// getResult returns null instead of throwing.
					notifyListeners(new DataResult<ContentsCollection<ContentLocker>>(null,null), false, true);
				}
			}

			@Override
			public void onException(Exception ex) {
				ElrorixLogger.d("FlxApi", "DataProvider.requestContentLocker: Getting ContentLocker form cache");
				ExceptionHandler.logException(ex, CollectionTabFragment.class);
				// The failure is still broadcast, so locker listeners can stop waiting.
				notifyListeners(new DataResult<ContentsCollection<ContentLocker>>(ex), false, true);
			}
		});
	}

	public static void requestRentalLocker(SortingFilterItem sort, String subscription, String searchText, final DataListener<ContentsCollection<ContentLocker>> l) {
		ContentDAO.getUserRentalLockerGrid(sort, subscription, true, new ResultListener<ContentsCollection<ContentLocker>>() {
			@Override
			public void onResult(ContentsCollection<ContentLocker> result) {
				if(result!=null) {
					l.onDataReceived(new DataResult<ContentsCollection<ContentLocker>>(result), true, false);
				} else {
					// A null result is wrapped with an IllegalStateException, so getResult throws
					// for it rather than returning null.
					l.onDataReceived(new DataResult<ContentsCollection<ContentLocker>>(null, new IllegalStateException()), false, false);
				}
			}

			@Override
			public void onException(Exception ex) {
				l.onDataReceived(new DataResult<ContentsCollection<ContentLocker>>(ex), true, false);
				ExceptionHandler.logException(ex, CollectionTabFragment.class);
			}
		});
	}

	public static void requestDonwloadedContents(final DataListener<ContentsCollection<ContentLocker>> l)
	{
		if(!bCheckedUSElrorixFolder)
		{
			// The migration runs only on the first call; downloaded contents are read only from
			// its success callback, so a migration failure skips that read.
			DownloadHelper.downloadAssetsMigrationFromUSElrorix(new ResultListener<Object>() {
				@Override
				public void onResult(Object result) {
					requestDonwloadedContentsAfterMigration(l);
				}

				@Override
				public void onException(Exception ex) {
					ExceptionHandler.logException(ex, CollectionTabFragment.class);
					// A migration failure goes to l and to all registered listeners.
					l.onDataReceived(new DataResult<ContentsCollection<ContentLocker>>(ex), false, false);
					notifyListeners(new DataResult<ContentLocker>(ex), false, false);
				}
			});

			// Set right after the migration starts, whatever its outcome, so later calls take the
			// else branch and query directly.
			bCheckedUSElrorixFolder = true;
		}
		else
		{
			requestDonwloadedContentsAfterMigration(l);
		}
	}

	private static void requestDonwloadedContentsAfterMigration(final DataListener<ContentsCollection<ContentLocker>> l) {
		ContentDAO.getDownloadedTopLevelContents(new ResultListener<ContentsCollection<ContentLocker>>() {
			@Override
			public void onResult(ContentsCollection<ContentLocker> result) {
				if(result!=null) {
					l.onDataReceived(new DataResult<ContentsCollection<ContentLocker>>(result), true, false);
				} else {
					l.onDataReceived(new DataResult<ContentsCollection<ContentLocker>>(null, new IllegalStateException()), false, false);
				}
			}

			@Override
			public void onException(Exception ex) {
				ExceptionHandler.logException(ex, CollectionTabFragment.class);
				// Failures go to l and to all registered listeners, while successes and null
				// results go only to l.
				l.onDataReceived(new DataResult<ContentsCollection<ContentLocker>>(ex), false, false);
				notifyListeners(new DataResult<ContentLocker>(ex), false, false);
			}
		});
	}

	public static ContentsCollection<TitleOfferContent> getCatalogGrid(final int start, final int count, String filter, String ctype, String studio, String subscription, SortingFilterItem sort, List<String> genres, final String searchText) {
		// Returns offerData as it stands once requestCatalog returns; if ContentDAO answers later,
		// the caller gets the previous collection and the new one arrives through the listeners.
		requestCatalog(start, count, filter, ctype, studio, subscription, sort, genres, searchText);
		return offerData;
	}

	public static void requestCatalog(final int start, final int count, String filter, String ctype, String studio, String subscription, SortingFilterItem sort, List<String> genres, final String searchText) {
		ContentDAO.getCatalog(start, count, filter, ctype, studio, subscription, sort, genres, searchText, new ResultListener<ContentsCollection<TitleOfferContent>>() {
			@Override
			public void onResult(ContentsCollection<TitleOfferContent> result) {
				if(result != null) {
					// Relies on ContentsCollection.equals: if the same page comes back twice and
					// the two collections compare equal, listeners get dataChanged false and can
					// skip a redraw.
					boolean refresh = !result.equals(offerData);
					offerData = result;
					notifyListeners(new DataResult<ContentsCollection<TitleOfferContent>>(result), refresh, false);
				} else {
					notifyListeners(new DataResult<ContentsCollection<TitleOfferContent>>(null, new IllegalStateException()), false, false);
				}
			}

			@Override
			public void onException(Exception ex) {
				if (ex instanceof DaoException && "DC_404".equals(((DaoException) ex).getErrorCodeString())) {
					//do not log DC catalog 404 errors
				} else {
					ExceptionHandler.logException(ex, CollectionTabFragment.class);
				}
				// Listeners are told of every failure, including the 404 that is not logged.
				notifyListeners(new DataResult<ContentsCollection<TitleOfferContent>>(ex), false, false);
			}
		});
	}
}
