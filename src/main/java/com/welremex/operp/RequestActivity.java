/*
 * Shows the request entries stored under "RequestInfoList" in app.config in three swappable
 * layouts: a placeholder when there is no list, a scrolling list, and a read-only detail form. The
 * app calls the activity back through the data listener it registers in onCreate and removes in
 * onDestroy. Action 20 rebuilds the list, action 21 appends a loaded page, and action 14 replaces
 * one row. Scroll callbacks track the list's position across a touch-then-fling gesture and ask
 * the app for another page when the fling stops at the end. The update button sends the edited
 * fields back through app.writeOperpObject.
 */
package com.welremex.operp;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TableRow;

import com.welremex.operp.request.RequestAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestActivity extends Activity implements
												  OnClickListener,
												  OnScrollListener,
												  OnItemClickListener,
												  OperpDataListener {
	OpERPApp app;
	/**
	 * The layout now shown; showNoRequestView hides it before showing another, and onKeyDown tests
	 * it to decide what Back does.
	 */
	LinearLayout currentView;
	LinearLayout noRequestView;
	LinearLayout requestListLayout;
	ListView requestListView;
	/**
	 * Number of rows that fit in the list's height, rounded up. It is 0 until the first touch
	 * scroll computes it, and it is sent as the row count in loadMoreData.
	 */
	int pageSize;
	/**
	 * Last scroll state accepted by onScrollStateChanged; the field starts at 0, which equals
	 * SCROLL_STATE_IDLE.
	 */
	int scrollState;
	/**
	 * First visible position recorded only while touch-scrolling, so after a fling it still holds
	 * where the finger gesture ended.
	 */
	int scrollStartFirst;
	int firstVisibleItem;
	int visibleItemCount;
	/**
	 * Row count captured just before a page load; onDataSynchronized subtracts it from the new
	 * count to find how many rows arrived.
	 */
	int lastTotalItems;
	/**
	 * The tapped list item, plus the "RequestInfoList" entry whose id matches it; onClick writes
	 * into both.
	 */
	JSONObject selectedRequest;
	JSONObject selectedBody;
	boolean editMode;

	LinearLayout requestDetailLayout;
	Button updateButton;
	
	EditText nameEdit;
	EditText dateEdit;
	EditText bodyEdit;

	/**
	 * Resolves the tapped row, finds the config entry with the same id, fills the three fields,
	 * locks them read-only and swaps the list for the detail layout.
	 */
	private void showRequestDetail(int position) {
		Log.d("RequestActivity", "handleRequestItemClickEvent called position = " + position);

		selectedRequest = (JSONObject)(requestListView.getItemAtPosition(position));
		selectedBody = null;
		try {
			// The id must be stored as an Integer; a different type fails in the cast, which the
			// JSONException handler does not cover.
			Integer reqId = (Integer)selectedRequest.get("id");
			Log.d("RequestActivity", "selected name_body = " + selectedRequest.getString("act_from") + "; _body_id = " + reqId);

			JSONArray requestInfoSourceArray = app.config.getJSONArray("RequestInfoList");
			for (int i = 0; i < requestInfoSourceArray.length(); i++){
				JSONObject reqInfo = requestInfoSourceArray.getJSONObject(i);
				Integer reqInfoId = (Integer)reqInfo.get("id");
				// The ids are compared by intValue because == on two Integer objects would compare
				// references.
				if (reqId.intValue() == reqInfoId.intValue()) {
					Log.d("RequestActivity", "body id = " + reqInfoId);

					selectedBody = reqInfo;
					// The first match wins; if no entry matches, selectedBody stays null.
					break;
				}
			}
		} catch(JSONException e) {
			Log.e("RequestActivity", "JSONException of getting body object: " + e.getMessage());
		}

		Log.d("RequestActivity", "navigateToRequestDetailView called");

		if (requestDetailLayout == null || requestListLayout == null) return;
		
		Log.d("RequestActivity", "initializeRequestDetailView called");
		try {
			// 标题栏
			if (!selectedRequest.isNull("act_from")) {
				nameEdit.setText(selectedRequest.getString("act_from"));
			} else {
				nameEdit.setText("");
			}
			
			// 基本信息
			if (!selectedRequest.isNull("create_date")) {
				dateEdit.setText(selectedRequest.getString("create_date"));
			} else {
				dateEdit.setText("");
			}
			
			if (!selectedRequest.isNull("body")) {
				bodyEdit.setText(selectedRequest.getString("body"));
			} else {
				bodyEdit.setText("");
			}
		} catch(JSONException e) {
			Log.d("RequestActivity", "JSONException of getting request object: " + e.getMessage());
		}

		Log.d("RequestActivity", "setRequestDetailToEditMode called");
		// The detail form opens with every input and the update button disabled.
		updateButton.setEnabled(false);
		nameEdit.setEnabled(false);
		dateEdit.setEnabled(false);
		bodyEdit.setEnabled(false);
		
		editMode = false;
		
		requestListLayout.setVisibility(View.GONE);
		requestDetailLayout.setVisibility(View.VISIBLE);
		
		currentView = requestDetailLayout;
	}
	
	private void showNoRequestView(boolean show) {
		Log.d("RequestActivity", "showNoRequestView called show = " + show);

		if (noRequestView == null || requestListLayout == null) return;
		
		if (currentView != null) currentView.setVisibility(View.GONE);
		
		if (show) {
			noRequestView.setVisibility(View.VISIBLE);
			
			currentView = noRequestView;
		} else {		
			requestListLayout.setVisibility(View.VISIBLE);
						
			currentView = requestListLayout;
		}
	}
	
	/**
	 * Returns null for a null array, or when any element is not an object, because the filled
	 * array is only assigned after the loop completes. An empty JSONArray gives a zero-length
	 * array, not null.
	 */
	private static JSONObject[] convertJsonArray(JSONArray sourceArray) {
		Log.d("RequestActivity", "convertJsonArray called");
		
		JSONObject[] objArray = null;
		
		try{
			if (sourceArray != null) {
				// only hand out the array once every element was read
				JSONObject[] filledArray = new JSONObject[sourceArray.length()];
				for (int i = 0; i < sourceArray.length(); i ++) {
					filledArray[i] = sourceArray.getJSONObject(i);
				}
				objArray = filledArray;
			} else {
				Log.d("RequestActivity", "sourceArray null!");
			}
		} catch(JSONException e) {
			Log.e("RequestActivity", "JSONException of getting information: " + e.getMessage());
		}

		return objArray;
	}
	
	/**
	 * Rebuilds the adapter from the whole config list. A missing key or a bad element shows the
	 * placeholder, while an empty array still shows the (empty) list.
	 */
	private void reloadData() {
		Log.d("RequestActivity", "reloadData called");
		
		JSONArray allRequests = null;
		try {
			if(!app.config.isNull("RequestInfoList")) {
				allRequests = app.config.getJSONArray("RequestInfoList");
			}
		} catch (JSONException e) {
			Log.d("RequestActivity", "JSONException of getting request information: " + e.getMessage());
		} 
		
		JSONObject[] requestList = RequestActivity.convertJsonArray(allRequests);
		if (requestList == null) {
			Log.d("RequestActivity", "requestList null!");
			showNoRequestView(true);
			return;
		}
				
		Log.d("RequestActivity", "create new adapter");
		RequestAdapter requestAdapter = new RequestAdapter(this, requestList);
		
		requestListView.setAdapter(requestAdapter);
		
		showNoRequestView(false);
	}
	
	private void loadMoreData() {
		Log.d("RequestActivity", "executeLoadingMoreRequestInfoFromServer called");
		
		Integer action = new Integer(34);
		// Starts the next page at the current row count; with 40 rows and pageSize 9 this asks for
		// 9 records from position 40. Action 34 is passed through as is.
		Integer startRecord = new Integer(requestListView.getCount());
		Integer pageSize = new Integer(this.pageSize);
		
		app.loadMoreOperpObject(action, startRecord, pageSize);
	}

	@Override
	public final void onCacheCleared() {
	}

	@Override
	public final void onDataLoadRequested(Integer action, Integer start, Integer count) {
	}

	@Override
	public final void onDataWriteRequested(List actions, List objects) {
	}

	@Override
	public final void onDataSynchronized(Integer action) {
		Log.d("RequestActivity", "OnOperpDataSynchronized dispatched");
		
		// The Integer is unboxed, so these are value comparisons.
		if (action == 20) {
			reloadData();
		} else if (action == 21) {
			Log.d("RequestActivity", "appendMoreData called");
			
			JSONArray allRequests = null;
			try {
				if(!app.config.isNull("RequestInfoList")) {
					allRequests = app.config.getJSONArray("RequestInfoList");
				}
			} catch (JSONException e) {
				Log.d("RequestActivity", "JSONException of getting request information: " + e.getMessage());
			} 
			
			// Unlike reloadData, a null result here is passed straight to the adapter without
			// showing the placeholder.
			JSONObject[] requestList = RequestActivity.convertJsonArray(allRequests);
					
			Log.d("RequestActivity", "create new adapter");
			RequestAdapter requestAdapter = new RequestAdapter(this, requestList);
			
			requestListView.setAdapter(requestAdapter);
			requestAdapter.notifyDataSetChanged();
			
			// For example, lastTotalItems 40 and a new count of 49 give 9 new rows, so the
			// selection moves to 49 − 9/2 = 45, in the middle of the new page.
			int moreRecords = requestListView.getCount() - lastTotalItems;
			if (moreRecords > 0) {
				requestListView.setSelection(requestListView.getCount() - moreRecords / 2);
			}
		}
	}

	@Override
	public final void onDataUpdated(Integer action, Object obj) {
		Log.d("RequestActivity", "OnOperpDataUpdated dispatched");

		Log.d("RequestActivity", "updateObjectInformation called action = " + action);
		
		switch (action) {
			case 14:
				Log.d("RequestActivity", "updateRequestListViewItem called");
				
				Log.d("RequestActivity", "update adapter");
				// The first visible position is saved before the adapter is reassigned, because
				// setAdapter resets the scroll; setSelection then restores it.
				RequestAdapter requestAdapter = (RequestAdapter)requestListView.getAdapter();
			
				int selected = requestListView.getFirstVisiblePosition();
				requestAdapter.updateItem((JSONObject)obj);
				requestListView.setAdapter(requestAdapter);
				requestListView.setSelection(selected);
			break;	
		}
	}

	@Override
	protected void onDestroy() {
		// Unregisters so the app stops calling back into this destroyed activity.
		app.synchronizeListeners.remove(this);
		super.onDestroy();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Log.d("RequestActivity", "RequestActivity onCreate");
		
		this.setContentView(R.layout.request_view_group);
		
		app = (OpERPApp)getApplicationContext();
		app.setOnOperpDataSynchronizeListener(this);
		// 无数据(群)页面		
		noRequestView = (LinearLayout)findViewById(R.id.noRequestLinearLayout);
		// The activity starts on the placeholder with the list and detail hidden; reloadData at
		// the end switches to the list when data exists.
		noRequestView.setVisibility(View.VISIBLE);
		currentView = noRequestView;
		
		// 列表(群)页面
		requestListLayout = (LinearLayout)findViewById(R.id.requestListLinearLayout);
		requestListLayout.setVisibility(View.GONE);
		
		requestListView = (ListView)findViewById(R.id.requestListView);
		requestListView.setOnItemClickListener(this);
		requestListView.setOnScrollListener(this);
		pageSize = 0;
		
		selectedRequest = null;
		selectedBody = null;
		
		editMode = false;
		
		// 详细(群)页面
		requestDetailLayout = (LinearLayout)findViewById(R.id.requestDetailLinearLayout);
		requestDetailLayout.setVisibility(View.GONE);
		
		ScrollView scrollView1 = (ScrollView)findViewById(R.id.scrollView1);
		scrollView1.setOnTouchListener(new TableTouchReleaseListener(this));
		
		ScrollView scrollView2 = (ScrollView)findViewById(R.id.scrollView2);
		scrollView2.setOnTouchListener(new ViewTouchBlockListener(this));

		TableRow tableRow100 = (TableRow)findViewById(R.id.tableRow100);
		tableRow100.setOnTouchListener(new TableTouchInterceptor(this));

		updateButton = (Button)findViewById(R.id.requestUpdateInfoButton);
		updateButton.setOnClickListener(this);
		
		// 标题栏
		nameEdit = (EditText)findViewById(R.id.requestDetailNameEditText);
		
		// 基本信息
		dateEdit = (EditText)findViewById(R.id.requestDetailDateEditText);		
		bodyEdit = (EditText)findViewById(R.id.requestDetailBodyEditText);
		bodyEdit.setOnTouchListener(new TableTouchInterceptor(this));
		
		// This runs after every view field is assigned, because reloadData and showNoRequestView
		// use them.
		reloadData();
	}
	
	// the back key returns from the detail view to the list
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (currentView == requestDetailLayout){
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				Log.d("RequestActivity", "backToRequestListView called");
				
				// Back is still consumed here even if a layout is missing.
				if (requestDetailLayout == null || requestListLayout == null) return true;
				
				requestDetailLayout.setVisibility(View.GONE);
				requestListLayout.setVisibility(View.VISIBLE);
							
				currentView = requestListLayout;
				return true;
			}
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back outside the detail view finishes the activity.
			finish();
		}
				
		// After finish(), outside the detail view, the key is still passed to the default
		// handling.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		Log.d("RequestActivity", "onClick dispatched");

		if (v == updateButton) {
			Log.d("RequestActivity", "executeUpdateRequestInfoToServer called");

			try {
				selectedRequest.put("create_date", dateEdit.getText().toString());
				selectedRequest.put("body", bodyEdit.getText().toString());				
				// This needs selectedBody to be non-null, meaning a config entry with a matching
				// id was found. The name is written only to that entry, while the date and body go
				// to the list item.
				selectedBody.put("act_from", nameEdit.getText().toString());
				
				// The two lists are paired by index: each object is written with action 14.
				List acts = new ArrayList();
				acts.add(14);
				acts.add(14);
				List reqs = new ArrayList();
				reqs.add(selectedRequest);
				reqs.add(selectedBody);
								
				app.writeOperpObject(acts, reqs);
			} catch(JSONException e) {
				Log.d("RequestActivity", "JSONException of putting Request object: " + e.getMessage());
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Log.d("RequestActivity", "onItemClick dispatched : parent = " + parent.getId());
		
		// Only rows whose parent is the request ListView open the detail view.
		if (requestListView.equals(view.getParent()))
		{
			showRequestDetail(position);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
			scrollStartFirst = firstVisibleItem;
		}
		
		// Positions are recorded only while the finger drags or the list flings; movement in other
		// states is ignored.
		if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL || scrollState == OnScrollListener.SCROLL_STATE_FLING) {
			this.firstVisibleItem = firstVisibleItem;
			this.visibleItemCount = visibleItemCount;
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_IDLE:
			// A load is considered only when a fling ends. Stopping straight after a drag just
			// stores the idle state at the bottom.
			if (this.scrollState == OnScrollListener.SCROLL_STATE_FLING) {
				// The first branch covers a fling that moved forward with a full page visible.
				// With pageSize 9, first 31, visible 9 and count 40, 31 + 9 = 40 reaches the end,
				// so a page is loaded.
				if (scrollStartFirst < firstVisibleItem && visibleItemCount == pageSize) {
					// 有可能向上拖拽到了尽头
					lastTotalItems = view.getCount();

					// 在尽头则更新数据
					if (firstVisibleItem + visibleItemCount == lastTotalItems) {
						loadMoreData();
					}
				} else if (scrollStartFirst == 0 && firstVisibleItem == 0 && visibleItemCount == 0) {
					// 有可能向下拖拽到了尽头
					lastTotalItems = view.getCount();

					// 在尽头则更新数据
					if (view.getLastVisiblePosition() == lastTotalItems - 1) {
						loadMoreData();
					}
				}
			}
			break;
	    
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			// 初始化firstVisible / totalItem / itemCount
			int itemHeight = view.getChildAt(0).getHeight();
			if (itemHeight > 0) {
				int listHeight = view.getHeight();
				pageSize = listHeight / itemHeight;				
				if (listHeight % itemHeight != 0) pageSize += 1;
				
				// reset after new page size calculated
				scrollStartFirst = 0;
				firstVisibleItem = 0;
				visibleItemCount = 0;
				lastTotalItems = 0;
			} else {
				// A zero row height leaves both pageSize and the stored state unchanged.
				return;
			}
			
			break;
			
	    case OnScrollListener.SCROLL_STATE_FLING:
    		// A fling is accepted only when it follows a touch scroll, so the idle check above
    		// sees only finger-started flings.
    		if (this.scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
    			
    		} else {
    			return;
    		}
		    
	    	break;
	    default:
	    	return;
		}
		
		// The state is stored only for transitions that passed the checks above; every early
		// return leaves the previous state in place.
		this.scrollState = scrollState;
        
	}
}
