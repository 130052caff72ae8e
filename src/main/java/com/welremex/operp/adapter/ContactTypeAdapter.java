package com.welremex.operp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welremex.operp.R;

/**
 * Drop-down rows show an icon, a name and a hidden marker; the closed spinner shows plain text
 * only.
 */
public final class ContactTypeAdapter extends ArrayAdapter {
    private final String contactTypes[];
    private final Context context;
    private final int layoutResId;

    public ContactTypeAdapter(Context context1, String types[]) {
        super(context1, R.layout.contact_type_spinner_row, types);
        layoutResId = R.layout.contact_type_spinner_row;
        context = context1;
        contactTypes = types;
    }

    @Override
    public final View getDropDownView(int i, View view, ViewGroup viewgroup) {
        LayoutInflater layoutinflater = (LayoutInflater)context.getSystemService("layout_inflater");
        View view1 = layoutinflater.inflate(layoutResId, null, true);
        ImageView imageview = (ImageView)view1.findViewById(R.id.contactTypeItemIconImageView);
        TextView textview = (TextView)view1.findViewById(R.id.contactTypeItemNameTextView);
        ImageView imageview1 = (ImageView)view1.findViewById(R.id.contactTypeItemActiveImageView);
        textview.setText(contactTypes[i]);
        // The icon is looked up by name: "Email" becomes drawable "email_add". A missing drawable
        // yields id 0.
        imageview.setImageResource(context.getResources().getIdentifier((new StringBuilder(String.valueOf(contactTypes[i].toLowerCase()))).append("_add").toString(), "drawable", context.getPackageName()));
        // 4 is View.INVISIBLE, so the marker keeps its space in the row.
        imageview1.setVisibility(4);
        imageview1.setTag("3");
        return view1;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewgroup) {
        LayoutInflater layoutinflater = (LayoutInflater)context.getSystemService("layout_inflater");
        // A fresh text item is passed as the convert view so the base adapter fills it rather than
        // its own default row.
        return super.getView(i, layoutinflater.inflate(R.layout.spinner_text_item, null, true), viewgroup);
    }
}
