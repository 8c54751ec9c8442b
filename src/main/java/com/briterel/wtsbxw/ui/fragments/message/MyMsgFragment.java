/*
 * Shows the user's own messages from the server in pages of 20, appending each page and stopping
 * once the total reported in the response is reached. loadData drives both the first load and
 * load-more, while pull-to-refresh and push events reset to page 1. pageNum advances only after a
 * non-empty success. A tap on an item not yet marked first reports it as read to the server, then
 * handleMessage opens a link or the push dialog. markAllRead also leaves a flag in CacheManager
 * that ActivityMsgFragment consumes on its next non-empty load.
 */
package com.briterel.wtsbxw.ui.fragments.message;

import android.content.Intent;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.briterel.wtsbxw.R;
import com.briterel.wtsbxw.entry.MessageListBean;
import com.briterel.wtsbxw.entry.MsgReceiver;
import com.briterel.wtsbxw.push.ShowPushDialogActivity;
import com.briterel.wtsbxw.ui.BaseFragment;

import io.reactivex.Observable;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import org.greenrobot.eventbus.ThreadMode;

import unnamed.ApiClient;
import unnamed.ApiTransformer;
import unnamed.BaseObserver;
import com.chad.library.adapter.base.BaseQuickAdapter;
import unnamed.BaseResponse;
import com.chad.library.adapter.base.BaseViewHolder;
import unnamed.Analytics;
import unnamed.CacheManager;
import org.greenrobot.eventbus.EventBus;
import unnamed.LoadingView;
import unnamed.Navigator;
import unnamed.RequestBodies;
import androidx.recyclerview.widget.SimpleItemAnimator;
import org.greenrobot.eventbus.Subscribe;
import unnamed.TimeFormatter;
import unnamed.TrackEvent;

public class MyMsgFragment extends BaseFragment {
    RecyclerView recyclerView;
    FrameLayout rootLayout;
    LinearLayout noDataView;
    SwipeRefreshLayout refreshLayout;

    private LoadingView loadingDialog;
    private BaseObserver<MessageListBean> subscriber;
    private MyMsgAdapter adapter;
    /**
     * Next page to request; it starts at 1 and is incremented after each non-empty response.
     */
    private int pageNum = 1;
    private int pageBeforeRefresh = 1;
    /**
     * Page size sent with each request; together with the response total it decides when paging
     * ends.
     */
    private int pageSize = 20;

    /**
     * True while a refresh-style load is running; it suppresses the loading view and lets
     * onFailure restore pageNum.
     */
    private boolean refreshing = false;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_message, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        noDataView = view.findViewById(R.id.ll_no_data);
        recyclerView = view.findViewById(R.id.recyclerView);
        rootLayout = view.findViewById(R.id.fl_root);
        refreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Kept so that a failed refresh returns to the page count reached before it.
                pageBeforeRefresh = pageNum;
                pageNum = 1;
                refreshing = true;
                loadData();
            }
        });

        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }

        loadData();
    }

    @TrackEvent
    private void loadData() {
        // Only a first, non-refresh load shows the blocking loading view over the root layout.
        if (pageNum == 1 && !refreshing) {
            loadingDialog = new LoadingView(getActivity(), rootLayout, this, LoadingView.DialogType.IMPLANT_DIALOG);
            loadingDialog.show(getString(R.string.loading));
        }

        subscriber = createRequest().subscribeWith(new BaseObserver<MessageListBean>() {

            @Override
            public void onSuccess(MessageListBean messageListBean) {
                super.onSuccess(messageListBean);
                // Ignores responses that arrive after the fragment has started leaving.
                if (isDetached() || isRemoving()) {
                    return;
                }
                refreshing = false;
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
                List<MessageListBean.DataBean> data = messageListBean.getData();
                if (data != null && data.size() != 0) {
                    recyclerView.setVisibility(View.VISIBLE);
                    noDataView.setVisibility(View.GONE);
                    initAdapter();

                    // Page 1 replaces the list and scrolls to the top, so a refresh shows the
                    // first items again; later pages are appended.
                    if (pageNum == 1) {
                        adapter.setNewData(messageListBean.getData());
                        recyclerView.scrollToPosition(0);
                    } else {
                        adapter.addData((Collection<? extends MessageListBean.DataBean>) messageListBean.getData());
                    }
                    // With a total of 45: page 1 leaves 20 items and page 2 leaves 40, both under
                    // 45, so the footer stays ready. Page 3 brings the count to 45, and
                    // loadMoreEnd stops paging.
                    if (adapter.getData().size() < messageListBean.getTotal()) {
                        adapter.loadMoreComplete();
                    } else {
                        adapter.loadMoreEnd();
                    }
                    // Advanced only here, after a non-empty success, so the next load asks for the
                    // following page; empty or failed loads leave it unchanged.
                    pageNum++;
                } else {
                    // An empty or null result hides the list and shows the no-data view, whatever
                    // page was requested.
                    recyclerView.setVisibility(View.GONE);
                    noDataView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                super.onFailure(errorMsg);
                // Restores the page reached before a refresh or push reload that failed.
                if (refreshing) {
                    pageNum = pageBeforeRefresh;
                }
                refreshing = false;
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
                // Past page 1 the load-more footer shows the failure; on page 1 only an existing
                // loading view shows the message.
                if (pageNum != 1) {
                    adapter.loadMoreFail();
                } else {
                    if (loadingDialog != null) {
                        loadingDialog.showFailureDelayed(errorMsg);
                    }
                }
            }
        });
        addDisposable(subscriber);
    }

    private void initAdapter() {
        if (adapter == null) {
            adapter = new MyMsgAdapter();
            recyclerView.setAdapter(adapter);
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
            adapter.setOnLoadMoreListener(() -> loadData(), recyclerView);
            adapter.setOnItemClickListener((BaseQuickAdapter.OnItemClickListener) (adapter, view, position) -> {
                onItemClick(adapter, view, position);
            });
        }
    }

    /**
     * isReaded is the flag set after the server read call below; an item already marked goes
     * straight to handleMessage.
     */
    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        MessageListBean.DataBean bean = this.adapter.getData().get(position);
        String aliMsgId = bean.getAliMsgId();
        if (bean.isReaded()) {
            // 已读的，直接跳转
            handleMessage(bean);
        } else {
            //否则先请求已读接口再进行匹配跳转
            LoadingView dialog = new LoadingView(getActivity());
            // A blocking loading view covers the read call. On success the item is flagged, its
            // row redrawn and the message opened. On error only a toast appears and nothing is
            // opened, so a later tap tries again.
            dialog.show("");
            addDisposable(
                    ApiClient.getService()
                            .read(aliMsgId)
                            .compose(ApiTransformer.applySchedulers())
                            .subscribeWith(new BaseObserver<Object>() {
                                @Override
                                public void onSuccess(Object o) {
                                    super.onSuccess(o);
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }
                                    bean.setReaded(true);
                                    MyMsgFragment.this.adapter.notifyItemChanged(position);
                                    handleMessage(bean);
                                }

                                @Override
                                public void onError(Throwable throwable) {
                                    super.onError(throwable);
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }
                                    showToast("服务器开小差了...");
                                }
                            })
            );
        }

    }

    /**
     * Type 1 with extra parameters records analytics event 25 with the title and opens the action
     * from either a Map or an ExtParametersBean. Type 0 opens ShowPushDialogActivity with
     * single_push "true" and no transition animation. Other types do nothing.
     */
    private void handleMessage(MessageListBean.DataBean bean) {
        int type = bean.getType();
        if (type == 1) {
            Object extParameters = bean.getExtParameters();
            if (extParameters != null) {
                Analytics.track(25, "", String.format("%s", bean.getTitle()));
                if (extParameters instanceof Map) {
                    Map<String, Object> parameters = (Map<String, Object>) extParameters;
                    String action = (String) parameters.get("action");
                    Navigator.openLink(getActivity(), action);
                } else if (extParameters instanceof MessageListBean.DataBean.ExtParametersBean) {
                    MessageListBean.DataBean.ExtParametersBean parameters = (MessageListBean.DataBean.ExtParametersBean) extParameters;
                    String url = parameters.getAction();
                    Navigator.openLink(getActivity(), url);
                }
            }
        } else if (type == 0) {
            String body = bean.getBody();
            String title = bean.getTitle();
            Intent intent = new Intent(getActivity(), ShowPushDialogActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("content", body);
            intent.putExtra("single_push", String.valueOf(true));
            startActivity(intent);
            getActivity().overridePendingTransition(0, 0);
        }
    }


    /**
     * Reads pageNum at call time through buildRequestBody.
     */
    private Observable<BaseResponse<MessageListBean>> createRequest() {
        return ApiClient.getService()
                .messagev5My(buildRequestBody())
                .compose(ApiTransformer.applySchedulers());
    }

    /**
     * No deviceType is sent here; page 2 yields pageNum 2, pageSize 20 and orderBy create_time.
     */
    private RequestBody buildRequestBody() {
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("pageNum", pageNum);
        params.put("pageSize", pageSize);
        params.put("orderBy", "create_time");
        return RequestBodies.buildJsonBody(params);
    }

    /**
     * Sets isReaded on every loaded item without a read request, then sets KEY_ALL_READ so that
     * ActivityMsgFragment marks its next non-empty loaded list read. Before the first non-empty
     * load it does nothing.
     */
    public void markAllRead() {
        if (adapter == null) {
            return;
        }

        List<MessageListBean.DataBean> data = adapter.getData();
        for (MessageListBean.DataBean bean : data) {
            bean.setReaded(true);
        }

        CacheManager.getInstance().putBoolean(CacheManager.KEY_ALL_READ, true);

        adapter.notifyDataSetChanged();
    }

    /**
     * Each non-null push event resets to page 1 as a refresh and shows the swipe spinner; on
     * failure pageNum returns to the saved value.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgReceiver(MsgReceiver msgReceiver) {
        if (msgReceiver != null) {
            //收到新推送，刷新界面
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(true);
            }
            pageBeforeRefresh = pageNum;
            pageNum = 1;
            refreshing = true;
            loadData();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters to pair with the registration in onViewCreated.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }


    /**
     * Uses the same row layout as the activity list, but here the indicator follows only isReaded.
     */
    class MyMsgAdapter extends BaseQuickAdapter<MessageListBean.DataBean, BaseViewHolder> {
        public MyMsgAdapter() {
            super(R.layout.item_activity_message);
        }

        @Override
        protected void convert(BaseViewHolder helper, MessageListBean.DataBean item) {
            helper.setText(R.id.title, item.getTitle())
                    .setText(R.id.body, item.getBody())
                    .setText(R.id.time, TimeFormatter.formatPublishTime(item.getCreateTime()));
            // Type 0 rows never show the indicator and set both read flags when bound, so later
            // taps on them skip the server read call.
            if (item.getType() == 0) {
                helper.setVisible(R.id.readView, false);
                item.setReaded(true);
                item.setRead(true);
            } else {
                if (item.isReaded()) {
                    helper.setVisible(R.id.readView, false);
                } else {
                    helper.setVisible(R.id.readView, true);
                }
            }

        }
    }
}
