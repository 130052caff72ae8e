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

    public ProductAdapter(Context context1, JSONObject items[]) {
        super(context1, R.layout.product_list_row, items);
        layoutResId = R.layout.product_list_row;
        context = context1;
        products = items;
    }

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
        LayoutInflater layoutinflater = (LayoutInflater)context.getSystemService("layout_inflater");
        View view1 = layoutinflater.inflate(layoutResId, null, true);
        TextView textview = (TextView)view1.findViewById(R.id.productNameTextView);
        TextView textview1 = (TextView)view1.findViewById(R.id.productCodeTextView);
        textview.setTypeface(Typeface.createFromAsset(view1.getContext().getAssets(), "fonts/segoeui.ttf"));
        LinearLayout linearlayout = (LinearLayout)view1.findViewById(R.id.prolistrow);
        if(i % 2 == 0)
            linearlayout.setBackgroundColor(Color.parseColor("#e4f0fb"));
        JSONObject jsonobject = products[i];
        String s = "";
        String s1 = "";
        try {
            if(!jsonobject.isNull("default_code"))
                s = jsonobject.getString("default_code");
            if(!jsonobject.isNull("name_template"))
                s1 = jsonobject.getString("name_template");
            if(!jsonobject.isNull("list_price"))
                jsonobject.getString("list_price");
        }
        catch(JSONException jsonexception) {
            jsonexception.printStackTrace();
        }
        textview.setText(s1);
        textview1.setText(s);
        return view1;
    }
}
