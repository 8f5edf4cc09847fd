/*
 * Keeps activities in a shared static list in push order, so peek returns the most recently pushed
 * one, or null when the list is empty.
 */
package d.h.a.a.util;

import android.app.Activity;

import java.util.ArrayList;

/**
 * Activity栈
 */
public final class ActivityStack {

    public static final ActivityStack INSTANCE = new ActivityStack();

    public static final ArrayList<Activity> activities = new ArrayList<>();

    public static final void push(Activity activity) {
        activities.add(activity);
    }

    public static final void finishAll() {
        // Finished activities stay in the list; only remove takes entries out, and it also
        // finishes the one it removes.
        for(Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    public static final Activity peek() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    public static final void remove(Activity activity) {
        if (activities.contains(activity)) {
            activities.remove(activity);
            activity.finish();
        }
    }
}
