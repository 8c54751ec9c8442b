/*
 * Shows a bottom-anchored sheet where the user types a comment and may attach images, then returns
 * the text and the uploaded image URLs to the caller as the activity result. Tapping the add
 * button requests storage permission. Once it is granted, the gallery picker opens. Its result
 * arrives in onActivityResult, which uploads the compressed files. On an HTTP 200 reply it appends
 * the returned URLs to imageUrls and the picked items to selectedMedia, which the grid shows.
 * Deleting a cell removes the same position from the grid data and from imageUrls. Sending
 * requires non-empty text.
 */
package com.briterel.wtsbxw.ui.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.briterel.wtsbxw.R;
import com.briterel.wtsbxw.entry.UpLoadImage;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.ApiClient;
import unnamed.ApiTransformer;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import unnamed.ClickUtils;
import unnamed.ImageLoader;
import unnamed.PermissionRequester;
import unnamed.RequestBodies;
import unnamed.ResourcesHelper;

public class CommentActivity extends Activity implements PermissionRequester.PermissionCallback {

    @BindView(R.id.et_content)
    EditText mEtContent;
    @BindView(R.id.addImage)
    ImageView mAddImage;
    @BindView(R.id.send)
    TextView mSend;
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;

    private ImageAdapter adapter;
    /**
     * Picked items that went through a successful upload. They are appended in the same step as
     * their URLs and shown in the grid.
     */
    private List<LocalMedia> selectedMedia = new ArrayList<>();
    private PermissionRequester permissionHelper;
    /**
     * URLs returned by the upload service. They are sent back under IMAGE_URL, and their count
     * caps attachments at three.
     */
    ArrayList<String> imageUrls = new ArrayList<>();
    /**
     * Rebuilt on every pick, so it holds only the batch sent in the current upload request.
     */
    ArrayList<File> imageFiles = new ArrayList<>();

    /**
     * Every resource lookup in this activity, layout inflation included, goes through
     * ResourcesHelper.adjust.
     */
    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        return ResourcesHelper.adjust(resources);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        // Full width with content height, pinned to the bottom edge, so the window shows as a
        // sheet rather than a full screen.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);
        ButterKnife.bind(this);

        // Defaults to true. A caller passing false hides the attach button, which leaves only text
        // comments.
        boolean hasImage = getIntent().getBooleanExtra("has_image",true);
        mAddImage.setVisibility(hasImage?View.VISIBLE:View.GONE);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        mRecyclerView.setLayoutManager(layoutManager);
        adapter = new ImageAdapter();
        mRecyclerView.setAdapter(adapter);
        // A child-view click in a grid cell goes to removeImage with that cell's position.
        adapter.setOnItemChildClickListener((BaseQuickAdapter.OnItemChildClickListener) (adapter, view, position) -> removeImage(adapter, view, position));

        // Focus and a visible cursor put the caret in the text field as soon as the sheet opens.
        mEtContent.requestFocus();
        mEtContent.setCursorVisible(true);
        mSend.setOnClickListener(v -> {
            //1秒内不响应重复点击
            if (!ClickUtils.isClickAllowed(v, 1000l)) return;
            Editable content = mEtContent.getText();
            // Null and zero-length text count as empty. Whitespace-only text still passes.
            if (TextUtils.isEmpty(content)) {
                Toast.makeText(CommentActivity.this, "评论不能为空", Toast.LENGTH_SHORT).show();
                return;
            }
            Intent data = new Intent();
            // The text goes back as a CharSequence. IMAGE_URL is an empty list when nothing was
            // uploaded.
            data.putExtra("CONTENT", content);
            data.putExtra("IMAGE_URL", imageUrls);
            setResult(RESULT_OK, data);
            finish();

        });

        //请求权限
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // One purpose string is given per permission, in the same order. Callbacks come back to
        // this activity, so a grant leads to onPermissionGranted.
        permissionHelper = new PermissionRequester(this,
                permissions,
                new String[]{
                        getString(R.string.indefinitely_sdcard_rw_permission_purpose),
                        getString(R.string.indefinitely_sdcard_rw_permission_purpose)},
                this);
        mAddImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //1秒内不响应重复点击
                if (!ClickUtils.isClickAllowed(v, 1000l)) return;
                permissionHelper.request();
            }
        });
    }

    /**
     * Uses the activity's adapter field, not the parameter. It drops the position from the grid
     * data and from imageUrls, then notifies only that removal so the other cells keep their
     * state.
     */
    private void removeImage(BaseQuickAdapter adapter, View view, int position) {
        this.adapter.getData().remove(position);
        imageUrls.remove(position);
        this.adapter.notifyItemRemoved(position);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // PermissionRequester learns the system's answer only through this forward.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionHelper != null) {
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Acts only when the input method is active and the view is attached, which means it has a
     * window token.
     */
    public void hideSoftInput(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager.isActive()) {
            if (view != null && view.getWindowToken() != null) {
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    List<LocalMedia> result = PictureSelector.obtainMultipleResult(data);
                    // Cleared first so that each upload sends only the newest pick and not files
                    // that were uploaded before.
                    imageFiles.clear();
                    for (int i = 0; i < result.size(); i++) {
                        LocalMedia media = result.get(i);
                        // Uses the compressed copy, since the picker runs with compress(true).
                        File file = new File(media.getCompressPath());
                        imageFiles.add(file);
                    }
                    Consumer<UpLoadImage> consumer = new Consumer<UpLoadImage>() {
                        @Override
                        public void accept(UpLoadImage upLoadImage) throws Exception {
                            // Any other code leaves both lists and the grid unchanged.
                            if (upLoadImage.getHttpCode() == 200) {
                                List<UpLoadImage.DataBean> data = upLoadImage.getData();
                                // A null or empty data list adds no URL, but the media below is
                                // still appended.
                                if (data != null && data.size() > 0) {
                                    for (UpLoadImage.DataBean dataBean : data) {
                                        imageUrls.add(dataBean.getWwwurl());
                                    }
                                }
                                selectedMedia.addAll(result);
                                // Passes the same list object each time to refresh the grid with
                                // every attached item.
                                adapter.setNewData(selectedMedia);
                            }
                        }
                    };
                    Consumer onError = new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {

                        }
                    };
                    // All files in imageFiles go in a single uploadImage request. Replies go to
                    // consumer and failures to onError.
                    ApiClient.getService()
                            .uploadImage(RequestBodies.fromFiles(imageFiles))
                            .compose(ApiTransformer.applySchedulers())
                            .subscribe(consumer, onError);
                    break;
            }
        }
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        // Example: with 2 URLs the picker opens, and one more upload makes 3, so the next tap only
        // shows the toast.
        if (imageUrls.size() >= 3) {
            Toast.makeText(this, "最多上传3张图片", Toast.LENGTH_SHORT).show();
            return;
        }
        // Exactly one image per round (min and max are both 1), with no camera, no GIFs and
        // compression on. The CHOOSE_REQUEST code is what onActivityResult matches.
        PictureSelector.create(CommentActivity.this)
                .openGallery(PictureMimeType.ofImage())
                .theme(R.style.picture_default_style)
                .maxSelectNum(1)
                .minSelectNum(1)
                .imageSpanCount(3)
                .selectionMode(PictureConfig.MULTIPLE)
                .isCamera(false)
                .sizeMultiplier(1f)
                .isZoomAnim(true)
                .compress(true)
                .synOrAsy(true)
                .glideOverride(160, 160)
                .isGif(false)
                .freeStyleCropEnabled(true)
                .minimumCompressSize(100)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    /**
     * Hides the keyboard while the field is still attached, then sets the transition, which has to
     * follow super.finish() to take effect.
     */
    @Override
    public void finish() {
        hideSoftInput(mEtContent);
        super.finish();
        overridePendingTransition(R.anim.translate_dialog_in, R.anim.translate_dialog_out);
    }

    /**
     * Inner class, so its delete listener edits the activity's imageUrls and selectedMedia
     * directly.
     */
    class ImageAdapter extends BaseQuickAdapter<LocalMedia, BaseViewHolder> {


        private ImageAdapter() {
            super(R.layout.item_comment_img);
        }

        @Override
        protected void convert(BaseViewHolder holder, final LocalMedia item) {
            ImageView imageView = (ImageView) holder.getView(R.id.fiv);
            // Shows the same compressed file that was uploaded.
            ImageLoader.loadImageWithPlaceholder(imageView.getContext(), item.getCompressPath(), imageView, R.mipmap.default_horizontal_loading);
            holder.getView(R.id.iv_del).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time because earlier removals shift the cells.
                    // NO_POSITION means the holder no longer maps to an item.
                    int position = holder.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return;
                    imageUrls.remove(position);
                    selectedMedia.remove(position);
                    notifyItemRemoved(position);
                }
            });
        }
    }
}
