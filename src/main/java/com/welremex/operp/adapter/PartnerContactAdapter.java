package com.welremex.operp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welremex.operp.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows each contact as "name - street"; rows are inflated fresh on every call, so the recycled
 * view is never used.
 */
public final class PartnerContactAdapter extends ArrayAdapter {
    private final Context context;
    private final JSONObject contacts[];
    private final int layoutResId;

    public PartnerContactAdapter(Context context1, JSONObject items[]) {
        super(context1, R.layout.partner_contact_list_row, items);
        layoutResId = R.layout.partner_contact_list_row;
        context = context1;
        contacts = items;
    }

    /**
     * Replaces the stored contact whose "id" matches; only the first match changes, and no match
     * leaves the array untouched.
     */
    public final void updateItem(JSONObject jsonobject) {
        if(jsonobject != null && !jsonobject.isNull("id")) {
            try {
                // The cast needs "id" to be an Integer; a Long or String id stops the update.
                int i = ((Integer)jsonobject.get("id")).intValue();
                for(int j = 0; j < contacts.length; j++)
                    if(((Integer)contacts[j].get("id")).intValue() == i) {
                        contacts[j] = jsonobject;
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
        TextView textview = (TextView)view1.findViewById(R.id.partnerContactNameTextView);
        JSONObject jsonobject = contacts[i];
        String s = "";
        String s1 = "";
        try {
            if(!jsonobject.isNull("name"))
                s = jsonobject.getString("name");
            if(!jsonobject.isNull("street"))
                s1 = jsonobject.getString("street");
        }
        catch(JSONException jsonexception) {
            jsonexception.printStackTrace();
        }
        // A missing field becomes an empty string, so a contact with no street shows as "Acme - ".
        textview.setText((new StringBuilder(String.valueOf(s))).append(" - ").append(s1).toString());
        return view1;
    }
}
