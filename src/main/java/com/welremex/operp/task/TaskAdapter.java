package com.welremex.operp.task;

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
 * Task rows show the name, project, deadline and progress, with alternating blue stripes.
 */
public final class TaskAdapter extends ArrayAdapter {
    private final Context context;
    private final JSONObject tasks[];
    private final int layoutResId;

    public TaskAdapter(Context context1, JSONObject items[]) {
        super(context1, R.layout.task_list_row, items);
        layoutResId = R.layout.task_list_row;
        context = context1;
        tasks = items;
    }

    /**
     * Replaces the first task whose Integer "id" matches; without a match nothing changes.
     */
    public final void updateItem(JSONObject jsonobject) {
        if(jsonobject != null && !jsonobject.isNull("id")) {
            try {
                int i = ((Integer)jsonobject.get("id")).intValue();
                for(int j = 0; j < tasks.length; j++)
                    if(((Integer)tasks[j].get("id")).intValue() == i) {
                        tasks[j] = jsonobject;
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
        ImageView imageview = (ImageView)view1.findViewById(R.id.taskActiveImageView);
        TextView textview = (TextView)view1.findViewById(R.id.taskSummaryTextView);
        TextView textview1 = (TextView)view1.findViewById(R.id.taskProjectTextView);
        TextView textview2 = (TextView)view1.findViewById(R.id.taskProgressTextView);
        TextView textview3 = (TextView)view1.findViewById(R.id.taskDateTextView);
        textview.setTypeface(Typeface.createFromAsset(view1.getContext().getAssets(), "fonts/segoeui.ttf"));
        LinearLayout linearlayout = (LinearLayout)view1.findViewById(R.id.tasklistrow);
        if(i % 2 == 0)
            linearlayout.setBackgroundColor(Color.parseColor("#e4f0fb"));
        else
            linearlayout.setBackgroundColor(Color.parseColor("#ecf4fb"));
        JSONObject jsonobject = tasks[i];
        String s = "";
        String s1 = "";
        String s2 = "";
        String s3 = "";
        // Any JSONException in the block keeps this and later fields at their defaults.
        boolean flag = false;
        try {
            if(!jsonobject.isNull("name"))
                s = jsonobject.getString("name");
            if(!jsonobject.isNull("active"))
                flag = jsonobject.getBoolean("active");
            if(!jsonobject.isNull("project_id"))
                s3 = jsonobject.getString("project_id");
            if(!jsonobject.isNull("progress"))
                s2 = jsonobject.getString("progress");
            if(!jsonobject.isNull("date_deadline"))
                s1 = jsonobject.getString("date_deadline");
        }
        catch(JSONException jsonexception) {
            jsonexception.printStackTrace();
        }
        // A missing "state" throws here and leaves the colours as set by the layout.
        try {
            // Only "cancelled" tasks are greyed; all four text fields change together.
            if(jsonobject.getString("state").equals("cancelled")) {
                textview.setTextColor(Color.parseColor("#c4c1bf"));
                textview1.setTextColor(Color.parseColor("#c4c1bf"));
                textview3.setTextColor(Color.parseColor("#c4c1bf"));
                textview2.setTextColor(Color.parseColor("#c4c1bf"));
            }
        }
        catch(JSONException jsonexception1) {
            jsonexception1.printStackTrace();
        }
        textview.setText(s);
        textview1.setText(s3);
        textview3.setText(s1);
        // Progress gets a percent suffix even when absent, giving " %" for a task without
        // progress.
        textview2.setText((new StringBuilder(String.valueOf(s2))).append(" %").toString());
        // The active icon is visible only when "active" is true; otherwise it stays hidden but
        // keeps its space.
        if(flag)
            imageview.setVisibility(0);
        else
            imageview.setVisibility(4);
        return view1;
    }
}
