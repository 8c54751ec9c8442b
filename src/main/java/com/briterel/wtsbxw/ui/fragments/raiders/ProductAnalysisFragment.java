/*
 * Lists product-analysis articles, request type 2 and code 40, with pull-to-refresh and paged
 * load-more. Every load goes through requestList, which sends the current pageNum. On success it
 * sets page 1 or appends a deduplicated later page to the ArticleAdapter and increments pageNum. A
 * swipe resets pageNum to 1 and marks refreshing so only the swipe spinner shows. onUserVisible
 * requests whatever page is current. A tapped article opens as a link when its type is "5",
 * otherwise in ArticleDetailActivity.
 */
package com.briterel.wtsbxw.ui.fragments.raiders;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.briterel.wtsbxw.R;
import com.briterel.wtsbxw.entry.ArticleListBean;
import com.briterel.wtsbxw.ui.BaseFragment;
import com.briterel.wtsbxw.ui.activities.ArticleDetailActivity;

import java.util.ArrayList;
import java.util.List;

import okhttp3.RequestBody;

import unnamed.ArticleAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import unnamed.BaseObserver;
import unnamed.RequestBodies;
import unnamed.ApiClient;
import unnamed.ApiTransformer;
import unnamed.TrackEvent;
import unnamed.LoadingView;
import unnamed.ListDeduplicator;
import unnamed.DensityUtils;
import unnamed.Navigator;
import unnamed.SpaceItemDecoration;

/**
 * 产品解析（type=2，code=40）
 */
public class ProductAnalysisFragment extends BaseFragment {
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.refreshLayout)
    SwipeRefreshLayout mRefreshLayout;
    private ArticleAdapter adapter;
    Unbinder binding;
    @BindView(R.id.ll_root)
    LinearLayout mLlRoot;
    private LoadingView loadingDialog;
    /**
     * Next page number, starting at 1. A swipe resets it and only a success increments it, so
     * after a failure the same page is requested again.
     */
    private int pageNum = 1;
    private int pageSize = 20;
    /**
     * Set by onRefresh and cleared by either callback; while true, page 1 loads without the
     * in-layout loader.
     */
    boolean refreshing = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_recyclerview, container, false);
        binding = ButterKnife.bind(this, view);
        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initAdapter();
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshing = true;
                pageNum = 1;
                requestList();
            }
        });
    }

    @Override
    public void onUserVisible() {
        requestList();
    }

    @TrackEvent
    private void requestList() {

        // Example: the initial request has pageNum 1 and refreshing false and shows the loader. A
        // swipe (refreshing true) or a load-more (pageNum 2 or more) does not.
        if (pageNum == 1 && !refreshing) {
            loadingDialog = new LoadingView(getActivity(), mLlRoot, this, LoadingView.DialogType.IMPLANT_DIALOG);
            loadingDialog.show(getString(R.string.loading));
        }

        addDisposable(ApiClient.getService()
                .articleList(buildRequestBody())
                .compose(ApiTransformer.applySchedulers())
                .subscribeWith(new BaseObserver<ArticleListBean>() {
                    @Override
                    public void onSuccess(ArticleListBean bean) {

                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }

                        refreshing = false;
                        mRefreshLayout.setRefreshing(false);
                        ArrayList<ArticleListBean.ListBean> list = bean.getList();
                        // A first-page result, including a refresh, replaces the list. Later pages
                        // are added to the adapter's current data, and the merged list is passed
                        // through ListDeduplicator.dedupeArticles before being set again.
                        if (pageNum == 1) {
                            adapter.setNewData(list);
                        } else {
                            List<ArticleListBean.ListBean> old = adapter.getData();
                            old.addAll(list);
                            adapter.setNewData(ListDeduplicator.dedupeArticles(old));
                        }
                        // A page shorter than pageSize 20 ends paging: 20 rows keep load-more on,
                        // 12 rows call loadMoreEnd.
                        if (list.size() < pageSize) {
                            adapter.loadMoreEnd();
                        } else {
                            adapter.loadMoreComplete();
                        }
                        pageNum++;
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        super.onFailure(errorMsg);

                        refreshing = false;
                        mRefreshLayout.setRefreshing(false);

                        // The first page reports through the loader if one exists, while later
                        // pages report through loadMoreFail; pageNum stays unchanged in both
                        // cases.
                        if (pageNum == 1) {
                            if (loadingDialog != null)
                                loadingDialog.showFailureDelayed(errorMsg);
                        } else {
                            adapter.loadMoreFail();
                        }
                    }
                }));
    }

    private RequestBody buildRequestBody() {
        ArrayMap<String, Object> map = new ArrayMap<>();
        // Only pageNum varies between requests; type 2 and code 40 are fixed for this list.
        map.put("pageNum", pageNum);
        map.put("pageSize", pageSize);
        map.put("type", 2);
        map.put("code", 40);
        return RequestBodies.buildJsonBody(map);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife bindings, after which mRecyclerView, mRefreshLayout and mLlRoot
        // are null.
        binding.unbind();
    }


    private void initAdapter() {
        // Runs once per fragment instance: the adapter is kept across view recreations, and the
        // decoration and listeners are set only when it is first created.
        if (adapter == null) {
            adapter = new ArticleAdapter(getActivity(), null);
            mRecyclerView.setAdapter(adapter);
            mRecyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtils.dpToPx(getActivity(), 10)));
            // The load-more trigger calls requestList directly; pageNum already names the next
            // page after each success.
            adapter.setOnLoadMoreListener(() -> requestList(), mRecyclerView);
            adapter.setOnItemClickListener((BaseQuickAdapter.OnItemClickListener) (adapter1, view, position) -> onItemClick(adapter1, view, position));
        }
    }

    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        ArticleListBean.ListBean bean = (ArticleListBean.ListBean) this.adapter.getData().get(position);
        // TextUtils.equals handles a null type. Type "5" passes the article's content to
        // Navigator.openLink, and anything else opens ArticleDetailActivity with id and title.
        if (TextUtils.equals("5", bean.getArticleType())) {
            String html = bean.getContent();
            Navigator.openLink(getActivity(), html);
        } else {
            ArticleDetailActivity.start(getActivity(), bean.getId(), bean.getArticleTitle());
        }
    }
}
