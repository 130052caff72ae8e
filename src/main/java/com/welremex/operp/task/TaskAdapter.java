/*
 * Turns task records, each a JSONObject, into list rows showing the task name, project, deadline,
 * progress percentage and an active marker. Rows alternate between two blue fills, and a task
 * whose "state" is "cancelled" has its four texts greyed. updateItem replaces a stored record by
 * its integer "id" in the array that getView reads, so the new values appear when the row is next
 * built.
 */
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

public final class TaskAdapter extends ArrayAdapter {
    private final Context context;
    private final JSONObject tasks[];
    private final int layoutResId;

    public TaskAdapter(Context context, JSONObject items[]) {
        super(context, R.layout.task_list_row, items);
        layoutResId = R.layout.task_list_row;
        this.context = context;
        tasks = items;
    }

    /**
     * Linear search by id: the first match is replaced and the loop exits, while a null argument
     * or a null id returns at once with nothing changed.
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
        LayoutInflater layoutinflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row = layoutinflater.inflate(layoutResId, null, true);
        ImageView activeImage = (ImageView)row.findViewById(R.id.taskActiveImageView);
        TextView summaryText = (TextView)row.findViewById(R.id.taskSummaryTextView);
        TextView projectText = (TextView)row.findViewById(R.id.taskProjectTextView);
        TextView progressText = (TextView)row.findViewById(R.id.taskProgressTextView);
        TextView dateText = (TextView)row.findViewById(R.id.taskDateTextView);
        // Only the summary view gets the asset font; the other three texts keep their layout font.
        summaryText.setTypeface(Typeface.createFromAsset(row.getContext().getAssets(), "fonts/segoeui.ttf"));
        LinearLayout linearlayout = (LinearLayout)row.findViewById(R.id.tasklistrow);
        if(i % 2 == 0)
            linearlayout.setBackgroundColor(Color.parseColor("#e4f0fb"));
        else
            linearlayout.setBackgroundColor(Color.parseColor("#ecf4fb"));
        JSONObject task = tasks[i];
        String name = "";
        String deadline = "";
        String progress = "";
        String project = "";
        boolean active = false;
        // The reads run in order, so if "active" fails to parse as a boolean, name is already set
        // but project, progress and deadline stay empty.
        try {
            if(!task.isNull("name"))
                name = task.getString("name");
            if(!task.isNull("active"))
                active = task.getBoolean("active");
            if(!task.isNull("project_id"))
                project = task.getString("project_id");
            if(!task.isNull("progress"))
                progress = task.getString("progress");
            if(!task.isNull("date_deadline"))
                deadline = task.getString("date_deadline");
        }
        catch(JSONException jsonexception) {
            jsonexception.printStackTrace();
        }
        try {
            // A missing "state" key throws here and is caught, leaving the default colors; any
            // state other than "cancelled" also keeps them.
            if(task.getString("state").equals("cancelled")) {
                summaryText.setTextColor(Color.parseColor("#c4c1bf"));
                projectText.setTextColor(Color.parseColor("#c4c1bf"));
                dateText.setTextColor(Color.parseColor("#c4c1bf"));
                progressText.setTextColor(Color.parseColor("#c4c1bf"));
            }
        }
        catch(JSONException jsonexception1) {
            jsonexception1.printStackTrace();
        }
        summaryText.setText(name);
        projectText.setText(project);
        dateText.setText(deadline);
        // The unit is appended unconditionally: a progress of "40" shows "40 %", and a task
        // without progress shows " %".
        progressText.setText(progress + " %");
        // INVISIBLE keeps the marker's space, so rows line up whether or not the task is active.
        if(active)
            activeImage.setVisibility(View.VISIBLE);
        else
            activeImage.setVisibility(View.INVISIBLE);
        return row;
    }
}
