package com.welremex.operp;

/**
 * Told of load size and login changes.
 */
public interface OperpStatusListener {

	void onCodeReceived(Integer code);

	void onCleared();
}
