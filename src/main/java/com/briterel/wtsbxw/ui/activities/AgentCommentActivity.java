/*
 * Shows a paged, pull-to-refresh list of user comments for one agent, whose id arrives as the "id"
 * intent extra set by start. onCreate checks the id, and initViews wires the swipe refresh and
 * load-more callbacks and then fires the first load. refresh and loadNextPage only adjust the
 * shared pageNum before calling loadData. loadData posts pageNum, a page size of 20 and the id as
 * a JSON body, then replaces or appends rows and switches between the empty view and the list.
 */
package com.briterel.wtsbxw.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.briterel.wtsbxw.R;
import com.briterel.wtsbxw.entry.AgentComment;
import com.briterel.wtsbxw.ui.BaseActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import unnamed.ApiClient;
import unnamed.ApiTransformer;
import unnamed.BaseObserver;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import unnamed.DividerDecoration;
import unnamed.ImageLoader;
import unnamed.LoadingView;
import unnamed.RequestBodies;
import unnamed.TrackEvent;

public class AgentCommentActivity extends BaseActivity {
    private ViewGroup contentLayout;
    private View emptyView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;

    private String agentId;
    private CommentAdapter adapter;
    /**
     * 1-based page to request next: refresh resets it, loadNextPage advances it before the call,
     * and a failed load rolls it back.
     */
    private int pageNum = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        agentId = getIntent().getStringExtra("id");
        // Without an id there is nothing to query, so the screen closes before any layout is set;
        // the return keeps initViews from touching views that were never inflated.
        if (TextUtils.isEmpty(agentId)) {
            showToast("参数异常");
            this.finish();
            return;
        }

        setContentView(R.layout.activity_agent_comment);
        initViews();
    }

    private void initViews() {
        initHeader("用户评价");

        contentLayout = findViewById(R.id.content_layout);
        emptyView = findViewById(R.id.emptyView);

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(() ->  refresh());

        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        DividerDecoration itemDecoration = new DividerDecoration.Builder(this)
                .color(Color.parseColor("#979797"))
                .size(R.dimen.dp_15)
                .build();
        recyclerView.addItemDecoration(itemDecoration);

        adapter = new CommentAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setOnLoadMoreListener(() -> loadNextPage(),recyclerView);
        
        loadData();
    }

    private void refresh() {
        pageNum = 1;
        loadData();
    }

    private void loadNextPage(){
        pageNum++;
        loadData();
    }

    @TrackEvent
    private void loadData() {
        final LoadingView loading;
        // The blocking LoadingView over contentLayout appears only while the list is empty, as on
        // the first load. Later pages and pull refreshes rely on the swipe and load-more
        // indicators, so loading stays null for them.
        if (adapter.getData().size() == 0) {
            loading = new LoadingView(this, contentLayout, this);
            loading.show(getString(R.string.loading));
        }else {
            loading = null;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("pageNum", pageNum);
        map.put("pageSize", 20);
        map.put("qywxId", agentId);
        RequestBody requestBody = RequestBodies.buildJsonBody(map);

        addDisposable(ApiClient
                .getService()
                .agentCommentList(requestBody)
                .compose(ApiTransformer.applySchedulers())
                .subscribeWith(new BaseObserver<List<AgentComment>>() {
                    @Override
                    public void onSuccess(List<AgentComment> data) {
                        if (loading != null){
                            loading.dismiss();
                        }
                        // A refresh asks for page 1 again, so the old rows are cleared before the
                        // new ones are appended.
                        if (pageNum == 1) {
                            adapter.getData().clear();
                        }
                        adapter.addData(data);
                        // A full page suggests more may exist. 20 rows keep load-more active,
                        // while 7 rows mark the end so no further page is requested.
                        if (data.size() >= 20) {
                            adapter.loadMoreComplete();
                        }else{
                            adapter.loadMoreEnd();
                        }
                        swipeRefreshLayout.setRefreshing(false);
                        // Checked after adding, so an empty first page shows emptyView and hides
                        // the list, while any rows bring the list back.
                        if (adapter.getData().size() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                            swipeRefreshLayout.setVisibility(View.GONE);
                        }else{
                            emptyView.setVisibility(View.GONE);
                            swipeRefreshLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFailure(String message) {
                        super.onFailure(message);
                        // Undoes loadNextPage's increment so a retry asks for the same page. A
                        // failure at page 3 sets it back to 2, and the next loadNextPage requests
                        // 3 again; page 1 stays 1.
                        pageNum = pageNum > 1 ? pageNum - 1 : 1;
                        // With a LoadingView the message goes into it. Otherwise rows were already
                        // shown, so the load-more footer switches to its failed state.
                        if (loading != null){
                            loading.showFailureDelayed(message);
                        }else{
                            adapter.loadMoreFail();
                        }
                        swipeRefreshLayout.setRefreshing(false);
                        showToast(message);
                    }
                })
        );
    }

    /**
     * The id passed here is what onCreate reads back as the "id" extra and what loadData sends as
     * qywxId.
     */
    public static void start(Context context, String id){
        Intent intent = new Intent(context, AgentCommentActivity.class);
        intent.putExtra("id",id);
        context.startActivity(intent);
    }

    class CommentAdapter extends BaseQuickAdapter<AgentComment,BaseViewHolder>{
        CommentAdapter() {
            super(R.layout.item_agent_comment);
        }

        @Override
        protected void convert(BaseViewHolder helper, AgentComment item) {
            helper.setText(R.id.name,item.nickname)
                    .setText(R.id.comment,item.commentContent);
            ImageView avatar = helper.getView(R.id.avatar);
            ImageLoader.loadImageWithPlaceholder(avatar.getContext(), item.avatar , avatar,R.mipmap.default_avatar);
        }
    }
}
