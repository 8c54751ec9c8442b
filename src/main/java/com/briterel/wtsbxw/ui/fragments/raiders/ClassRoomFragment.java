/*
 * Shows classroom videos from the claimArticle endpoint with the fixed code "04" in a two-column
 * grid of cover images; tapping a cover opens VideoPlayerActivity with its video URL. loadData
 * computes the page to fetch and posts it, and its observer applies that response. A pull refresh
 * sets refreshing so the next request fetches page 1, and pageNum changes only when a response
 * succeeds. End of paging is decided by comparing the loaded row count with the response's total.
 */
package com.briterel.wtsbxw.ui.fragments.raiders;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.briterel.wtsbxw.R;
import com.briterel.wtsbxw.entry.ClaimArticle;
import com.briterel.wtsbxw.entry.VideoBean;
import com.briterel.wtsbxw.ui.BaseFragment;
import com.briterel.wtsbxw.ui.activities.VideoPlayerActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import unnamed.BaseObserver;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import unnamed.ApiClient;
import unnamed.ApiTransformer;
import unnamed.ClickUtils;
import unnamed.ImageLoader;
import unnamed.LoadingView;
import unnamed.PageResult;
import unnamed.RequestBodies;
import unnamed.TrackEvent;

public class ClassRoomFragment extends BaseFragment {

    RecyclerView classRoomRecyclerView;
    SwipeRefreshLayout refreshLayout;
    LinearLayout rootLayout;
    private LoadingView loadingDialog;

    private VideoAdapter adapter;
    /**
     * Set to the loaded page plus one after each success, so after page 3 it holds 4.
     */
    private int pageNum = 1;//默认第一页
    boolean refreshing = false;// 是否执行了下拉刷新操作
    private View emptyView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_class_room, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        classRoomRecyclerView = view.findViewById(R.id.recyclerView);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        rootLayout = view.findViewById(R.id.llRoot);
        // Two columns per row.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        classRoomRecyclerView.setLayoutManager(layoutManager);

        adapter = new VideoAdapter();
        classRoomRecyclerView.setAdapter(adapter);
        initEmptyView();
        // A pull refresh requests page 1, so the response replaces the list.
        refreshLayout.setOnRefreshListener(this::reloadFromFirstPage);
        // Load-more requests pageNum unless a refresh is pending, in which case it requests page
        // 1.
        adapter.setOnLoadMoreListener(this::loadData, classRoomRecyclerView);
    }

    /**
     * pageNum is left untouched here, so a failed refresh leaves load-more where it was.
     */
    private void reloadFromFirstPage() {
        refreshing = true;
        loadData();
    }

    private void initEmptyView() {
        if (emptyView == null) {
            adapter.isUseEmpty(true);
            emptyView = View.inflate(getContext(), R.layout.layout_empty_view, null);
            final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            emptyView.setLayoutParams(layoutParams);
            adapter.setEmptyView(emptyView);
            adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    if (!ClickUtils.isClickAllowed(view, 1000)) {
                        return;
                    }
                    // ClassRoomFragment.this is needed because the callback's adapter parameter
                    // shadows the field.
                    ClaimArticle article = ClassRoomFragment.this.adapter.getData().get(position);
                    VideoBean videoUrl = article.getVideoUrl();
                    // Rows with no video or an empty URL ignore the tap.
                    if (videoUrl == null || TextUtils.isEmpty(videoUrl.url)) {
                        return;
                    }
                    String cover = article.getVideoImg();
                    VideoPlayerActivity.start(getActivity(), videoUrl.url, cover, null);
                }
            });
        }
    }

    @Override
    public void onUserVisible() {
        super.onUserVisible();
        // Each time the fragment becomes visible it requests pageNum again, with the overlay when
        // that is page 1.
        loadData();
    }

    @TrackEvent
    public void loadData() {
        // The page is fixed in a final local so the callback knows which page this response
        // belongs to, even if pageNum moves meanwhile.
        final int page = refreshing ? 1 : pageNum;
        if (page == 1 && !refreshing) {
            loadingDialog = new LoadingView(getActivity(), rootLayout, this, LoadingView.DialogType.IMPLANT_DIALOG);
            loadingDialog.show(getString(R.string.loading));
        }
        Map<String, Object> rootNode = new HashMap<>();
        rootNode.put("type", "5");
        rootNode.put("code", "04");
        rootNode.put("pageNum", page);
        rootNode.put("pageSize", "20");
        // Requests are not cancelled when another starts; each response uses the page it
        // requested, and a load-more page that a pull refresh has overtaken is dropped.
        addDisposable(ApiClient.getService().claimArticle(RequestBodies.buildJsonBody(rootNode))
                .compose(ApiTransformer.applySchedulers())
                .subscribeWith(new BaseObserver<PageResult<ArrayList<ClaimArticle>>>() {
                    @Override
                    public void onSuccess(PageResult<ArrayList<ClaimArticle>> result) {
                        // With pageNum 3 and page 3 in flight, a refresh that succeeds sets
                        // pageNum to 2, so the late page 3 response fails this check and is
                        // ignored.
                        if (page != 1 && page != pageNum) {
                            return;
                        }
                        // The dialog reference is kept after dismiss, so a later load-more failure
                        // with page 1 would still take the overlay branch.
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        // Clears the refresh state on any applied response, including a load-more
                        // that finished during a refresh.
                        refreshing = false;
                        if (refreshLayout != null) {
                            refreshLayout.setRefreshing(false);
                        }
                        if (page == 1) {
                            adapter.setNewData(result.data);
                        } else {
                            // Appended as received, with no duplicate removal.
                            adapter.addData(result.data);
                        }
                        // With total 45 and 20 per page, sizes 20 and 40 keep load-more on and 45
                        // ends it.
                        if (adapter.getData().size() < result.total) {
                            adapter.loadMoreComplete();
                        } else {
                            adapter.loadMoreEnd();
                        }
                        pageNum = page + 1;
                    }

                    @Override
                    public void onFailure(String reason) {
                        super.onFailure(reason);
                        // The refresh fails with only a toast; the existing rows and pageNum stay
                        // as they were.
                        if (refreshing) {//下拉刷新失败
                            showToast(reason);
                        } else if (page == 1 && loadingDialog != null) {
                            // A failed first-page load shows its error in the overlay while the
                            // loading dialog exists.
                            loadingDialog.showFailureDelayed(reason);
                        } else {
                            adapter.loadMoreFail();
                        }
                        refreshing = false;
                        if (refreshLayout != null) {
                            refreshLayout.setRefreshing(false);
                        }
                    }
                }));
    }

    class VideoAdapter extends BaseQuickAdapter<ClaimArticle, BaseViewHolder> {

        private VideoAdapter() {
            super(R.layout.item_fragment_class_room);
        }

        @Override
        protected void convert(BaseViewHolder helper, ClaimArticle clasRoom) {
            final ImageView imageView = helper.getView(R.id.imageView);
            ImageLoader.loadImageWithPlaceholder(imageView.getContext(), clasRoom.getVideoImg(), imageView,
                    R.mipmap.default_vertical_loading);
        }
    }

}
