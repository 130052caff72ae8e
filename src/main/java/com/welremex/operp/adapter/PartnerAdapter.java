package com.welremex.operp.adapter;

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

/**
 * Lists partners by name, striping even rows with a light blue background.
 */
public final class PartnerAdapter extends ArrayAdapter {
    private final Context context;
    private final JSONObject partners[];
    private final int layoutResId;

    public PartnerAdapter(Context context1, JSONObject items[]) {
        super(context1, R.layout.partner_list_row, items);
        layoutResId = R.layout.partner_list_row;
        context = context1;
        partners = items;
    }

    /**
     * Swaps in the partner with the same Integer "id"; other id types or a stored entry lacking
     * "id" stop the update.
     */
    public final void updateItem(JSONObject jsonobject) {
        if(jsonobject != null && !jsonobject.isNull("id")) {
            try {
                int i = ((Integer)jsonobject.get("id")).intValue();
                for(int j = 0; j < partners.length; j++)
                    if(((Integer)partners[j].get("id")).intValue() == i) {
                        partners[j] = jsonobject;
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
        TextView textview = (TextView)view1.findViewById(R.id.partnerNameTextView);
        // The font is loaded from assets on each row; the asset must exist or row creation fails.
        textview.setTypeface(Typeface.createFromAsset(view1.getContext().getAssets(), "fonts/segoeui.ttf"));
        LinearLayout linearlayout = (LinearLayout)view1.findViewById(R.id.partnerListRow);
        // Odd rows keep the layout's own background, since every row is inflated new.
        if(i % 2 == 0)
            linearlayout.setBackgroundColor(Color.parseColor("#e4f0fb"));
        JSONObject jsonobject = partners[i];
        String s = "";
        try {
            if(!jsonobject.isNull("name"))
                s = jsonobject.getString("name");
            if(!jsonobject.isNull("active"))
                jsonobject.getBoolean("active");
        }
        catch(JSONException jsonexception) {
            jsonexception.printStackTrace();
        }
        // A null or missing name leaves the row blank rather than showing "null".
        textview.setText(s);
        return view1;
    }
}
