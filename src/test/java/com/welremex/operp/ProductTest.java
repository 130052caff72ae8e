/*
 * Checks the product screen against the stub server. It covers the first page of products, a
 * product's detail filled partly from its linked template, a write of that template, and loading
 * more rows on a fling.
 */
package com.welremex.operp;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProductTest extends StandIn {

    ProductActivity activity;
    ListView list;

    @Before
    public void openProducts() throws Exception {
        activity = Robolectric.buildActivity(ProductActivity.class).setup().get();
        list = activity.findViewById(R.id.productListView);
        waitFor(() -> list.getCount() > 0);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void listsProductsAndShowsOneWithItsTemplatesValues() {
        assertEquals(10, list.getCount());
        assertEquals("Floor lamp", row(list, 1, R.id.productNameTextView));
        assertEquals("LMP2", row(list, 1, R.id.productCodeTextView));

        // The detail mixes product and template fields. The connector reads the templates whose id
        // is in the page's product_tmpl_id values, and keeps that field as the bare id so each
        // product can be matched to its template.
        click(list, 3);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.productDetailLinearLayout).getVisibility());
        assertEquals("Standing desk", text(R.id.productDetailNameEditText));
        // The server's 262.5 is shown with two decimals.
        assertEquals("262.50", text(R.id.productDetailCostPriceEditText));
        assertEquals("Saleable", text(R.id.productDetailCategoricsEditText));
        assertEquals("Unit", text(R.id.productDetailDefaultUniEditText));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.productDetailRentImageView).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.productDetailPurchaseImageView).getVisibility());
    }

    @Test
    public void aProductUpdateSendsItsPricesAsNumbers() throws Exception {
        click(list, 3);
        ((TextView) activity.findViewById(R.id.productDetailEAN13EditText)).setText("5400000023758");
        activity.findViewById(R.id.productUpdateInfoButton).performClick();
        JSONObject template = stub.data.getJSONArray("product.template").getJSONObject(3);
        waitFor(() -> template.optString("ean13").equals("5400000023758"));
        // list_price goes back with the other fields of the write and must arrive at the stub as a
        // Double, not as the text shown.
        assertEquals(262.5, template.get("list_price"));
    }

    @Test
    public void aFlingToTheEndLoadsMoreProducts() throws Exception {
        fling(activity, list);
        // Fourteen rows exceed one page of 10, so the next page was appended, and row 13 is the
        // last row of that page.
        waitFor(() -> list.getCount() == 14);
        assertEquals("Consulting hour", row(list, 13, R.id.productNameTextView));
    }
}
