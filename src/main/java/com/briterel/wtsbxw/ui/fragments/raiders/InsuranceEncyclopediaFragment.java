/*
 * Shows insurance glossary topics as a three-column staggered grid, where each topic that has
 * keywords becomes a full-width header followed by one cell per keyword. The topic list loads in
 * onUserVisible through ApiClient.getInsuranceBaike. It is flattened into the items list that the
 * inner EncyclopediaAdapter reads, and items and the adapter are created together on the first
 * success. Tapping a keyword shows detailLoadingDialog, cancels any earlier detailRequest and
 * fetches that keyword's detail. If the dialog is still showing when the detail arrives,
 * InsuranceEncyclopediaDetailActivity opens. onUserInvisible or an InsuranceEncyclopediaEvent
 * dismisses and clears that dialog, so a late response skips navigation.
 */
package com.briterel.wtsbxw.ui.fragments.raiders;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.briterel.wtsbxw.R;
import com.briterel.wtsbxw.entry.InsuranceBaiKeDetail;
import com.briterel.wtsbxw.entry.InsuranceBaikeBean;
import com.briterel.wtsbxw.entry.event.InsuranceEncyclopediaEvent;
import com.briterel.wtsbxw.ui.BaseFragment;
import com.briterel.wtsbxw.ui.activities.InsuranceEncyclopediaDetailActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

import unnamed.ApiClient;
import unnamed.ApiTransformer;
import unnamed.BaseObserver;
import unnamed.DensityUtils;
import org.greenrobot.eventbus.EventBus;
import unnamed.LoadingView;
import unnamed.ClickUtils;
import org.greenrobot.eventbus.Subscribe;
import unnamed.TrackEvent;

/**
 * 保险百科
 */
public class InsuranceEncyclopediaFragment extends BaseFragment {
    /**
     * View-type tags returned by getItemViewType and used as switch case labels in
     * createItemHolder and bindItemHolder. The labels need compile-time constants, which these
     * final fields with literal initializers are. The two values only need to differ.
     */
    private final int groupViewType = 0x0A01;
    private final int childViewType = 0x0A02;
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    /**
     * Rows in display order, with each group header followed by its keyword children. The list is
     * created with the adapter in ensureAdapter and is only appended to in onUserVisible's success
     * callback.
     */
    private ArrayList<EncyclopediaItem> items;
    private EncyclopediaAdapter adapter;
    Unbinder binding;
    /**
     * loadingDialog covers the list load inside mLlRoot. detailLoadingDialog belongs to a single
     * keyword tap and doubles as the flag handleDetail checks before navigating.
     */
    private LoadingView loadingDialog;
    private LoadingView detailLoadingDialog;
    /**
     * Latest detail request, kept so that a new tap or onUserInvisible can dispose it before it
     * delivers.
     */
    private BaseObserver<String> detailRequest;
    @BindView(R.id.ll_root)
    LinearLayout mLlRoot;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_insurance_encyclopedia, container, false);
        binding = ButterKnife.bind(this, view);
        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With three columns, keyword cells share a row three at a time, while group headers take
        // a whole row through setFullSpan in createItemHolder.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        // Guarded because EventBus throws when the same subscriber registers twice, for instance
        // if onViewCreated runs again for this fragment.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }


    @TrackEvent
    @Override
    public void onUserVisible() {
        super.onUserVisible();
        // IMPLANT_DIALOG places the loader inside mLlRoot rather than over the window. The failure
        // path reuses this same instance to show the error.
        loadingDialog = new LoadingView(getActivity(), mLlRoot, this, LoadingView.DialogType.IMPLANT_DIALOG);
        loadingDialog.show(getString(R.string.loading));
        addDisposable(ApiClient.getService()
                .getInsuranceBaike()
                .compose(ApiTransformer.applySchedulers())
                .subscribeWith(new BaseObserver<ArrayList<InsuranceBaikeBean>>() {
                    @Override
                    public void onSuccess(ArrayList<InsuranceBaikeBean> beans) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                        // The first success creates items and the adapter; later successes add
                        // rows to that same list.
                        ensureAdapter();
                        GroupItem item;
                        InsuranceBaikeBean insuranceBaikeBean;
                        ChildItem childItem;
                        List<String> keywords;
                        // Flattening example: bean A with keywords [x, y], bean B with none and
                        // bean C with [z] give the rows Group A (position 0), x (position 0,
                        // groupIndex 0), y (position 1, groupIndex 0), Group C (position 2) and z
                        // (position 0, groupIndex 2). Positions and groupIndex are bean indexes,
                        // so a skipped bean leaves a gap.
                        for (int i = 0; i < beans.size(); i++) {
                            insuranceBaikeBean = beans.get(i);
                            keywords = insuranceBaikeBean.getKeyWords();
                            // A topic with null or empty keywords gets no header, so no group is
                            // shown without children.
                            if (keywords == null || keywords.size() == 0) continue;
                            item = new GroupItem();
                            item.position = i;
                            item.title = insuranceBaikeBean.getText();
                            items.add(item);
                            for (int j = 0; j < keywords.size(); j++) {
                                childItem = new ChildItem();
                                childItem.position = j;
                                childItem.groupIndex = i;
                                childItem.groupTitle = item.title;
                                childItem.keyword = keywords.get(j);
                                items.add(childItem);
                            }
                        }
                        // One full refresh after the loop, since every row was added without
                        // individual insert notifications.
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        super.onFailure(errorMsg);
                        // Only the loader reports the error; items and the adapter are left as
                        // they were.
                        if (loadingDialog != null)
                            loadingDialog.showFailureDelayed(errorMsg);
                    }
                }));
    }

    private void ensureAdapter() {
        if (adapter == null) {
            items = new ArrayList<>();
            adapter = new EncyclopediaAdapter();
            mRecyclerView.setAdapter(adapter);
        }
    }

    /**
     * Shared base so onBindViewHolder can cast any holder before bindItemHolder picks the concrete
     * subclass from the row's type.
     */
    abstract class EncyclopediaViewHolder extends RecyclerView.ViewHolder {

        public EncyclopediaViewHolder(View itemView) {
            super(itemView);
        }
    }

    class GroupViewHolder extends EncyclopediaViewHolder {
        public TextView titleView;

        public GroupViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.group);
        }
    }

    class ChildViewHolder extends EncyclopediaViewHolder {
        public TextView contentView;

        public ChildViewHolder(View view) {
            super(view);
            contentView = view.findViewById(R.id.content);
        }
    }

    /**
     * Row model. keyword is set only on ChildItem rows and title only on GroupItem rows; the
     * private constructor limits creation to this fragment's own code.
     */
    abstract class EncyclopediaItem {
        public int position;
        public String keyword;

        private EncyclopediaItem() {
        }

        public abstract int getItemType();
    }

    class GroupItem extends EncyclopediaItem {

        public String title;

        private GroupItem() {
            super();
        }

        @Override
        public int getItemType() {
            return groupViewType;
        }

    }

    class ChildItem extends EncyclopediaItem {

        /**
         * Copies of the parent bean's index and text; binding reads only keyword.
         */
        public int groupIndex;
        public String groupTitle;

        private ChildItem() {
            super();
        }

        @Override
        public int getItemType() {
            return childViewType;
        }

    }

    public class EncyclopediaAdapter extends RecyclerView.Adapter {

        public EncyclopediaAdapter() {
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // createItemHolder builds only GroupViewHolder or ChildViewHolder, both
            // EncyclopediaViewHolder subclasses, which lets this cast succeed.
            bindItemHolder((EncyclopediaViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        public EncyclopediaViewHolder createItemHolder(ViewGroup parent, int viewType) {
            EncyclopediaViewHolder holder = null;
            View itemView;
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // A viewType other than the two tags leaves holder null.
            switch (viewType) {
                case groupViewType:
                    itemView = inflater.inflate(R.layout.item_insurance_encyclopedia_group, parent, false);
                    holder = new GroupViewHolder(itemView);

                    // 分组标题占满整行
                    StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // These params replace the inflated ones so the header spans all three
                    // columns. The dpToPx calls set margins of 5 dp above and 10 dp below.
                    layoutParams.setFullSpan(true);
                    layoutParams.topMargin = DensityUtils.dpToPx(getActivity(), 5);
                    layoutParams.bottomMargin = DensityUtils.dpToPx(getActivity(), 10);
                    holder.itemView.setLayoutParams(layoutParams);
                    break;
                case childViewType:
                    itemView = inflater.inflate(R.layout.item_insurance_encyclopedia_child, parent, false);
                    holder = new ChildViewHolder(itemView);
                    break;
            }
            return holder;
        }

        public void bindItemHolder(EncyclopediaViewHolder baseHolder, int position) {
            EncyclopediaItem item = items.get(position);
            // The same item decides both casts below, and it also supplied the type when the
            // holder was created, so item and holder kinds match.
            int type = getItemViewType(position);
            GroupItem groupItem;
            ChildItem childItem;
            switch (type) {
                case groupViewType:
                    groupItem = (GroupItem) item;
                    GroupViewHolder groupViewHolder = (GroupViewHolder) baseHolder;
                    groupViewHolder.titleView.setText(groupItem.title);
                    break;
                case childViewType:
                    childItem = (ChildItem) item;
                    ((ChildViewHolder) baseHolder).contentView.setText(childItem.keyword);
                    // A new listener is set on each bind, so a recycled cell opens the keyword of
                    // the row it currently shows.
                    baseHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // When ClickUtils.isClickAllowed with the 1000 argument returns false,
                            // the tap returns before any dialog or request is created.
                            if (!ClickUtils.isClickAllowed(view, 1000))
                                return;

                            // The new dialog is assigned before the old request is disposed, so
                            // only the response for this tap can find the current dialog.
                            detailLoadingDialog = new LoadingView(getActivity());
                            detailLoadingDialog.show("加载中...");
                            cancelDetailRequest();
                            // childItem is captured from the enclosing bind; its keyword is both
                            // the request payload and the detail screen's title.
                            detailRequest = ApiClient.getService()
                                    .getKnowcledgerDetail(new InsuranceBaiKeDetail(childItem.keyword))
                                    .compose(ApiTransformer.applySchedulers())
                                    .subscribeWith(new BaseObserver<String>() {
                                        @Override
                                        public void onSuccess(String detail) {
                                            handleDetail(detail);
                                        }

                                        public void handleDetail(final String detail) {
                                            // A null or no longer showing dialog means the wait
                                            // was abandoned, for example through onUserInvisible
                                            // or an InsuranceEncyclopediaEvent. The detail is then
                                            // dropped instead of opening a screen.
                                            if (detailLoadingDialog == null || !detailLoadingDialog.isShowing()) {
                                                return;
                                            }

                                            // The fragment may have detached while the request
                                            // ran; getActivity() is then null and the Intent
                                            // cannot be built.
                                            if (getActivity() == null)
                                                return;

                                            Intent intent = new Intent(getActivity(), InsuranceEncyclopediaDetailActivity.class);
                                            // The extras keys "html" and "title" carry the fetched
                                            // detail and the keyword. The custom transition is
                                            // applied right after startActivity so it belongs to
                                            // this launch.
                                            intent.putExtra("html", detail);
                                            intent.putExtra("title", childItem.keyword);
                                            startActivity(intent);
                                            getActivity().overridePendingTransition(R.anim.translate_dialog_in, R.anim.translate_dialog_out);
                                        }

                                        @Override
                                        public void onFailure(String errorMsg) {
                                            super.onFailure(errorMsg);
                                            // Clearing the dialog here as well means no later
                                            // callback for this tap finds a dialog to act on.
                                            if (detailLoadingDialog != null) {
                                                detailLoadingDialog.dismiss();
                                                detailLoadingDialog = null;
                                            }
                                        }
                                    });
                        }
                    });
                    break;
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Both count and type come from items, so the list alone defines what the grid shows.
            return items.get(position).getItemType();
        }
    }

    /**
     * 销毁详情加载框，防止执行跳转逻辑
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void insuranceEncyclopediaEvent(InsuranceEncyclopediaEvent event) {
        // Nulling the field makes handleDetail's first check return. ThreadMode.MAIN keeps this
        // dialog work on the main thread.
        if (detailLoadingDialog != null) {
            detailLoadingDialog.dismiss();
            detailLoadingDialog = null;
        }
    }


    @Override
    public void onUserInvisible() {
        super.onUserInvisible();
        // The pending detail request is disposed first so its response is not handled after
        // hiding. The dialog is then dismissed and cleared as in the event handler.
        cancelDetailRequest();
        if (detailLoadingDialog != null) {
            detailLoadingDialog.dismiss();
            detailLoadingDialog = null;
        }
    }

    /**
     * Does nothing when no detail request has been made yet or the last one is already disposed.
     */
    private void cancelDetailRequest() {
        if (detailRequest != null && !detailRequest.isDisposed())
            detailRequest.dispose();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After unbind, mRecyclerView and mLlRoot are null. Unregistering here pairs with the
        // registration in onViewCreated.
        binding.unbind();
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    @Override
    public void dispatchUserVisible() {
        super.dispatchUserVisible();
    }
}
