/*
 * Lists contacts held as JSONObjects, each row showing the contact's name and street joined in one
 * text view. updateItem replaces a stored record with a newer one carrying the same integer "id".
 * getView reads that array directly, so the replacement appears when the row is next drawn.
 */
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

public final class PartnerContactAdapter extends ArrayAdapter {
    private final Context context;
    private final JSONObject contacts[];
    private final int layoutResId;

    public PartnerContactAdapter(Context context, JSONObject items[]) {
        super(context, R.layout.partner_contact_list_row, items);
        layoutResId = R.layout.partner_contact_list_row;
        this.context = context;
        contacts = items;
    }

    /**
     * Only the first match is replaced before the method returns; an unknown id, a null argument
     * or a null "id" leaves the array as it is.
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
        LayoutInflater layoutinflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row = layoutinflater.inflate(layoutResId, null, true);
        TextView nameText = (TextView)row.findViewById(R.id.partnerContactNameTextView);
        JSONObject contact = contacts[i];
        // Absent or null fields become empty strings, so a contact named "Home" with no street
        // shows "Home - ".
        String name = "";
        String street = "";
        try {
            if(!contact.isNull("name"))
                name = contact.getString("name");
            if(!contact.isNull("street"))
                street = contact.getString("street");
        }
        catch(JSONException jsonexception) {
            jsonexception.printStackTrace();
        }
        // The separator is always added, so a record with neither field shows " - ".
        nameText.setText(name + " - " + street);
        return row;
    }
}
