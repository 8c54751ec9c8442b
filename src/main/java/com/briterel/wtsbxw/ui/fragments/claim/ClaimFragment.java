/*
 * Builds a claims screen: a header with a description line, a banner, a row of link buttons and a
 * sideways strip of case cards, above a list of articles. onViewCreated binds the views, caches
 * the header's child views in fields, attaches the header to the list adapter and fires four
 * separate requests whose results may come back in any order. Each observer rewrites only its own
 * part of the screen, so a repeat load replaces content instead of piling it up. Pull-to-refresh
 * sends the same four requests with isRefreshing set, and only the page-config request's callbacks
 * clear that flag and stop the spinner. Taps on list items, header buttons and the banner open
 * links, article screens, the case screen or a dial dialog.
 */
package com.briterel.wtsbxw.ui.fragments.claim;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.briterel.wtsbxw.R;
import com.briterel.wtsbxw.entry.ClaimArticle;
import com.briterel.wtsbxw.entry.ClaimCase;
import com.briterel.wtsbxw.entry.ClaimList2;
import com.briterel.wtsbxw.entry.ClaimListBean;
import com.briterel.wtsbxw.ui.BaseFragment;
import com.briterel.wtsbxw.ui.activities.ArticleDetailActivity;
import com.briterel.wtsbxw.ui.activities.ClaimCaseActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import androidx.appcompat.app.AlertDialog;
import unnamed.ApiClient;
import unnamed.ApiTransformer;
import unnamed.BaseObserver;
import com.chad.library.adapter.base.BaseQuickAdapter;
import unnamed.ClaimListAdapter;
import unnamed.ClickUtils;
import unnamed.DensityUtils;
import unnamed.ScreenUtils;
import unnamed.ImageLoader;
import unnamed.LoadingView;
import unnamed.Navigator;
import unnamed.RequestBodies;
import unnamed.SpaceItemDecoration;
import unnamed.TimeFormatter;
import unnamed.TrackEvent;

/**
 * 理赔
 */
public class ClaimFragment extends BaseFragment implements BaseQuickAdapter.OnItemClickListener {
    /**
     * Root layout, passed to LoadingView as the area the loading and failure overlay covers.
     */
    @BindView(R.id.ll_root)
    LinearLayout mLlRoot;
    /**
     * Shows the article list, with the header view as its first row.
     */
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.refreshLayout)
    SwipeRefreshLayout mRefreshLayout;
    /**
     * Returned by ButterKnife.bind and released in onDestroyView.
     */
    Unbinder unbinder;
    /**
     * Header views below are found once in onViewCreated and rewritten by the request observers
     * each time data arrives.
     */
    TextView descText;
    private ImageView bannerView;
    /**
     * 是否正在刷新，使用SwipeRefreshLayout不用对话框提示
     */
    boolean isRefreshing = false;
    private LinearLayout buttonContainer;
    private LoadingView loadingHelper;
    private ClaimListAdapter claimAdapter;
    private View caseLayout;
    private LinearLayout scrollContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_claim, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);
        // Created with no data; loadClaimList fills it later through setNewData.
        claimAdapter = new ClaimListAdapter(getActivity(), null);
        mRecyclerView.setAdapter(claimAdapter);
        // Gap between list rows: 10 dp turned into pixels for this device.
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtils.dpToPx(getActivity(), 10.0F)));
        // Inflated with no parent because the adapter, not a ViewGroup, takes ownership through
        // addHeaderView.
        View headerView = View.inflate(getActivity(), R.layout.header_claim_layout, null);
        descText = headerView.findViewById(R.id.desc);
        bannerView = headerView.findViewById(R.id.banner);
        buttonContainer = headerView.findViewById(R.id.ll_container);
        scrollContainer = headerView.findViewById(R.id.scroll_container);
        caseLayout = headerView.findViewById(R.id.case_layout);
        // Case button opens the full case list screen.
        headerView.findViewById(R.id.case_btn).setOnClickListener(v -> openClaimCase(v));
        claimAdapter.addHeaderView(headerView);
        claimAdapter.setOnItemClickListener(this);
        // A swipe runs reloadAll, which repeats all four requests.
        mRefreshLayout.setOnRefreshListener(this::reloadAll);
        // Requests are independent and run at once; each touches only its own views, so their
        // order of arrival does not matter.
        loadClaimPage();
        loadClaimField();
        loadClaimCases();
        loadClaimList();
    }

    private void openClaimCase(View v) {
        startActivity(new Intent(getContext(), ClaimCaseActivity.class));
    }

    /**
     * Called by the swipe gesture; the SwipeRefreshLayout spinner is already showing, so no
     * overlay is wanted.
     */
    private void reloadAll() {
        // Must be set before loadClaimPage runs, which reads it to skip creating the loading
        // overlay.
        isRefreshing = true;
        loadClaimPage();
        loadClaimField();
        loadClaimCases();
        loadClaimList();
    }

    /**
     * 顶部描述
     */
    @TrackEvent(priority = 2)
    private void loadClaimField() {
        // Request body is JSON built from this map, asking for the "claimField" entry.
        Map<String, Object> params = new HashMap<>();
        params.put("code", "claimField");
        RequestBody requestBody = RequestBodies.buildJsonBody(params);
        addDisposable(ApiClient.getService().getInfo(requestBody)
                        .compose(ApiTransformer.applySchedulers())
                        .subscribeWith(new BaseObserver<List<Map>>() {
                            @Override
                            public void onSuccess(List<Map> maps) {
                                // Only the first map is used; with an empty list the description
                                // line is hidden.
                                if (maps.size() > 0) {
                                    descText.setVisibility(View.VISIBLE);
                                    Map map = maps.get(0);
                                    // Fills the claim_header_info string with a date range (a
                                    // fixed start prefix plus the map's "date"), the "num" and
                                    // "amount" values, then renders it as HTML.
                                    descText.setText(Html.fromHtml(getString(R.string.claim_header_info, "2019年1月1日—" + map.get("date"), map.get("num"), map.get("amount"))));
                                } else {
                                    descText.setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void onFailure(String msg) {
                                super.onFailure(msg);
                                // On failure the line is hidden rather than left with stale or
                                // empty text.
                                descText.setVisibility(View.GONE);
                            }
                        })
        );
    }

    /**
     * 案例信息
     */
    @TrackEvent(priority = 3)
    private void loadClaimCases() {
        // Asks for the first page of ten cases, with numbers sent as strings.
        Map<String, Object> params = new HashMap<>();
        params.put("pageNum", "1");
        params.put("pageSize", "10");
        RequestBody requestBody = RequestBodies.buildJsonBody(params);
        addDisposable(ApiClient.getService().claimCase(requestBody)
                        .compose(ApiTransformer.applySchedulers())
                        .subscribeWith(new BaseObserver<List<ClaimCase>>() {
                            @Override
                            public void onSuccess(List<ClaimCase> claimCases) {
                                // The section is shown as soon as a reply arrives; an empty list
                                // leaves it visible with no cards.
                                caseLayout.setVisibility(View.VISIBLE);
                                // Old cards are removed first so a refresh does not add a second
                                // set.
                                scrollContainer.removeAllViews();
                                // Screen width sets card width: 70% of it, so a 1080 px screen
                                // gives 756 px cards and part of the next card shows.
                                int width = ScreenUtils.getScreenWidth(ClaimFragment.this.getContext());
                                for (int i = 0; i < claimCases.size(); i++) {
                                    ClaimCase claimCase = claimCases.get(i);
                                    // Each card is inflated with no parent; addView below attaches
                                    // it with explicit layout params.
                                    View view = getLayoutInflater().inflate(R.layout.item_claim_case, null);
                                    ImageView icon = view.findViewById(R.id.icon);
                                    TextView name = view.findViewById(R.id.name);
                                    TextView desc = view.findViewById(R.id.desc);
                                    TextView time = view.findViewById(R.id.time);
                                    TextView length = view.findViewById(R.id.length);
                                    TextView money = view.findViewById(R.id.money);
                                    // Sex "1" picks the male icon, first background and the 先生
                                    // suffix; any other value, null included, picks the female
                                    // icon, second background and 女士.
                                    if ("1".equals(claimCase.insurederSex)) {
                                        icon.setImageResource(R.mipmap.male_icon);
                                        view.setBackgroundResource(R.drawable.item_claim_case_bg);
                                        name.setText(claimCase.dangerName + "先生");
                                    } else {
                                        icon.setImageResource(R.mipmap.female_icon);
                                        view.setBackgroundResource(R.drawable.item_claim_case_bg2);
                                        name.setText(claimCase.dangerName + "女士");
                                    }
                                    desc.setText(claimCase.insuranceProductName);
                                    // acceptTime is turned into a string, parsed with the full
                                    // date-time pattern, then shown as a Chinese-format payout
                                    // date.
                                    long date = TimeFormatter.parseDate(claimCase.acceptTime + "", "yyyy-MM-dd HH:mm:ss");
                                    String dateString = TimeFormatter.formatMillis(date, "yyyy年MM月dd日赔付");
                                    time.setText(dateString);
                                    // A claim time of "0" days reads as same day (当天); otherwise
                                    // the number is followed by 天.
                                    if ("0".equals(claimCase.claimDays)) {
                                        length.setText("理赔时效: " + "当天");
                                    } else {
                                        length.setText("理赔时效: " + claimCase.claimDays + "天");
                                    }
                                    money.setText(claimCase.settleAmount + "元");
                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (width * 0.7f), ViewGroup.LayoutParams.WRAP_CONTENT);
                                    // Every card gets a 10 dp left margin; the last also gets a
                                    // right margin so the strip ends with the same gap it starts
                                    // with.
                                    params.leftMargin = getResources().getDimensionPixelOffset(R.dimen.dp_10);
                                    if (i == claimCases.size() - 1) {
                                        params.rightMargin = getResources().getDimensionPixelOffset(R.dimen.dp_10);
                                    }
                                    scrollContainer.addView(view, params);
                                }
                            }

                            @Override
                            public void onFailure(String msg) {
                                super.onFailure(msg);
                                // Failure hides the whole case section.
                                caseLayout.setVisibility(View.GONE);
                            }
                        })
        );
    }

    @TrackEvent(priority = 1)
    private void loadClaimPage() {
        // The overlay appears only on a normal load; during a pull-to-refresh the spinner serves
        // instead.
        if (!isRefreshing) {
            loadingHelper = new LoadingView(getActivity(), mLlRoot, this);
            loadingHelper.show(getString(R.string.loading));
        }
        Map<String, Object> params = new HashMap<>();
        // Page layout data (banner and buttons) comes from the "page_claimv2" entry.
        params.put("code", "page_claimv2");
        RequestBody requestBody = RequestBodies.buildJsonBody(params);
        addDisposable(ApiClient.getService().getWebJson(requestBody)
                        .compose(ApiTransformer.applySchedulers())
                        .subscribeWith(new BaseObserver<ClaimListBean>() {
                            @Override
                            public void onSuccess(ClaimListBean claimListBean) {
                                // Overlay is dismissed and dropped so a later failure callback
                                // does not reuse it.
                                if (loadingHelper != null) {
                                    loadingHelper.dismiss();
                                    loadingHelper = null;
                                }
                                // This request alone ends the refresh state, even though the other
                                // three may still be in flight.
                                isRefreshing = false;
                                mRefreshLayout.setRefreshing(false);
                                //放置banner图
                                List<ClaimListBean.PageClaimbannerBean> banners = claimListBean.getPage_claimbanner();
                                // Only the first banner and its first image are used; the tap
                                // opens that banner's url.
                                if (banners != null && banners.size() > 0) {
                                    ClaimListBean.PageClaimbannerBean bannerBeanList = banners.get(0);
                                    List<ClaimListBean.PageClaimbannerBean.ImgUrlBean> imgUrl = bannerBeanList.getImgUrl();
                                    if (imgUrl != null && imgUrl.size() > 0) {
                                        ImageLoader.loadImageWithPlaceholder(ClaimFragment.this.getActivity(),
                                                imgUrl.get(0).getUrl(),
                                                bannerView,
                                                R.mipmap.default_horizontal_loading);
                                        bannerView.setVisibility(View.VISIBLE);
                                        bannerView.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Navigator.openLink(ClaimFragment.this.getActivity(), bannerBeanList.getUrl());
                                            }
                                        });
                                    }
                                } else {
                                    // With no banner data the placeholder image is loaded instead;
                                    // visibility is left as it was.
                                    ImageLoader.loadResourceImage(ClaimFragment.this.getActivity(),
                                            R.mipmap.default_horizontal_loading,
                                            bannerView);
                                }
                                //放置每一个按钮
                                buttonContainer.removeAllViews();
                                List<ClaimListBean.PageClaimbtnBean> btnList = claimListBean.getPage_claimbtn();
                                if (btnList != null) {
                                    for (int i = 0, size = btnList.size(); i < size; i++) {
                                        final ClaimListBean.PageClaimbtnBean bean = btnList.get(i);
                                        View inflate = View.inflate(ClaimFragment.this.getActivity(), R.layout.item_claim_header, null);
                                        ImageView image = inflate.findViewById(R.id.image);
                                        TextView title = inflate.findViewById(R.id.title);
                                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                                LinearLayout.LayoutParams.WRAP_CONTENT
                                        );
                                        // Weight 1 on each button splits the row's spare width
                                        // evenly; three buttons each get a third of it.
                                        params.weight = 1.0f;
                                        inflate.setLayoutParams(params);
                                        buttonContainer.addView(inflate);
                                        // First image of the button, or the placeholder when it
                                        // has none.
                                        List<ClaimListBean.PageClaimbtnBean.ImgUrlBeanX> imgUrl = bean.getImgUrl();
                                        if (imgUrl != null && imgUrl.size() > 0) {
                                            ImageLoader.loadImageWithPlaceholder(ClaimFragment.this.getActivity(),
                                                    imgUrl.get(0).getUrl(),
                                                    image,
                                                    R.mipmap.default_horizontal_loading);
                                        } else {
                                            ImageLoader.loadResourceImage(ClaimFragment.this.getActivity(),
                                                    R.mipmap.default_horizontal_loading,
                                                    image);
                                        }
                                        title.setText(bean.getTitle());
                                        inflate.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // A button whose title is exactly "一键理赔" opens the
                                                // phone dialog; all others open their url.
                                                if (TextUtils.equals("一键理赔", bean.getTitle())) {
                                                    showKefuDialog();
                                                } else {
                                                    Navigator.openLink(ClaimFragment.this.getActivity(), bean.getUrl());
                                                }
                                            }
                                        });
                                    }
                                }
                            }

                            @Override
                            public void onFailure(String msg) {
                                super.onFailure(msg);
                                // Failure also ends the refresh state, so the spinner never stays
                                // on.
                                isRefreshing = false;
                                mRefreshLayout.setRefreshing(false);
                                // The failure message goes into the overlay only when one exists,
                                // which means a first load; during a refresh it is just dropped
                                // here.
                                if (loadingHelper != null) {
                                    loadingHelper.showFailureDelayed(msg);
                                }
                            }
                        })
        );
    }

    /**
     * 理赔列表
     */
    @TrackEvent(priority = 4)
    private void loadClaimList() {
        Map<String, Object> params = new HashMap<>();
        // Both filter values are sent as strings.
        params.put("type", "4");
        params.put("code", "60");
        RequestBody requestBody = RequestBodies.buildJsonBody(params);
        addDisposable(ApiClient.getService().claimList2(requestBody)
                        .compose(ApiTransformer.applySchedulers())
                        .subscribeWith(new BaseObserver<ClaimList2>() {
                            @Override
                            public void onSuccess(ClaimList2 claimList2) {
                                // Only a non-empty list replaces the adapter data; null or empty
                                // keeps whatever was shown before.
                                if (claimList2.list != null && claimList2.list.size() > 0) {
                                    claimAdapter.setNewData(claimList2.list);
                                    // An empty load-more listener followed by loadMoreEnd marks
                                    // the list as complete, so no further pages are requested.
                                    claimAdapter.setOnLoadMoreListener(() -> {
                                    }, mRecyclerView);
                                    claimAdapter.loadMoreEnd();
                                }
                            }

                            @Override
                            public void onFailure(String msg) {
                                super.onFailure(msg);
                                // A list failure only shows a toast; the header sections are
                                // unaffected.
                                showToast(msg);
                            }
                        })
        );
    }

    /**
     * Dialog offering to dial the number in the kefu string resource, sized from screen width.
     */
    private void showKefuDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(),
                R.style.UpgradeDialog);
        View inflater = View.inflate(getActivity(), R.layout.dialog_kefu_claim, null);
        ImageView imageView = inflater.findViewById(R.id.imageView);
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        // Image is 43% by 79% of screen width: on a 1080 px screen, 464 px high and 853 px wide.
        layoutParams.height = (int) (ScreenUtils.getScreenWidth(getActivity()) * 0.43);
        layoutParams.width = (int) (ScreenUtils.getScreenWidth(getActivity()) * 0.79);
        imageView.setLayoutParams(layoutParams);
        dialogBuilder.setView(inflater);
        // show() creates the window, so its size can only be changed afterwards.
        AlertDialog dialog = dialogBuilder.show();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        //设置大小
        windowParams.width = (int) (ScreenUtils.getScreenWidth(getActivity()) * 0.79);
        // Window is 79% of screen width and 1.07 times that high: 853 px by 912 px on a 1080 px
        // screen.
        windowParams.height = (int) (windowParams.width * 1.07);
        window.setAttributes(windowParams);
        inflater.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guard keeps a second quick tap from dismissing an already closed dialog.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        inflater.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    try {
                        // ACTION_DIAL opens the dialer with the number filled in; the user still
                        // has to press call.
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        Uri dataurl = Uri.parse("tel:" + getResources().getString(R.string.kefu));
                        intent.setData(dataurl);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    dialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields; calling it a second time throws.
        unbinder.unbind();
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Taps within 1000 ms of the last allowed one are ignored, so a double tap opens only one
        // screen.
        if (!ClickUtils.isClickAllowed(view, 1000L)) {
            return;
        }
        // Every data item is expected to be a ClaimArticle; the cast fails on anything else.
        ClaimArticle bean = (ClaimArticle) claimAdapter.getData().get(position);
        // Article type "5" holds a URL in its content and is opened as a link; other types open
        // the article detail screen by id and title.
        if (TextUtils.equals("5", bean.getArticleType())) {
            String url = bean.getContent();
            Navigator.openLink(getActivity(), url);
        } else {
            ArticleDetailActivity.start(getActivity(), bean.getId(), bean.getArticleTitle());
        }
    }
}
