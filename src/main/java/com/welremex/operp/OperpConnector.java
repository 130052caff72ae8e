package com.welremex.operp;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.welremex.ssl.TrustAllSslSocketFactory;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Talks to the ERP server named in the settings file over JSON-RPC: logs in, fetches the lists the
 * screens show, loads more of them and writes changed records back. Network calls run one at a time
 * on a worker thread; results are stored and the app is told on the main thread.
 */
final class OperpConnector implements OperpDataListener, OperpStatusListener {

	private static final String TAG = "OperpConnector";
	// The models that the write codes 10 to 14 name.
	private static final String[] WRITE_MODELS = new String[] { "res.partner",
			"res.partner.address", "product.product", "product.template", "res.request" };

	final OpERPApp app;
	final HttpClient client;
	final ExecutorService worker = Executors.newSingleThreadExecutor();
	final Handler handler = new Handler(Looper.getMainLooper());
	volatile String server;
	volatile String sessionId;

	OperpConnector(OpERPApp app) {
		this.app = app;
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		registry.register(new Scheme("https", TrustAllSslSocketFactory.getInstance(), 443));
		HttpParams params = new BasicHttpParams();
		client = new DefaultHttpClient(new SingleClientConnManager(params, registry), params);
	}

	/**
	 * Logs in again and replaces the stored lists with their first pages.
	 */
	@Override
	public void onCacheCleared() {
		Log.d(TAG, "synchronize called");
		final JSONObject login = new JSONObject();
		try {
			server = app.loginData.getString("Server");
			login.put("db", app.loginData.getString("Database"));
			login.put("login", app.loginData.getString("User"));
			login.put("password", app.loginData.getString("Password"));
		} catch (Exception e) {
			Log.e(TAG, "settings incomplete: " + e.getMessage());
			return;
		}
		final int size = app.loadSize;
		worker.execute(new Runnable() {
			public void run() {
				try {
					sessionId = ((JSONObject) call("/web/session/authenticate", login)).getString("session_id");
					final Runnable partners = load(33, 0, size, false);
					final Runnable products = load(35, 0, size, false);
					final Runnable requests = load(34, 0, size, false);
					handler.post(new Runnable() {
						public void run() {
							partners.run();
							products.run();
							requests.run();
							app.reloadOperpData(16);
							app.reloadOperpData(17);
							app.reloadOperpData(20);
							app.updateOperpLogin();
						}
					});
				} catch (Exception e) {
					Log.e(TAG, "synchronization failed: " + e.getMessage());
				}
			}
		});
	}

	/**
	 * Fetches the next page of partners (33), requests (34) or products (35), appends it to the
	 * stored list and answers 18, 21 or 19.
	 */
	@Override
	public void onDataLoadRequested(final Integer code, final Integer offset, Integer limit) {
		final int size = app.loadSize;
		worker.execute(new Runnable() {
			public void run() {
				try {
					final Runnable page = load(code, offset, size, true);
					handler.post(new Runnable() {
						public void run() {
							page.run();
							app.reloadOperpData(code == 33 ? 18 : code == 35 ? 19 : 21);
						}
					});
				} catch (Exception e) {
					Log.e(TAG, "loading more failed: " + e.getMessage());
				}
			}
		});
	}

	@Override
	public void onDataSynchronized(Integer code) {
	}

	@Override
	public void onDataUpdated(Integer code, Object object) {
	}

	/**
	 * Writes each object's fields, its id aside, to its record; the codes and objects are paired by
	 * index.
	 */
	@Override
	public void onDataWriteRequested(List codes, List objects) {
		for (int i = 0; i < codes.size(); i++) {
			final Integer code = (Integer) codes.get(i);
			final JSONObject object = (JSONObject) objects.get(i);
			final JSONObject params = new JSONObject();
			try {
				JSONObject values = new JSONObject(object.toString());
				values.remove("id");
				params.put("model", WRITE_MODELS[code - 10]);
				params.put("method", "write");
				params.put("args", new JSONArray().put(new JSONArray().put(object.get("id"))).put(values));
			} catch (Exception e) {
				Log.e(TAG, "write not queued: " + e.getMessage());
				continue;
			}
			worker.execute(new Runnable() {
				public void run() {
					try {
						params.put("session_id", sessionId);
						call("/web/dataset/call_kw", params);
						handler.post(new Runnable() {
							public void run() {
								app.updateOperpObject(code, object);
							}
						});
					} catch (Exception e) {
						Log.e(TAG, "write failed: " + e.getMessage());
					}
				}
			});
		}
	}

	@Override
	public void onLoadSizeUpdated(Integer size) {
		Log.d(TAG, "load size = " + size);
		app.loadSize = size.intValue();
		try {
			app.loginData.put("LoadSize", size);
		} catch (Exception e) {
			Log.e(TAG, "load size not stored: " + e.getMessage());
		}
	}

	@Override
	public void onLoginUpdated() {
	}

	/**
	 * Reads a page of the list that a load more code names, with the records linked to it; the
	 * returned task stores them on the main thread.
	 */
	private Runnable load(int code, int offset, int limit, final boolean append) throws Exception {
		final JSONObject store;
		final String[] lists;
		final JSONArray[] pages;
		if (code == 33) {
			store = app.settings;
			lists = new String[] { "PartnerInfoList", "AddressInfoList" };
			pages = readPage("res.partner", "res.partner.address", "partner_id", "id", offset, limit);
		} else if (code == 35) {
			store = app.userInfo;
			lists = new String[] { "ProductInfoList", "TemplateInfoList" };
			pages = readPage("product.product", "product.template", "id", "product_tmpl_id", offset, limit);
		} else {
			store = app.config;
			lists = new String[] { "RequestInfoList" };
			pages = readPage("res.request", null, null, null, offset, limit);
		}
		return new Runnable() {
			public void run() {
				try {
					for (int i = 0; i < lists.length; i++) {
						JSONArray list = append && store.has(lists[i]) ? store.getJSONArray(lists[i]) : new JSONArray();
						for (int j = 0; j < pages[i].length(); j++) {
							list.put(pages[i].get(j));
						}
						store.put(lists[i], list);
					}
				} catch (Exception e) {
					Log.e(TAG, "rows not stored: " + e.getMessage());
				}
			}
		};
	}

	/**
	 * Reads a page of a model and, where a linked model is given, its records whose link field holds
	 * one of the page's id field values.
	 */
	private JSONArray[] readPage(String model, String linkedModel, String linkField, String idField,
			int offset, int limit) throws Exception {
		JSONArray rows = searchRead(model, new JSONArray(), offset, limit);
		if (linkedModel == null) {
			return new JSONArray[] { rows };
		}
		JSONArray ids = new JSONArray();
		for (int i = 0; i < rows.length(); i++) {
			ids.put(rows.getJSONObject(i).get(idField));
		}
		JSONArray domain = new JSONArray().put(new JSONArray().put(linkField).put("in").put(ids));
		return new JSONArray[] { rows, searchRead(linkedModel, domain, 0, 0) };
	}

	/**
	 * Many-to-one fields come as [id, name]: partner_id and product_tmpl_id keep the id, the others
	 * the name that the screens show.
	 */
	private JSONArray searchRead(String model, JSONArray domain, int offset, int limit) throws Exception {
		JSONObject params = new JSONObject();
		params.put("session_id", sessionId);
		params.put("model", model);
		params.put("domain", domain);
		params.put("offset", offset);
		params.put("limit", limit);
		JSONArray records = ((JSONObject) call("/web/dataset/search_read", params)).getJSONArray("records");
		for (int i = 0; i < records.length(); i++) {
			JSONObject record = records.getJSONObject(i);
			for (Iterator keys = record.keys(); keys.hasNext();) {
				String key = (String) keys.next();
				JSONArray pair = record.optJSONArray(key);
				if (pair != null && pair.length() == 2 && pair.opt(0) instanceof Number) {
					boolean link = key.equals("partner_id") || key.equals("product_tmpl_id");
					record.put(key, link ? pair.get(0) : pair.get(1));
				}
			}
		}
		return records;
	}

	private Object call(String path, JSONObject params) throws Exception {
		JSONObject body = new JSONObject();
		body.put("jsonrpc", "2.0");
		body.put("method", "call");
		body.put("params", params);
		HttpPost post = new HttpPost(server + path);
		post.setHeader("Content-Type", "application/json");
		post.setEntity(new StringEntity(body.toString(), "UTF-8"));
		JSONObject reply = new JSONObject(EntityUtils.toString(client.execute(post).getEntity(), "UTF-8"));
		if (reply.has("error")) {
			throw new IOException(reply.getJSONObject("error").getString("message"));
		}
		return reply.get("result");
	}
}
