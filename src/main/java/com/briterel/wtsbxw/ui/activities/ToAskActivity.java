/*
 * Lets a user write a question, attach up to three pictures and post it. Pictures are added one at
 * a time: the grid's add button asks for storage permission, the granted callback opens a
 * single-image picker, and onActivityResult uploads the compressed file. Only a 200 reply appends
 * the returned URLs to uploadedUrls and the picks to selectedMedia before the grid refreshes. The
 * submit button joins uploadedUrls with commas and sends them with the text through
 * submitQuestion, closing the screen on success. onResume reloads the avatar and nickname from the
 * stored user each time.
 */
package com.briterel.wtsbxw.ui.activities;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.briterel.wtsbxw.R;
import com.briterel.wtsbxw.entry.AnswerList;
import com.briterel.wtsbxw.entry.UpLoadImage;
import com.briterel.wtsbxw.entry.User;
import com.briterel.wtsbxw.entry.http.ToAsk;
import com.briterel.wtsbxw.ui.BaseActivity;
import com.briterel.wtsbxw.util.FullyGridLayoutManager;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.BaseObserver;
import unnamed.BaseResponse;
import unnamed.ApiClient;
import unnamed.ApiTransformer;
import unnamed.DensityUtils;
import unnamed.GridImageAdapter;
import unnamed.ClickUtils;
import unnamed.ImageLoader;
import unnamed.LoadingView;
import unnamed.PermissionRequester;
import unnamed.RequestBodies;
import unnamed.UserSession;

public class ToAskActivity extends BaseActivity implements PermissionRequester.PermissionCallback{
    @BindView(R.id.iv_avatar)
    ImageView mIvAvatar;
    @BindView(R.id.et_question)
    EditText mEtQuestion;
    @BindView(R.id.recycler)
    RecyclerView recyclerView;
    @BindView(R.id.toAsk)
    TextView mToAsk;
    @BindView(R.id.name)
    TextView mName;
    @BindView(R.id.tv_question_num)
    TextView mTvQuestionNum;
    private GridImageAdapter imageAdapter;//recyclerView adapter
    /**
     * Limits the grid to 3 slots; onPermissionGranted stops picking at the same 3 uploaded URLs.
     */
    private int maxImageCount;//最大可选择图片数量
    /**
     * Picked media shown in the grid; it grows only after a successful upload, alongside
     * uploadedUrls.
     */
    private List<LocalMedia> selectedMedia = new ArrayList<>();
    private int pictureTheme;
    /**
     * Built in onCreate with this activity as the callback; the grid's add button starts its
     * request, and it reports back through the PermissionCallback methods this class implements.
     */
    private PermissionRequester permissionHelper;
    @Override
    public void onResume() {
        super.onResume();
        // A null user gets a blank name and the default avatar; otherwise the avatar loads with
        // the default as its placeholder.
        User user = UserSession.getInstance().loadUser();
        if (user != null) {
            ImageLoader.loadImageWithPlaceholder(this,user.getData().getHeadimgurl(),mIvAvatar,R.mipmap.default_avatar);
            mName.setText(user.getData().getNickname());
        }else {
            mName.setText(String.valueOf(" "));
            ImageLoader.loadResourceImage(this, R.mipmap.default_avatar,mIvAvatar);
        }

    }

    /**
     * Made new for each submit; both result paths dismiss it.
     */
    private LoadingView loadingDialog;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_to_ask);
        ButterKnife.bind(this);
        initHeader("我要提问");
        View view = findViewById(R.id.blueView);
        GradientDrawable background = new GradientDrawable();
        // Rounded 3 dp corners in commonColor for the blueView background.
        background.setCornerRadius(DensityUtils.dpToPx(ToAskActivity.this, 3f));
        background.setColor(getResources().getColor(R.color.commonColor));
        view.setBackground(background);
        pictureTheme = R.style.picture_default_style;
        maxImageCount = 3;
        // Three columns, matching the three-picture limit.
        FullyGridLayoutManager manager = new FullyGridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        // permissionListener is set by its field initializer, which runs before onCreate, so the
        // adapter receives a non-null listener.
        imageAdapter = new GridImageAdapter(this, permissionListener);
        imageAdapter.setList(selectedMedia);
        imageAdapter.setUrlList(uploadedUrls);
        imageAdapter.setSelectMax(maxImageCount);
        recyclerView.setAdapter(imageAdapter);
        mToAsk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ClickUtils.isClickAllowed(v, 1200)){
                    return;
                }
                String question=mEtQuestion.getText().toString();
                if (TextUtils.isEmpty(question)){
                    showToast("问题不能为空");
                    return;
                }
                final ArrayList<File> files = new ArrayList<>();
                for (int i = 0; i < selectedMedia.size(); i++) {
                    files.add(new File(selectedMedia.get(i).getCompressPath()));
                }
                loadingDialog = new LoadingView(ToAskActivity.this, null, null, LoadingView.DialogType.POP_DIALOG);
                loadingDialog.show("提问中...");
                // Each URL gets a trailing comma, e.g. [a, b] becomes "a,b,"; submitQuestion
                // strips the last one.
                StringBuilder urls=new StringBuilder();
                for (String uploadedUrl : uploadedUrls) {
                    urls.append(uploadedUrl).append(",");
                }
                // On success the loading view closes, a toast shows and the screen finishes; on
                // failure the view closes and the message shows only when the flag b is true.
                addDisposable(submitQuestion(question,urls.toString()).subscribeWith(new BaseObserver<AnswerList>() {
                    @Override
                    public void onSuccess(AnswerList response) {
                        super.onSuccess(response);
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        showToast("提问成功");
                        finish();
                    }

                    @Override
                    public void showFailure(String msg, boolean b) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        if (b) {
                            showToast(msg);
                        }
                    }
                }));
            }
        });
        // The same purpose text is shown for both storage permissions.
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        String[] promptContents = {getString(R.string.indefinitely_sdcard_rw_permission_purpose),
                getString(R.string.indefinitely_sdcard_rw_permission_purpose)};
        permissionHelper = new PermissionRequester(this, permissions, promptContents, this);
        mEtQuestion.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter shows the current length out of 360, e.g. 12 characters give
                // "12/360".
                if (TextUtils.isEmpty(s)){
                    mTvQuestionNum.setText("0/360");
                }else {
                    mTvQuestionNum.setText(String.format("%S/360",s.length()));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so PermissionRequester can complete the request it started and call back into
        // this activity.
        if (permissionHelper != null) {
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private GridImageAdapter.OnAddClickListener permissionListener = new GridImageAdapter.OnAddClickListener() {
        @Override
        public void onAddClick() {
            // Every add tap requests storage permission again before the picker can open.
            permissionHelper.request();
        }
    };

    @Override
    public void onPermissionGranted(int position) {
        // Checks the URLs uploaded so far, so one picture at a time can be added until three have
        // uploaded.
        if (uploadedUrls.size() >= 3) {
            Toast.makeText(this, "最多上传3张图片", Toast.LENGTH_SHORT).show();
            return;
        }

        // 进入相册
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .theme(pictureTheme)//主题样式设置
                .maxSelectNum(1)// 最大图片选择数量
                .minSelectNum(1)// 最小选择数量
                .imageSpanCount(3)// 每行显示个数
                .selectionMode(1)
                .isCamera(false)// 是否显示拍照按钮
                .sizeMultiplier(1f)
                .isZoomAnim(true)// 图片列表点击 缩放效果
                .compress(true)// 是否压缩
                .synOrAsy(true)//同步true或异步false 压缩
                .glideOverride(160, 160)// glide 加载宽高
                .isGif(false)// 是否显示gif图片
                .freeStyleCropEnabled(true)// 裁剪框是否可拖拽
                .minimumCompressSize(100)// 最小压缩大小
                .forResult(188);//结果回调onActivityResult code
    }
    /**
     * Holds only the files of the latest pick; it is cleared on each result before the upload.
     */
    ArrayList<File> compressedFiles = new ArrayList<>();
    /**
     * URLs returned by the server, appended on each 200 upload reply; the grid gets it through
     * setUrlList, onPermissionGranted checks its size against three, and submit joins it into
     * imgUrls.
     */
    ArrayList<String> uploadedUrls = new ArrayList<>();
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 188 is the request code the picker was opened with in onPermissionGranted; cancelled or
        // other results are ignored.
        if (resultCode == RESULT_OK && requestCode==188) {
            // 图片选择结果回调
            final List<LocalMedia> medias = PictureSelector.obtainMultipleResult(data);
            compressedFiles.clear();
            // An empty pick returns before any upload.
            if (medias.size() <= 0) {
                return;
            }
            for (int i = 0; i < medias.size(); i++) {
                final File file = new File(medias.get(i).getCompressPath());
                compressedFiles.add(file);
            }
            // A non-200 reply or an upload error leaves both lists and the grid unchanged, so the
            // picture is not attached.
            ApiClient.getService()
                    .uploadImage(RequestBodies.fromFiles(compressedFiles))
                    .compose(ApiTransformer.applySchedulers())
                    .subscribe(
                            new Consumer<UpLoadImage>() {
                                @Override
                                public void accept(UpLoadImage response) throws Exception {
                                    if (response.getHttpCode() == 200) {
                                        List<UpLoadImage.DataBean> data = response.getData();
                                        if (data != null && data.size() > 0) {
                                            for (UpLoadImage.DataBean datum : data) {
                                                uploadedUrls.add(datum.getWwwurl());
                                            }
                                        }
                                        // Media are added only after their URLs, so selectedMedia
                                        // and uploadedUrls grow on the same replies.
                                        selectedMedia.addAll(medias);
                                        imageAdapter.notifyDataSetChanged();
                                    }
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {

                                }
                            });
        }
    }

    /**
     * Builds the ToAsk body and posts it via sqPost. If urls contains any comma its last character
     * is dropped, so "a,b," becomes "a,b", while an empty string is sent as it is.
     */
    private Observable<BaseResponse<AnswerList>> submitQuestion(String question,String urls) {
        ToAsk needBody = new ToAsk();
        needBody.content = question;
        if (urls.contains(",")){
            urls=urls.substring(0,urls.length()-1);
        }
        needBody.imgUrls =urls ;
        return getComponent().sqPost(needBody).compose(ApiTransformer.applySchedulers());
    }
}
