/*
 * Shows a discovery screen made of a header with up to four shortcut buttons, a horizontal strip
 * of image links and an image banner, above a two-tab pager of article lists. Each time the screen
 * becomes visible, or on pull-to-refresh, loadPageData zips the header-config request with the
 * first article page for the selected tab. bindPageData fills the header from the first response
 * and passes the second on, and the observer then either pushes the page into the existing list
 * fragment or rebuilds both FindListFragment pages. Tab taps and pager swipes are kept in step
 * through a debounced runnable and a page-change listener, and the shared refreshing flag tells a
 * pull-to-refresh apart from a full load with a loading view.
 */
package com.briterel.wtsbxw.ui.fragments.find;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.briterel.wtsbxw.R;
import com.briterel.wtsbxw.entry.ClaimArticle;
import com.briterel.wtsbxw.entry.PageFx;
import com.briterel.wtsbxw.ui.BaseFragment;
import com.briterel.wtsbxw.ui.widget.MsgView;
import com.briterel.wtsbxw.ui.widget.NiceImageView;
import com.youth.banner.Banner;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.BaseObserver;
import unnamed.BaseResponse;
import unnamed.RequestBodies;
import unnamed.ApiClient;
import unnamed.ApiTransformer;
import unnamed.TrackEvent;
import unnamed.LoadingView;
import unnamed.DensityUtils;
import unnamed.ScreenUtils;
import unnamed.BannerImageLoader;
import unnamed.TabSelectedListener;
import unnamed.ActionBarHelper;
import unnamed.Navigator;
import unnamed.ImageLoader;
import com.youth.banner.listener.OnBannerClickListener;
import unnamed.PageResult;
import unnamed.TabLayoutUtils;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;

public class FindFragment extends BaseFragment {
    private static final String KEFU_URL = "https://support.example/exercise/kefu.html";

    private MsgView msgView;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_find, container, false);
    }

    private Handler handler = new Handler();
    private ImageView[] buttonIcons;
    private TextView[] buttonTitles;
    private LinearLayout otherContainer;
    private View divider;
    private LoadingView loadingDialog;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayout rootLayout;
    public static FindFragment newInstance() {
        return new FindFragment();
    }
    /**
     * Runs 100 ms after the last tab selection, because onTabSelected removes any pending copy
     * before posting a new one. Rapid taps therefore end in a single child switch and pager move
     * to whichever tab is selected when it finally runs.
     */
    private Runnable selectTabRunnable = new Runnable() {
        @Override
        public void run() {
            switchChildFragment(tabLayout.getSelectedTabPosition());
            viewPager.setCurrentItem(tabLayout.getSelectedTabPosition(), false);
        }
    };
    /**
     * Mirrors pager swipes back onto the tab bar, so a swipe and a tap both leave the tab, the
     * child fragment and the pager on the same position.
     */
    private final ViewPager.SimpleOnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            switchChildFragment(position);
            tabLayout.selectTab(tabLayout.getTabAt(position));
        }
    };
    private Banner banner;
    /**
     * Cancelled in disposeRequest on destroy. loadPageData instead registers its zipped request
     * through addDisposable.
     */
    private BaseObserver<PageResult<ArrayList<ClaimArticle>>> request;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Offsets the title bar so its content sits below the status bar.
        ActionBarHelper.fitStatusBar(this.getActivity(), view.findViewById(R.id.rlTitle));
        tabLayout = view.findViewById(R.id.tabLayout);
        viewPager = view.findViewById(R.id.viewPager);
        divider = view.findViewById(R.id.divider);
        ImageView serviceImg = view.findViewById(R.id.iv_kefu);
        serviceImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.openLink(getActivity(), KEFU_URL);
            }
        });
        msgView = view.findViewById(R.id.iv_msg);
        rootLayout = (LinearLayout) view.findViewById(R.id.llRoot);
        otherContainer = (LinearLayout) view.findViewById(R.id.llContainer);
        HorizontalScrollView scrollView = (HorizontalScrollView) otherContainer.getParent();
        banner = (Banner) view.findViewById(R.id.banner);
        // Banner images are drawn through BannerImageLoader, which is given 5 dp converted to
        // pixels for this device.
        banner.setImageLoader(new BannerImageLoader(DensityUtils.dpToPx(getContext(), 5.0F)));
        banner.setIndicatorGravity(7);
        buttonIcons = new ImageView[]{
                (ImageView) view.findViewById(R.id.btn1),
                (ImageView) view.findViewById(R.id.btn2),
                (ImageView) view.findViewById(R.id.btn3),
                (ImageView) view.findViewById(R.id.btn4)
        };
        buttonTitles = new TextView[]{
                (TextView) view.findViewById(R.id.tv1),
                (TextView) view.findViewById(R.id.tv2),
                (TextView) view.findViewById(R.id.tv3),
                (TextView) view.findViewById(R.id.tv4)
        };
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refreshLayout);
        AppBarLayout appBarLayout = view.findViewById(R.id.appBarLayout);
        // Pull-to-refresh starts disabled. The offset listener below turns it on once the app bar
        // is fully expanded, and a successful load also turns it on.
        refreshLayout.setEnabled(false);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Set before loading so loadPageData skips the loading view and onSuccess can push
                // fresh data into the existing list fragment instead of rebuilding the pager.
                refreshing = true;
                loadPageData();
            }
        });
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // An offset of zero means the app bar is fully expanded. Only then can the pull
                // gesture start a refresh; once the bar is collapsed, vertical drags go to
                // scrolling instead.
                if (verticalOffset >= 0) {
                    refreshLayout.setRefreshing(false);
                }
                refreshLayout.setEnabled(verticalOffset >= 0);
            }
        });

        // Tabs get custom TextViews so their size, weight and colour can be restyled on selection.
        // The first tab starts styled as selected because a TabLayout selects its first added tab
        // by default.
        for (int i = 0; i < tabTitles.length; i++) {
            String tabName = tabTitles[i];
            TabLayout.Tab tab = tabLayout.newTab();
            TextView textView = new TextView(getActivity());
            textView.setGravity(Gravity.CENTER);
            textView.setText(tabName);
            if (i == 0) {
                textView.getPaint().setTextSize(getResources().getDimensionPixelSize(R.dimen.sp_17));
                textView.setTextColor(getResources().getColor(R.color.commonColor));
                textView.getPaint().setFakeBoldText(true);
            } else {
                textView.getPaint().setTextSize(getResources().getDimensionPixelSize(R.dimen.sp_15));
                textView.setTextColor(Color.parseColor("#3C464F"));
            }
            tab.setCustomView(textView);
            tabLayout.addTab(tab);
        }
        // Called after all tabs are added, so the adjustment sees the final tab set.
        TabLayoutUtils.adjust(tabLayout);
        tabLayout.addOnTabSelectedListener(new TabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                TextView tabView = (TextView) tab.getCustomView();
                tabView.getPaint().setTextSize(getResources().getDimensionPixelSize(R.dimen.sp_17));
                tabView.getPaint().setFakeBoldText(true);
                tabView.setTextColor(getResources().getColor(R.color.commonColor));
                // Debounces switching: only the last selection within 100 ms reaches
                // selectTabRunnable.
                handler.removeCallbacks(selectTabRunnable);
                handler.postDelayed(selectTabRunnable, 100);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                super.onTabUnselected(tab);
                TextView tabView = (TextView) tab.getCustomView();
                tabView.getPaint().setTextSize(getResources().getDimensionPixelSize(R.dimen.sp_15));
                tabView.getPaint().setFakeBoldText(false);
                tabView.setTextColor(Color.parseColor("#3C464F"));
            }
        });

    }

    /**
     * Index 0 pairs with article code "05" and index 1 with "06", both in loadPageData and when
     * the list fragments are created.
     */
    private String[] tabTitles = {"守护平凡", "爱心万里行"};

    @Override
    public void onUserVisible() {
        super.onUserVisible();
        // Reloads the header and the selected tab's first page every time the screen becomes
        // visible, not only the first time.
        loadPageData();
    }

    private boolean refreshing = false;
    /**
     * Indexed by tab position; filled only after the first successful non-refresh load, so a
     * slot may be null before then.
     */
    private FindListFragment[] listFragments = new FindListFragment[2];
    /**
     * Both requests run together through Observable.zip, so the observer fires only after both
     * succeed. An error from either one goes to onFailure.
     */
    @TrackEvent
    private void loadPageData() {
        // A pull-to-refresh already shows the swipe spinner, so the embedded loading view appears
        // only for loads that were not started by a refresh.
        if (!refreshing) {
            loadingDialog = new LoadingView(getActivity(), rootLayout, this, LoadingView.DialogType.IMPLANT_DIALOG);
            loadingDialog.show(getString(R.string.loading));
        }
        Observable<BaseResponse<PageFx>> bannerObservable = ApiClient.getService().fenXiang(
                RequestBodies.buildJsonBody("{\"code\": \"page_fx\"}"))
                .compose(ApiTransformer.applySchedulers());

        int currentTab = tabLayout.getSelectedTabPosition();
        Map<String, Object> map = new HashMap<>();
        map.put("type", "5");
        // The code follows the tab selected at request time: 0 gives "05", any other position
        // gives "06". Even position -1 gives "06".
        map.put("code", currentTab == 0 ? "05" : "06");
        map.put("pageNum", 1);
        map.put("pageSize", "20");

        Observable<BaseResponse<PageResult<ArrayList<ClaimArticle>>>> pageObservable
                = ApiClient.getService().claimArticle(RequestBodies.buildJsonBody(map))
                .compose(ApiTransformer.applySchedulers());

        // bindPageData runs as the zip combiner: it fills the header from the first response and
        // returns the article response unchanged for the observer.
        addDisposable(Observable.zip(bannerObservable, pageObservable, this::bindPageData)
                .compose(ApiTransformer.applySchedulers())
                .subscribeWith(new BaseObserver<PageResult<ArrayList<ClaimArticle>>>() {
                    @Override
                    public void onSuccess(PageResult<ArrayList<ClaimArticle>> data) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }

                        int currentTab = tabLayout.getSelectedTabPosition();

                        // -1 means no tab is selected. The list fragments are then left untouched,
                        // but the refresh state below is still reset.
                        if (currentTab != -1) {
                            if (data.data != null && data.data.size() > 0) {
                                // On a refresh with an existing fragment for this tab, the new
                                // page replaces that fragment's list in place. Every other
                                // non-empty load rebuilds both pages.
                                if (refreshing && listFragments[currentTab] != null) {
                                    listFragments[currentTab].onDataLoaded(data.data, data.total);
                                } else {
                                    FragmentManager fragmentManager = getChildFragmentManager();
                                    // Both fragments are built inside one transaction.
                                    // createListFragment also removes any fragment left under the
                                    // pager's tag for each position, so the pager cannot reattach
                                    // a stale one.
                                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                                    // Only the selected tab's fragment receives the already-loaded
                                    // data; the other gets null and fetches its own first page when
                                    // shown.
                                    FindListFragment claim = (FindListFragment) createListFragment(currentTab == 0 ? data.data : null, "05", 0, fragmentManager, transaction);
                                    FindListFragment major = (FindListFragment) createListFragment(currentTab == 1 ? data.data : null, "06", 1, fragmentManager, transaction);
                                    // Committed immediately so the removals take effect before the
                                    // new adapter is attached and looks fragments up by tag.
                                    transaction.commitNowAllowingStateLoss();
                                    listFragments[0] = claim;
                                    listFragments[1] = major;
                                    // A limit of 2 keeps both pages alive, so switching tabs does
                                    // not destroy and recreate a list.
                                    viewPager.setOffscreenPageLimit(listFragments.length);
                                    viewPager.setAdapter(new FindPagerAdapter(fragmentManager, listFragments));
                                    showChildFragment(currentTab, listFragments);
                                    // Removed before adding so repeated rebuilds never register
                                    // the listener twice.
                                    viewPager.removeOnPageChangeListener(pageChangeListener);
                                    viewPager.addOnPageChangeListener(pageChangeListener);
                                }
                            } else {
                                // An empty page is forwarded only to a fragment that already
                                // exists, where it shows the empty view. On a first load with no
                                // articles the pager gets no adapter.
                                if (listFragments[currentTab] != null) {
                                    listFragments[currentTab].onDataLoaded(data.data, data.total);
                                }
                            }
                        }
                        if (refreshLayout != null) {
                            // Enabled here as well as by the offset listener, so pull-to-refresh
                            // becomes available after the first successful load.
                            refreshLayout.setEnabled(true);
                            refreshLayout.setRefreshing(false);
                        }
                        refreshing = false;
                    }

                    @Override
                    public void onFailure(String errorDesc) {
                        super.onFailure(errorDesc);
                        // A refresh failure shows only a toast, keeping the current content. A
                        // full load shows the failure inside its loading view.
                        if (refreshing) {
                            showToast(errorDesc);
                        } else if (loadingDialog != null) {
                            loadingDialog.showFailureDelayed(errorDesc);
                        }
                        refreshing = false;
                        if (refreshLayout != null) {
                            refreshLayout.setRefreshing(false);
                        }
                    }
                }));

    }

    /**
     * Shortcut buttons fill the four fixed slots in order and any beyond four are ignored. Both
     * the divider and the strip of image links are rebuilt on every load.
     */
    private BaseResponse<PageResult<ArrayList<ClaimArticle>>> bindPageData(BaseResponse bannerResponse, BaseResponse pageResponse) throws Exception {
        PageFx data = (PageFx) bannerResponse.data;
        final List<PageFx.PageFxbtnBean> buttons = data.getBtn();
        if (buttons != null && buttons.size() > 0) {
            for (int i = 0; i < buttons.size(); i++) {
                if (i > buttonIcons.length - 1) {
                    break;
                }
                LinearLayout parent = ((LinearLayout) buttonIcons[i].getParent());
                parent.setVisibility(View.VISIBLE);
                ImageLoader.loadImageWithPlaceholder(buttonIcons[i].getContext(), buttons.get(i).getIcon(),
                        buttonIcons[i], R.mipmap.default_circle_loading);
                buttonTitles[i].setText(buttons.get(i).getTitle());
                // Copied into a local that is never reassigned, because the loop counter changes
                // and cannot be captured by the click listener.
                int index = i;
                parent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Navigator.openLink(getActivity(), buttons.get(index).getUrl());
                    }
                });
            }
            divider.setVisibility(View.VISIBLE);
        } else {
            divider.setVisibility(View.GONE);
        }
        // Cleared first so repeated loads replace the image links instead of appending to them.
        otherContainer.removeAllViews();
        List<PageFx.PageFxbtnBean> other = data.getOther();
        if (other != null && other.size() > 0) {
            for (int i = 0; i < other.size(); i++) {
                NiceImageView imageView = new NiceImageView(getContext());
                imageView.setCornerRadius(DensityUtils.dpToPx(getActivity(), 3.0F));
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                // Each link image is two fifths of the screen width with a 5:2 aspect. For
                // example, on a 1080 px screen this gives 432 px wide and (int) 172.8 = 172 px
                // high.
                layoutParams.width = 2 * ScreenUtils.getScreenWidth(getActivity()) / 5;
                layoutParams.height = (int) (0.4 * layoutParams.width);
                layoutParams.rightMargin = DensityUtils.dpToPx(getActivity(), 12.0F);
                imageView.setLayoutParams(layoutParams);
                ImageLoader.loadImageWithPlaceholder(imageView.getContext(), other.get(i).getIcon(), imageView,
                        R.mipmap.default_horizontal_loading);
                String url = other.get(i).getUrl();
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Navigator.openLink(getActivity(), url);
                    }
                });
                otherContainer.addView(imageView);
            }
            otherContainer.setVisibility(View.VISIBLE);
        }
        // The banner is updated 200 ms later on the banner's own view. Autoplay and the page
        // listener are cleared first so the old image list stops before the new one is set. An
        // empty or absent banner list hides the banner.
        banner.postDelayed(new Runnable() {
            @Override
            public void run() {
                List<PageFx.PageFxbannerBean> bannerList = data.getBanner();
                ArrayList<String> imageUrls = new ArrayList<>();
                if (banner != null) {
                    banner.stopAutoPlay();
                    banner.setOnPageChangeListener(null);
                }
                if (bannerList != null) {
                    for (PageFx.PageFxbannerBean bean : bannerList) {
                        imageUrls.add(bean.getImage());
                    }
                }
                if (imageUrls.size() == 0) {
                    banner.setVisibility(View.GONE);
                } else {
                    banner.setVisibility(View.VISIBLE);
                    divider.setVisibility(View.VISIBLE);
                    banner.setOnBannerClickListener(new OnBannerClickListener() {
                        @Override
                        public void onBannerClick(int position) {
                            Navigator.openLink(getActivity(), bannerList.get(position).getUrl());
                        }
                    });
                    banner.update(imageUrls);
                }
            }
        }, 200);
        // Passes the article page through unchanged so the zip emits it to the observer.
        return pageResponse;
    }

    private Fragment createListFragment(ArrayList<ClaimArticle> data, String code,
                                        int position, FragmentManager fragmentManager,
                                        FragmentTransaction transaction) {
        // The tag is built the same way FragmentPagerAdapter names the fragments it adds,
        // "android:switcher:<pager id>:<item id>". The item id is the position, because
        // FindPagerAdapter.getItemId returns it.
        Fragment fragment = fragmentManager.findFragmentByTag(makeFragmentTag(viewPager.getId(), position));
        if (fragment != null) {
            transaction.remove(fragment);
        }
        try {
            return FindListFragment.newInstance(data, code);
        } catch (Exception e) {
            // Any failure to build the fragment is rethrown unchecked, so callers do not have to
            // handle a checked exception.
            throw new IllegalArgumentException(e);
        }
    }

    private static String makeFragmentTag(int viewId, long id) {
        return "android:switcher:" + viewId + ":" + id;
    }

    /**
     * Serves the fragments straight from the given array and keeps a reference to that same array
     * rather than a copy. With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the page being shown is
     * resumed.
     */
    class FindPagerAdapter extends FragmentPagerAdapter {
        private FindListFragment[] fragments;
        private FindPagerAdapter(FragmentManager fm, FindListFragment[] fragments) {
            super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int i) {
            return fragments[i];
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

        /**
         * Position doubles as the stable item id, and makeFragmentTag relies on this to find each
         * page's fragment by tag.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    private void disposeRequest() {
        if (request != null) {
            request.dispose();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops a pending tab switch so it cannot run against a destroyed fragment.
        handler.removeCallbacks(selectTabRunnable);
        disposeRequest();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Message updates are subscribed on resume and unsubscribed when the fragment becomes
        // invisible to the user.
        msgView.subscribeMessages();
    }

    @Override
    public void onUserInvisible() {
        super.onUserInvisible();
        msgView.unsubscribeMessages();
    }
}
