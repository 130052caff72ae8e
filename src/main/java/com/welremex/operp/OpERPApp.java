/*
 * Application-wide hub that reads login settings from the bundled operp.json asset and relays
 * requests from screens to registered listeners. Three lists hold the listeners. Load, cache-clear
 * and write requests go to the data update list. Reload and object updates go to the synchronize
 * list. Load-size and login changes go to the login list. onCreate registers one OperpConnector on
 * the data and login lists before clearing the cache, so the connector receives that first clear
 * call.
 */
package com.welremex.operp;

import android.app.Application;
import android.util.Log;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OpERPApp extends Application {

	/**
	 * Through the setters each list keeps registration order and one entry per equal listener;
	 * dispatch walks it with an iterator, so a listener registering during a callback would get
	 * ConcurrentModificationException.
	 */
	List synchronizeListeners = new ArrayList();
	List dataUpdateListeners = new ArrayList();
	List loginListeners = new ArrayList();

	public JSONObject settings;
	public JSONObject loginData;
	public JSONObject userInfo;
	public JSONObject config;
	public JSONObject cache;
	public JSONArray objectList;

	/**
	 * Taken from the LoadSize key; stays 0 if the asset cannot be read or lacks that key.
	 */
	public int loadSize;

	@Override
	public void onCreate() {

		super.onCreate();
		Log.d("OpERPApp", "onCreate called");
		settings = new JSONObject();
		userInfo = new JSONObject();
		config = new JSONObject();
		// The server, database, user, password and load size come from the settings file.
		try {
			InputStream in = getAssets().open("operp.json");
			// The buffer is sized from available() and the bytes are decoded as UTF-8 before
			// parsing.
			byte[] buffer = new byte[in.available()];
			in.read(buffer);
			in.close();
			loginData = new JSONObject(new String(buffer, "UTF-8"));
			// getInt throws when LoadSize is missing or not numeric, and the catch then replaces
			// even a successfully parsed loginData with an empty object.
			loadSize = loginData.getInt("LoadSize");
		} catch (Exception e) {
			Log.e("OpERPApp", "settings file not read: " + e.getMessage());
			loginData = new JSONObject();
		}
		// The connector answers the screens' requests and fetches the first pages now.
		OperpConnector connector = new OperpConnector(this);
		setOnOperpDataUpdateListener(connector);
		setOnOperpLoginUpdateListener(connector);
		// Runs after both registrations; called earlier it would find an empty data list and reach
		// no listener.
		clearOperpCache();
	}

	public final void loadMoreOperpObject(Integer code, Integer offset,
			Integer limit) {

		Log.d("OpERPApp", "loadMoreOperpObject called");
		OperpDataListener listener;

		// Listeners are called one by one in registration order, and an exception thrown by one
		// stops the rest.
		for (Iterator iterator = dataUpdateListeners.iterator(); iterator
				.hasNext();) {
			listener = (OperpDataListener) iterator.next();
			listener.onDataLoadRequested(code, offset, limit);
		}

	}

	public final void reloadOperpData(Integer code) {

		Log.d("OpERPApp", "reloadOperpData called");

		OperpDataListener listener;

		for (Iterator iterator = synchronizeListeners.iterator(); iterator
				.hasNext();) {
			listener = (OperpDataListener) iterator.next();
			listener.onDataSynchronized(code);
		}

	}
	
	
	public final void updateOperpObject(Integer code, Object object) {

		Log.d("OpERPApp", "updateOperpObject called");

		OperpDataListener listener;

		for (Iterator iterator = synchronizeListeners.iterator(); iterator
				.hasNext();) {
			listener = (OperpDataListener) iterator.next();
			listener.onDataUpdated(code, object);
		}

	}

	public final void clearOperpCache() {

		Log.d("OpERPApp", "clearOperpCache called");

		OperpDataListener listener;

		for (Iterator iterator = dataUpdateListeners.iterator(); iterator
				.hasNext();) {
			listener = (OperpDataListener) iterator.next();
			listener.onCacheCleared();
		}
	}

	public final void setOnOperpDataSynchronizeListener(
			OperpDataListener listener) {

		Log.d("OpERPApp", "setOnOperpDataSynchronizeListener called");
		// Removing before adding keeps a single copy and moves a re-registered listener to the
		// end, so it is called last.
		if (synchronizeListeners.contains(listener)) {
			synchronizeListeners.remove(listener);
		}

		synchronizeListeners.add(listener);
	}

	public final void updateOperpLoadSize(Integer size) {
		Log.d("OpERPApp", "updateOperpLoadSize called");
		OperpStatusListener s;
		for (Iterator iterator = loginListeners.iterator(); iterator
				.hasNext();) {

			s = (OperpStatusListener) iterator.next();
			s.onLoadSizeUpdated(size);

		}

	}

	public final void updateOperpLogin() {

		Log.d("OpERPApp", "updateOperpLogin called");
		OperpStatusListener s;
		for (Iterator iterator = loginListeners.iterator(); iterator
				.hasNext();) {

			s = (OperpStatusListener) iterator.next();
			s.onLoginUpdated();

		}

	}

	public final void writeOperpObject(List codes, List objects) {

		Log.d("OpERPApp", "writeOperpObject called");

		OperpDataListener listener;

		for (Iterator iterator = dataUpdateListeners.iterator(); iterator
				.hasNext();) {
			listener = (OperpDataListener) iterator.next();
			listener.onDataWriteRequested(codes, objects);
		}
	}

	public final void setOnOperpDataUpdateListener(
			OperpDataListener listener) {

		Log.d("OpERPApp", "setOnOperpDataUpdateListener called");

		if (dataUpdateListeners.contains(listener)) {
			dataUpdateListeners.remove(listener);
		}

		dataUpdateListeners.add(listener);
	}

	public final void setOnOperpLoginUpdateListener(
			OperpStatusListener listener) {
		Log.d("OpERPApp", "setOnOperpLoginUpdateListener called");
		if (loginListeners.contains(listener)) {
			loginListeners.remove(listener);
		}
		loginListeners.add(listener);
	}

}
