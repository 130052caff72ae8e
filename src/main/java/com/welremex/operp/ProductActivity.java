/*
 * Shows the products held in the app's shared userInfo JSON as a list, and opens a read-only
 * detail form for the row that is tapped. Three layouts share one slot: the empty layout, the list
 * layout and the detail layout, and currentView records which one is visible. onCreate registers
 * the activity as a data listener with the application and onDestroy removes it; in between,
 * synchronize callbacks rebuild or extend the list and update callbacks change one row. Scroll
 * callbacks notice a fling that ends at the bottom of the list and ask the application for one
 * more page, sized by the rows that fit on screen. The update button copies the form back into the
 * selected product and its template and passes both to the application to write.
 */
package com.welremex.operp;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;

import com.welremex.operp.product.ProductAdapter;

import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductActivity extends Activity 
	implements View.OnClickListener,
		  AbsListView.OnScrollListener,
		  AdapterView.OnItemClickListener,
		  OperpDataListener{
	/**
	 * Application object, set in onCreate; supplies userInfo (the product and template lists) and
	 * the load and write calls.
	 */
	OpERPApp app;
	
	/**
	 * The layout now visible; showEmptyView hides it before showing another, and onKeyDown
	 * compares it with productDetailLayout to decide what back does.
	 */
	LinearLayout currentView;
	LinearLayout noProductLayout;
	LinearLayout productListLayout;
	ListView productListView;	
	
	/**
	 * Rows that fit in the list height, rounded up; measured at the start of each touch scroll and
	 * 0 until then. Used as the fetch limit and to require a full screen of rows before loading
	 * more.
	 */
	int pageSize;
	/**
	 * Last scroll state accepted by onScrollStateChanged; it starts at 0, which is
	 * SCROLL_STATE_IDLE.
	 */
	int scrollState;
	/**
	 * touchFirstVisible is the first visible row while the finger drags; the next two record the
	 * visible window during a drag or fling; lastTotalCount is the row count when a load was
	 * checked, which appendMoreData uses to count the new rows.
	 */
	int touchFirstVisible;
	int lastFirstVisible;
	int lastVisibleCount;
	int lastTotalCount;
	
	/**
	 * Product row and its matching template for the open detail form; the template is null when no
	 * match was found.
	 */
	JSONObject selectedProduct;
	JSONObject selectedTemplate;
	
	/**
	 * Set to false each time the form is put in browse mode.
	 */
	boolean editing;
	LinearLayout productDetailLayout;
	Button updateButton;
	EditText nameEditText;
	EditText codeEditText;
	TableRow activeRow;
	ImageView activeImage;
    TableRow saleRow;
    ImageView saleImage;
    TableRow purchaseRow;
    ImageView purchaseImage;
    TableRow rentRow;
    ImageView rentImage;
    EditText listPriceEditText;
    EditText standardPriceEditText;
    EditText ean13EditText;
    EditText categEditText;
    EditText uomEditText;
    EditText qtyAvailableEditText;
    EditText virtualAvailableEditText;

	@Override
	public void onCacheCleared() {
	}

	@Override
	public void onDataLoadRequested(Integer requestType,
							 Integer offset,
							 Integer limit) {
	}

	@Override
	public void onDataSynchronized(Integer requestType) {
		Log.d(TAG, "OnOperpDataSynchronized dispatched");
		
		// Request type 17 rebuilds the whole list and 19 adds a loaded page; any other type is
		// ignored.
		if (requestType == 17) {
			reloadData();
		}
		else if (requestType == 19){
			appendMoreData();
		}
	}

	@Override
	public void onDataUpdated(Integer requestType,
						      Object data) {
		Log.d(TAG, "OnOperpDataUpdated dispatched");
		
		updateObjectInformation(requestType, data);
	}

	@Override
	public void onDataWriteRequested(List requestTypes,
								 List requestValues) {
	}
	
	@Override
	public void onClick(View sender) {
		Log.d(TAG, "onClick dispatched");
		
		// Row taps toggle a checkmark image; that image's visibility is what
		// executeUpdateProductInfoToServer reads back as the flag's value.
		if (sender == updateButton) {
			executeUpdateProductInfoToServer();
		}
		else if (sender == activeRow) {
			showHideImageView(activeImage);
		}
		else if (sender == saleRow) {
			showHideImageView(saleImage);
		}
		else if (sender == purchaseRow) {
			showHideImageView(purchaseImage);
		}
		else if (sender == rentRow) {
			showHideImageView(rentImage);
		}
	}
	
	@Override
	protected void onDestroy() {
		// Taken out of the application's listener list first, so later data callbacks no longer
		// reach this activity.
		app.synchronizeListeners.remove(this);
		super.onDestroy();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "ProductActivity onCreate");
		
		setContentView(R.layout.product_view_group);
		
		//Global Copy
		app = (OpERPApp) this.getApplicationContext();
		// Registers for synchronize and update callbacks before any data is shown.
		app.setOnOperpDataSynchronizeListener(this);

		//Product List View
		noProductLayout = (LinearLayout) findViewById(R.id.noProductLinearLayout);
		// The empty layout is shown first; reloadData at the end of onCreate switches to the list
		// when products exist.
		noProductLayout.setVisibility(View.VISIBLE);
		currentView = noProductLayout;
		
		productListLayout = (LinearLayout) findViewById(R.id.productListLinearLayout);
		productListLayout.setVisibility(View.GONE);
		
		productListView = (ListView) findViewById(R.id.productListView);
		productListView.setOnItemClickListener(this);
		productListView.setOnScrollListener(this);
		
		pageSize = 0;
		selectedProduct = null;
		selectedTemplate = null;
		
		//Product Detail View
		editing = false;
		productDetailLayout = (LinearLayout) findViewById(R.id.productDetailLinearLayout);
		productDetailLayout.setVisibility(View.GONE);
		
		updateButton = (Button) findViewById(R.id.productUpdateInfoButton);
		updateButton.setOnClickListener(this);
		
		nameEditText = (EditText) findViewById(R.id.productDetailNameEditText);
		codeEditText = (EditText) findViewById(R.id.productDetailCodeEditText);
		activeImage = (ImageView) findViewById(R.id.productDetailActiveImageView);
	    
	    saleRow = (TableRow) findViewById(R.id.productDetailSaleTableRow);
	    saleRow.setOnClickListener(this);
	    saleImage = (ImageView) findViewById(R.id.productDetailSaleImageView);
	    
	    purchaseRow = (TableRow) findViewById(R.id.productDetailPurchaseTableRow);
	    purchaseRow.setOnClickListener(this);
	    purchaseImage = (ImageView) findViewById(R.id.productDetailPurchaseImageView);
	    
	    rentRow = (TableRow) findViewById(R.id.productDetailRentTableRow);
	    rentRow.setOnClickListener(this);
	    rentImage = (ImageView) findViewById(R.id.productDetailRentImageView);
	    
	    listPriceEditText = (EditText) findViewById(R.id.productDetailCostPriceEditText);
	    standardPriceEditText = (EditText) findViewById(R.id.productDetailSalePriceEditText);
	    ean13EditText = (EditText) findViewById(R.id.productDetailEAN13EditText);
	    categEditText = (EditText) findViewById(R.id.productDetailCategoricsEditText);
	    uomEditText = (EditText) findViewById(R.id.productDetailDefaultUniEditText);
	    qtyAvailableEditText = (EditText) findViewById(R.id.productDetailRealStockEditText);
	    virtualAvailableEditText = (EditText) findViewById(R.id.productDetailVirtualStockEditText);
	    
		// Runs last because it needs the list view and layouts looked up above.
		reloadData();
	}
	
	@Override
	public void onItemClick(AdapterView<?> sender, View selectedItem, int position, long id) {
		Log.d(TAG, "onItemClick dispatched : parent = " + sender.getId());

		// Only rows whose parent is the product list open a detail view.
		if (productListView.equals(selectedItem.getParent())) {
			showProductDetail(position);
		}
	}
	
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back from the detail view returns to the list and consumes the key. In any other view,
		// back finishes the activity before default handling.
		if(currentView == productDetailLayout) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {					
				backToProductListView();
				
			    return true;
			}
		}	
		else if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		
		return super.onKeyDown(keyCode,event);
	}
	
	@Override
	public void onScroll(AbsListView view, 
						 int firstVisibleItem,
						 int visibleItemCount, 
						 int totalItemCount) {
		// Recording only during a drag or fling means positions from programmatic scrolls, such as
		// setSelection, do not feed the load-more check.
		if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
			touchFirstVisible = firstVisibleItem;
		}
		
		if (scrollState == SCROLL_STATE_TOUCH_SCROLL 
			|| scrollState == SCROLL_STATE_FLING) {
			lastFirstVisible = firstVisibleItem;
			lastVisibleCount = visibleItemCount;
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState)
		{
			case SCROLL_STATE_IDLE:
			{
				// The load-more check runs only when an accepted fling comes to rest. Example:
				// pageSize 5, drag started at row 0, fling ended with first row 15 and 5 rows
				// visible, and 20 rows in all: 15 + 5 == 20, so the next page is requested.
				if (this.scrollState == SCROLL_STATE_FLING) {
					if (touchFirstVisible < lastFirstVisible 
							&& lastVisibleCount == pageSize) {				
						lastTotalCount = view.getCount();
						if (lastFirstVisible + lastVisibleCount == lastTotalCount) {							
							executeLoadingMoreProductInfoFromServer();
						}
					}
					else if (touchFirstVisible == 0
							&& lastFirstVisible == 0
							&& lastVisibleCount == 0) {
						lastTotalCount = view.getCount();
						if (view.getLastVisiblePosition() == lastTotalCount - 1) {							
							executeLoadingMoreProductInfoFromServer();
						}						
					}
				}
				
				// The state returns to idle whatever the check decided.
				this.scrollState = scrollState;
				break;
			}
			
			case SCROLL_STATE_TOUCH_SCROLL:
			{
				//Estimate how many rows fit on one screen
				int rowHeight = view.getChildAt(0).getHeight();
				if (rowHeight > 0) {
					int listHeight = view.getHeight();
					pageSize = listHeight / rowHeight;
					if (listHeight % rowHeight != 0) {
						pageSize++;
					}
					
					// Counters are reset for the new gesture, and the touch state is accepted only
					// when a row height could be measured.
					touchFirstVisible = 0;
					lastFirstVisible = 0;
					lastVisibleCount = 0;
					lastTotalCount = 0;
					
					this.scrollState = scrollState;
				}
				
				break;
			}
			
			case SCROLL_STATE_FLING:
			{
				// A fling is accepted only right after an accepted drag, so a fling that no drag
				// began never triggers loading.
				if (this.scrollState == SCROLL_STATE_TOUCH_SCROLL) {
					this.scrollState = scrollState;
				}
				
				break;
			}
			
			default:
				
				break;
		}
	}
	
	/**
	 * Finds the template by a linear scan of TemplateInfoList for the id equal to the product's
	 * product_tmpl_id. If none matches, or reading the JSON throws, the template stays null and
	 * the detail view is still shown.
	 */
	private void showProductDetail(int position) {
		Log.d(TAG, "handleProductItemClickEvent called position = " + position);
		
		JSONObject product = (JSONObject) productListView.getItemAtPosition(position);
		selectedProduct = product;
		
		JSONObject template = null;
		try {
			// The cast expects the id to be stored as an Integer in the product object.
			Integer templateID = (Integer)product.get("product_tmpl_id");  
			Log.d(TAG, "selected name_template = " + product.getString("name_template") + "; _template_id = " + templateID);
			
			//Find the product template infomration by id
			JSONArray templateInfoList = app.userInfo.getJSONArray("TemplateInfoList");
			for(int i=0; i<templateInfoList.length(); i++) {
				JSONObject tempItem = templateInfoList.getJSONObject(i);
				Integer id = (Integer)tempItem.get("id");
				if (templateID.intValue() == id.intValue()) {
					Log.d(TAG, "template id = " + id);
					template = tempItem;  
					break;
				}
			}
		} catch (JSONException e) {
			Log.e(TAG, "JSONException of getting template object: " + e.getMessage());
		}
		selectedTemplate = template;
		
		navigateToProductDetailView(product, template);
	}
	
	private void navigateToProductDetailView(JSONObject product, JSONObject template) {
        Log.d(TAG, "navigateToProductDetailView called");
		
		// Fills the form and locks it before swapping the list layout for the detail layout.
		if (productDetailLayout != null && productListLayout != null) {
			//Initialize the views
			initializeProductDetailView(product, template);
			
			//Set product detail to browse mode
			setProductDetailToBrowseMode();
			
			//Display the detail view
			productListLayout.setVisibility(View.GONE);
			
			productDetailLayout.setVisibility(View.VISIBLE);
			currentView = productDetailLayout;
		}
	}
	
    /**
     * Text fields are blanked when their key is missing or JSON null, so no value carries over
     * from the previously opened product. A JSONException stops filling at the failing field.
     */
    private void initializeProductDetailView(JSONObject product, JSONObject template) {
    	Log.d(TAG, "initializeProductDetailView called");
    	
    	// fill in all the text values
		try {
	    	if (!product.isNull("name_template")) {
	    		nameEditText.setText(product.getString("name_template"));
			}
	    	else {
	    		nameEditText.setText("");
	    	}
	    	
    		if (!product.isNull("default_code")) {
    			codeEditText.setText(product.getString("default_code"));
	    	}
    		else {
    			codeEditText.setText("");
    		}
    		
	    	// When a flag is null, its checkmark keeps whatever visibility it had from the
	    	// previous product.
	    	if (!product.isNull("sale_ok")) {
				if (product.getBoolean("sale_ok")) {
					saleImage.setVisibility(View.VISIBLE);
				}
				else {
					saleImage.setVisibility(View.INVISIBLE);
				}
	    	}
	    	
	    	if (!product.isNull("purchase_ok")) {
				if (product.getBoolean("purchase_ok")) {
					purchaseImage.setVisibility(View.VISIBLE);
				}
				else {
					purchaseImage.setVisibility(View.INVISIBLE);
				}
	    	}
	    	
	    	if (!product.isNull("rental")) {
				if (product.getBoolean("rental")) {
					rentImage.setVisibility(View.VISIBLE);
				}
				else {
					rentImage.setVisibility(View.INVISIBLE);
				}
	    	}
	    	
			if (!product.isNull("list_price")) {
				// Amounts show two decimals with grouping in the default locale; for example
				// 1234.5 appears as 1,234.50 in an English locale.
				listPriceEditText.setText(String.format("%1$,.2f", product.getDouble("list_price")));
			}
			else {
				listPriceEditText.setText("");
			}
			
			if (!product.isNull("standard_price")) {
				standardPriceEditText.setText(String.format("%1$,.2f", product.getDouble("standard_price")));
			}
			else {
				standardPriceEditText.setText("");
			}
			
			if (!product.isNull("ean13")) {
				ean13EditText.setText(product.getString("ean13"));
			}
			else {
				ean13EditText.setText("");
			}
			
			if (!product.isNull("categ_id")) {
				categEditText.setText(product.getString("categ_id"));
			}
			else {
				categEditText.setText("");
			}
			
			if (!product.isNull("uom_id")) {
				uomEditText.setText(product.getString("uom_id"));
			}
			else {
				uomEditText.setText("");
			}
			
			if (!product.isNull("qty_available")) {
				qtyAvailableEditText.setText(String.format("%1$,.2f", product.getDouble("qty_available")));
			}
			else {
				qtyAvailableEditText.setText("");
			}
			
			if (!product.isNull("virtual_available")) {
				virtualAvailableEditText.setText(String.format("%1$,.2f", product.getDouble("virtual_available")));
			}
			else {
				virtualAvailableEditText.setText("");
			}
		} catch (JSONException e) {
			Log.d(TAG, "JSONException of getting product object: " + e.getMessage());
		}
    }
    
    /**
     * Browse mode disables the update button and every input, and makes the flag rows ignore taps.
     */
    private void setProductDetailToBrowseMode() {
    	Log.d(TAG, "setProductDetailToEditMode called");
    	
    	updateButton.setEnabled(false);
    	nameEditText.setEnabled(false);
    	codeEditText.setEnabled(false);
    	saleRow.setClickable(false);
    	purchaseRow.setClickable(false);
    	rentRow.setClickable(false);
    	listPriceEditText.setEnabled(false);
    	standardPriceEditText.setEnabled(false);
	    ean13EditText.setEnabled(false);
	    categEditText.setEnabled(false);
	    uomEditText.setEnabled(false);
	    qtyAvailableEditText.setEnabled(false);
	    virtualAvailableEditText.setEnabled(false);
	    
	    editing = false;
    }
	
    private void backToProductListView() {
        Log.d(TAG, "backToProductListView called");
        
		// Returns to the list without reloading it, so the list keeps its adapter and scroll
		// position.
		if (productDetailLayout != null && productListLayout != null) {
			productDetailLayout.setVisibility(View.GONE);
			
			productListLayout.setVisibility(View.VISIBLE);
			currentView = productListLayout;
		}
    }

	/**
	 * Only INVISIBLE turns VISIBLE; VISIBLE or GONE turn INVISIBLE.
	 */
	private static void showHideImageView(ImageView imageView) {
        Log.d(TAG, "showHideImageView called");
        
        if (imageView.getVisibility() == View.INVISIBLE) {
        	imageView.setVisibility(View.VISIBLE);
		}
        else {
        	imageView.setVisibility(View.INVISIBLE);
        }
    }
	
	private void showEmptyView(boolean isShown) {
    	Log.d(TAG, "showNoProductView called show = " + isShown);
    	
	    // Hides whichever layout is current, so the detail layout is also closed when the list is
	    // refreshed.
	    if (noProductLayout != null && productListLayout != null) {
	    	if (currentView != null) {
	    		currentView.setVisibility(View.GONE);
	    	}
	    	
	    	if (isShown) {
	    		noProductLayout.setVisibility(View.VISIBLE);
	    		currentView = noProductLayout;
	    	}
	    	else {
	    		productListLayout.setVisibility(View.VISIBLE);
	    		currentView = productListLayout;
	    	}
	    }
	}
	
    //Util method
    private static JSONObject[] toJsonObjectArray(JSONArray sourceArray) {
    	JSONObject[] destinationArray = null;
    	
        Log.d(TAG, "convertJsonArray called");
        
		try {
			if (sourceArray != null) {
				JSONObject[] convertedArray = new JSONObject[sourceArray.length()];
				for (int i = 0; i < sourceArray.length(); i ++) {
					convertedArray[i] = sourceArray.getJSONObject(i);
				}
				return convertedArray;
			}
			else {     
				Log.d(TAG, "sourceArray null!");
			}
		} catch (JSONException e) {
			Log.e(TAG, "JSONException of getting information: " + e.getMessage());
		}
    	
    	return destinationArray;
    }
    
	/**
	 * A missing or null ProductInfoList shows the empty layout. An empty array is not null, so it
	 * shows the list layout with no rows.
	 */
	private void reloadData() {
		Log.d(TAG, "reloadData called");
		
		JSONArray products = null;
		try {
			if (!app.userInfo.isNull("ProductInfoList")) {
				products = app.userInfo.getJSONArray("ProductInfoList");
			}
		} catch (JSONException e) {
			Log.d(TAG, "JSONException of getting product information: " + e.getMessage());
		}

		JSONObject[] productList = toJsonObjectArray(products);
		if (productList == null) {
			Log.d(TAG, "productList null!");
			showEmptyView(true);
		}
		else {
			Log.d(TAG, "create new adapter");
			ProductAdapter adapter = new ProductAdapter(this, productList);
			productListView.setAdapter(adapter);
			
			showEmptyView(false);
		}
	}
	
	/**
	 * Builds a new adapter over the whole stored product list and then moves the selection halfway
	 * back through the newly added rows.
	 */
	private void appendMoreData() {
        Log.d(TAG, "appendMoreData called");
		
		JSONArray products = null;
		try {
			if (!app.userInfo.isNull("ProductInfoList")) {
				products = app.userInfo.getJSONArray("ProductInfoList");
			}
		} catch (JSONException e) {
			Log.d(TAG, "JSONException of getting product information: " + e.getMessage());
		}

		JSONObject[] productList = toJsonObjectArray(products);
		
		Log.d(TAG, "create new adapter");
		ProductAdapter adapter = new ProductAdapter(this, productList);
		productListView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		
		// Example: lastTotalCount 20 and 26 rows now gives offset 6, so row 26 - 3 = 23 is
		// selected.
		int offset = productListView.getCount() - lastTotalCount;
		
		//Scroll to the central offset items
		if (offset > 0) {
			productListView.setSelection(productListView.getCount() - offset / 2);
		}
	}
	
	private void updateObjectInformation(Integer requestType, Object object) {
		Log.d(TAG, "updateObjectInformation called action = " + requestType);
		
		// Only request type 12 changes the list; other types are ignored.
		switch (requestType) {
			case 12:
			{
				Log.d(TAG, "updateProductListViewItem called");
				
				//Update adapter dataset
				Log.d(TAG, "update adapter");
				ProductAdapter adapter = (ProductAdapter)productListView.getAdapter();
				// The first visible position is kept before the adapter is set again and restored
				// after, so the list does not jump back to the top.
				int currentPos =  productListView.getFirstVisiblePosition();
				adapter.updateItem((JSONObject)object);
				productListView.setAdapter(adapter);
				productListView.setSelection(currentPos);
	    		
				break;
			}
		}
	}
	
	/**
	 * Asks for the next page with request type 35: the offset is the row count already shown and
	 * the limit is pageSize, which is 0 if no touch scroll has been measured yet.
	 */
	private void executeLoadingMoreProductInfoFromServer() {
        Log.d(TAG, "executeLoadingMoreProductInfoFromServer called");
		
		Integer requestType = new Integer(35);
		Integer offset = new Integer(productListView.getCount());
		Integer limit = new Integer(this.pageSize);
		
		app.loadMoreOperpObject(requestType, offset, limit);
	}
	
	/**
	 * Copies the form into the selected product and template objects in place, then sends both to
	 * the application in one write.
	 */
	private void executeUpdateProductInfoToServer() {
        Log.d(TAG, "executeUpdateProductInfoToServer called");
        
        try {
	        //Update Product object
	        selectedProduct.put("name_template", nameEditText.getText().toString());
	        selectedProduct.put("default_code", codeEditText.getText().toString());
	        if (activeImage.getVisibility() == View.VISIBLE) {
	        	selectedProduct.put("active", new Boolean(true));
	        }
	        else {
	        	selectedProduct.put("active", new Boolean(false));
	        }
	        
	        //Update ProductTemplate object
	        selectedTemplate.put("name", nameEditText.getText().toString());
	        if (saleImage.getVisibility() == View.VISIBLE) {
	        	selectedTemplate.put("sale_ok", new Boolean(true));
	        }
	        else {
	        	selectedTemplate.put("sale_ok", new Boolean(false));
	        }
	        
	        if (purchaseImage.getVisibility() == View.VISIBLE) {
	        	selectedTemplate.put("purchase_ok", new Boolean(true));
	        }
	        else {
	        	selectedTemplate.put("purchase_ok", new Boolean(false));
	        }
	        
	        if (rentImage.getVisibility() == View.VISIBLE) {
	        	selectedTemplate.put("rental", new Boolean(true));
	        }
	        else {
	        	selectedTemplate.put("rental", new Boolean(false));
	        }
	        
            // The amounts are read back as numbers from the text, grouping separators included,
            // that the view was filled with; empty text leaves the field out.
            selectedTemplate.put("list_price", NumberFormat.getInstance().parse(listPriceEditText.getText().toString(), new ParsePosition(0)));
            selectedTemplate.put("standard_price", NumberFormat.getInstance().parse(standardPriceEditText.getText().toString(), new ParsePosition(0)));
            selectedTemplate.put("ean13", ean13EditText.getText().toString());
            selectedTemplate.put("categ_id", categEditText.getText().toString());
            selectedTemplate.put("uom_id", uomEditText.getText().toString());
            selectedTemplate.put("qty_available", NumberFormat.getInstance().parse(qtyAvailableEditText.getText().toString(), new ParsePosition(0)));
            selectedTemplate.put("virtual_available", NumberFormat.getInstance().parse(virtualAvailableEditText.getText().toString(), new ParsePosition(0)));
	        
	        // The two lists are paired by index: request type 12 goes with the product and 13 with
	        // the template.
	        List requestTypes = new ArrayList();
	        requestTypes.add(Integer.valueOf(12));
	        requestTypes.add(Integer.valueOf(13));
	        List values = new ArrayList();
	        values.add(selectedProduct);
	        values.add(selectedTemplate);
	        app.writeOperpObject(requestTypes, values);
		} catch (JSONException e) {
				Log.d(TAG, "JSONException of putting Product object: " + e.getMessage());
		}
    }
	
	/**
	 * Log tag used by every log call in this class.
	 */
	private static final String TAG = "ProductActivity";
}
