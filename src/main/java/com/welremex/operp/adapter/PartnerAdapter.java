/*
 * Shows partner records held as JSONObjects in a list, one freshly inflated row per position, with
 * the partner's name in a font loaded from the app assets. updateItem swaps in a newer copy of a
 * record by matching its integer "id". getView reads the same array, so the change shows when rows
 * are next drawn.
 */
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

public final class PartnerAdapter extends ArrayAdapter {
    private final Context context;
    private final JSONObject partners[];
    private final int layoutResId;

    public PartnerAdapter(Context context, JSONObject items[]) {
        super(context, R.layout.partner_list_row, items);
        layoutResId = R.layout.partner_list_row;
        this.context = context;
        partners = items;
    }

    /**
     * Replaces the first element whose "id" equals the given one, then stops; with no match
     * nothing changes, and no observers are notified here.
     */
    public final void updateItem(JSONObject jsonobject) {
        if(jsonobject != null && !jsonobject.isNull("id")) {
            try {
                // A stored element with a missing or non-Integer "id" throws, which ends the
                // search at that point with nothing replaced.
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
        LayoutInflater layoutinflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row = layoutinflater.inflate(layoutResId, null, true);
        TextView nameText = (TextView)row.findViewById(R.id.partnerNameTextView);
        nameText.setTypeface(Typeface.createFromAsset(row.getContext().getAssets(), "fonts/segoeui.ttf"));
        LinearLayout linearlayout = (LinearLayout)row.findViewById(R.id.partnerListRow);
        // Rows 0, 2 and 4 get the light blue fill, while odd rows keep the layout's own
        // background, since each row is newly inflated.
        if(i % 2 == 0)
            linearlayout.setBackgroundColor(Color.parseColor("#e4f0fb"));
        JSONObject partner = partners[i];
        String name = "";
        try {
            // A null or absent name leaves the row text empty; the name is read first, so a later
            // failure in this block still shows it.
            if(!partner.isNull("name"))
                name = partner.getString("name");
            if(!partner.isNull("active"))
                partner.getBoolean("active");
        }
        catch(JSONException jsonexception) {
            jsonexception.printStackTrace();
        }
        nameText.setText(name);
        return row;
    }
}
