/*
 * Shows a Q&A post over its paged replies. A single request, getSqPostDetail, returns the post
 * together with one page of replies: showPostLoading runs it for page 1 behind a full loading
 * view, and loadPost runs it for load-more and after a reply is sent. Each success rebinds the
 * header and replaces or appends replies according to pageNum. Likes of the post and of replies
 * need a logged-in user, go to the backend, and are also saved in LikeStore so later binds show
 * them as liked.
 */
package com.briterel.wtsbxw.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.briterel.wtsbxw.R;
import com.briterel.wtsbxw.entry.AnswerList;
import com.briterel.wtsbxw.entry.event.LikeSuccess;
import com.briterel.wtsbxw.ui.BaseActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

import unnamed.ApiClient;
import unnamed.ApiTransformer;
import unnamed.BaseObserver;
import unnamed.ClickUtils;
import unnamed.ImageLoader;
import unnamed.LikeStore;
import unnamed.LoadingView;
import unnamed.RequestBodies;
import unnamed.TrackEvent;
import unnamed.UserSession;

/**
 * One Q&A post with its replies: like the post or a reply, and write a reply. A like of the post
 * is posted (LikeSuccess) with the list position the screen was opened from, so that list can
 * show it.
 */
public class InsuranceAskDetailActivity extends BaseActivity {
    private static final int PAGE_SIZE = 20;

    private String postId;
    /**
     * The post's position in the list this screen was opened from, -1 if none was passed; it only
     * travels back in LikeSuccess.
     */
    private int position;
    private int pageNum = 1;

    private ViewGroup contentLayout;
    private ReplyAdapter adapter;
    private View header;
    private EditText replyInput;
    /**
     * The latest post returned, replaced on every page; it stays null until the first success,
     * which likePost checks.
     */
    private AnswerList post;

    public static void start(Activity activity, String id, int position) {
        Intent intent = new Intent(activity, InsuranceAskDetailActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("position", position);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        postId = getIntent().getStringExtra("id");
        if (TextUtils.isEmpty(postId)) {
            showToast("问题不存在");
            finish();
            return;
        }
        position = getIntent().getIntExtra("position", -1);
        setContentView(R.layout.activity_insurance_ask_detail);
        initHeader("问答详情");

        contentLayout = findViewById(R.id.content_layout);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        header = View.inflate(this, R.layout.header_insurance_ask_detail, null);
        header.findViewById(R.id.ll_like).setOnClickListener(this::likePost);
        adapter = new ReplyAdapter();
        adapter.addHeaderView(header);
        recyclerView.setAdapter(adapter);
        // Load-more reuses the post request with the current pageNum and no loading view.
        adapter.setOnLoadMoreListener(this::loadPost, recyclerView);
        // Child clicks come only from ll_like, which convert registers, so every child click is a
        // reply like.
        adapter.setOnItemChildClickListener((a, view, index) -> likeReply(view, index));

        replyInput = findViewById(R.id.et_reply);
        findViewById(R.id.tvSend).setOnClickListener(this::sendReply);
        showPostLoading();
    }

    @TrackEvent
    private void showPostLoading() {
        LoadingView loading = new LoadingView(this, contentLayout, this);
        loading.show(getString(R.string.loading));
        // Page 1 makes the result replace the replies.
        pageNum = 1;
        addDisposable(requestPost(loading));
    }

    private void loadPost() {
        addDisposable(requestPost(null));
    }

    /**
     * A non-null loading view marks a first load: it is dismissed on success and shows the
     * failure; with null, a failure goes to the adapter's load-more state.
     */
    private BaseObserver<AnswerList> requestPost(LoadingView loading) {
        return ApiClient.getService().getSqPostDetail(postId, pageNum, PAGE_SIZE)
                .compose(ApiTransformer.applySchedulers())
                .subscribeWith(new BaseObserver<AnswerList>() {
                    @Override
                    public void onSuccess(AnswerList answer) {
                        if (loading != null) {
                            loading.dismiss();
                        }
                        // The header is rebound on every page, so counts and like state refresh
                        // with each load-more.
                        post = answer;
                        bindPost();
                        List<AnswerList.ReplysBean> replies = answer.getReplys();
                        // Page 1 passes the replies as they came, null included; later pages
                        // append only a non-null list.
                        if (pageNum == 1) {
                            adapter.setNewData(replies);
                        } else if (replies != null) {
                            adapter.addData(replies);
                        }
                        // A missing or short page ends load-more: 20 replies leave it open, 7 end
                        // it.
                        if (replies == null || replies.size() < PAGE_SIZE) {
                            adapter.loadMoreEnd();
                        } else {
                            adapter.loadMoreComplete();
                        }
                        pageNum++;
                    }

                    @Override
                    public void onFailure(String message) {
                        if (loading != null) {
                            loading.showFailureDelayed(message);
                        } else {
                            adapter.loadMoreFail();
                        }
                    }
                });
    }

    private void bindPost() {
        ImageLoader.loadRoundImage(this, post.getHeadimgurl(), header.findViewById(R.id.iv_avatar), R.mipmap.default_avatar);
        ((TextView) header.findViewById(R.id.name)).setText(post.getNickname());
        ((TextView) header.findViewById(R.id.content)).setText(Html.fromHtml(post.getContent() == null ? "" : post.getContent()));
        ((TextView) header.findViewById(R.id.tv_comment)).setText(post.getCommentNum());
        // A like stored on this device overrides the server's flag; this only ever sets isLike,
        // never clears it.
        if (!TextUtils.isEmpty(LikeStore.getInstance().getLikeJson(post.getId()))) {
            post.isLike = true;
        }
        ((ImageView) header.findViewById(R.id.iv_like)).setImageResource(post.isLike ? R.mipmap.like_selected : R.mipmap.like_unselected);
        ((TextView) header.findViewById(R.id.tv_like)).setText(post.getUps());

        // At most three images are shown; URLs after the third are ignored.
        final ImageView[] images = {header.findViewById(R.id.image0), header.findViewById(R.id.image1), header.findViewById(R.id.image2)};
        // imgUrls is a comma-separated list; "".split(",") gives one empty entry, so that means none.
        final String[] urls = TextUtils.isEmpty(post.getImgUrls()) ? new String[0] : post.getImgUrls().split(",");
        for (int i = 0; i < images.length; i++) {
            if (i < urls.length) {
                images[i].setVisibility(View.VISIBLE);
                ImageLoader.loadImageWithPlaceholder(this, urls[i], images[i], R.mipmap.default_horizontal_loading);
                final int index = i;
                images[i].setOnClickListener(v -> {
                    // The gallery gets only the shown views and their URLs, so count is min(3,
                    // urls.length): five URLs give 3, two give 2, and index is the tapped image.
                    int count = Math.min(images.length, urls.length);
                    ImageView[] views = new ImageView[count];
                    String[] shown = new String[count];
                    System.arraycopy(images, 0, views, 0, count);
                    System.arraycopy(urls, 0, shown, 0, count);
                    ShowGalleryActivity.launchWithViews(this, views, index, shown);
                });
            } else {
                // Slots without a URL are hidden, including any an earlier bind had shown.
                images[i].setVisibility(View.GONE);
            }
        }
    }

    /** A logged-in user is needed to like or reply; without one the login screen opens. */
    private boolean checkLogin() {
        // Returns false after starting login, so callers simply stop; the action is not resumed
        // after logging in.
        if (UserSession.getInstance().hasSavedUser(this)) {
            return true;
        }
        LoginProxyActivity.start(this);
        return false;
    }

    private void likePost(View v) {
        // No like before the post has loaded or once it is liked; login is checked last, so a
        // rejected or repeated tap never opens the login screen.
        if (post == null || post.isLike || !ClickUtils.isClickAllowed(v, 1000L) || !checkLogin()) {
            return;
        }
        addDisposable(ApiClient.getService().likePost(postId)
                .compose(ApiTransformer.applySchedulers())
                .subscribeWith(new BaseObserver<Integer>() {
                    @Override
                    public void onSuccess(Integer ups) {
                        post.isLike = true;
                        // The returned count replaces ups, and bindPost then redraws the header
                        // from it.
                        post.setUps(String.valueOf(ups));
                        LikeStore.getInstance().saveLike(postId, "点赞成功");
                        bindPost();
                        // Carries the new count and the position from the intent, which is -1 if
                        // none was passed.
                        EventBus.getDefault().post(new LikeSuccess(String.valueOf(ups), position));
                    }

                    @Override
                    public void onFailure(String message) {
                        showToast(message);
                    }
                }));
    }

    private void likeReply(View v, int index) {
        final AnswerList.ReplysBean reply = adapter.getItem(index);
        // A null item ends the tap just as an already-liked reply does.
        if (reply == null || reply.isLike || !ClickUtils.isClickAllowed(v, 1000L) || !checkLogin()) {
            return;
        }
        addDisposable(ApiClient.getService().likeReplyPost(reply.getId())
                .compose(ApiTransformer.applySchedulers())
                .subscribeWith(new BaseObserver<Integer>() {
                    @Override
                    public void onSuccess(Integer ups) {
                        reply.isLike = true;
                        reply.setUps(String.valueOf(ups));
                        // Saved under the reply's id, so convert shows it as liked on later binds
                        // even if the server's flag says otherwise.
                        LikeStore.getInstance().saveLike(reply.getId(), "点赞成功");
                        // The whole list is redrawn, not just the one row.
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(String message) {
                        showToast(message);
                    }
                }));
    }

    private void sendReply(View v) {
        if (!ClickUtils.isClickAllowed(v, 1000L)) {
            return;
        }
        // Surrounding whitespace is trimmed, so text of only spaces counts as empty.
        String content = replyInput.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            showToast("回复内容不能为空");
            return;
        }
        // Login is checked after the empty check, so empty input never opens the login screen.
        if (!checkLogin()) {
            return;
        }
        LoadingView loading = new LoadingView(this);
        loading.show("回复中...");
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("postId", postId);
        params.put("content", content);
        addDisposable(ApiClient.getService().sqPostReply(RequestBodies.buildJsonBody(params))
                .compose(ApiTransformer.applySchedulers())
                .subscribeWith(new BaseObserver<Object>() {
                    @Override
                    public void onSuccess(Object reply) {
                        loading.dismiss();
                        replyInput.setText("");
                        hideSoftInput(replyInput);
                        showToast("回复成功");
                        // Reloading from page 1 replaces the replies so the new one appears; with
                        // no loading view, a failure shows in the adapter's load-more state.
                        pageNum = 1;
                        loadPost();
                    }

                    @Override
                    public void onFailure(String message) {
                        loading.dismiss();
                        showToast(message);
                    }
                }));
    }

    /**
     * One row per reply; its ll_like is the child view whose click likeReply handles.
     */
    class ReplyAdapter extends BaseQuickAdapter<AnswerList.ReplysBean, BaseViewHolder> {

        ReplyAdapter() {
            super(R.layout.item_ask_reply);
        }

        @Override
        protected void convert(BaseViewHolder helper, AnswerList.ReplysBean item) {
            // As in bindPost, a stored like turns isLike on for good, and the item itself is
            // changed while it is bound.
            if (!item.isLike && !TextUtils.isEmpty(LikeStore.getInstance().getLikeJson(item.getId()))) {
                item.isLike = true;
            }
            helper.setText(R.id.name, item.getNickname())
                    .setText(R.id.content, item.getContent())
                    .setText(R.id.tv_like, item.getUps())
                    .setImageResource(R.id.iv_like, item.isLike ? R.mipmap.like_selected : R.mipmap.like_unselected)
                    .addOnClickListener(R.id.ll_like);
            ImageLoader.loadRoundImage(mContext, item.getHeadimgurl(), helper.getView(R.id.avatar), R.mipmap.default_avatar);
        }
    }
}
