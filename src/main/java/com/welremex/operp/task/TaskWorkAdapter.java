package com.welremex.operp.task;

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
 * Lists work entries by their "name" only; other fields are not read.
 */
public final class TaskWorkAdapter extends ArrayAdapter {
    private final Context context;
    private final JSONObject taskWorks[];
    private final int layoutResId;

    public TaskWorkAdapter(Context context1, JSONObject items[]) {
        super(context1, R.layout.task_work_list_row, items);
        layoutResId = R.layout.task_work_list_row;
        context = context1;
        taskWorks = items;
    }

    /**
     * Swaps in the entry with the same Integer "id"; a missing or non-Integer id on either side
     * stops the update.
     */
    public final void updateItem(JSONObject jsonobject) {
        if(jsonobject != null && !jsonobject.isNull("id")) {
            try {
                int i = ((Integer)jsonobject.get("id")).intValue();
                for(int j = 0; j < taskWorks.length; j++)
                    if(((Integer)taskWorks[j].get("id")).intValue() == i) {
                        taskWorks[j] = jsonobject;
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
        TextView textview = (TextView)view1.findViewById(R.id.taskWorkSummaryTextView);
        JSONObject jsonobject = taskWorks[i];
        String s = "";
        try {
            if(!jsonobject.isNull("name"))
                s = jsonobject.getString("name");
        }
        catch(JSONException jsonexception) {
            jsonexception.printStackTrace();
        }
        // A null or missing name gives an empty row, never the text "null".
        textview.setText(s);
        return view1;
    }
}
