/*
 * Hosts the search tabs, built from the search_category argument, with each tab showing a
 * SearchResultFragment. setupTabs creates or reuses one child fragment per tab, inflates a
 * matching nav button and attaches both to a ViewPager. Clicking a button or swiping to a page
 * selects that button, enlarges its text and passes the current keyword to the showing child after
 * 100 ms. Children read the keyword back through getText. initTabs must run before bindViews,
 * because setupTabs sizes the pager and nav strip from tabs.
 */
package com.briterel.wtsbxw.ui.fragments.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.briterel.wtsbxw.R;
import com.briterel.wtsbxw.ui.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import unnamed.DensityUtils;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import unnamed.TextCallback;

public class SearchTabFragment extends BaseFragment implements View.OnClickListener, TextCallback, TextCallback.TextHolder {

    private LinearLayout navLayout;
    private View tabLayout;
    private ViewPager viewPager;

    /**
     * Filled once by initTabs; navs runs parallel to it, so button i controls page i.
     */
    private final List<TabInfo> tabs = new ArrayList<>();
    private final List<View> navs = new ArrayList<>();
    private LayoutInflater mLayoutInflater;
    /**
     * Last text given to onText and returned to the children by getText.
     */
    private String keyword;
    private int searchCategory;

    /**
     * Keeps the buttons in step with swipes; calling onClick also forwards the keyword to the new
     * page.
     */
    private final ViewPager.SimpleOnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            switchChildFragment(position);
            onClick(navs.get(position));
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_tab, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Defaults to 2; categories 2 and 3 give the same three tabs, 1 gives one company tab, and
        // any other value finishes the activity.
        searchCategory = getArguments().getInt("search_category", 2);
        initTabs();
        bindViews(view);
    }

    private void bindViews(View view) {
        mLayoutInflater = getLayoutInflater();
        navLayout = view.findViewById(R.id.nav_layout);
        tabLayout = view.findViewById(R.id.tabLayout);
        viewPager = view.findViewById(R.id.viewPager);

        setupTabs();
    }

    private void setupTabs() {
        try {
            // Clearing first lets setupTabs rebuild without duplicating buttons.
            navs.clear();
            navLayout.removeAllViews();

            BaseFragment[] childFragments = new BaseFragment[tabs.size()];

            FragmentManager fragmentManager = getChildFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();

            // A negative result falls back to the first tab.
            int selectIndex = getShowingChildIndex() < 0 ? 0 : getShowingChildIndex();
            for (int i = 0; i < tabs.size(); i++) {
                TabInfo tabInfo = tabs.get(i);
                // Uses the tag FragmentPagerAdapter gives its pages, and getItemId returns the
                // position, so a fragment the manager already holds is reused rather than
                // duplicated.
                Fragment f = fragmentManager.findFragmentByTag(makeFragmentTag(viewPager.getId(), i));
                if (!(f instanceof BaseFragment)) {
                    if (f != null) {
                        ft.remove(f);
                    }
                    try {
                        // Needs a public no-argument constructor; a failure becomes an
                        // IllegalArgumentException that the outer catch only prints.
                        f = (Fragment) tabInfo.fragmentClass.newInstance();
                        f.setArguments(tabInfo.args);
                    } catch (Exception e) {
                        throw new IllegalArgumentException(tabInfo.fragmentClass.getName() + "not new instance");
                    }
                }
                childFragments[i] = (BaseFragment) f;


                View view = mLayoutInflater.inflate(R.layout.item_search_tab_btn, null);
                TextView sTab = view.findViewById(R.id.text);
                sTab.setText(tabInfo.title);
                view.setOnClickListener(this);
                navs.add(view);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                // Only the middle button gets 30 dp on each side, spacing the three-button strip.
                if (i == 1) {
                    lp.rightMargin = DensityUtils.dpToPx(getActivity(), 30.0F);
                    lp.leftMargin = DensityUtils.dpToPx(getActivity(), 30.0F);
                }
                navLayout.addView(view, lp);
            }

            // Keeping every page alive means switching tabs does not destroy a child's results.
            viewPager.setOffscreenPageLimit(childFragments.length);
            viewPager.setAdapter(new TabPagerAdapter(fragmentManager, childFragments));
            // The nav strip is hidden when only one tab exists, as with the company category.
            if (tabs.size() > 1) {
                tabLayout.setVisibility(View.VISIBLE);
            } else {
                tabLayout.setVisibility(View.GONE);
            }

            if (tabs.size() > 0) {
                showChildFragment(selectIndex, childFragments);
            } else {
                showChildFragment(selectIndex, childFragments);
            }

            // Removing first keeps repeated setups from adding the listener twice.
            viewPager.removeOnPageChangeListener(pageChangeListener);
            viewPager.addOnPageChangeListener(pageChangeListener);
            onClick(navs.get(selectIndex));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 判断是否包含view
     */
    private boolean containsView(List<View> list, View view) {
        // Compares by identity, so only the inflated buttons themselves match.
        for (View item : list) {
            if (item == view) {
                return true;
            }
        }
        return false;
    }

    /**
     * 选中指定tab，同时取消其它tab
     * 如果不存在则全部取消
     *
     * @return 选中index
     */
    private int selectTab(View selectedView) {
        // A click on the button that is already selected returns at once. Otherwise every button
        // is cleared and the chosen one is made selected and unclickable. Example: button 0
        // selected, click button 2 gives preIndex 0 and index 2, so button 2 grows to sp_17,
        // button 0 shrinks to sp_15, and 2 is returned.
        int index = -1;
        int preIndex = -1;
        for (int i = 0; i < navs.size(); i++) {
            View item = navs.get(i);
            if (item.isSelected()) {
                if (selectedView == item) {
                    return i;
                }
                preIndex = i;
            }

            item.setClickable(true);
            item.setSelected(false);
            if (item == selectedView) {
                item.setSelected(true);
                item.setClickable(false);
                index = i;
            }
        }

        if (index != -1) {
            TextView sTabDeselect = navs.get(index).findViewById(R.id.text);

            sTabDeselect.getPaint().setTextSize(getResources().getDimensionPixelSize(R.dimen.sp_17));

            if (preIndex != -1) {
                TextView sTabDeselect1 = navs.get(preIndex).findViewById(R.id.text);
                sTabDeselect1.getPaint().setTextSize(getResources().getDimensionPixelSize(R.dimen.sp_15));
            }

            viewPager.setCurrentItem(index, false);
        }
        return index;
    }

    @Override
    public void onClick(View v) {
        // Other views are ignored. After switching pages, the keyword is sent again so the newly
        // shown child can search it.
        if (containsView(navs, v)) {
            int index = selectTab(v);
            viewPager.setCurrentItem(index, false);
            onText(keyword);
        }
    }

    private void initTabs() {
        if (searchCategory == 2 || searchCategory == 3) {
            Bundle bundle1 = new Bundle();
            bundle1.putInt("search_type", 1);
            tabs.add(new TabInfo("产品",
                    SearchResultFragment.class, bundle1));
            Bundle bundle2 = new Bundle();
            bundle2.putInt("search_type", 2);
            tabs.add(new TabInfo("文章",
                    SearchResultFragment.class, bundle2));
            Bundle bundle3 = new Bundle();
            bundle3.putInt("search_type", 3);
            tabs.add(new TabInfo("问答",
                    SearchResultFragment.class, bundle3));
        } else if (searchCategory == 1) {
            Bundle bundle2 = new Bundle();
            bundle2.putInt("search_type", 4);
            tabs.add(new TabInfo("公司",
                    SearchResultFragment.class, bundle2));
        } else {
            getActivity().finish();
        }
    }


    /**
     * Same format as FragmentPagerAdapter's own tag, so restored pages can be looked up.
     */
    private static String makeFragmentTag(int vId, long id) {
        return "android:switcher:" + vId + ":" + id;
    }

    @Override
    public void dispatchUserVisible() {
        super.dispatchUserVisible();
    }

    @Override
    public void onUserInvisible() {
        super.onUserInvisible();
    }

    @Override
    public void setText(String text) {
        // Children may only read the keyword, never set it.
        throw new UnsupportedOperationException("Don't set input search words.");
    }

    @Override
    public String getText() {
        return keyword;
    }

    @Override
    public void onText(String text) {
        this.keyword = text;
        // The delay and visibility check mean only the child the user sees searches; hidden tabs
        // get the text when selected.
        Fragment f = getFragmentAt(viewPager.getCurrentItem());
        if (f instanceof TextCallback) {
            viewPager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (((BaseFragment) f).isUserVisible()) {
                        ((TextCallback) f).onText(text);
                    }
                }
            }, 100L);
        }
    }

    /**
     * Tab title, fragment class made by reflection, and the arguments that carry search_type.
     */
    static class TabInfo {
        String title;
        Class fragmentClass;
        Bundle args;

        TabInfo(String title, Class fragmentClass, Bundle args) {
            this.title = title;
            this.fragmentClass = fragmentClass;
            this.args = args;
        }
    }


    class TabPagerAdapter extends FragmentPagerAdapter {
        private BaseFragment[] fragments;

        private TabPagerAdapter(FragmentManager fm, BaseFragment[] fragments) {
            // Behaviour 1 is BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, so only the current page
            // reaches the resumed state.
            super(fm, 1);
            this.fragments = fragments;
        }


        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

        @Override
        public long getItemId(int position) {
            // Position as id matches the tags makeFragmentTag builds in setupTabs.
            return position;
        }
    }
}
