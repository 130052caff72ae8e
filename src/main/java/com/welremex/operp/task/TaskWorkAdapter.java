/*
 * Lists JSONObject records in rows that show only each record's "name". updateItem replaces a
 * stored record with a newer copy that has the same integer "id". getView reads that same array,
 * so the next row drawn shows the update.
 */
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

public final class TaskWorkAdapter extends ArrayAdapter {
    private final Context context;
    private final JSONObject taskWorks[];
    private final int layoutResId;

    public TaskWorkAdapter(Context context, JSONObject items[]) {
        super(context, R.layout.task_work_list_row, items);
        layoutResId = R.layout.task_work_list_row;
        this.context = context;
        taskWorks = items;
    }

    /**
     * Finds the first stored record with the same id and overwrites it in place; no match, a null
     * argument or a null id changes nothing, and cast or lookup failures are printed and
     * swallowed.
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
        LayoutInflater layoutinflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row = layoutinflater.inflate(layoutResId, null, true);
        TextView summaryText = (TextView)row.findViewById(R.id.taskWorkSummaryTextView);
        JSONObject taskWork = taskWorks[i];
        String name = "";
        try {
            // An absent or null name leaves the row blank instead of showing text.
            if(!taskWork.isNull("name"))
                name = taskWork.getString("name");
        }
        catch(JSONException jsonexception) {
            jsonexception.printStackTrace();
        }
        summaryText.setText(name);
        return row;
    }
}
