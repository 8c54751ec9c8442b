/*
 * Fetches one page description from the service, keyed by a fixed page code, and uses it to fill a
 * header banner, a row of link buttons and a list of donation articles. onCreateView binds the
 * views. onViewCreated builds the adapter and header, wires pull-to-refresh and starts the first
 * load. loadData shows an embedded loading view only when the refreshing flag is false; the swipe
 * listener sets the flag, and both success and failure clear it, so it decides whether the loading
 * view or the swipe spinner shows progress. Tapping a list item opens either a link or an article
 * detail screen.
 */
package com.briterel.wtsbxw.ui.fragments.welfare;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.briterel.wtsbxw.R;
import com.briterel.wtsbxw.entry.GongYiListBean;
import com.briterel.wtsbxw.ui.BaseFragment;
import com.briterel.wtsbxw.ui.activities.ArticleDetailActivity;

import java.util.List;

import unnamed.ApiClient;
import unnamed.ApiTransformer;
import unnamed.BaseObserver;
import com.chad.library.adapter.base.BaseQuickAdapter;
import unnamed.ClickUtils;
import unnamed.DensityUtils;
import unnamed.GongYiMultiTypeAdapter;
import unnamed.ImageLoader;
import unnamed.LoadingView;
import unnamed.Navigator;
import unnamed.RequestBodies;
import unnamed.SpaceItemDecoration;
import unnamed.TrackEvent;

/**
 * Describe: 公益界面
 */

public class PublicWelfareFragment extends BaseFragment implements BaseQuickAdapter.OnItemClickListener {


    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.ll_root)
    LinearLayout mLlRoot;
    @BindView(R.id.refreshLayout)
    SwipeRefreshLayout mRefreshLayout;
    Unbinder unbinder;
    /******
     * 页面code
     *****/
    String pageParams = "{\"code\": \"page_gongyiv2\"}";

    /**
     * banner and container live in the header view inflated in onViewCreated, not in the fragment
     * layout, so they are looked up there rather than bound.
     */
    private ImageView banner;
    private LinearLayout container;
    /**
     * True while a swipe-triggered load is running; loadData then skips the loading view because
     * the swipe spinner already shows progress.
     */
    boolean refreshing = false;
    /**
     * Set only by a load that is not a refresh; success dismisses it and sets it back to null,
     * while failure keeps it so it can show the error.
     */
    private LoadingView loadingDialog;
    private GongYiMultiTypeAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_public_welfare, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts with null data; the first successful response supplies the list through
        // setNewData.
        adapter = new GongYiMultiTypeAdapter(getActivity(), null);
        mRecyclerView.setAdapter(adapter);


        // 10 dp is converted to pixels for the gap between list items.
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtils.dpToPx(getContext(), 10f)));
        View headerView = View.inflate(getContext(), R.layout.header_public_welfare_layout, null);
        banner = headerView.findViewById(R.id.banner);
        container = headerView.findViewById(R.id.ll_container);
        // As an adapter header, the banner and button row scroll together with the donation list.
        adapter.addHeaderView(headerView);
        adapter.setOnItemClickListener(this);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Must be set before loadData so that no second loading indicator appears on top
                // of the swipe spinner.
                refreshing = true;
                loadData();
            }
        });
        // First load: refreshing is still false, so the embedded loading view is shown.
        loadData();


    }

    @TrackEvent
    private void loadData() {
        if (!refreshing) {
            loadingDialog = new LoadingView(getContext(), mLlRoot, this, LoadingView.DialogType.IMPLANT_DIALOG);
            loadingDialog.show(getString(R.string.loading));
        }
        // Builds the body from pageParams, applies the shared scheduler transformer and hands the
        // subscription to addDisposable.
        addDisposable(ApiClient.getService().getGongyiJson(RequestBodies.buildJsonBody(pageParams))
                .compose(ApiTransformer.applySchedulers()).subscribeWith(new BaseObserver<GongYiListBean>() {
                    @Override
                    public void onSuccess(GongYiListBean second) {
                        // Clearing the reference stops a later failure from reusing a loading view
                        // that has already been dismissed.
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                        refreshing = false;
                        mRefreshLayout.setRefreshing(false);
                        List<GongYiListBean.PageGongyibannerBean> banners = second.getPage_gongyibanner();
                        List<GongYiListBean.PageGongyidonateBean> page_gongyidonate = second.getPage_gongyidonate();
                        // Only the first banner entry and its first image are used; if either list
                        // is null or empty, the banner keeps its current image, visibility and
                        // click handler.
                        if (banners != null && banners.size() > 0) {
                            List<GongYiListBean.PageGongyibannerBean.ImgUrlBean> imgUrl = banners.get(0).getImgUrl();
                            if (imgUrl != null && imgUrl.size() > 0) {
                                ImageLoader.loadImage(getContext(), imgUrl.get(0).getUrl(), banner);
                                banner.setVisibility(View.VISIBLE);
                                banner.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Navigator.openLink(getActivity(), banners.get(0).getUrl());
                                    }
                                });

                            }
                        }
                        // A null or empty donation list leaves the list from the previous load on
                        // screen; otherwise the data is replaced, and loadMoreEnd marks that no
                        // further pages follow.
                        if (page_gongyidonate != null && page_gongyidonate.size() > 0) {
                            adapter.setNewData(page_gongyidonate);
                            adapter.setOnLoadMoreListener(() -> onLoadMore(), mRecyclerView);
                            adapter.loadMoreEnd();
                        }

                        // The button row is rebuilt from scratch on each success, so a refresh
                        // does not duplicate buttons.
                        container.removeAllViews();
                        List<GongYiListBean.PageGongyibtnBean> page_gongyibtn = second.getPage_gongyibtn();
                        if (page_gongyibtn != null) {
                            int size = page_gongyibtn.size();
                            for (int i = 0; i < size; i++) {
                                GongYiListBean.PageGongyibtnBean bean = page_gongyibtn.get(i);

                                View item = View.inflate(getContext(), R.layout.item_claim_header, null);
                                ImageView image = item.findViewById(R.id.image);
                                TextView title = item.findViewById(R.id.title);
                                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                // Weight 1 on every button makes them share the container's spare
                                // width equally.
                                layoutParams.weight = 1;
                                item.setLayoutParams(layoutParams);
                                container.addView(item);
                                List<GongYiListBean.PageGongyibtnBean.ImgUrlBeanX> imgUrl = bean.getImgUrl();
                                if (imgUrl != null && imgUrl.size() > 0) {
                                    // Shows the first image with a placeholder; a button with no
                                    // image shows the placeholder resource itself.
                                    ImageLoader.loadImageWithPlaceholder(getContext(), imgUrl.get(0).getUrl(), image, R.mipmap.default_horizontal_loading);
                                } else {
                                    ImageLoader.loadResourceImage(getContext(), R.mipmap.default_horizontal_loading, image);
                                }
                                title.setText(bean.getTitle());
                                item.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // bean is fixed per loop pass, so each button opens its
                                        // own entry's URL.
                                        Navigator.openLink(getActivity(), bean.getUrl());
                                    }
                                });

                            }
                        }

                    }

                    @Override
                    public void onFailure(String failMessage) {
                        super.onFailure(failMessage);
                        // loadingDialog is non-null only for a load that was not a refresh, so a
                        // failed refresh just stops the spinner.
                        refreshing = false;
                        mRefreshLayout.setRefreshing(false);
                        if (loadingDialog != null) {
                            loadingDialog.showFailureDelayed(failMessage);
                        }
                    }

                    private void onLoadMore() {

                    }
                }));
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Returns early when ClickUtils rejects the click for this view within a 1000 ms window.
        if (!ClickUtils.isClickAllowed(view, 1000L)) return;
        // position indexes the adapter data, which only ever receives the donation list, so the
        // cast matches what setNewData stored.
        GongYiListBean.PageGongyidonateBean item = (GongYiListBean.PageGongyidonateBean) this.adapter.getData().get(position);
        // Article type "5" treats the content as a link to open; any other type opens the detail
        // screen by article id and title; getArticleInfo must not return null here.
        if (TextUtils.equals("5", item.getArticleInfo().getArticleType())) {
            String content = item.getArticleInfo().getContent();
            Navigator.openLink(getActivity(), content);
        } else {
            ArticleDetailActivity.start(getContext(), item.getArticleId(), item.getArticleInfo().getArticleTitle());
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding sets the three bound view fields back to null.
        unbinder.unbind();
    }
}
