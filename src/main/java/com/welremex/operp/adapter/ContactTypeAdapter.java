/*
 * Supplies rows for a spinner of contact types given as plain strings. The open drop-down builds a
 * custom row for each type, with its name and an icon found by name among the app's drawables. The
 * closed spinner shows the type text in a separate layout through ArrayAdapter's own binding.
 */
package com.welremex.operp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welremex.operp.R;

public final class ContactTypeAdapter extends ArrayAdapter {
    private final String contactTypes[];
    private final Context context;
    private final int layoutResId;

    public ContactTypeAdapter(Context context, String types[]) {
        // The same array goes to ArrayAdapter, so its count matches the indexes getDropDownView
        // reads from contactTypes.
        super(context, R.layout.contact_type_spinner_row, types);
        layoutResId = R.layout.contact_type_spinner_row;
        this.context = context;
        contactTypes = types;
    }

    @Override
    public final View getDropDownView(int i, View view, ViewGroup viewgroup) {
        LayoutInflater layoutinflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row = layoutinflater.inflate(layoutResId, null, true);
        ImageView iconImage = (ImageView)row.findViewById(R.id.contactTypeItemIconImageView);
        TextView nameText = (TextView)row.findViewById(R.id.contactTypeItemNameTextView);
        ImageView activeImage = (ImageView)row.findViewById(R.id.contactTypeItemActiveImageView);
        nameText.setText(contactTypes[i]);
        // The icon name is the lower-cased type plus "_add", so a type "Phone" looks up drawable
        // phone_add in this package.
        iconImage.setImageResource(context.getResources().getIdentifier(contactTypes[i].toLowerCase() + "_add", "drawable", context.getPackageName()));
        // INVISIBLE, not GONE, so the marker keeps its space in the row.
        activeImage.setVisibility(View.INVISIBLE);
        activeImage.setTag("3");
        return row;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewgroup) {
        LayoutInflater layoutinflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The constructor gives no text field id, so ArrayAdapter treats this freshly inflated
        // view as a TextView and fills it with the item's text.
        return super.getView(i, layoutinflater.inflate(R.layout.spinner_text_item, null, true), viewgroup);
    }
}
