/*
 * Shrinks each tab of a TabLayout to its content width plus 10 dp on either side, keeping each
 * tab's own top and bottom padding.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.tabs.TabLayout;

/**
 * Lets each tab be as wide as its own title, with an even gap around it.
 */
public class TabLayoutUtils {

    public static void adjust(TabLayout tabLayout) {
        // Child 0 of a material TabLayout is the strip that holds the tab views.
        ViewGroup strip = (ViewGroup) tabLayout.getChildAt(0);
        int gap = DensityUtils.dpToPx(tabLayout.getContext(), 10f);
        for (int i = 0; i < strip.getChildCount(); i++) {
            View tabView = strip.getChildAt(i);
            // Without this, a short title still gets the default minimum tab width.
            tabView.setMinimumWidth(0);
            tabView.setPadding(gap, tabView.getPaddingTop(), gap, tabView.getPaddingBottom());
        }
    }
}
