/*
 * Renders request records, each a JSONObject, as list rows with sender, creation date, name and an
 * active marker. Rows alternate between two blue fills, set explicitly for both parities. Requests
 * in the "closed" state have all three texts greyed. updateItem lets a caller replace a stored
 * record by its integer "id" in the same array that getView reads.
 */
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

public final class RequestAdapter extends ArrayAdapter {
    private final Context context;
    private final JSONObject requests[];
    private final int layoutResId;

    public RequestAdapter(Context context, JSONObject items[]) {
        super(context, R.layout.request_list_row, items);
        layoutResId = R.layout.request_list_row;
        this.context = context;
        requests = items;
    }

    /**
     * Replaces only the first element with a matching id, then returns; a null argument, a null id
     * or no match leaves the array unchanged.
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
        LayoutInflater layoutinflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row = layoutinflater.inflate(layoutResId, null, true);
        ImageView activeImage = (ImageView)row.findViewById(R.id.requestActiveImageView);
        TextView nameText = (TextView)row.findViewById(R.id.requestNameTextView);
        TextView dateText = (TextView)row.findViewById(R.id.requestDateTextView);
        TextView subText = (TextView)row.findViewById(R.id.requestSubTextView);
        nameText.setTypeface(Typeface.createFromAsset(row.getContext().getAssets(), "fonts/segoeui.ttf"));
        LinearLayout linearlayout = (LinearLayout)row.findViewById(R.id.requestlistrow);
        // Both parities get a color: for example, position 3 takes #ecf4fb and position 4 takes
        // #e4f0fb.
        if(i % 2 == 0)
            linearlayout.setBackgroundColor(Color.parseColor("#e4f0fb"));
        else
            linearlayout.setBackgroundColor(Color.parseColor("#ecf4fb"));
        JSONObject request = requests[i];
        String name = "";
        String actFrom = "";
        String createDate = "";
        boolean active = false;
        // Fields are read in order, so a throw on one, such as a non-boolean "active", keeps the
        // values read before it and leaves defaults for the rest.
        try {
            if(!request.isNull("create_date"))
                createDate = request.getString("create_date");
            if(!request.isNull("act_from"))
                actFrom = request.getString("act_from");
            if(!request.isNull("name"))
                name = request.getString("name");
            if(!request.isNull("active"))
                active = request.getBoolean("active");
        }
        catch(JSONException jsonexception) {
            jsonexception.printStackTrace();
        }
        try {
            // "state" is read without an isNull check; a missing key throws, the exception is
            // caught, and the row keeps its normal colors.
            if(request.getString("state").equals("closed")) {
                nameText.setTextColor(Color.parseColor("#c4c1bf"));
                dateText.setTextColor(Color.parseColor("#c4c1bf"));
                subText.setTextColor(Color.parseColor("#c4c1bf"));
            }
        }
        catch(JSONException jsonexception1) {
            jsonexception1.printStackTrace();
        }
        // The sender from act_from fills the name view, while the record's own name fills the sub
        // text view.
        nameText.setText(actFrom);
        dateText.setText(createDate);
        subText.setText(name);
        // INVISIBLE, not GONE, so the row width stays the same either way.
        if(active)
            activeImage.setVisibility(View.VISIBLE);
        else
            activeImage.setVisibility(View.INVISIBLE);
        return row;
    }
}
