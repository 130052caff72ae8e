package com.welremex.operp.request;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welremex.operp.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows alternate two blue shades and show the "act_from" value as title, the creation date, and
 * "name" underneath.
 */
public final class RequestAdapter extends ArrayAdapter {
    private final Context context;
    private final JSONObject requests[];
    private final int layoutResId;

    public RequestAdapter(Context context1, JSONObject items[]) {
        super(context1, R.layout.request_list_row, items);
        layoutResId = R.layout.request_list_row;
        context = context1;
        requests = items;
    }

    /**
     * Matches on an Integer "id"; a stored entry without "id" throws inside the loop and aborts
     * the replacement.
     */
    public final void updateItem(JSONObject jsonobject) {
        if(jsonobject != null && !jsonobject.isNull("id")) {
            try {
                int i = ((Integer)jsonobject.get("id")).intValue();
                for(int j = 0; j < requests.length; j++)
                    if(((Integer)requests[j].get("id")).intValue() == i) {
                        requests[j] = jsonobject;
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
        ImageView imageview = (ImageView)view1.findViewById(R.id.requestActiveImageView);
        TextView textview = (TextView)view1.findViewById(R.id.requestNameTextView);
        TextView textview1 = (TextView)view1.findViewById(R.id.requestDateTextView);
        TextView textview2 = (TextView)view1.findViewById(R.id.requestSubTextView);
        textview.setTypeface(Typeface.createFromAsset(view1.getContext().getAssets(), "fonts/segoeui.ttf"));
        LinearLayout linearlayout = (LinearLayout)view1.findViewById(R.id.requestlistrow);
        if(i % 2 == 0)
            linearlayout.setBackgroundColor(Color.parseColor("#e4f0fb"));
        else
            linearlayout.setBackgroundColor(Color.parseColor("#ecf4fb"));
        JSONObject jsonobject = requests[i];
        String s = "";
        String s1 = "";
        String s2 = "";
        // Defaults to false, so a missing "active" keeps the icon hidden.
        boolean flag = false;
        try {
            if(!jsonobject.isNull("create_date"))
                s2 = jsonobject.getString("create_date");
            if(!jsonobject.isNull("act_from"))
                s1 = jsonobject.getString("act_from");
            if(!jsonobject.isNull("name"))
                s = jsonobject.getString("name");
            if(!jsonobject.isNull("active"))
                flag = jsonobject.getBoolean("active");
        }
        catch(JSONException jsonexception) {
            jsonexception.printStackTrace();
        }
        // Read separately so a missing "state" only skips the greying, leaving the fields read
        // above intact.
        try {
            // Only the exact value "closed" greys the text; any other state keeps the layout
            // colours.
            if(jsonobject.getString("state").equals("closed")) {
                textview.setTextColor(Color.parseColor("#c4c1bf"));
                textview1.setTextColor(Color.parseColor("#c4c1bf"));
                textview2.setTextColor(Color.parseColor("#c4c1bf"));
            }
        }
        catch(JSONException jsonexception1) {
            jsonexception1.printStackTrace();
        }
        // The title shows "act_from" and the subtitle shows "name", not the other way round.
        textview.setText(s1);
        textview1.setText(s2);
        textview2.setText(s);
        // 0 is View.VISIBLE and 4 is View.INVISIBLE, so the row width stays the same either way.
        if(flag)
            imageview.setVisibility(0);
        else
            imageview.setVisibility(4);
        return view1;
    }
}
