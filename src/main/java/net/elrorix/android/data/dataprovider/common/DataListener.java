/*
 * Callback through which DataProvider delivers a DataResult with changed and locker flags.
 */
package net.elrorix.android.data.dataprovider.common;

import net.elrorix.android.data.dataprovider.DataResult;

public interface DataListener<T> {
	public void onDataReceived(DataResult<T> data, boolean dataChanged, boolean isLocker);
}
