/*
 * Fills a product list from JSONObject records, showing each product's "name_template" and
 * "default_code" in two text views, with shading on alternate rows. updateItem swaps a stored
 * record for a newer one with the same integer "id" in the array that getView reads, so rows drawn
 * later reflect it. No refresh is requested here.
 */
package com.welremex.operp.product;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welremex.operp.R;

import org.json.JSONException;
import org.json.JSONObject;

public final class ProductAdapter extends ArrayAdapter {
    private final Context context;
    private final JSONObject products[];
    private final int layoutResId;

    public ProductAdapter(Context context, JSONObject items[]) {
        super(context, R.layout.product_list_row, items);
        layoutResId = R.layout.product_list_row;
        this.context = context;
        products = items;
    }

    /**
     * Stops at the first matching id; a stored element without an Integer "id" throws before later
     * elements are checked, and the exception is only printed.
     */
    public final void updateItem(JSONObject jsonobject) {
        if(jsonobject != null && !jsonobject.isNull("id")) {
            try {
                int i = ((Integer)jsonobject.get("id")).intValue();
                for(int j = 0; j < products.length; j++)
                    if(((Integer)products[j].get("id")).intValue() == i) {
                        products[j] = jsonobject;
                        return;
                    }

            }
            catch(JSONException | ClassCastException jsonexception) {
                jsonexception.printStackTrace();
            }
        }
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewgroup) {
        LayoutInflater layoutinflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row = layoutinflater.inflate(layoutResId, null, true);
        TextView nameText = (TextView)row.findViewById(R.id.productNameTextView);
        TextView codeText = (TextView)row.findViewById(R.id.productCodeTextView);
        // The font is created from assets on every call and is applied to the name text only; the
        // code text keeps its default face.
        nameText.setTypeface(Typeface.createFromAsset(row.getContext().getAssets(), "fonts/segoeui.ttf"));
        LinearLayout linearlayout = (LinearLayout)row.findViewById(R.id.prolistrow);
        // Even positions get the light blue fill; odd ones keep the inflated layout's background.
        if(i % 2 == 0)
            linearlayout.setBackgroundColor(Color.parseColor("#e4f0fb"));
        JSONObject product = products[i];
        String code = "";
        String name = "";
        // Each field falls back to an empty string when absent or null, so a product with no code
        // shows a blank code cell.
        try {
            if(!product.isNull("default_code"))
                code = product.getString("default_code");
            if(!product.isNull("name_template"))
                name = product.getString("name_template");
            if(!product.isNull("list_price"))
                product.getString("list_price");
        }
        catch(JSONException jsonexception) {
            jsonexception.printStackTrace();
        }
        nameText.setText(name);
        codeText.setText(code);
        return row;
    }
}
