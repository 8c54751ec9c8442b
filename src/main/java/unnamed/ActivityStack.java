/*
 * Tracks live activities in push order in one shared instance, with a count per class name. push
 * adds to the end and raises the count. pop lowers the count and removes the first identical
 * instance. top reads the last entry, so it returns the most recently pushed activity still in the
 * list, or null when the list is empty. Counts stop at zero, and no key is ever removed from the
 * map.
 */
package unnamed;

import android.app.Activity;
import android.util.ArrayMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ActivityStack {
    private static ActivityStack instance;
    private List<Activity> activities = new ArrayList<>();
    /**
     * Keyed by fully qualified class name, so two pushed instances of one activity class give that
     * class a count of 2.
     */
    private Map<String, Integer> classCounts = new ArrayMap<>();

    private ActivityStack() {
    }

    public static ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    public void push(Activity activity) {
        if (activity != null) {
            increaseCount(activity);
            activities.add(activity);
        }
    }

    /**
     * The count is lowered even when the activity is not in the list, unless it is already 0. A
     * null activity changes nothing.
     */
    public void pop(Activity activity) {
        decreaseCount(activity);
        for (Activity current : activities) {
            // Matching is by reference, not equals. The break ends the for-each right after
            // removal, so its iterator is never advanced over a changed list.
            if (current == activity) {
                activities.remove(activity);
                break;
            }
        }
    }

    public Activity top() {
        if (activities.size() > 0) {
            return activities.get(activities.size() - 1);
        }
        return null;
    }

    public int size() {
        return activities.size();
    }

    private void increaseCount(Activity activity) {
        if (activity != null) {
            String name = activity.getClass().getName();
            if (classCounts.containsKey(name)) {
                Integer count = classCounts.get(name);
                classCounts.put(name, count + 1);
            } else {
                classCounts.put(name, 1);
            }
        }
    }

    private void decreaseCount(Activity activity) {
        if (activity != null) {
            String name = activity.getClass().getName();
            if (classCounts.containsKey(name)) {
                Integer count = classCounts.get(name);
                if (count > 0) {
                    classCounts.put(name, count - 1);
                }
            }
        }
    }
}
