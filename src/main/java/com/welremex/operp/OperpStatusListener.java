package com.welremex.operp;

/**
 * Told of load size and login changes.
 */
public interface OperpStatusListener {

	void onLoadSizeUpdated(Integer size);

	void onLoginUpdated();
}
