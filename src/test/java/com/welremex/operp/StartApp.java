/*
 * findList and texts each walk the view tree recursively. The first finds the list to wait on. The
 * second flattens each row view into one printed line.
 */
package com.welremex.operp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start, not a test: serves the ERP stand-in, then does the launcher's part under Robolectric.
 * It opens the manifest's first launcher activity, waits for the first sync and prints the rows
 * that its list shows. Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends StandIn {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        // Takes the first match of a launcher query limited to this package; get(0) throws when
        // the manifest declares no launcher activity.
        ResolveInfo first = context.getPackageManager().queryIntentActivities(launcher, 0).get(0);
        Activity activity = Robolectric.buildActivity(Class.forName(first.activityInfo.name).asSubclass(Activity.class)).setup().get();
        ListView list = findList(activity.getWindow().getDecorView());
        // waitFor gives the first sync up to 500 rounds of about 10 ms each before failing.
        waitFor(() -> list.getCount() > 0);
        System.out.println(activity.getTitle() + ":");
        for (int i = 0; i < list.getCount(); i++) {
            System.out.println("  " + texts(list.getAdapter().getView(i, null, list)));
        }
    }

    /**
     * Searches depth first in child order and returns the first ListView it meets, or null when
     * the tree has none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = findList(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder texts = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = texts(((ViewGroup) view).getChildAt(i));
            // Two spaces go only between non-empty texts. For children A, empty and B the builder
            // gets "A", then nothing, then "  B", giving "A  B".
            texts.append(texts.length() > 0 && !text.isEmpty() ? "  " : "").append(text);
        }
        return texts.toString();
    }
}
