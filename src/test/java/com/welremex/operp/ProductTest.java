package com.welremex.operp;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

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

        click(list, 3);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.productDetailLinearLayout).getVisibility());
        assertEquals("Standing desk", text(R.id.productDetailNameEditText));
        assertEquals("262.50", text(R.id.productDetailCostPriceEditText));
        assertEquals("Saleable", text(R.id.productDetailCategoricsEditText));
        assertEquals("Unit", text(R.id.productDetailDefaultUniEditText));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.productDetailRentImageView).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.productDetailPurchaseImageView).getVisibility());
    }

    @Test
    public void aFlingToTheEndLoadsMoreProducts() throws Exception {
        fling(activity, list);
        waitFor(() -> list.getCount() == 14);
        assertEquals("Consulting hour", row(list, 13, R.id.productNameTextView));
    }
}
