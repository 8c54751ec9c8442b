/*
 * Robolectric tests drive SearchActivity against a local StandInBackend, opening it with a
 * "search_category" extra (2 for products, 1 for insurers), typing into the search input or
 * clicking rows, then advancing the main looper until the expected rows appear. Before each test
 * the backend is started and reset, and the "SearchCache" preferences are cleared so no search
 * history carries over. Waits.settle is called after each test. Result rows are reached through
 * the tab fragment's visible child SearchResultFragment.
 */
package com.briterel.wtsbxw.ui.fragments.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.briterel.wtsbxw.R;
import com.briterel.wtsbxw.Waits;
import com.briterel.wtsbxw.ui.activities.SearchActivity;
import com.briterel.wtsbxw.ui.widget.ClearEditText;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.StandInBackend;

/** The search screen: hot words and history, product and insurer search, paging. */
@RunWith(RobolectricTestRunner.class)
public class SearchScreensTest {
    /**
     * Started and reset before each test; the paging test adds products to its store while holding
     * the backend's monitor.
     */
    private StandInBackend backend;

    @org.junit.After
    public void settle() {
        Waits.settle();
    }

    @Before
    public void setUp() {
        backend = StandInBackend.start();
        backend.reset();
        // commit writes synchronously, so the activity opened afterwards starts with no history
        // and the history layout stays hidden.
        RuntimeEnvironment.getApplication().getSharedPreferences("SearchCache", 0).edit().clear().commit();
    }

    /**
     * setup() runs the activity through create, start and resume, so its fragments exist when this
     * returns.
     */
    private static SearchActivity open(int category) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class);
        intent.putExtra("search_category", category);
        return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
    }

    private static void type(SearchActivity activity, String text) {
        EditText input = ((ClearEditText) activity.findViewById(R.id.search_input)).getEditText();
        input.setText(text);
        // Advances the main looper clock by 600 ms so that work posted with a delay of up to that
        // long after the text change runs before the caller continues.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
    }

    /**
     * Looks only at direct children and skips those without the id, so list positions follow child
     * order among matching rows; with no matches the list is empty.
     */
    private static List<String> texts(ViewGroup group, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            TextView text = group.getChildAt(i).findViewById(id);
            if (text != null) {
                out.add(text.getText().toString());
            }
        }
        return out;
    }

    /** The visible result list of the search tab fragment. */
    private static RecyclerView results(SearchActivity activity) {
        // The tag follows the same extra that open() set: category 1 picks "companyResult", any
        // other value "productResult". It returns null until a visible SearchResultFragment
        // exists, which is why callers check for null inside their waits.
        SearchTabFragment tab = (SearchTabFragment) activity.getSupportFragmentManager().findFragmentByTag(
                activity.getIntent().getIntExtra("search_category", 0) == 1 ? "companyResult" : "productResult");
        for (androidx.fragment.app.Fragment child : tab.getChildFragmentManager().getFragments()) {
            if (child instanceof SearchResultFragment && ((SearchResultFragment) child).isUserVisible()) {
                return child.getView().findViewById(R.id.recyclerView);
            }
        }
        return null;
    }

    @Test
    public void productSearchShowsHotWordsThenResultsAndKeepsTheKeywordInHistory() throws Exception {
        SearchActivity activity = open(2);
        ViewGroup hot = activity.findViewById(R.id.hot_search);
        // Six hot words are expected; the history layout is hidden because setUp cleared the
        // cache.
        Waits.untilAdvancingClock(() -> texts(hot, R.id.content).size() == 6);
        assertEquals("医疗险", texts(hot, R.id.content).get(0));
        assertEquals(View.GONE, activity.findViewById(R.id.history_layout).getVisibility());

        hot.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        // More than one item is needed because row 0 is the total header (text starting "共找到") and
        // products start at row 1.
        Waits.untilAdvancingClock(() -> results(activity) != null && results(activity).getAdapter().getItemCount() > 1);
        RecyclerView list = results(activity);
        // A RecyclerView attaches no child views until it is measured and laid out, so getChildAt
        // would return null without this fixed 480 by 4000 pass.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.total)).getText().toString().startsWith("共找到"));
        assertEquals("安心百万医疗", ((TextView) list.getChildAt(1).findViewById(R.id.title)).getText().toString());

        // tapping a result opens the product and records the keyword
        list.getChildAt(1).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertTrue(opened.getStringExtra("url").endsWith("/m/product/HX-0601"));

        // Emptying the input brings back the history view, which now holds the keyword recorded
        // when the result was tapped.
        type(activity, "");
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.history_layout).getVisibility());
        assertEquals(Arrays.asList("医疗险"), texts(activity.findViewById(R.id.history_search), R.id.content));
    }

    @Test
    public void insurerSearchListsCompaniesAndFindsTheirProducts() throws Exception {
        SearchActivity activity = open(1);
        RecyclerView grid = activity.findViewById(R.id.recyclerView);
        // The insurer grid should hold six companies; it gets the same measure and layout pass so
        // that its child views exist.
        Waits.untilAdvancingClock(() -> grid.getAdapter().getItemCount() == 6);
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 2000);
        assertEquals("远帆财险", ((TextView) grid.getChildAt(1).findViewById(R.id.content)).getText().toString());

        // Clicking an insurer starts a search for it; the wait needs more than the single banner
        // row before counting.
        grid.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        Waits.untilAdvancingClock(() -> results(activity) != null && results(activity).getAdapter().getItemCount() > 1);
        // the banner row and the insurer's three products
        assertEquals(4, results(activity).getAdapter().getItemCount());
        // The clicked insurer's name is written into the search field.
        assertEquals("远帆财险", ((EditText) activity.findViewById(R.id.clearEditText)).getText().toString());
    }

    @Test
    public void resultsArePagedTwentyAtATime() throws Exception {
        synchronized (backend) {
            // Twenty-five products share the keyword prefix, all in category "09".
            for (int i = 0; i < 25; i++) {
                JsonObject p = new JsonObject();
                p.addProperty("id", "PX" + i);
                p.addProperty("name", "分页测试险" + i);
                p.addProperty("insuranceTitle", "分页测试险" + i);
                p.addProperty("category", "09");
                backend.store().getAsJsonArray("products").add(p);
            }
        }
        SearchActivity activity = open(2);
        type(activity, "分页测试险");
        // 21 rows are the first page of 20 products plus the header row.
        Waits.untilAdvancingClock(() -> results(activity) != null && results(activity).getAdapter().getItemCount() == 21);
        RecyclerView list = results(activity);
        // Scrolling to row 20 and laying out binds the last row, which is expected to load the
        // next page: 1 header + 20 + 5 = 26.
        list.scrollToPosition(20);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        Waits.untilAdvancingClock(() -> list.getAdapter().getItemCount() == 26);
    }

    @Test
    public void aSearchStillWaitingWhenTheScreenClosesDoesNotRun() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("search_category", 2);
        ActivityController<SearchActivity> screen = Robolectric.buildActivity(SearchActivity.class, intent).setup();
        ((ClearEditText) screen.get().findViewById(R.id.search_input)).getEditText().setText("医疗险");
        // The test has no assertions; it passes if idling after the activity is destroyed, with
        // the typed search still pending, throws nothing.
        screen.pause().stop().destroy();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
    }

    @Test
    public void historyPutsTheNewestFirstWithoutRepeatsAndKeepsTen() {
        // After 词1 to 词12 are added, re-adding 词5 moves it to the front instead of repeating it,
        // and only ten entries are kept, so 词2 and 词1 drop off the end.
        RecSearchFragment.SearchCache cache = new RecSearchFragment.SearchCache();
        for (int i = 1; i <= 12; i++) {
            cache.addHistory(RuntimeEnvironment.getApplication(), "词" + i);
        }
        cache.addHistory(RuntimeEnvironment.getApplication(), "词5");
        List<String> history = cache.getHistory(RuntimeEnvironment.getApplication());
        assertEquals(Arrays.asList("词5", "词12", "词11", "词10", "词9", "词8", "词7", "词6", "词4", "词3"), history);
    }
}
