/*
 * Builds and refreshes a home screen from one list of coded sections returned by a themes request.
 * loadData first draws a cached copy of that list when one exists and no forced refresh is
 * pending, then always requests fresh data. showHomeList hands each section to dispatchSection for
 * the banner, navigation grid and five-image selection, and finds the live, pager and two news
 * sections by their codes. Each time the fragment becomes visible after a first render, the live
 * section is fetched again through a separate request. Both requests share mParamsMap, so the live
 * request's "code" entry must be removed before every themes request.
 */
package com.briterel.wtsbxw.ui.fragments.home;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.briterel.wtsbxw.R;
import com.briterel.wtsbxw.entry.HomeListInfo;
import com.briterel.wtsbxw.ui.BaseFragment;
import com.briterel.wtsbxw.ui.activities.InsuranceMallActivity;
import com.briterel.wtsbxw.ui.activities.MoreFuLiActivity;
import com.briterel.wtsbxw.ui.activities.SearchActivity;
import com.briterel.wtsbxw.ui.widget.HomeNewsViewFlipper;
import com.briterel.wtsbxw.ui.widget.MsgView;
import com.briterel.wtsbxw.ui.widget.NiceImageView;
import com.briterel.wtsbxw.ui.widget.ViewPagerFixed;
import com.youth.banner.Banner;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.BannerImageLoader;
import unnamed.BaseObserver;
import com.chad.library.adapter.base.BaseQuickAdapter;
import unnamed.BaseResponse;
import unnamed.ActionBarHelper;
import unnamed.ApiClient;
import unnamed.ApiTransformer;
import unnamed.ClickUtils;
import unnamed.CacheManager;
import unnamed.DensityUtils;
import unnamed.ErrorMapper;
import unnamed.HomeThemeNavigationAdapter;
import unnamed.ImageLoader;
import unnamed.JsonUtils;
import unnamed.LoadingView;
import unnamed.Navigator;
import com.youth.banner.listener.OnBannerClickListener;
import unnamed.RequestBodies;
import unnamed.ThemesPagerAdapter;
import unnamed.TrackEvent;

/**
 * Implements OnClickListener so the search bar, the more link, the kefu icon and the more FuLi
 * link all go through onClick, which tells them apart by view identity.
 */
public class NewHomeFragment extends BaseFragment implements View.OnClickListener {
    @BindView(R.id.ll_root)
    LinearLayout llRoot;
    @BindView(R.id.llSearch)
    LinearLayout mLlSearch;
    @BindView(R.id.liveLayout)
    View mLiveLayout;
    @BindView(R.id.iv_msg)
    MsgView mIvMsg;
    @BindView(R.id.liveIcon)
    ImageView mLiveIcon;
    @BindView(R.id.liveTitle)
    TextView mLiveTitle;
    @BindView(R.id.liveDesc)
    TextView mLiveDesc;
    @BindView(R.id.ivLive)
    ImageView mIvLive;
    @BindView(R.id.refreshLayout)
    SwipeRefreshLayout mRefreshLayout;
    @BindView(R.id.iv_kefu)
    ImageView mIvKeFu;
    @BindView(R.id.llfuli)
    LinearLayout mLlfuLi;
    private Banner banner;
    @BindView(R.id.more)
    TextView more;
    @BindView(R.id.tvMoreFuLi)
    TextView mTvMoreFuLi;
    @BindView(R.id.clSelectionTitle)
    ConstraintLayout mClSelectionTitle;
    @BindView(R.id.clSelection)
    ConstraintLayout mClSelection;
    @BindView(R.id.homeNewsViewFlipper)
    HomeNewsViewFlipper mHomeNewsViewFlipper;
    @BindView(R.id.image1)
    NiceImageView mImage1;
    @BindView(R.id.image2)
    NiceImageView mImage2;
    @BindView(R.id.image3)
    NiceImageView mImage3;
    @BindView(R.id.image4)
    NiceImageView mImage4;
    @BindView(R.id.image5)
    NiceImageView mImage5;
    /**
     * Holds every item of the latest pager section, not just the three that are paged. onClick
     * passes the whole list to MoreFuLiActivity, and each showFuLi call clears it first.
     */
    private ArrayList<HomeListInfo.ThemesItemListBean> mFuLiList = new ArrayList<>();
    /**
     * Request body shared by both requests. "version" is set once in onViewCreated, while
     * createLiveObservable adds "code" and loadData removes it again.
     */
    private ArrayMap<String, Object> mParamsMap = new ArrayMap<>();
    /**
     * Set by pull-to-refresh so that loadData skips the cache and the loading view. It is reset
     * after the request succeeds or fails.
     */
    private boolean mForceRefresh = false;
    /**
     * Turns true after the first showHomeList, whether the data came from the cache or the
     * network. Until then, becoming visible starts no live request.
     */
    private boolean isLoadData = false;

    private ViewPagerFixed viewPagerFixed;

    private RecyclerView navRecyclerView;

    /**
     * One dot per pager page. The pager never receives more than three items, so a page index
     * always matches an indicator index.
     */
    private ImageView[] indicators;
    private ThemesPagerAdapter fuLiAdapter;
    /**
     * The current live-section subscription, kept so the next visibility pass can dispose it
     * before subscribing again.
     */
    BaseObserver<ArrayList<HomeListInfo.ThemesItemListBean>> observer;
    private HomeThemeNavigationAdapter navAdapter;
    private LoadingView loadingDialog;

    /**
     * Sent as the version parameter and also used as the cache key, so the cached list is tied to
     * this value.
     */
    private String mVersion = "v6.0.1";
    /**
     * Section code that marks the live section in the themes list. It is also sent as the code of
     * the separate live request.
     */
    private String liveCode = "06-1";

    public static NewHomeFragment newInstance() {
        return new NewHomeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_new, container, false);
        // The returned unbinder is released in onDestroyView.
        unbinder = ButterKnife.bind(this, view);

        //蓝色条
        View blueView = view.findViewById(R.id.blueView);
        // Background for the blue bar with a 3dp corner radius, built in code.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(DensityUtils.dpToPx(getContext(), 3));
        drawable.setColor(getResources().getColor(R.color.commonColor));
        blueView.setBackground(drawable);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //标题栏背景，安全区
        View mTitleLayout = view.findViewById(R.id.rlTitle);
        ActionBarHelper.fitStatusBar(getActivity(), mTitleLayout);//适配安全区
        // Uses the same left-to-right gradient as the banner backdrop below, so the two areas
        // match.
        GradientDrawable gdTitle = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{Color.parseColor("#FFEC3F"), Color.parseColor("#D9FFB500")});
        mTitleLayout.setBackground(gdTitle);

        //Banner底部圆角
        View mView = view.findViewById(R.id.bannerBg);
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{Color.parseColor("#FFEC3F"), Color.parseColor("#D9FFB500")});
        int r = DensityUtils.dpToPx(getContext(), 20);
        // The eight values are x/y radius pairs for top-left, top-right, bottom-right and
        // bottom-left, so only the two bottom corners are rounded by 20dp.
        gradientDrawable.setCornerRadii(new float[]{0, 0, 0, 0, (float) r, (float) r, (float) r, (float) r});
        mView.setBackground(gradientDrawable);

        mLlSearch.setOnClickListener(this);

        // Only version is fixed here; code is added and removed for each request.
        mParamsMap.put("version", mVersion);

        navRecyclerView = view.findViewById(R.id.navRecyclerView);

        viewPagerFixed = view.findViewById(R.id.fuLiViewPager);
        fuLiAdapter = new ThemesPagerAdapter(getActivity());
        viewPagerFixed.setAdapter(fuLiAdapter);
        // Keeps up to three pages on each side alive, which covers every page the adapter can
        // hold.
        viewPagerFixed.setOffscreenPageLimit(3);

        indicators = new ImageView[]{
                mLlfuLi.findViewById(R.id.indicator1),
                mLlfuLi.findViewById(R.id.indicator2),
                mLlfuLi.findViewById(R.id.indicator3)
        };

        viewPagerFixed.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                // Selects only the indicator whose index equals the selected page and deselects
                // the others.
                for (int index = 0; index < indicators.length; index++) {
                    final ImageView imageView = indicators[index];
                    imageView.setSelected(index == i);
                }
            }
        });

        banner = view.findViewById(R.id.banner);

        //Banner 图片轮播组件
        banner.setImageLoader(new unnamed.BannerImageLoader());
        banner.setIndicatorGravity(7);

        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A forced refresh skips the cached render and the loading view, so the swipe
                // spinner is the only progress sign.
                mForceRefresh = true;
                loadData();
            }
        });

        // Five columns match dispatchSection's trim of navigation items to five or ten, so the
        // grid fills one or two full rows.
        GridLayoutManager layoutManager = new GridLayoutManager(view.getContext(), 5);
        navRecyclerView.setLayoutManager(layoutManager);
        navRecyclerView.setEnabled(false);

        navAdapter = new HomeThemeNavigationAdapter();

        navRecyclerView.setAdapter(navAdapter);

        navAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Returns without acting when ClickUtils.isClickAllowed refuses this click for the
                // view with 1000 as the interval.
                if (!ClickUtils.isClickAllowed(view, 1000)) {
                    return;
                }

                HomeListInfo.ThemesItemListBean bean = (HomeListInfo.ThemesItemListBean) navAdapter.getData().get(position);

                String url = bean.getUrl();

                // Links that Navigator reports as invalid show a toast instead of opening.
                final boolean unavailable = Navigator.isInvalidLink(url);

                if (unavailable) {
                    showToast("即将上线，敬请期待！");
                } else {
                    Navigator.openLink(getActivity(), url);
                }
            }
        });

        // The first load runs only after every view and adapter exists, because showHomeList
        // writes into them, and on the cache path it does so at once.
        loadData();

        more.setOnClickListener(this);
        mIvKeFu.setOnClickListener(this);
        mTvMoreFuLi.setOnClickListener(this);
    }

    //请求服务器端数据
    @TrackEvent
    private void loadData() {

        // Cached rendering and the loading view happen only on a normal load; a forced refresh
        // goes straight to the network.
        if (!mForceRefresh) {
            final String cache = CacheManager.getInstance().getString(mVersion, "");
            if (!TextUtils.isEmpty(cache)) {
                // Gson needs the TypeToken to rebuild the generic ArrayList<HomeListInfo> element
                // type from the cached JSON.
                ArrayList<HomeListInfo> cachedList =
                        (ArrayList) JsonUtils.getInstance().fromJson(cache, new com.google.gson.reflect.TypeToken<
                                ArrayList<HomeListInfo>>(){}.getType());
                // Cached data is drawn with fromCache true, which keeps the live block hidden, and
                // with the device's current time as the timestamp for the pager.
                showHomeList(cachedList, true, System.currentTimeMillis());
            } else {
                // With no cache there is nothing to show, so a loading view is placed in llRoot
                // until the request finishes.
                loadingDialog = new LoadingView(getActivity(), llRoot, this, LoadingView.DialogType.IMPLANT_DIALOG);
                loadingDialog.show(getString(R.string.loading));
            }
        }

        // createLiveObservable may have left "code" in the shared map. Removing it limits the
        // themes request to the version parameter.
        mParamsMap.remove("code");
        addDisposable(unnamed.ApiClient.getService()
                .themes1_8(RequestBodies.buildJsonBody(mParamsMap))
                .compose(ApiTransformer.applySchedulers())
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object responseObj) throws Exception {
                        onResponse((BaseResponse<ArrayList<HomeListInfo>>) responseObj);
                    }

                    public void onResponse(BaseResponse<ArrayList<HomeListInfo>> response) throws Exception {
                        // The server's timestamp is forwarded to the pager adapter, unlike on the
                        // cached path.
                        long timestamp = response.timestamp;

                        showHomeList(response.data, false, timestamp);

                        // The loading view exists only on a first load without a cache. Nulling it
                        // prevents a later refresh from dismissing it a second time.
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }

                        if (mRefreshLayout != null) {
                            mRefreshLayout.setRefreshing(false);
                        }

                        // Clears the force flag, then overwrites the cache under mVersion. Only
                        // success writes the cache, so a failed request keeps the earlier copy.
                        mForceRefresh = false;
                        //缓存
                        CacheManager.getInstance().putString(mVersion, JsonUtils.getInstance().toJson(response.data));
                    }
                }, new Consumer() {
                    @Override
                    public void accept(Object throwableObj) throws Exception {
                        onError((Throwable) throwableObj);
                    }

                    public void onError(Throwable throwable) throws Exception {
                        throwable.printStackTrace();

                        // With no loading view (the cached or forced path), the failure is only
                        // logged and the current content stays on screen.
                        if (loadingDialog != null)
                            loadingDialog.showFailureDelayed(ErrorMapper.getMessage(throwable));

                        mForceRefresh = false;
                        if (mRefreshLayout != null) {
                            mRefreshLayout.setRefreshing(false);
                        }
                    }
                })
        );
    }

    /**
     * fromCache decides whether the live block may appear. time is the timestamp handed to the
     * pager adapter.
     */
    private void showHomeList(ArrayList<HomeListInfo> list, boolean fromCache, long time) {

        // Positions of the live, pager, first news and second news sections, with -1 meaning
        // absent; if a code repeats, its last occurrence wins. Example: codes [01-2, 06-1, 04-1]
        // give index1 1, index2 2, and -1 for both news indices.
        int index1 = -1;
        int index2 = -1;
        int index3 = -1;
        int index4 = -1;

        //分发各主体数据
        for (int i = 0; i < list.size(); i++) {

            HomeListInfo bean = list.get(i);
            // Banner, navigation and selection sections are applied here in list order; the four
            // indexed codes are handled after the loop.
            dispatchSection(bean);

            HomeListInfo info = list.get(i);
            if (TextUtils.equals(info.getCode(), liveCode)) {
                index1 = i;
            } else if (TextUtils.equals(info.getCode(), "04-1")) {
                index2 = i;
            } else if (TextUtils.equals(info.getCode(), "03-1")) {
                index3 = i;
            } else if (TextUtils.equals(info.getCode(), "03-2")) {
                index4 = i;
            }
        }

        //直播信息不使用缓存，仅在网络数据返回后显示
        if (fromCache) {
            mLiveLayout.setVisibility(View.GONE);
            mLiveLayout.setOnClickListener(null);
        } else {
            if (index1 != -1) {
                // The outer listener is cleared because updateLiveLayout puts its click handler on
                // the inner shadow view instead.
                mLiveLayout.setOnClickListener(null);
                updateLiveLayout(list.get(index1).getThemesItemList());
            } else {
                mLiveLayout.setVisibility(View.GONE);
                mLiveLayout.setOnClickListener(null);
            }
        }

        showFuLi(list, index2, time);

        // Stopped before both news slots are replaced, and restarted below only when at least one
        // slot has items.
        mHomeNewsViewFlipper.stopFlipping();

        List<HomeListInfo.ThemesItemListBean> themesItemList = null;
        if (index3 != -1) {
            themesItemList = list.get(index3).getThemesItemList();
            if (themesItemList != null && themesItemList.size() > 0) {
                Object[] objects = buildNewsData(themesItemList);

                mHomeNewsViewFlipper.showFirstNews((String) objects[0], (Map<String, String>) objects[1]);
            } else {
                mHomeNewsViewFlipper.showFirstNews("", null);
            }
        } else {
            mHomeNewsViewFlipper.showFirstNews("", null);
        }

        List<HomeListInfo.ThemesItemListBean> themesItemList2 = null;
        if (index4 != -1) {
            themesItemList2 = list.get(index4).getThemesItemList();
            if (themesItemList2 != null && themesItemList2.size() > 0) {
                Object[] objects = buildNewsData(themesItemList2);

                mHomeNewsViewFlipper.showSecondNews((String) objects[0], (Map<String, String>) objects[1]);
            } else {
                mHomeNewsViewFlipper.showSecondNews("", null);
            }
        } else {
            mHomeNewsViewFlipper.showSecondNews("", null);
        }

        // The flipper is visible when either news section has items. When both are empty or absent
        // it is hidden and stays stopped.
        if (themesItemList == null || themesItemList.size() <= 0) {
            if (themesItemList2 == null || themesItemList2.size() <= 0) {
                mHomeNewsViewFlipper.setVisibility(View.GONE);
            } else {
                mHomeNewsViewFlipper.startFlipping();
                mHomeNewsViewFlipper.setVisibility(View.VISIBLE);
            }
        } else {
            mHomeNewsViewFlipper.startFlipping();
            mHomeNewsViewFlipper.setVisibility(View.VISIBLE);
        }

        // Also set for cached data, which enables live refetching on the next visibility change.
        isLoadData = true;
    }

    /**
     * Returns {first item's image, title-to-url map}. The HashMap keeps no order, and a repeated
     * title keeps its last url. Example: items (A, u1, img1) and (B, u2, img2) give ["img1",
     * {A=u1, B=u2}].
     */
    private Object[] buildNewsData(List<HomeListInfo.ThemesItemListBean> themesItemList) {
        Map<String, String> titleMap = new HashMap<>();
        String topImageUrl = "";
        for (int i = 0; i < themesItemList.size(); i++) {
            titleMap.put(themesItemList.get(i).getTitle(), themesItemList.get(i).getUrl());
            if (i == 0) {
                topImageUrl = themesItemList.get(i).getImage();
            }
        }
        return new Object[]{topImageUrl, titleMap};
    }

    //更新直播消息
    private void updateLiveLayout(List<HomeListInfo.ThemesItemListBean> beans) {
        // Missing or empty data hides the block and stops the icon's frame animation.
        if (beans == null || beans.size() <= 0) {
            mLiveLayout.setVisibility(View.GONE);
            ((AnimationDrawable) mLiveIcon.getBackground()).stop();
            mLiveLayout.setOnClickListener(null);
        } else {
            // Only the first item is shown.
            HomeListInfo.ThemesItemListBean bean = beans.get(0);
            mLiveTitle.setText(bean.getTitle());
            mLiveDesc.setText(bean.getDesc());
            unnamed.ImageLoader.loadRoundImage(mIvLive.getContext(), bean.icon, mIvLive, R.mipmap.default_circle_loading);

            String liveStatus = bean.liveStatus;//1：待开播 2：直播中 3：回放

            //切换直播状态
            TextView tvLiveStatus = mLiveLayout.findViewById(R.id.liveStatus);
            AnimationDrawable background = (AnimationDrawable) mLiveIcon.getBackground();
            background.start();
            // Any status other than 1, 2 or 3 leaves the label's previous text unchanged.
            if (TextUtils.equals("1", liveStatus)) {
                tvLiveStatus.setText("待开播");
            } else if (TextUtils.equals("2", liveStatus)) {
                tvLiveStatus.setText("直播中");
            } else if (TextUtils.equals("3", liveStatus)) {
                tvLiveStatus.setText("回放");
            }

            mLiveLayout.setVisibility(View.VISIBLE);

            // The handler sits on the inner shadow view and captures this bean, so it opens the
            // liveUrl of the most recently shown data.
            mLiveLayout.findViewById(R.id.mShadowLayout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Navigator.openLink(getActivity(), bean.liveUrl);
                }
            });
        }
    }

    /**
     * Only the first three items go to the pager, while mFuLiList keeps all of them for the more
     * screen.
     */
    private void showFuLi(ArrayList<HomeListInfo> list, int index, long timestamp) {
        mFuLiList.clear();
        // An index of -1 means there is no pager section. mFuLiList is already cleared, so the
        // more screen would receive an empty list.
        if (index == -1) {
            mLlfuLi.setVisibility(View.GONE);//隐藏福利主题
            return;
        }
        List<HomeListInfo.ThemesItemListBean> listInfos = list.get(index).getThemesItemList();
        if (listInfos == null || listInfos.size() == 0) {
            mLlfuLi.setVisibility(View.GONE);//隐藏福利主题
            return;
        }

        ArrayList<HomeListInfo.ThemesItemListBean> newTitlesBeans = new ArrayList<>();
        for (int i = 0; i < listInfos.size(); i++) {
            final HomeListInfo.ThemesItemListBean bean = listInfos.get(i);
            mFuLiList.add(bean);
            if (i < 3) {
                newTitlesBeans.add(bean);
            }
        }

        // Indicator i is visible when there are more than i paged items. Example: two items show
        // indicators 0 and 1 and leave 2 invisible but still taking up space.
        for (int i = 0; i < indicators.length; i++) {
            indicators[i].setVisibility(newTitlesBeans.size() - 1 >= i ? View.VISIBLE : View.INVISIBLE);
            indicators[i].setSelected(false);
        }

        // timestamp is the server's time on fresh data and the device clock on cached data.
        fuLiAdapter.setData(newTitlesBeans, timestamp);

        // The indicator row is hidden for a single item. With two or three items, the dot for the
        // pager's current page is marked.
        if (newTitlesBeans.size() > 1) {
            mLlfuLi.findViewById(R.id.llIndicator).setVisibility(View.VISIBLE);
            int currentItem = viewPagerFixed.getCurrentItem();
            indicators[currentItem].setSelected(true);
        } else {
            mLlfuLi.findViewById(R.id.llIndicator).setVisibility(View.GONE);
        }

        mLlfuLi.setVisibility(View.VISIBLE);


        // The more link and its arrow appear only when the section has items beyond the three
        // paged ones.
        if (mFuLiList.size() > 3) {
            mLlfuLi.findViewById(R.id.tvMoreFuLi).setVisibility(View.VISIBLE);
            mLlfuLi.findViewById(R.id.right_arrow).setVisibility(View.VISIBLE);
        } else {
            mLlfuLi.findViewById(R.id.tvMoreFuLi).setVisibility(View.GONE);
            mLlfuLi.findViewById(R.id.right_arrow).setVisibility(View.GONE);
        }
    }

    /**
     * Codes other than the banner, navigation and selection codes fall through to default and are
     * ignored here.
     */
    private void dispatchSection(HomeListInfo bean) {
        String code = bean.getCode();
        List<HomeListInfo.ThemesItemListBean> beanList = bean.getThemesItemList();
        switch (code) {
            case "01-2":
                updateBanner(beanList);
                break;
            case "02-1":
                // A null list empties the grid.
                if (beanList == null) {
                    navAdapter.setNewData(null);
                    break;
                }

                int size = beanList.size();

                //导航项截断为一行（5个）或两行（10个）
                if (size > 5 && size < 10) {
                    // Removes items from the end of the section's own list, so earlier indices
                    // stay valid. Example: 7 items become 5 and 12 become 10, while exactly 10, or
                    // 5 and fewer, stay unchanged.
                    for (int i = size - 1; i >= 5; i--) {
                        beanList.remove(i);
                    }
                } else if (size > 10) {
                    for (int i = size - 1; i >= 10; i--) {
                        beanList.remove(i);
                    }
                }

                navAdapter.setNewData(beanList);
                break;
            case "05-1":
                // Fewer than five items hides both the title and the grid; items after the fifth
                // are ignored.
                if (beanList == null || beanList.size() < 5) {
                    mClSelectionTitle.setVisibility(View.GONE);
                    mClSelection.setVisibility(View.GONE);
                    break;
                }

                bindImageItem(mImage1, beanList.get(0));
                bindImageItem(mImage2, beanList.get(1));
                bindImageItem(mImage3, beanList.get(2));
                bindImageItem(mImage4, beanList.get(3));
                bindImageItem(mImage5, beanList.get(4));

                mClSelectionTitle.setVisibility(View.VISIBLE);
                mClSelection.setVisibility(View.VISIBLE);
                break;
            case "01-1":
            default:
                break;
        }
    }

    private void bindImageItem(ImageView imageView, HomeListInfo.ThemesItemListBean
            themesItemListBean) {

        // The first image view gets the vertical placeholder and the other four get the horizontal
        // one.
        int defaultResource = imageView == mImage1
                ?
                R.mipmap.default_vertical_loading
                :
                R.mipmap.default_horizontal_loading;

        // The image field is a list of url maps, as the banner reads it; the first url is shown.
        ArrayList<java.util.Map> images = (ArrayList) themesItemListBean.getImgUrl();
        unnamed.ImageLoader.loadImageWithPlaceholder(imageView.getContext(), (String) images.get(0).get("url"), imageView, defaultResource);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Items whose productSource is policyBase open by product code; all others open
                // product detail by product id.
                if (TextUtils.equals("policyBase", themesItemListBean.getProductSource()))
                    Navigator.openMobileProduct(getActivity(), themesItemListBean.getProductCode());
                else
                    Navigator.openProductDetail(getActivity(), themesItemListBean.getProductId());
            }
        });
    }

    /**
     * Autoplay and the page listener are cleared before the images are replaced. Items with no
     * image url are skipped, so imageUrls can be shorter than beans.
     */
    private void updateBanner(final List<HomeListInfo.ThemesItemListBean> beans) {
        ArrayList imageUrls = new ArrayList<>();
        if (banner != null) {
            banner.stopAutoPlay();
            banner.setOnPageChangeListener(null);
        }
        if (beans != null) {
            for (HomeListInfo.ThemesItemListBean bean : beans) {
                ArrayList<java.util.Map> images = (ArrayList) bean.getImgUrl();
                if (images != null && images.size() > 0) {
                    imageUrls.add(images.get(0).get("url"));
                }
            }
        }

        if (imageUrls.size() == 0) {
            banner.setVisibility(View.GONE);
        } else {
            banner.setVisibility(View.VISIBLE);
            banner.setOnBannerClickListener(new com.youth.banner.listener.OnBannerClickListener() {
                @Override
                public void onBannerClick(int i) {
                    // The clicked position is used directly as an index into beans.
                    HomeListInfo.ThemesItemListBean bean = beans.get(i);
                    Navigator.openLink(getActivity(), bean.getUrl());
                }
            });
            banner.update(imageUrls);
        }
    }

    /**
     * 用户不可见时停掉banner定时
     */
    @Override
    public void onUserInvisible() {
        // Pauses the banner timer and the message subscription while hidden; dispatchUserVisible
        // restores both.
        super.onUserInvisible();
        if (banner != null) {
            banner.stopAutoPlay();
        }

        mIvMsg.unsubscribeMessages();
    }

    @Override
    public void dispatchUserVisible() {
        super.dispatchUserVisible();

        mIvMsg.subscribeMessages();

        if (banner != null) {
            banner.startAutoPlay();
        }

        // No live request is made before the first render. After that, each visibility change
        // disposes any pending live request and starts a new one, so at most one is tracked.
        if (isLoadData) {
            if (observer != null)
                removeDisposable(observer);

            observer = createLiveObservable().subscribeWith(new BaseObserver<ArrayList<HomeListInfo.ThemesItemListBean>>() {
                @Override
                public void onSuccess(ArrayList<HomeListInfo.ThemesItemListBean> themesItemListBeans) {
                    super.onSuccess(themesItemListBeans);
                    // The result goes straight through updateLiveLayout, so the block can appear
                    // even after a cached render hid it.
                    updateLiveLayout(themesItemListBeans);
                }
            });
            addDisposable(observer);
        }
    }

    /**
     * Puts the live code into the shared map, which is why loadData removes it before the themes
     * request.
     */
    private Observable<BaseResponse<ArrayList<HomeListInfo.ThemesItemListBean>>> createLiveObservable() {
        mParamsMap.put("code", liveCode);
        Observable<BaseResponse<ArrayList<HomeListInfo.ThemesItemListBean>>> observable =
                unnamed.ApiClient.getService().themeCfg(RequestBodies.buildJsonBody(mParamsMap))
                        .compose(unnamed.ApiTransformer.applySchedulers());
        return observable;
    }

    Unbinder unbinder;

    @Override
    public void onDestroyView() {
        // Releases the ButterKnife bindings made in onCreateView and the pager adapter's
        // resources.
        super.onDestroyView();
        unbinder.unbind();
        fuLiAdapter.release();
    }

    @Override
    public void onClick(View v) {
        // Branches compare view references; any view without a matching branch does nothing.
        if (v == mIvKeFu) {
            Navigator.openLink(getActivity(), "https://service.example/exercise/kefu.html");
        } else if (mLlSearch == v) {

            SearchActivity.startSearch(getActivity(), mLlSearch);
        } else if (more == v)
        {
            Intent intent = new Intent(getActivity(), InsuranceMallActivity.class);
            startActivity(intent);
        } else if (mTvMoreFuLi == v) {
            Intent intent = new Intent(getActivity(), MoreFuLiActivity.class);
            // Passes the full item list, not just the three paged ones, along with the adapter's
            // server time.
            intent.putExtra(MoreFuLiActivity.EXTRA_DATA, mFuLiList);
            intent.putExtra(MoreFuLiActivity.EXTRA_TIMESTAMP, fuLiAdapter.getServerTime());
            startActivity(intent);
        }
    }
}
