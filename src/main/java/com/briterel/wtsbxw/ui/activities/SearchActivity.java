/*
 * Hosts a search screen: a text field whose edits are debounced into searches, above a container
 * that swaps an entry fragment for a result fragment. The Intent's category picks the tag pair.
 * Category 1 uses "company"/"companyResult", and categories 2 and 3 use "rec"/"productResult".
 * Each text change reschedules searchRunnable on the Handler; when it runs, performSearch shows
 * the right fragment and passes a non-empty query to every added TextCallback fragment. Entry
 * fragments are registered with BaseActivity as child 0 and result fragments as child 1. An
 * optional enter transition is held back until the search input is about to draw.
 */
package com.briterel.wtsbxw.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.Toast;

import com.briterel.wtsbxw.R;
import com.briterel.wtsbxw.ui.BaseActivity;
import com.briterel.wtsbxw.ui.BaseFragment;
import com.briterel.wtsbxw.ui.fragments.search.CompanySearchFragment;
import com.briterel.wtsbxw.ui.fragments.search.RecSearchFragment;
import com.briterel.wtsbxw.ui.fragments.search.SearchTabFragment;
import com.briterel.wtsbxw.ui.widget.ClearEditText;

import unnamed.TextCallback;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

public class SearchActivity extends BaseActivity implements TextCallback.TextHolder {

    private ClearEditText searchInput;
    private EditText searchEditText;

    /**
     * Only 1, 2 or 3 get past onCreate. It picks the layout, the fragment tags and the result
     * fragment's arguments.
     */
    private int searchCategory;

    /**
     * Read from "search_animation". It decides whether the enter transition is postponed and
     * whether cancel and back close with a reverse transition.
     */
    private boolean animated;

    /**
     * Only onTextChanged acts, and it fires for programmatic setText as well as typing, so both
     * restart the search delay.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            onQueryChanged();
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Reads the field when it runs, not when the key was pressed, so the search uses whatever text
     * is present once the delay ends.
     */
    private final Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            String query = String.valueOf(searchEditText.getText().toString()
                    .trim());
            performSearch(query);
        }
    };
    /**
     * Created with the main thread's looper as the activity is built, so searchRunnable and its
     * fragment transactions run on the UI thread.
     */
    private final Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        searchCategory = getIntent().getIntExtra("search_category", 0);
        // Missing or unknown categories are rejected here: the default 0, or anything besides 1, 2
        // and 3.
        if ((1 != searchCategory) && (2 != searchCategory) && (3 != searchCategory)) {
            Toast.makeText(this, "参数异常", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        this.animated = getIntent().getBooleanExtra("search_animation", false);

        // Preset keywords always get activity_search2. Without them, category 1 gets
        // activity_search2 and categories 2 and 3 get activity_search.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("search_keywords"))) {
            setContentView(R.layout.activity_search2);
        } else {
            if (1 == searchCategory) {
                setContentView(R.layout.activity_search2);
            } else {
                setContentView(R.layout.activity_search);
            }
        }

        if (animated) {
            // Paired with observeDrawForTransition, which resumes the transition once the search
            // input is laid out.
            supportPostponeEnterTransition();
        }

        setupViews();
        findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The reverse shared-element transition is used only on API 21+ and only when the
                // screen was opened animated. Otherwise it closes with no window animation.
                if (Build.VERSION.SDK_INT >= 21 && animated) {
                    hideSoftInput(searchEditText);
                    supportFinishAfterTransition();
                } else {
                    finish();
                    overridePendingTransition(0, 0);
                }
            }
        });
    }

    private void setupViews() {
        initHeader("搜索");
        searchInput = (ClearEditText) findViewById(R.id.search_input);

        observeDrawForTransition(searchInput);

        searchEditText = searchInput.getEditText();
        searchEditText.addTextChangedListener(textWatcher);

        // When BaseActivity reports child 1 as showing, the result fragment is restored instead of
        // the entry one.
        if (1 == searchCategory) {
            if (getShowingChildIndex() == 1) {
                showSearchFragment("companyResult", true);
            } else {
                showSearchFragment("company", true);
            }
        } else if ((2 == searchCategory) || (3 == searchCategory)) {
            if (getShowingChildIndex() == 1) {
                showSearchFragment("productResult", true);
            } else {
                showSearchFragment("rec", true);
            }
        }

        String keyword = getIntent().getStringExtra("search_keywords");
        if (!TextUtils.isEmpty(keyword)) {
            // setText fires the TextWatcher, so the preset keyword is searched about 500 ms later,
            // as if it had been typed. The extra is then removed from the Intent.
            setText(keyword);
            getIntent().removeExtra("search_keywords");
        }
    }


    /**
     * The listener removes itself on the first pre-draw, so the postponed transition starts only
     * once. Returning true lets that frame draw.
     */
    private void observeDrawForTransition(final View view) {
        if (animated) {
            view.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            view.getViewTreeObserver().removeOnPreDrawListener(this);
                            supportStartPostponedEnterTransition();
                            return true;
                        }
                    }
            );
        }
    }

    /**
     * Each branch follows the same steps. It reuses the fragment under key if it has the expected
     * type, or else removes the stale one and builds a new one. It adds the fragment only if not
     * yet added, hides the paired fragment, shows this one, and registers it in child slot 0 or 1.
     * An unknown key does nothing.
     */
    private void showSearchFragment(String key, boolean withAnimation) {
        if ("company".equals(key)) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            Fragment fromFragment = getSupportFragmentManager().findFragmentByTag("companyResult");
            Fragment toFragment = getSupportFragmentManager().findFragmentByTag(key);
            Fragment finalShowFragment = null;
            if (toFragment instanceof CompanySearchFragment) {
                finalShowFragment = toFragment;
            } else {
                if (null != toFragment) {
                    ft.remove(toFragment);
                }

                finalShowFragment = new CompanySearchFragment();
            }

            if (!finalShowFragment.isAdded()) {
                ft.add(R.id.container, finalShowFragment, key);
            }
            if (fromFragment != null) {
                ft.hide(fromFragment);
            }

            ft.show(finalShowFragment);
            // commitAllowingStateLoss doesn't throw if the debounced search runs after the
            // activity's state was saved, where commit would raise IllegalStateException.
            ft.commitAllowingStateLoss();

            setChildFragment((BaseFragment) finalShowFragment, 0);
            if (withAnimation) {
                showChildFragment(0);
            } else {
                switchChildFragment(0);
            }
        } else if ("companyResult".equals(key)) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            Fragment fromFragment = getSupportFragmentManager().findFragmentByTag("company");
            Fragment toFragment = getSupportFragmentManager().findFragmentByTag(key);
            Fragment finalShowFragment = null;
            if (toFragment instanceof SearchTabFragment) {
                finalShowFragment = toFragment;
            } else {
                if (null != toFragment) {
                    ft.remove(toFragment);
                }

                finalShowFragment = new SearchTabFragment();
                Bundle bundle = new Bundle();
                // The company result fragment always gets category 1, while productResult below
                // passes on the current searchCategory (2 or 3).
                bundle.putInt("search_category", 1);
                finalShowFragment.setArguments(bundle);
            }

            if (!finalShowFragment.isAdded()) {
                ft.add(R.id.container, finalShowFragment, key);
            }
            if (fromFragment != null) {
                ft.hide(fromFragment);
            }

            ft.show(finalShowFragment);
            ft.commitAllowingStateLoss();

            setChildFragment((BaseFragment) finalShowFragment, 1);
            if (withAnimation) {
                showChildFragment(1);
            } else {
                switchChildFragment(1);
            }
        } else if ("rec".equals(key)) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            Fragment fromFragment = getSupportFragmentManager().findFragmentByTag("productResult");
            Fragment toFragment = getSupportFragmentManager().findFragmentByTag(key);
            Fragment finalShowFragment = null;
            if (toFragment instanceof RecSearchFragment) {
                finalShowFragment = toFragment;
            } else {
                if (null != toFragment) {
                    ft.remove(toFragment);
                }

                finalShowFragment = new RecSearchFragment();
            }

            if (!finalShowFragment.isAdded()) {
                ft.add(R.id.container, finalShowFragment, key);
            }
            if (fromFragment != null) {
                ft.hide(fromFragment);
            }

            ft.show(finalShowFragment);
            ft.commitAllowingStateLoss();

            setChildFragment((BaseFragment) finalShowFragment, 0);
            if (withAnimation) {
                showChildFragment(0);
            } else {
                switchChildFragment(0);
            }
        } else if ("productResult".equals(key)) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            Fragment fromFragment = getSupportFragmentManager().findFragmentByTag("rec");
            Fragment toFragment = getSupportFragmentManager().findFragmentByTag(key);
            Fragment finalShowFragment = null;
            if (toFragment instanceof SearchTabFragment) {
                finalShowFragment = toFragment;
            } else {
                if (null != toFragment) {
                    ft.remove(toFragment);
                }

                finalShowFragment = new SearchTabFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("search_category", searchCategory);
                finalShowFragment.setArguments(bundle);
            }

            if (!finalShowFragment.isAdded()) {
                ft.add(R.id.container, finalShowFragment, key);
            }
            if (fromFragment != null) {
                ft.hide(fromFragment);
            }

            ft.show(finalShowFragment);
            ft.commitAllowingStateLoss();

            setChildFragment((BaseFragment) finalShowFragment, 1);
            if (withAnimation) {
                showChildFragment(1);
            } else {
                switchChildFragment(1);
            }
        }
    }


    /**
     * Always opens category 2, animated, with viewName as the shared element under the transition
     * name "searchInput".
     */
    public static void startSearch(Activity activity, View viewName) {
        Intent intent = new Intent(activity, SearchActivity.class);
        intent.putExtra("search_category", 2);
        intent.putExtra("search_animation", true);
        ViewCompat.setTransitionName(viewName, "searchInput");
        ActivityOptionsCompat options = ActivityOptionsCompat
                .makeSceneTransitionAnimation(activity, viewName, "searchInput");
        activity.startActivity(intent, options.toBundle());

        // Scene transitions need API 21. On older versions the default window animation is turned
        // off.
        if (Build.VERSION.SDK_INT < 21) {
            activity.overridePendingTransition(0, 0);
        }
    }

    /**
     * Like startSearch, but the caller picks the category. Values other than 1, 2 and 3 make the
     * new screen close at once.
     */
    public static void startSearchWithCategory(Activity activity, int category, View viewName) {
        Intent intent = new Intent(activity, SearchActivity.class);
        intent.putExtra("search_category", category);
        intent.putExtra("search_animation", true);
        ViewCompat.setTransitionName(viewName, "searchInput");
        ActivityOptionsCompat options = ActivityOptionsCompat
                .makeSceneTransitionAnimation(activity, viewName, "searchInput");
        activity.startActivity(intent, options.toBundle());

        if (Build.VERSION.SDK_INT < 21) {
            activity.overridePendingTransition(0, 0);
        }
    }

    private void onQueryChanged() {
        postSearchDelayed(500);
    }

    /**
     * Removing the pending runnable first leaves at most one search queued. For example, keys at 0
     * ms and 300 ms give a single search at 800 ms with both characters. A delay of 0 or less
     * still posts rather than running inline.
     */
    private void postSearchDelayed(long delayMillis) {
        handler.removeCallbacks(searchRunnable);
        if (delayMillis > 0) {
            handler.postDelayed(searchRunnable, delayMillis);
        } else {
            handler.post(searchRunnable);
        }
    }

    @Override
    protected void onDestroy() {
        // A search still waiting would run its fragment transactions on the destroyed screen.
        handler.removeCallbacks(searchRunnable);
        super.onDestroy();
    }

    /**
     * An empty query shows the entry fragment and removes the result fragment. A non-empty query
     * shows the result fragment, which is created on first use.
     */
    private void performSearch(String query) {
        if (1 == searchCategory) {
            if (TextUtils.isEmpty(query)) {
                showSearchFragment("company", false);
                removeFragment("companyResult");
            } else {
                showSearchFragment("companyResult", false);
            }
        } else if ((2 == searchCategory) || (3 == searchCategory)) {
            if (TextUtils.isEmpty(query)) {
                showSearchFragment("rec", false);
                removeFragment("productResult");
            } else {
                showSearchFragment("productResult", false);
            }
        }

        // Empty queries only switch back to the entry fragment; only non-empty queries are passed
        // to the fragments that take text. A result fragment added just now must be among them.
        getSupportFragmentManager().executePendingTransactions();
        if (!TextUtils.isEmpty(query)) {
            for (Fragment innerFragment : getSupportFragmentManager().getFragments()) {
                if (innerFragment instanceof TextCallback) {
                    ((TextCallback) innerFragment).onText(query);
                }
            }
        }
    }

    /**
     * Does nothing if no fragment has the tag. Otherwise it removes it and clears child slot 1.
     */
    private void removeFragment(String key) {
        Fragment removeFragment = getSupportFragmentManager().findFragmentByTag(key);
        if (null != removeFragment) {
            getSupportFragmentManager().beginTransaction().remove(removeFragment).commit();
            removeChildFragment(1);
        }
    }

    @Override
    public void setText(String text) {
        // Moving the cursor to the end keeps the caret after any text set in code.
        searchEditText.setText(text);
        searchEditText.setSelection(searchEditText.getText().length());
    }

    @Override
    public String getText() {
        // Returns "" before setupViews has assigned the field.
        return searchEditText == null ? "" : searchEditText.getText().toString();
    }

    @Override
    public boolean handleBackPressed() {
        // Back always counts as handled. An empty field closes the screen the same way the cancel
        // button does; otherwise the text is cleared.
        if (TextUtils.isEmpty(getText())) {
            if (Build.VERSION.SDK_INT >= 21 && animated) {
                hideSoftInput(searchEditText);
                supportFinishAfterTransition();
            } else {
                finish();
                overridePendingTransition(0, 0);
            }
        } else {
            setText("");
            // setText("") has just queued a 500 ms search through the watcher. This call replaces
            // it with an immediate one, so the entry fragment comes back without the delay.
            postSearchDelayed(0);
        }
        return true;
    }
}
