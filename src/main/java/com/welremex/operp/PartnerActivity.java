/*
 * Shows partners held in the app settings as a list, then one partner's details and, from there,
 * one of its addresses, as layouts on a single screen that are swapped by visibility. Data comes
 * in through the OperpDataListener callbacks: a sync callback rebuilds or extends the list from
 * the PartnerInfoList array, and an update callback patches one row after a write. Edits are read
 * from the form fields into the selected JSON object and passed to the app as a write request
 * tagged with an action code. The field currentView records which layout is showing, and the back
 * key uses it to step from contact detail to partner detail to the list. Scroll callbacks on the
 * partner list detect a fling that stops on the last row and then ask the app for more partners.
 */
package com.welremex.operp;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableRow;

import com.welremex.operp.adapter.ContactTypeAdapter;
import com.welremex.operp.adapter.PartnerAdapter;
import com.welremex.operp.adapter.PartnerContactAdapter;

import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One activity acts as the click, scroll, item-click, spinner and data listener for all of its
 * views, so each handler tells its source apart by comparing the view, or the view's parent, with
 * the fields below.
 */
public class PartnerActivity extends Activity implements OnClickListener, OnScrollListener, OnItemClickListener, OnItemSelectedListener, OperpDataListener {
	
	/**
	 * Application object, fetched in onCreate; it holds the settings JSON with the partner and
	 * address arrays and takes the load and write requests.
	 */
	OpERPApp app;

	LinearLayout partnerListLayout;
	ListView partnerListView;
	LinearLayout partnerDetailLayout;
	EditText partnerNameEdit;
	EditText partnerVatEdit;
	EditText partnerCreditEdit;
	EditText partnerDebitEdit;
	EditText partnerCreditLimitEdit;
	EditText partnerSalesmanEdit;
	Button partnerUpdateButton;
	TableRow activeRow;
	ImageView activeImage;
	TableRow customerRow;
	ImageView customerImage;
	TableRow supplierRow;
	ImageView supplierImage;
	LinearLayout contactDetailLayout;
	EditText contactNameEdit;
	Spinner contactTypeSpinner;
	EditText contactStreetEdit;
	EditText contactStreet2Edit;
	EditText contactCityEdit;
	EditText contactPhoneEdit;
	EditText contactMailEdit;
	Button contactUpdateButton;
	Button contactMapButton;
	Button contactCallButton;
	Button contactMailButton;
	LinearLayout noPartnerLayout;
	/**
	 * The layout that is visible right now: noPartnerLayout, partnerListLayout,
	 * partnerDetailLayout or contactDetailLayout. Every code path that swaps layouts must update
	 * it, because onKeyDown and showNoPartnerView both rely on it.
	 */
	LinearLayout currentView;
	ListView contactListView;
	
	/**
	 * Scroll tracking state for the partner list, written by onScroll and onScrollStateChanged,
	 * that decides when a fling has reached the end of the list; lastTotalCount is also read by
	 * onDataSynchronized to place the selection after more rows are appended.
	 */
	int scrollState;
	int touchFirstVisible;
	int lastFirstVisible;
	int lastVisibleCount;
	int lastTotalCount;
	/**
	 * Number of rows that fit in the list's height, worked out when a touch scroll starts; it is
	 * sent with each load-more request and must equal lastVisibleCount before that request is
	 * sent.
	 */
	int visibleItemCount;
	/**
	 * Partner shown in the detail view; onClick writes the form values into this same object
	 * before sending it.
	 */
	JSONObject selectedPartner;
	boolean partnerEditMode;
	/**
	 * Addresses whose partner_id equals the selected partner's id, gathered again on each partner
	 * click.
	 */
	JSONArray selectedPartnerAddresses;
	JSONObject selectedContact;
	/**
	 * Spinner position of the last type the user picked; it starts at -1 for no pick and is only
	 * recorded, while the contact update reads the spinner's selected item directly.
	 */
	int selectedContactType;
	boolean contactEditMode;
	
	private static final String TAG = "PartnerActivity";
	/**
	 * Action codes passed with write requests in onClick; onDataUpdated switches on the same
	 * values to pick which list row to refresh.
	 */
	private static final int ACTION_UPDATE_PARTNER_COMPLETED = 10;
	private static final int ACTION_UPDATE_CONTACT_COMPLETED = 11;
	
	/**
	 * Opens the partner detail view for the partner at the given list position, in read-only form.
	 */
	private void showPartnerDetail(int position) {
		
		Log.d(TAG, "handlePartnerItemClickEvent called position = " + position);
		this.selectedPartner = (JSONObject)this.partnerListView.getItemAtPosition(position);
		// A fresh empty array is set before the try block, so if parsing fails part way the detail
		// view still gets the addresses found so far instead of those from the last partner.
		this.selectedPartnerAddresses = new JSONArray();
		try {
			Integer partnerId = (Integer)this.selectedPartner .get("id");
			Log.d(TAG, "selected name = " + this.selectedPartner.getString("name") + "; id = " + partnerId);
			// Scans every cached address and keeps those whose partner_id matches; for example,
			// partner id 7 keeps all addresses with partner_id 7. Addresses with a null partner_id
			// are skipped, since casting a JSON null to Integer would fail.
			JSONArray contacts = this.app.settings.getJSONArray("AddressInfoList");
			for(int i = 0; i < contacts.length(); i++) {
				JSONObject contact = contacts.getJSONObject(i);
				if(!contact.isNull("partner_id")) {
					Integer partnerAddressPartnerId = (Integer)contact.get("partner_id");
					if(partnerId.intValue() == partnerAddressPartnerId.intValue()) {
						Log.d(TAG, "address id = " + contact.get("id"));
						this.selectedPartnerAddresses.put(contact);
					}
				}
			}
		}
		catch (JSONException e){
			Log.e(TAG,"JSONException of getting partner object: " + e.getMessage());
		}
		Log.d(TAG, "navigateToPartnerDetailView called");
		// The views are filled before the layouts swap, so the detail never shows a frame with the
		// previous partner's values.
		if((this.partnerDetailLayout != null) && (this.partnerListLayout != null)) {
			
			this.fillPartnerDetail(this.selectedPartner, this.selectedPartnerAddresses);
		
			Log.d(TAG, "setPartnerDetailToEditMode called");
			// Each field and the update button are disabled, and the customer and supplier rows
			// stop taking clicks, so the detail opens read-only with partnerEditMode false.
			this.partnerUpdateButton.setEnabled(false);
			this.partnerNameEdit.setEnabled(false);
			this.partnerVatEdit.setEnabled(false);
			this.partnerCreditEdit.setEnabled(false);
			this.partnerDebitEdit.setEnabled(false);
			this.partnerCreditLimitEdit.setEnabled(false);
			this.partnerSalesmanEdit.setEnabled(false);
			// disable to toggle customer & supplier.
			this.customerRow.setClickable(false);
			this.supplierRow.setClickable(false);
			this.partnerEditMode = false;
		
			this.partnerListLayout.setVisibility(View.GONE);
	        this.partnerDetailLayout.setVisibility(View.VISIBLE);
	        this.currentView = this.partnerDetailLayout;
		}
	}
    
    /**
     * Uses an image's visibility as an on/off flag: INVISIBLE becomes VISIBLE and any other state,
     * including GONE, becomes INVISIBLE. The update handler in onClick later reads these flags
     * back as booleans.
     */
    private static void toggleImageVisibility(ImageView imageview) {
    	
    	Log.d(TAG, "showHideImageView called");
        if (imageview.getVisibility() == View.INVISIBLE) {
        	imageview.setVisibility(View.VISIBLE);
        } 
        else
        {
        	imageview.setVisibility(View.INVISIBLE);
        }	
    }
    
    /**
     * Copies a contact's fields into the contact form, putting an empty string wherever a field is
     * null or absent so no text from the last contact is left behind.
     */
    private void showContactDetail(JSONObject contact) {	
		
		Log.d(TAG, "initializeContactDetailView called");
        
        try { 
            String contactName = "";
            if(!contact.isNull("name")) {
            	contactName = contact.getString("name");
            }
        	this.contactNameEdit.setText(contactName);
        	
        	// A new spinner adapter is made on each call. The final empty entry lets a contact
        	// with no type match a position, because an absent type becomes an empty string in the
        	// loop below.
        	String[] allTypes = new String[]{"Default", "Invoice", "Delivery", "Contact", "Other", ""};
        	ContactTypeAdapter adapter = new ContactTypeAdapter(this, allTypes);
        	this.contactTypeSpinner.setAdapter(adapter);
            
            String contactType = "";
            if(!contact.isNull("type")) {
            	contactType = contact.getString("type");
            }
            // Matches the lowercased label against the stored type; for example "delivery" selects
            // position 2. If nothing matches, the spinner keeps whatever position the new adapter
            // starts on.
            for(int i = 0; i < allTypes.length; i++) {
            	if(allTypes[i].toLowerCase().equals(contactType)) {
            		this.contactTypeSpinner.setSelection(i);
            		break;
            	}
            }
        	
            String contactStreet = "";
            if(!contact.isNull("street")) {
            	contactStreet = contact.getString("street");
            }
        	this.contactStreetEdit.setText(contactStreet);
            
            String contactStreet2 = "";
            if(!contact.isNull("street2")) {
            	contactStreet2 = contact.getString("street2");
            }
        	this.contactStreet2Edit.setText(contactStreet2);
            
            String contactCity = "";
            if(!contact.isNull("city")) {
            	contactCity = contact.getString("city");
            }
        	this.contactCityEdit.setText(contactCity);
            
            String contactPhone = "";
            if(!contact.isNull("phone")) {
            	contactPhone = contact.getString("phone");
            }
        	this.contactPhoneEdit.setText(contactPhone);
        	
            String contactMail = "";
            if(!contact.isNull("email")) {
            	contactMail = contact.getString("email");
            }
        	this.contactMailEdit.setText(contactMail);
        	
        }
        catch (JSONException e){
        	Log.d(TAG,"JSONException of getting partner object: " + e.getMessage());
        }
    }
    
    /**
     * Fills the partner form and the address list from one partner and its addresses. Each
     * optional field becomes empty text when null; name, customer and supplier are read with no
     * null check, so if any is missing a JSONException is raised and the remaining steps are
     * skipped.
     */
    private void fillPartnerDetail(JSONObject partner, JSONArray contacts) {
	
        Log.d(TAG, "initializePartnerDetailView called");
        
        try { 
        	String partnerName = partner.getString("name");
        	this.partnerNameEdit.setText(partnerName);
            
            if(!partner.isNull("vat")) {
            	this.partnerVatEdit.setText(partner.getString("vat"));
            }
            else {
            	this.partnerVatEdit.setText("");
            }
            
            if(!partner.isNull("credit")) {
            	this.partnerCreditEdit.setText(partner.getString("credit"));
            }
            else {
            	this.partnerCreditEdit.setText("");
            }
            
            if(!partner.isNull("debit")) {
            	// Debit is shown with grouping separators and two decimals in the default locale;
            	// for example 12345.6 is shown as "12,345.60" where the comma groups thousands.
            	this.partnerDebitEdit.setText(String.format("%1$,.2f", partner.getDouble("debit")));
            }
            else {
            	this.partnerDebitEdit.setText("");
            }

            if(!partner.isNull("credit_limit")) {
            	this.partnerCreditLimitEdit.setText(partner.getString("credit_limit"));
            }
            else {
            	this.partnerCreditLimitEdit.setText("");
            }
            
            if(!partner.isNull("user_id")) {
            	this.partnerSalesmanEdit.setText(partner.getString("user_id"));
            }
            else {
            	this.partnerSalesmanEdit.setText("");
            }
            
        	// The checkmark images stand for the customer and supplier flags; onClick reads their
        	// visibility back when it builds the update.
        	if(partner.getBoolean("customer")) {
        		this.customerImage.setVisibility(View.VISIBLE);
        	}
        	else {
        		this.customerImage.setVisibility(View.INVISIBLE);
        	}
        	
        	if(partner.getBoolean("supplier")) {
        		this.supplierImage.setVisibility(View.VISIBLE);
        	}
        	else {
        		this.supplierImage.setVisibility(View.INVISIBLE);
        	}
        	
            JSONObject [] array = PartnerActivity.toJsonObjectArray(contacts);
            Log.d(TAG, "create new adapter");
            PartnerContactAdapter adapter = new PartnerContactAdapter(this, array);
            this.contactListView.setAdapter(adapter);
            
            // The contact list is sized to its content: each row is measured at its natural size
            // and the heights are summed, plus one divider between each pair of rows, so the list
            // shows every address without scrolling inside itself. For example, three rows of 50
            // pixels with 2-pixel dividers give 150 + 2 * 2 = 154.
            ListView listview = this.contactListView;
    		ListAdapter listadapter = listview.getAdapter();     
            if (listadapter == null) {
                // pre-condition
                return;
            }

            int totalHeight = 0;
            for (int i = 0; i < listadapter.getCount(); i++) {
                View listItem = listadapter.getView(i, null, listview);
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }
            
            ViewGroup.LayoutParams params = listview.getLayoutParams();
            int divheight = listview.getDividerHeight(); 
            params.height = totalHeight + (divheight * (listadapter.getCount() - 1));
            listview.setLayoutParams(params);
        }
        catch (JSONException e){
        	Log.d(TAG,"JSONException of getting partner object: " + e.getMessage());
        }
    }
    
    /**
     * Hides whatever layout is current, then shows either the empty-state layout or the partner
     * list and records it as current. Hiding currentView first keeps exactly one of these layouts
     * visible.
     */
    private void showNoPartnerView(boolean show) {
    	
    	Log.d(TAG, "showNoPartnerView called show = " + show);
    	if((this.noPartnerLayout != null) && (this.partnerListLayout != null)) {
	    			
			if(this.currentView != null)
			{
				this.currentView.setVisibility(View.GONE);
			}
			
			if(show) {
				
				this.noPartnerLayout.setVisibility(View.VISIBLE);
				this.currentView = this.noPartnerLayout;
			}
			else {
				
				this.partnerListLayout.setVisibility(View.VISIBLE);
				this.currentView = this.partnerListLayout;
			}
    	}
    }
    
    /**
     * Turns a JSONArray into a Java array for the adapters. A null input gives null, and the
     * result is assigned only after the whole loop succeeds, so a JSONException on any element
     * also gives null rather than a part-filled array.
     */
    private static JSONObject [] toJsonObjectArray(JSONArray sourceArray) {
		
        Log.d(TAG,"convertJsonArray called");
        
        JSONObject [] resultArray = null;
        try{
            if(sourceArray != null){ 
                JSONObject [] convertedArray = new JSONObject[sourceArray.length()];
                for(int i = 0; i < sourceArray.length(); i++){
                    convertedArray[i] = sourceArray.getJSONObject(i);
                }
                resultArray = convertedArray;
            }
            else {
            	
            	Log.d(TAG,"sourceArray null!");
            }
        }
        catch (JSONException e){
        	Log.e(TAG, "JSONException of getting information: " + e.getMessage());
        }
        
        return resultArray;
	}
	
	/**
	 * Rebuilds the partner list from the saved PartnerInfoList. If the key is null or absent, or
	 * the conversion fails, partnerList is null and the empty-state layout is shown in place of
	 * the list.
	 */
	private void reloadData() {
		
		Log.d(TAG, "reloadData called");
		// get saved partner information
		JSONArray serverPartners = null;
		try {
			if(!this.app.settings.isNull("PartnerInfoList"))
			{
				serverPartners = this.app.settings.getJSONArray("PartnerInfoList");
			}
		}
		catch (JSONException e){
			
			Log.d(TAG,"JSONException of getting partner information: " + e.getMessage());
		}        
		JSONObject [] partnerList = PartnerActivity.toJsonObjectArray(serverPartners);
		
		if(partnerList == null)
		{
			Log.d(TAG,"partnerList null!");
			this.showNoPartnerView(true);
		}
		else {
			
			// to initialize partner list view.
	        Log.d(TAG, "create new adapter");
			// A fresh adapter replaces the old one, so any rows appended earlier are replaced by
			// the settings array as it now stands.
			PartnerAdapter adapter = new PartnerAdapter(this, partnerList);
			this.partnerListView.setAdapter(adapter);
			this.showNoPartnerView(false);
		}
	}
	
	/**
	 * Asks the app for more partners, passing the action code 33, the number of rows loaded so far
	 * as the offset and the rows that fit on screen as the count. The new rows arrive later
	 * through onDataSynchronized.
	 */
	private void loadMorePartners() {
	
		Log.d(TAG, "executeLoadingMorePartnerInfoFromServer called");
		// loading more data here.
		Integer actionCode = Integer.valueOf(33);
		Integer totalCount = Integer.valueOf(this.partnerListView.getCount());
		Integer vCount = Integer.valueOf(this.visibleItemCount);
		
		this.app.loadMoreOperpObject(actionCode, totalCount, vCount);
    }
    
	/**
	 * Lets the adapter replace the matching partner row, then sets the same adapter again so the
	 * list redraws. The first visible position is saved beforehand and restored afterwards,
	 * because setting an adapter scrolls the list back to the top.
	 */
	private void updatePartnerListViewItem(JSONObject newPartnerInfo) {
	
		Log.d(TAG, "updatePartnerListViewItem called");
		Log.d(TAG, "update adapter");
		PartnerAdapter adapter = (PartnerAdapter)this.partnerListView.getAdapter();
		int offset = this.partnerListView.getFirstVisiblePosition();
		adapter.updateItem(newPartnerInfo);
		this.partnerListView.setAdapter(adapter);
		this.partnerListView.setSelection(offset);
	}
	
	/**
	 * Same refresh for the address list of the open partner, keeping the scroll position in the
	 * same way.
	 */
	private void updateContactListViewItem(JSONObject newContactInfo) {
	
		Log.d(TAG, "updateContactListViewItem called");
		Log.d(TAG, "update adapter");
		PartnerContactAdapter adapter = (PartnerContactAdapter)this.contactListView.getAdapter();
		int offset = this.contactListView.getFirstVisiblePosition();
		adapter.updateItem(newContactInfo);
		this.contactListView.setAdapter(adapter);
		this.contactListView.setSelection(offset);
	}
	
	@Override
	public final void onCacheCleared() {
		
	}

	@Override
	public final void onDataLoadRequested(Integer actionCode, Integer offset, Integer limit) {
		
	}

	@Override
	public final void onDataSynchronized(Integer actionCode) {
		
		Log.d(TAG,"OnOperpDataSynchronized dispatched");
		// callback
		if(actionCode == 16) {
			
			this.reloadData();
		}
		else if(actionCode == 18) {
			
			Log.d(TAG, "appendMoreData called");
			// get saved partner information
			JSONArray serverPartners = null;
			try {
				if(!this.app.settings.isNull("PartnerInfoList"))
				{
					serverPartners = this.app.settings.getJSONArray("PartnerInfoList");
				}
			}
			catch (JSONException e){
				
				Log.d(TAG,"JSONException of getting partner information: " + e.getMessage());
			}
			// The adapter is rebuilt from the full saved array rather than just the new rows.
			// Unlike reloadData, a null array here is not sent to the empty-state layout.
			JSONObject [] partnerList = PartnerActivity.toJsonObjectArray(serverPartners);
			
			Log.d(TAG, "create new adapter");
			PartnerAdapter adapter = new PartnerAdapter(this, partnerList);
			this.partnerListView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
            // lastTotalCount is the row count saved just before loadMorePartners ran, so the
            // difference is the number of rows just added. The selection moves to half of them
            // from the end; for example 20 rows growing to 30 gives 10 and a selection of 30 - 5 =
            // 25. If nothing was added the position stays as it is.
            int selectionIndex = this.partnerListView.getCount() - this.lastTotalCount;
			if(selectionIndex > 0) {
				
				this.partnerListView.setSelection(this.partnerListView.getCount() - selectionIndex / 2);
			}
		}
	}

	@Override
	public final void onDataUpdated(Integer actionCode, Object object) {
		
		Log.d(TAG,"OnOperpDataUpdated dispatched");
		Log.d(TAG,"updateObjectInformation called action = " + actionCode);
		
		// Routes a completed write to the list that shows the changed object, using the codes
		// onClick put in its request lists.
		switch(actionCode.intValue()) {
			
		case ACTION_UPDATE_PARTNER_COMPLETED:
			this.updatePartnerListViewItem((JSONObject) object);
			break;
				
		case ACTION_UPDATE_CONTACT_COMPLETED:
			this.updateContactListViewItem((JSONObject) object);
			break;
				
		default:
			break;
		}
	}
	
	@Override
	public final void onDataWriteRequested(List requestList, List requestData) {
		
	}
    
    public void onClick(View view) {
    	
    	Log.d(TAG,"onClick dispatched");
    	
    	// Gathers the partner form into selectedPartner and sends it as one write tagged
    	// ACTION_UPDATE_PARTNER_COMPLETED. Text fields are stored as strings, and the active,
    	// customer and supplier flags come from the visibility of their checkmark images.
    	if(view == this.partnerUpdateButton) {
    	
    		// update partner item using view parameters.
    		Log.d(TAG, "executeUpdatePartnerInfoToServer called");
    		try {
        		// to send message to server.
        		this.selectedPartner.put("name", this.partnerNameEdit.getText().toString());
        		this.selectedPartner.put("vat", this.partnerVatEdit.getText().toString());
        		this.selectedPartner.put("credit", this.partnerCreditEdit.getText().toString());
        		// The debit is read back as a number from the grouped text of fillPartnerDetail.
        		this.selectedPartner.put("debit", NumberFormat.getInstance().parse(this.partnerDebitEdit.getText().toString(), new ParsePosition(0)));
        		this.selectedPartner.put("credit_limit", this.partnerCreditLimitEdit.getText().toString());
        		// An image set VISIBLE means true, and INVISIBLE or GONE means false.
        		if(this.activeImage.getVisibility() == View.VISIBLE) {
    				this.selectedPartner.put("active", new Boolean(true));
    			}
        		else {
        			this.selectedPartner.put("active", new Boolean(false));
        		}
    			
        		if(this.customerImage.getVisibility() == View.VISIBLE) {
    				this.selectedPartner.put("customer", new Boolean(true));
    			}
        		else {
        			this.selectedPartner.put("customer", new Boolean(false));
        		}
    			
        		if(this.supplierImage.getVisibility() == View.VISIBLE) {
    				this.selectedPartner.put("supplier", new Boolean(true));
    			}
        		else {
        			this.selectedPartner.put("supplier", new Boolean(false));
        		}
        		
        		List<Integer> requestList = new ArrayList<Integer>();
        		requestList.add(Integer.valueOf(ACTION_UPDATE_PARTNER_COMPLETED));
        		List<JSONObject> requestData = new ArrayList<JSONObject>();
        		requestData.add(this.selectedPartner);
        		this.app.writeOperpObject(requestList, requestData);
    		}
    		catch (JSONException e){
    			Log.d(TAG,"JSONException of putting partner object: " + e.getMessage());
    		}
    	}
    	else if(view == this.activeRow) {
    		
    		// active toggle.
			PartnerActivity.toggleImageVisibility(this.activeImage);
    	}
    	else if(view == this.customerRow) {
    		
    		// customer toggle.
			PartnerActivity.toggleImageVisibility(this.customerImage);
    	}
    	else if(view == this.supplierRow) {
    		
    		// supplier toggle.
			PartnerActivity.toggleImageVisibility(this.supplierImage);
    	}
    	else if(view == this.contactUpdateButton) {
    	
    		// update contact item using view parameters.
    		Log.d(TAG, "executeUpdateContactInfoToServer called");
    		try {
        		// to send message to server.
        		this.selectedContact.put("name", this.contactNameEdit.getText().toString());
        		// The type is lowercased so it has the same form that showContactDetail compares
        		// against when the contact is shown again.
        		this.selectedContact.put("type", this.contactTypeSpinner.getSelectedItem().toString().toLowerCase());
        		this.selectedContact.put("street", this.contactStreetEdit.getText().toString());
        		this.selectedContact.put("street2", this.contactStreet2Edit.getText().toString());
        		this.selectedContact.put("city", this.contactCityEdit.getText().toString());
        		this.selectedContact.put("phone", this.contactPhoneEdit.getText().toString());
        		this.selectedContact.put("email", this.contactMailEdit.getText().toString());
        		
        		Log.d(TAG, this.contactNameEdit.getText().toString());
        		Log.d(TAG, this.contactTypeSpinner.getSelectedItem().toString().toLowerCase());
        		Log.d(TAG, this.contactStreetEdit.getText().toString());
        		Log.d(TAG, this.contactStreet2Edit.getText().toString());
        		Log.d(TAG, this.contactCityEdit.getText().toString());
        		Log.d(TAG, this.contactPhoneEdit.getText().toString());
        		Log.d(TAG, this.contactMailEdit.getText().toString());
       		
        		List<Integer> requestList = new ArrayList<Integer>();
        		requestList.add(Integer.valueOf(ACTION_UPDATE_CONTACT_COMPLETED));
        		List<JSONObject> requestData = new ArrayList<JSONObject>();
        		requestData.add(this.selectedContact);
        		this.app.writeOperpObject(requestList, requestData);
    		}
    		catch (JSONException e){
    			Log.d(TAG,"JSONException of putting contact object: " + e.getMessage());
    		}
    	}
    	else if(view == this.contactMapButton) {
    		// map location of contact

    		Log.d(TAG, "showContactAddressOnMap called");
    		// Builds a map search from the non-empty parts of street, street2 and city joined by
    		// spaces; for example "Main St" and "Springfield" with an empty street2 give the query
    		// "Main St Springfield". A trim drops the leading space left when the street is empty.
    		String streetName = "";
    		
    		if(!this.contactStreetEdit.getText().toString().equals("")) {
    			
    			streetName = streetName + this.contactStreetEdit.getText().toString();
    		}
    		
    		if(!this.contactStreet2Edit.getText().toString().equals("")) {
    			
	    		streetName = streetName + " " + this.contactStreet2Edit.getText().toString();
    		}
    		
    		if(!this.contactCityEdit.getText().toString().equals("")) {
    			
    			streetName = streetName + " " + this.contactCityEdit.getText().toString();
    		}
    		
    		Intent intent   = new Intent(android.content.Intent.ACTION_VIEW); 
    		intent.setData(Uri.parse("geo:0,0?q=" + streetName.trim()));
    		startActivity(intent);
    	}
    	else if(view == this.contactCallButton) {
    		// call number of contact
    		
    		Log.d(TAG, "showContactPhoneNumberOnDialer called");
    		// A tel: URI with ACTION_VIEW opens the dialer with the number filled in, without
    		// starting a call.
    		String contactPhone = this.contactPhoneEdit.getText().toString();
    		Intent intent = new Intent(Intent.ACTION_VIEW);
    		intent.setData(Uri.parse("tel:" + contactPhone));	
    		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		startActivity(intent);
    	}
    	else if(view == this.contactMailButton) {
    		// mail to contact
    		
    		Log.d(TAG, "showContactMailOnMailer called");
    		String contactMail = this.contactMailEdit.getText().toString();
    		// The mail intent carries only the recipient, with an empty subject and body, and goes
    		// through a chooser so the user picks the mail app.
    		Intent intent = new Intent(Intent.ACTION_SEND);  
    		intent.setType("text/message");
    		intent.putExtra(Intent.EXTRA_EMAIL  , new String[]{contactMail});
    		intent.putExtra(Intent.EXTRA_SUBJECT, "");
    		intent.putExtra(Intent.EXTRA_TEXT   , "");
    		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		startActivity(Intent.createChooser(intent, "Send email"));
    	}
    }
    
    @Override
    protected void onDestroy() {
        // The activity is removed from the app's listener collection before the superclass
        // teardown.
        this.app.synchronizeListeners.remove(this);
        super.onDestroy();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        
    	// Every view is found and wired up before reloadData runs at the end, because reloadData
    	// and showNoPartnerView use the list view and the layouts. The screen starts on the
    	// empty-state layout, and reloadData swaps in the list when data exists.
    	super.onCreate(savedInstanceState);
        Log.d(TAG, "PartnerActivity onCreate");
        this.setContentView(R.layout.partner_view_group);
        
        this.app = (OpERPApp)this.getApplicationContext();
        // Registers this activity with the app so the OperpDataListener callbacks below are
        // delivered to it.
        this.app.setOnOperpDataSynchronizeListener(this);
        
        this.noPartnerLayout = (LinearLayout)this.findViewById(R.id.noPartnerLinearLayout);
        this.noPartnerLayout.setVisibility(View.VISIBLE);
        this.currentView = this.noPartnerLayout;
        
        // partner list
        this.partnerListLayout = (LinearLayout)this.findViewById(R.id.partnerListLinearLayout);
        this.partnerListLayout.setVisibility(View.GONE);
        
        this.partnerListView = (ListView)this.findViewById(R.id.partnerListView);
        this.partnerListView.setOnItemClickListener(this);
	    this.partnerListView.setOnScrollListener(this);
	    
	    // partner detail
	    this.visibleItemCount = 0;
	    this.selectedPartner = null;
	    this.selectedPartnerAddresses = null;
	    this.partnerEditMode = false;
	    
	    this.partnerDetailLayout = (LinearLayout)this.findViewById(R.id.partnerDetailLinearLayout);
	    this.partnerDetailLayout.setVisibility(View.GONE);
	    
	    this.partnerUpdateButton = (Button)this.findViewById(R.id.partnerUpdateInfoButton);
	    this.partnerUpdateButton.setOnClickListener(this);
	    
	    this.partnerNameEdit = (EditText)this.findViewById(R.id.partnerDetailNameEditText);
	    this.partnerVatEdit = (EditText)this.findViewById(R.id.partnerDetailVATEditText);
	    this.partnerCreditEdit = (EditText)this.findViewById(R.id.partnerDetailTotalReceivableEditText);
	    this.partnerDebitEdit = (EditText)this.findViewById(R.id.partnerDetailTotalPayableEditText);
	    this.partnerCreditLimitEdit = (EditText)this.findViewById(R.id.partnerDetailCreditLimitEditText);
	    this.partnerSalesmanEdit = (EditText)this.findViewById(R.id.partnerDetailSalemanEditText);
	    
	    this.customerRow = (TableRow)this.findViewById(R.id.partnerDetailCustomerTableRow);
	    this.customerRow.setOnClickListener(this);
	    this.supplierRow = (TableRow)this.findViewById(R.id.partnerDetailSupplierTableRow);
	    this.supplierRow.setOnClickListener(this);
	    
	    this.activeImage = (ImageView)this.findViewById(R.id.partnerDetailActiveImageView);
	    this.customerImage = (ImageView)this.findViewById(R.id.partnerDetailCustomerImageView);
	    this.supplierImage = (ImageView)this.findViewById(R.id.partnerDetailSupplierImageView);
	    this.contactListView = (ListView)this.findViewById(R.id.partnerContactListView);
	    this.contactListView.setOnItemClickListener(this);
	    // contact detail
	    this.selectedContact = null;
	    this.contactEditMode = false;
	    
	    this.contactDetailLayout = (LinearLayout)this.findViewById(R.id.partnerContactDetailLinearLayout);
	    this.contactDetailLayout.setVisibility(View.GONE);
	    
	    this.contactUpdateButton = (Button)this.findViewById(R.id.partnerAddressUpdateInfoButton);
	    this.contactUpdateButton.setOnClickListener(this);
	    
	    this.contactNameEdit = (EditText)this.findViewById(R.id.partnerContactDetailNameEditText);
	    this.contactTypeSpinner = (Spinner)this.findViewById(R.id.partnerContactDetailTypeSpinner);
	    this.contactTypeSpinner.setOnItemSelectedListener(this);
	    this.selectedContactType = -1;		// selected none.
	    this.contactStreetEdit = (EditText)this.findViewById(R.id.partnerContactDetailStreetEditText);
	    this.contactStreet2Edit = (EditText)this.findViewById(R.id.partnerContactDetailStreet2EditText);
	    this.contactCityEdit = (EditText)this.findViewById(R.id.partnerContactDetailCityEditText);
	    this.contactPhoneEdit = (EditText)this.findViewById(R.id.partnerContactDetailPhoneEditText);
	    this.contactMailEdit = (EditText)this.findViewById(R.id.partnerContactDetailMailEditText);
	    this.contactMapButton = (Button)this.findViewById(R.id.partnerContactDetailMapButton);
	    this.contactMapButton.setOnClickListener(this);
	    this.contactCallButton = (Button)this.findViewById(R.id.partnerContactDetailCallButton);
	    this.contactCallButton.setOnClickListener(this);
	    this.contactMailButton = (Button)this.findViewById(R.id.partnerContactDetailMailButton);
	    this.contactMailButton.setOnClickListener(this);
        this.reloadData();
    }
    
    /**
     * Both list views report to this method, so the clicked row's parent view shows whether a
     * partner or an address was tapped.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	
    	Log.d(TAG, "onItemClick dispatched : parent = " + parent.getId());
    	
    	if(this.partnerListView.equals(view.getParent())) {
    		
    		this.showPartnerDetail(position);
    	}
    	else if(this.contactListView.equals(view.getParent())) {
    		
    		Log.d(TAG, "handleContactItemClickEvent called");
    		// Opens the address in a read-only form in place of the partner detail, with
    		// contactEditMode false. The partner detail layout is hidden, not cleared, so the back
    		// key can return to it.
    		this.selectedContact = (JSONObject)this.contactListView.getItemAtPosition(position);
    		Log.d(TAG, "navigateToContactDetailView called");
    		
    		if((this.partnerDetailLayout != null) && (this.contactDetailLayout != null)) {
    		
    			this.showContactDetail(this.selectedContact);
    		
    			Log.d(TAG, "setContactDetailToEditMode called");
    			this.contactUpdateButton.setEnabled(false);
    			this.contactNameEdit.setEnabled(false);
    			this.contactTypeSpinner.setEnabled(false);
    			this.contactStreetEdit.setEnabled(false);
    			this.contactStreet2Edit.setEnabled(false);
    			this.contactCityEdit.setEnabled(false);
    			this.contactPhoneEdit.setEnabled(false);
    			this.contactMailEdit.setEnabled(false);
    			this.contactEditMode = false;
    		
    			this.partnerDetailLayout.setVisibility(View.GONE);
    			this.contactDetailLayout.setVisibility(View.VISIBLE);
    			this.currentView = this.contactDetailLayout;
            }
    	}
    }
    
    /**
     * Only records the position when the selected view's parent is the contact type spinner. The
     * view can be null, for instance when the selection is cleared, so it is checked first.
     */
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		
    	Log.d(TAG, "onItemSelected dispatched");
        if(view != null){
            if(this.contactTypeSpinner.equals(view.getParent())){
            	
            	Log.d(TAG, "handleContactSpinnerItemClickEvent called");
            	Log.d(TAG, "selectedContactSpinnerItem called position = " + position);
            	this.selectedContactType = position;
            }
	    }
    }

    /**
     * The back key moves one level up the layout stack: contact detail to partner detail, partner
     * detail to list, and the list closes the activity. Any other key, and the back key while the
     * empty-state layout is showing, goes to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
    	
    	boolean handled = true;
    	
    	if(this.currentView == this.contactDetailLayout) {
    		
    		if (keyCode == KeyEvent.KEYCODE_BACK) {
    			
    			Log.d(TAG, "backToPartnerDetailView called");
    			if((this.partnerDetailLayout == null) || (this.contactDetailLayout == null)) {
    	    		
    	        }
    	        else {
    	        
    	        	this.contactDetailLayout.setVisibility(View.GONE);
    	        	this.partnerDetailLayout.setVisibility(View.VISIBLE);
    	        	this.currentView = this.partnerDetailLayout;
    	        }
    	        
    			return handled;
    		}
    	}
    	else if(this.currentView == this.partnerDetailLayout) {
    		
    		if(keyCode == KeyEvent.KEYCODE_BACK) {
    			
    			Log.d(TAG, "backToPartnerListView called");
    			if((this.partnerDetailLayout == null) || (this.partnerListLayout == null)) {
    	    		
    	        }
    	        else {
    	        
    	        	this.partnerDetailLayout.setVisibility(View.GONE);
    	        	this.partnerListLayout.setVisibility(View.VISIBLE);
    	        	this.currentView = this.partnerListLayout;
    	        }
    	        
    			return handled;
    		}
    	}
    	else if(this.currentView == this.partnerListLayout) {
    		
    		// terminate app.
    		if(keyCode == KeyEvent.KEYCODE_BACK) {
    			
    			this.finish();
    			return handled;
    		}
    	}
    	
    	handled = super.onKeyDown(keyCode, event);
    	return handled;
	}

	public void onNothingSelected(AdapterView<?> parent) {
		
	}

	/**
	 * Records positions only while a touch scroll or fling is active. touchFirstVisible stops
	 * changing once the fling starts, so it holds the first row at the end of the finger drag,
	 * while lastFirstVisible and lastVisibleCount follow the fling to where it stops.
	 */
	public void onScroll(AbsListView v, int firstItem, int vCount, int tCount) {
		
		if(this.scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
		
			this.touchFirstVisible = firstItem;
		}
		
		if((this.scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)
		|| (this.scrollState == OnScrollListener.SCROLL_STATE_FLING)) {
		
			this.lastFirstVisible = firstItem;
			this.lastVisibleCount = vCount;
		}
	}

	/**
	 * A small state machine: a touch scroll resets the counters, a fling counts only if it follows
	 * a touch, and the idle state that follows a fling decides whether the end of the list was
	 * reached.
	 */
	public void onScrollStateChanged(AbsListView v, int scrollState) {
		
		switch(scrollState) {
		case OnScrollListener.SCROLL_STATE_IDLE:
			if(this.scrollState == OnScrollListener.SCROLL_STATE_FLING) {
				
				// A downward fling whose visible count matches the precomputed fit loads more when
				// its last visible row is the final row; for example, first visible 15 with 5
				// visible out of 20 rows gives 15 + 5 = 20.
				if((this.touchFirstVisible < this.lastFirstVisible) && (this.lastVisibleCount == this.visibleItemCount)) {
					
					this.lastTotalCount = v.getCount();
					if((this.lastFirstVisible + this.lastVisibleCount) == this.lastTotalCount) {
						
						this.loadMorePartners();
					}
				}
				else if((this.touchFirstVisible == 0) && (this.lastFirstVisible == 0) 
						&& (this.lastVisibleCount == 0)) {
					this.lastTotalCount = v.getCount();
					if(v.getLastVisiblePosition() == (this.lastTotalCount - 1)) {
						
						this.loadMorePartners();
					}
				}
			}
			this.scrollState = scrollState;
			break;
			
		case OnScrollListener.SCROLL_STATE_FLING:
			if(this.scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)
			{
				this.scrollState = scrollState;
			}
			break;
			
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
            // Estimates how many rows fit from the first child's height, rounding up for a partial
            // row; for example a 500-pixel list with 120-pixel rows gives 4 with a remainder, so
            // 5. A row height of zero skips the touch state, which leaves the counters and state
            // unchanged.
            int itemHeight = v.getChildAt(0).getHeight();
            if (itemHeight > 0){
                int listHeight = v.getHeight();
                int fitItems = listHeight / itemHeight;
                if(listHeight % itemHeight != 0){
                	
                	fitItems = fitItems + 1;
                }
                
                this.visibleItemCount = fitItems;
                this.scrollState = scrollState;
                this.touchFirstVisible = 0;
    			this.lastFirstVisible = 0;
    			this.lastVisibleCount = 0;
    			this.lastTotalCount = 0;
            }
			break;
		}
	}
}
