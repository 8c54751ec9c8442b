/*
 * Robolectric tests of the insurance supermarket screen, run against a backend that is started and
 * reset before each test. InsuranceMallActivity is opened with a "dcode" extra that picks the
 * starting category and sub-category, and the tests then poll with Waits.untilAdvancingClock until
 * the tabs and product cards have loaded. Views are looked up in whichever page fragment reports
 * itself visible to the user, since every category tab has its own list. One test checks the
 * opening selection and switching sub-categories; the other adds products to the backend store and
 * checks loading more on scroll.
 */
package com.briterel.wtsbxw.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.briterel.wtsbxw.R;
import com.briterel.wtsbxw.Waits;
import com.briterel.wtsbxw.ui.BaseFragment;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import backend.StandInBackend;

/** The insurance supermarket: category tabs, second-level chips, product cards, paging. */
@RunWith(RobolectricTestRunner.class)
public class InsuranceMallScreenTest {
    private StandInBackend backend;

    @org.junit.After
    public void settle() {
        // Lets work still pending finish before the next test starts a new backend session.
        Waits.settle();
    }

    @Before
    public void setUp() {
        backend = StandInBackend.start();
        backend.reset();
    }

    private static InsuranceMallActivity open(String dcode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InsuranceMallActivity.class);
        // The dcode value lists the category code first, then an optional sub-category code after
        // a comma.
        intent.putExtra("dcode", dcode);
        return Robolectric.buildActivity(InsuranceMallActivity.class, intent).setup().get();
    }

    /** A view of the page the user sees. */
    private static <T extends View> T shown(InsuranceMallActivity activity, int id) {
        // Every fragment is cast to BaseFragment, so a fragment of any other type here would
        // throw; the first one that is user-visible and has a view wins.
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            if (((BaseFragment) page).isUserVisible() && page.getView() != null) {
                return page.getView().findViewById(id);
            }
        }
        return null;
    }

    private static int cards(InsuranceMallActivity activity) {
        RecyclerView list = shown(activity, R.id.recyclerView);
        // -1 means the list or its adapter does not exist yet, which keeps polling waits from
        // mistaking a page still loading for one with zero cards.
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    private static void layout(RecyclerView list, int height) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, height);
    }

    @Test
    public void opensOnTheAskedCategoryAndSubCategoryAndSwitchesChips() throws Exception {
        InsuranceMallActivity activity = open("06,0602");
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        // Opening on 06,0602 must show four category tabs and the two products in that
        // sub-category.
        Waits.untilAdvancingClock(() -> tabs.getTabCount() == 4 && cards(activity) == 2);
        assertEquals("健康险", ((TextView) tabs.getTabAt(0).getCustomView()).getText().toString());

        RecyclerView chips = shown(activity, R.id.secondTypeRecyclerView);
        layout(chips, 100);
        assertEquals("全部", ((TextView) chips.getChildAt(0).findViewById(R.id.tvMask)).getText().toString());
        // Chip 0 is always 全部, so the requested sub-category is the selected chip at index 2.
        assertTrue(chips.getChildAt(2).findViewById(R.id.tvMask).isSelected());

        RecyclerView list = shown(activity, R.id.recyclerView);
        layout(list, 2000);
        assertEquals("守护重疾", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());

        // Advances the main looper's clock by 1.1 seconds before the chip tap, so it is not
        // treated as too close to what came before it.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        chips.getChildAt(0).performClick();
        // Choosing 全部 widens the list to all three products in the category.
        Waits.untilAdvancingClock(() -> cards(activity) == 3);
    }

    @Test
    public void cardsArePagedTwentyAtATime() throws Exception {
        // The 25 new products are added while holding the backend's monitor, the same lock the
        // store is read under elsewhere.
        synchronized (backend) {
            for (int i = 0; i < 25; i++) {
                JsonObject p = new JsonObject();
                p.addProperty("id", "PM" + i);
                p.addProperty("name", "旅行险" + i);
                p.addProperty("insuranceTitle", "旅行险" + i);
                p.addProperty("category", "09");
                backend.store().getAsJsonArray("products").add(p);
            }
        }
        InsuranceMallActivity activity = open("09");
        // The first request returns only 20 cards even though 26 products match.
        Waits.untilAdvancingClock(() -> cards(activity) == 20);
        RecyclerView list = shown(activity, R.id.recyclerView);
        // Scrolling to the 20th card and laying out again brings the end of the list into view,
        // which makes the screen ask for the next page.
        list.scrollToPosition(19);
        layout(list, 800);
        // the seed's own travel product and the 25 added ones
        Waits.untilAdvancingClock(() -> cards(activity) == 26);
    }
}
