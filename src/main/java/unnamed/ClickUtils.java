/*
 * Returns true and records the time only when no accepted click falls within the interval.
 */
package unnamed;

import android.view.View;

import com.briterel.wtsbxw.R;

/**
 * Lets a view take one click per interval; the time of the last allowed click is kept on the view.
 */
public class ClickUtils {

    public static boolean isClickAllowed(View view, long intervalMillis) {
        long now = System.currentTimeMillis();
        Object last = view.getTag(R.id.last_click_time);
        // Rejected clicks don't move the stored time: with a 500 ms interval, clicks at 0, 300 and
        // 600 give true, false and true.
        if (last instanceof Long && now - (Long) last < intervalMillis) {
            return false;
        }
        view.setTag(R.id.last_click_time, now);
        return true;
    }
}
