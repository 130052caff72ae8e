/*
 * Shows the settings screen, filling a load-size spinner from a string-array resource and showing
 * the server and database from app.loginData, plus the version, company and site strings from
 * resources. The clear-cache button calls app.clearOperpCache, and tapping the author row opens
 * the site text as a URI with ACTION_VIEW. Choosing a spinner item sends its number to
 * app.updateOperpLoadSize. The activity registers for login updates in onCreate, removes itself in
 * onDestroy, and onLoginUpdated refreshes only the server and database texts.
 */
package com.welremex.operp;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import org.json.JSONException;

public class SettingActivity extends Activity implements
													  OnClickListener,
													  OnItemSelectedListener,
													  OperpStatusListener {
	
	OpERPApp app;
	LinearLayout settingLayout;
	Spinner loadSizeSpinner;
	Button clearCacheButton;

	TextView serverView;
	TextView databaseView;
	TextView versionView;
	TextView companyView;
	TextView siteView;
	
	TableRow authorRow;
		
    /**
     * Builds a new spinner adapter each time and selects the item whose text equals LoadSize, so
     * LoadSize 20 selects the item "20". If no item matches, the spinner's default selection is
     * kept.
     */
    private void reloadData() {
    	Log.d("SettingActivity", "reloadData called");
		try {
			String[] items = getResources().getStringArray(R.array.load_size_array);
			ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_text_item, items);
			dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			loadSizeSpinner.setAdapter(dataAdapter);
			
			// getInt throws when LoadSize is missing; everything after it in this try block is
			// then skipped, leaving the server, database and about texts unset.
			String loadSize = Integer.toString(app.loginData.getInt("LoadSize"));
			for(int i = 0; i < items.length; i++) {
				if (items[i].equals(loadSize)) {
					loadSizeSpinner.setSelection(i);
					break;
				}
			}
			
			if (!app.loginData.isNull("Server")) {
				serverView.setText(app.loginData.getString("Server"));
			} else {
				serverView.setText("");
			}
			
			if (!app.loginData.isNull("Database")) {
				databaseView.setText(app.loginData.getString("Database"));
			} else {
				databaseView.setText("");
			}
			
			versionView.setText(getResources().getString(R.string.version));
			companyView.setText(getResources().getString(R.string.company));
			siteView.setText(getResources().getString(R.string.site));
		} catch (JSONException e) {
			Log.d("SettingActivity", "JSONException of getting product object: " + e.getMessage());
		}		
	}

	@Override
	protected void onDestroy() {
		// Stops login callbacks into this destroyed activity.
		app.loginListeners.remove(this);
		super.onDestroy();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Log.d("SettingActivity", "SettingActivity onCreate");
		
		this.setContentView(R.layout.setting_view_group);
		
		app = (OpERPApp)getApplicationContext();
		// Registered before reloadData runs, so later login changes reach onLoginUpdated.
		app.setOnOperpLoginUpdateListener(this);
		
		// 设置主页面
		settingLayout = (LinearLayout)findViewById(R.id.settingLinearLayout);
		settingLayout.setVisibility(View.VISIBLE);

		clearCacheButton = (Button)findViewById(R.id.settingCacheClearButton);
		clearCacheButton.setOnClickListener(this);
		
		loadSizeSpinner = (Spinner)findViewById(R.id.settingLoadSizeSpinner);
		loadSizeSpinner.setOnItemSelectedListener(this);
		
		serverView = (TextView)findViewById(R.id.settingServerTextView);
		databaseView = (TextView)findViewById(R.id.settingDatabaseTextView);
		versionView = (TextView)findViewById(R.id.settingVersionTextView);
		companyView = (TextView)findViewById(R.id.settingCompanyTextView);
		siteView = (TextView)findViewById(R.id.settingSiteTextView);

		authorRow = (TableRow)findViewById(R.id.settingAuthorTableRow);
		authorRow.setOnClickListener(this);
		
		reloadData();
	}

	@Override
	public void onClick(View v) {
		Log.d("SettingActivity", "onClick dispatched");

		if (v == clearCacheButton) {
			Log.d("SettingActivity", "clearCache called");
			
			app.clearOperpCache();
		} else if (v == authorRow) {
			Log.d("SettingActivity", "goToHomePage called");

			// The link is whatever text the site view shows, which reloadData set from the string
			// resource.
			String site = siteView.getText().toString();
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(site));
			
			startActivity(i);
		}
	}
	
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		Log.d("SettingActivity", "onItemSelected dispatched");
		
		// The view can be null, so the parent check runs only after the null check; only rows
		// belonging to the spinner count.
		if (view != null && loadSizeSpinner.equals(view.getParent())) {
			Log.d("SettingActivity", "handleLoadSizeSpinnerItemClickEvent called");

			// Spinner item texts must parse as integers, or parseInt throws NumberFormatException.
			int loadSize = Integer.parseInt(loadSizeSpinner.getItemAtPosition(position).toString());
			
			app.updateOperpLoadSize(loadSize);
		}
	}

	public void onNothingSelected(AdapterView<?> parent) {

	}

	/**
	 * Load-size changes need no screen update here, since the spinner already shows the chosen
	 * value.
	 */
	@Override
	public final void onLoadSizeUpdated(Integer size) {
	}

	@Override
	public final void onLoginUpdated() {
		// Re-reads only the server and database; a missing or null key clears that field.
		Log.d("SettingActivity", "OnOperpLoginUpdated dispatched");
		
		try {				
			if (!app.loginData.isNull("Server")) {
				serverView.setText(app.loginData.getString("Server"));
			} else {
				serverView.setText("");
			}
			
			if (!app.loginData.isNull("Database")) {
				databaseView.setText(app.loginData.getString("Database"));
			} else {
				databaseView.setText("");
			}
		} catch (JSONException e) {
			Log.d("SettingActivity", "JSONException of getting product object: " + e.getMessage());
		}		
	}
}
