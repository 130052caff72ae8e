package com.welremex.operp;

import java.util.List;

/**
 * Told of the app's data requests and replies; OpERPApp hands each call to every registered
 * listener.
 */
public interface OperpDataListener {

	void onCacheCleared();

	void onDataLoadRequested(Integer code, Integer offset, Integer limit);

	void onDataSynchronized(Integer code);

	void onDataUpdated(Integer code, Object object);

	void onDataWriteRequested(List codes, List objects);
}
