/*
 * Shows a swipeable, zoomable full-screen gallery of image URLs and lets the user save the visible
 * image, with a shared-element transition from and back to the calling screen. The static launch
 * methods pass the URL list and start index as intent extras, sometimes with a small PNG preview
 * of the selected image, and start the activity with a scene-transition bundle. Pages are built
 * lazily by ImagePagerAdapter. The first page shows the preview so the postponed enter transition
 * can start, while its full image loads into a hidden TransitionImageView and is held in
 * pageDrawables. When the enter transition ends, updateCurrentDrawable moves that drawable into
 * the visible PhotoView. On close, the current page index is returned as the "position" result so
 * the caller can remap its shared view.
 */
package com.briterel.wtsbxw.ui.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.SharedElementCallback;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.transition.Transition;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewpager.widget.ViewPager;

import com.github.chrisbanes.photoview.PhotoView;
import com.briterel.wtsbxw.R;
import com.briterel.wtsbxw.ui.BaseActivity;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;

import unnamed.ActionBarHelper;
import unnamed.StatusBarHelper;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import unnamed.ImageLoader;
import androidx.viewpager.widget.PagerAdapter;
import unnamed.ImageLoadCallback;
import unnamed.RequestExecutor;
import unnamed.ResourcesHelper;
import androidx.core.view.ViewCompat;

public class ShowGalleryActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Both storage permissions are checked, and requested together, before saveImage writes to
     * MediaStore.
     */
    static final String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
    };
    private static final int SAVE_REQUEST_CODE = 1;
    private static final SparseArray<Bitmap> bitmapCache = new SparseArray<>();
    /**
     * Maps each instantiated page position to its PhotoView; used for saving, for mapping shared
     * elements and for swapping in the full drawable.
     */
    private final SparseArray<ImageView> pageViews = new SparseArray<>();
    /**
     * Updates the one-based counter on each page change, e.g. position 0 of 5 images shows "1/5".
     */
    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            positionText.setText((position + 1) + "/" + imageUrls.size());
        }
    };
    /**
     * Assigned only in onCreate, so every later lookup keyed by it addresses the initially opened
     * page, not the page the user has swiped to.
     */
    private int currentPosition;
    private TextView saveButton;
    private TextView positionText;
    private ViewPager viewPager;
    private List<String> imageUrls;
    /**
     * Full-resolution drawables received by TransitionImageView, keyed by currentPosition, kept
     * until the enter transition has ended.
     */
    private SparseArray<Drawable> pageDrawables = new SparseArray<>(3);
    /**
     * True when the launch intent asked for a shared-element transition; it decides whether pages
     * get transition names and whether the full drawable is held back.
     */
    private boolean sharedElement;
    /**
     * Set on the transition end callback and read when the loader delivers a drawable, so the
     * first of the two to finish shows the full image.
     */
    private volatile boolean transitionDone;

    /**
     * Encodes the URLs as a JSON array string, then on a background thread prepares an optional
     * preview of the selected image. It then starts the activity on the UI thread with the
     * selected view as the shared element.
     */
    public static void launchWithViews(Activity context, ImageView[] views, int selected, String[] imageUrl) {
        JSONArray array = new JSONArray();
        for (String s : imageUrl) {
            array.put(s);
        }
        ImageView imageView = views[selected];
        Intent intent = new Intent(context, ShowGalleryActivity.class);
        intent.putExtra("images", array.toString());
        intent.putExtra("position", selected);
        intent.putExtra("shared_element", true);
        RequestExecutor.getInstance().execute(() -> {
            // Decoded at the view's width. If this fails, the view's own bitmap is used, but only
            // when its size matches the view exactly.
            Bitmap bitmap = ImageLoader.loadBitmapSync(context, imageUrl[selected], imageView.getWidth());
            if (bitmap == null) {
                Log.d("ShowGalleryActivity.log", "get drawable by url null");
                Drawable drawable = imageView.getDrawable();
                if (drawable instanceof BitmapDrawable) {
                    Bitmap bitmapDrawable = ((BitmapDrawable) drawable).getBitmap();
                    // Keeps only the current bitmap, with no copy or scaling; if it reaches the
                    // byte limit, no preview is sent.
                    if (bitmapDrawable.getWidth() == imageView.getWidth() && bitmapDrawable.getHeight() == imageView.getHeight()) {
                        if (getBitmapByteCount(bitmapDrawable) < 1039360) {
                            intent.putExtra("shared_bitmap", bitmapToBytes(bitmapDrawable));
                        } else {
                            Log.d("ShowGalleryActivity.log", "drawable exceed limit");
                        }
                    }
                }
            } else {
                // RGB_565 stores two bytes per pixel instead of the four of ARGB_8888, so this
                // copy roughly halves the byte count before the limit checks.
                bitmap = bitmap.copy(Bitmap.Config.RGB_565, true);
                // Only oversized bitmaps are scaled down to the view width; the second check drops
                // the preview if it is still over the limit.
                if (getBitmapByteCount(bitmap) >= 1039360) {
                    bitmap = scaleBitmap(bitmap, imageView.getWidth());
                }
                if (getBitmapByteCount(bitmap) < 1039360) {
                    intent.putExtra("shared_bitmap", bitmapToBytes(bitmap));
                } else {
                    Log.d("ShowGalleryActivity.log", "drawable exceed limit");
                }
            }
            ImageView[] viewLocal = views;
            String[] imageUrlLocal = imageUrl;
            int selectedLocal = selected;
            // Transition names and the activity start must run on the UI thread; the intent extras
            // are already complete at this point.
            context.runOnUiThread(() -> {
                for (int i = 0; i < viewLocal.length; i++) {
                    // Each calling view is named "url:index", the same form that instantiateItem
                    // gives the PhotoViews. The entering and returning transitions match views by
                    // this name.
                    ViewCompat.setTransitionName(viewLocal[i], imageUrlLocal[i] + ":" + i);
                }
                Activity activity = context;
                ActivityCompat.startActivity(context, intent, TransitionCompat.makeTransitionBundle(activity, selectedLocal, null, viewLocal));
            });
        });
    }

    /**
     * Same as launchWithViews, but the preview comes from a bitmap the caller already holds. Only
     * the given view is named and shared, and the caller's callback, if any, handles the return
     * mapping.
     */
    public static void launchWithBitmap(Activity context, ImageView imageView, Bitmap bitmap, int selected, String[] imageUrl, SharedElementCallback callback) {
        JSONArray array = new JSONArray();
        for (String s : imageUrl) {
            array.put(s);
        }
        Intent intent = new Intent(context, ShowGalleryActivity.class);
        intent.putExtra("images", array.toString());
        intent.putExtra("position", selected);
        intent.putExtra("shared_element", true);
        RequestExecutor.getInstance().execute(() -> {
            // Always copies to RGB_565, then scales to the view width only when at or over the
            // limit. For example, 2000x1000 scaled to width 500 becomes 500x250.
            Bitmap clonedBitmap = bitmap.copy(Bitmap.Config.RGB_565, true);
            if (getBitmapByteCount(clonedBitmap) >= 1039360) {
                clonedBitmap = scaleBitmap(clonedBitmap, imageView.getWidth());
            }
            if (getBitmapByteCount(clonedBitmap) < 1039360) {
                intent.putExtra("shared_bitmap", bitmapToBytes(clonedBitmap));
            } else {
                Log.d("ShowGalleryActivity.log", "drawable exceed limit");
            }
            int selectedLocal = selected;
            String[] fetchImageUrlsLocal = imageUrl;
            Activity activity = context;
            SharedElementCallback callbackLocal = callback;
            ImageView imageViewLocal = imageView;
            context.runOnUiThread(() -> {
                // The name uses the selected index even though only one view is passed, so it
                // matches the PhotoView that instantiateItem names for that index.
                ViewCompat.setTransitionName(imageViewLocal, fetchImageUrlsLocal[selectedLocal] + ":" + selectedLocal);
                ActivityCompat.startActivity(activity, intent, TransitionCompat.makeTransitionBundle(activity, selectedLocal, callbackLocal, imageViewLocal));
            });
        });
    }

    /**
     * PNG is lossless, so the quality argument has no effect and the bytes decode back to the same
     * pixels in bytesToBitmap.
     */
    private static byte[] bitmapToBytes(Bitmap bitmap) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        return output.toByteArray();
    }

    /**
     * Returns null when the extra is absent or empty; the first page then starts the transition
     * with no preview image.
     */
    private static Bitmap bytesToBitmap(byte[] bytes) {
        if (bytes == null || bytes.length == 0) return null;
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Uses the best size API for the platform level: allocation size from 19, byteCount from 12,
     * and otherwise rowBytes times height.
     */
    private static int getBitmapByteCount(Bitmap bitmap) {
        int byteCount;
        if (Build.VERSION.SDK_INT >= 19) {
            byteCount = bitmap.getAllocationByteCount();
        } else if (Build.VERSION.SDK_INT >= 12) {
            byteCount = bitmap.getByteCount();
        } else {
            byteCount = bitmap.getRowBytes() * bitmap.getHeight();
        }
        return byteCount;
    }

    /**
     * Keeps the aspect ratio. The height is height/width times targetWidth, truncated, e.g.
     * 1000/2000*500 = 250. Invalid input, recycled bitmaps or a non-positive target return the
     * input unchanged.
     */
    private static Bitmap scaleBitmap(Bitmap bitmap, int targetWidth) {
        if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0 || targetWidth <= 0) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, targetWidth, (int) (bitmap.getHeight() * (1.0f) / bitmap.getWidth() * targetWidth), true);
    }

    /**
     * Has an effect only on API 21 and above; any failure, such as a missing color, is printed and
     * ignored.
     */
    private static void setNavigationBarColor(Activity activity, int colorId) {
        try {
            if (Build.VERSION.SDK_INT >= 21) {
                activity.getWindow().setNavigationBarColor(activity.getResources().getColor(colorId));
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Every resource lookup in this activity, including the density used for the page margin, goes
     * through ResourcesHelper.adjust.
     */
    @Override
    public Resources getResources() {
        return ResourcesHelper.adjust(super.getResources());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before any content is set, so this has to run before
        // setContentView.
        TransitionCompat.enableWindowTransitions(this);
        setContentView(R.layout.activity_show_gallery);
        Intent intent = getIntent();
        // Finishes without showing anything when the extra is missing, the JSON cannot be parsed,
        // or the list is empty.
        if (!intent.hasExtra("images")) {
            finish();
            return;
        }
        String images = intent.getStringExtra("images");
        try {
            JSONArray array = new JSONArray(images);
            imageUrls = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                imageUrls.add(array.getString(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
            return;
        }
        if (imageUrls.isEmpty()) {
            finish();
            return;
        }
        // The callbacks and listener are registered, and the enter transition postponed, before
        // any page exists. instantiateItem later restarts the transition once the first page holds
        // its preview.
        TransitionCompat.setSharedElementCallback(this);
        TransitionCompat.addEnterTransitionListener(this);
        supportPostponeEnterTransition();
        sharedElement = getIntent().getBooleanExtra("shared_element", false);
        currentPosition = intent.getIntExtra("position", 0);
        saveButton = findViewById(R.id.save);
        saveButton.setOnClickListener(this);
        positionText = findViewById(R.id.position_text);
        // The counter is hidden when there is only one image.
        positionText.setVisibility(imageUrls.size() > 1 ? View.VISIBLE : View.GONE);
        viewPager = findViewById(R.id.pager);
        // Page gap of 15dp converted to pixels, e.g. 45px at density 3.
        viewPager.setPageMargin((int) (getResources().getDisplayMetrics().density * 15));

        viewPager.setAdapter(new ImagePagerAdapter());
        //paging
        if (currentPosition < 0) {
            currentPosition = 0;
        }
        if (currentPosition > imageUrls.size() - 1) {
            currentPosition = imageUrls.size() - 1;
        }
        viewPager.addOnPageChangeListener(pageChangeListener);
        viewPager.setCurrentItem(currentPosition);
        viewPager.setOffscreenPageLimit(1);
        positionText.setText((currentPosition + 1) + "/" + imageUrls.size());
    }

    /**
     * Called after setContentView attaches the layout, so the status bar setup can find
     * content_layout.
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        StatusBarHelper.setup(this);
        ActionBarHelper.fitStatusBar(this, findViewById(R.id.content_layout));
    }

    /**
     * The activity also listens to every PhotoView page, so a tap on any image closes with the
     * return transition.
     */
    @Override
    public void onClick(View v) {
        if (saveButton == v) {
            saveImage();
        } else {
            supportFinishAfterTransition();
        }
    }

    /**
     * Both exit paths return the current page index as "position". The caller's exit callback
     * reads it back from the reenter intent to pick which view to animate to.
     */
    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        data.putExtra("position", viewPager.getCurrentItem());
        setResult(Activity.RESULT_OK, data);
        super.onBackPressed();
    }

    @Override
    public void supportFinishAfterTransition() {
        Intent data = new Intent();
        data.putExtra("position", viewPager.getCurrentItem());
        setResult(Activity.RESULT_OK, data);
        super.supportFinishAfterTransition();
    }

    /**
     * Removes the listener and cached view references so the pager no longer calls into this
     * instance.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        pageViews.clear();
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        bitmapCache.clear();
    }

    /**
     * Saving is retried only for the save request code and only when every requested permission
     * was granted; otherwise nothing happens.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != SAVE_REQUEST_CODE || grantResults.length == 0) {
            return;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        saveImage();
    }

    /**
     * True on the first enter transition end: the held full drawable replaces the preview, zoom is
     * enabled and animations start. False on later ends: only animated drawables of the initial
     * page are stopped.
     */
    private void updateCurrentDrawable(boolean showDrawable) {
        Drawable drawable = pageDrawables.get(currentPosition);
        ImageView imageView = pageViews.get(currentPosition);
        // transitionDone is set even if the drawable is not ready yet, so a drawable that arrives
        // later is shown directly by TransitionImageView.
        if (showDrawable) {
            transitionDone = true;
            if (drawable != null && imageView != null) {
                Log.d("ShowGalleryActivity.log", "sharedElementTransitionEnd: ");
                if (imageView instanceof PhotoView) {
                    ((PhotoView) imageView).setZoomable(true);
                }
                imageView.setImageDrawable(drawable);
                if (drawable instanceof Animatable) {
                    drawable.setVisible(true, false);
                    ((Animatable) drawable).start();
                }
            }
        } else {
            if (drawable instanceof Animatable) {
                drawable.setVisible(false, false);
                ((Animatable) drawable).stop();
            }
        }
    }

    /**
     * Wraps the window-transition calls so each one does nothing, or returns an empty bundle,
     * below Lollipop.
     */
    static class TransitionCompat {
        static final boolean isLollipop = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

        public static void enableWindowTransitions(ShowGalleryActivity activity) {
            if (isLollipop) {
                activity.getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
            }
        }

        /**
         * Remaps the entering or returning shared element to the PhotoView of the page shown now.
         * If the user swiped, the return animation then targets that page and its "url:index"
         * name.
         */
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        static void setSharedElementCallback(ShowGalleryActivity activity) {
            if (!isLollipop) return;
            activity.setEnterSharedElementCallback(new SharedElementCallback() {
                @Override
                public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                    super.onMapSharedElements(names, sharedElements);
                    ImageView imageView = activity.pageViews.get(activity.viewPager.getCurrentItem());
                    if (imageView != null) {
                        names.clear();
                        sharedElements.clear();
                        String url = ViewCompat.getTransitionName(imageView);
                        if (!TextUtils.isEmpty(url)) {
                            names.add(url);
                            sharedElements.put(url, imageView);
                        }
                    }
                }

                @Override
                public void onSharedElementStart(List<String> sharedElementNames, List<View> sharedElements, List<View> sharedElementSnapshots) {
                    super.onSharedElementStart(sharedElementNames, sharedElements, sharedElementSnapshots);
                    //隐藏颜色变化
                    Transition enterTransition = activity.getWindow().getEnterTransition();
                    Transition exitTransition = activity.getWindow().getExitTransition();
                    if (enterTransition != null) {
                        enterTransition.excludeTarget("android:status:background", true);
                        enterTransition.excludeTarget("android:navigation:background", true);
                    }
                    if (exitTransition != null) {
                        exitTransition.excludeTarget("android:status:background", true);
                        exitTransition.excludeTarget("android:navigation:background", true);
                    }
                }
            });
        }

        /**
         * With more than one view, the view at the selected index is shared. With a single view,
         * index 0 is shared whatever selected is. Pre-Lollipop gets an empty bundle, so the
         * activity starts without a scene animation.
         */
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        static Bundle makeTransitionBundle(Activity activity, int selected, SharedElementCallback callback, View... imageView) {
            if (!isLollipop) {
                return new Bundle();
            }
            if (imageView != null) {
                ActivityOptionsCompat compat;
                if (imageView.length > 1) {
                    compat = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, imageView[selected], imageView[selected].getTransitionName());
                } else {
                    compat = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, imageView[0], imageView[0].getTransitionName());
                }
                // The exit callback is installed on the launching activity and governs the return
                // animation back to it.
                if (callback != null) {
                    activity.setExitSharedElementCallback(callback);
                } else {
                    activity.setExitSharedElementCallback(new SharedElementCallback() {
                        @Override
                        public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                            super.onMapSharedElements(names, sharedElements);
                            Intent reenterIntent = null;
                            // Only a BaseActivity can supply the reenter intent. Its "position"
                            // result selects which launching view becomes the shared element, so
                            // imageView must have an entry for that index.
                            if (activity instanceof BaseActivity) {
                                reenterIntent = ((BaseActivity) activity).getReenterIntent();
                            }
                            if (reenterIntent != null) {
                                int selected = reenterIntent.getIntExtra("position", 0);
                                sharedElements.clear();
                                names.clear();
                                View view = imageView[selected];
                                String transitionName = ViewCompat.getTransitionName(view);
                                names.add(transitionName);
                                sharedElements.put(transitionName, view);
                            }
                        }

                        @Override
                        public Parcelable onCaptureSharedElementSnapshot(View sharedElement, Matrix viewToGlobalMatrix, RectF screenBounds) {
                            return super.onCaptureSharedElementSnapshot(sharedElement, viewToGlobalMatrix, screenBounds);
                        }
                    });
                }
                return compat.toBundle();
            } else {
                return new Bundle();
            }
        }

        /**
         * Does nothing below Lollipop or when the window has no enter transition.
         */
        static void addEnterTransitionListener(ShowGalleryActivity activity) {
            if (!isLollipop) return;
            Transition transition = activity.getWindow().getEnterTransition();
            if (transition == null) return;
            // Distinguishes the first end of the enter transition from later ends of the same
            // transition object.
            AtomicBoolean firstEnter = new AtomicBoolean(true);
            transition.addListener(new Transition.TransitionListener() {
                @Override
                public void onTransitionStart(Transition transition) {
                }

                @Override
                public void onTransitionEnd(Transition transition) {
                    // After the first end, the system bars are also switched to light-off mode and
                    // a black navigation bar.
                    activity.updateCurrentDrawable(firstEnter.get());
                    if (firstEnter.get()) {
                        ActionBarHelper.setLightMode(activity, false);
                        setNavigationBarColor(activity, R.color.black);
                    }
                    firstEnter.set(false);
                }

                @Override
                public void onTransitionCancel(Transition transition) {

                }

                @Override
                public void onTransitionPause(Transition transition) {

                }

                @Override
                public void onTransitionResume(Transition transition) {

                }
            });
        }
    }

    /**
     * Hidden sink that the loader draws into for the initial page. It captures the full drawable
     * and decides whether to forward it to the visible PhotoView now or after the transition.
     */
    class TransitionImageView extends AppCompatImageView {
        TransitionImageView(Context context) {
            super(context);
        }

        @Override
        public void setImageBitmap(final Bitmap bm) {
            super.setImageBitmap(bm);
        }

        @Override
        public void setImageResource(int resId) {
            super.setImageResource(resId);
        }

        /**
         * Stores the drawable under currentPosition and forwards it to that page's PhotoView. With
         * shared elements on Lollipop and above, it waits until transitionDone; otherwise it
         * forwards at once. Null drawables are ignored.
         */
        @Override
        public void setImageDrawable(Drawable drawable) {
            if (drawable == null) return;
            pageDrawables.put(currentPosition, drawable);
            ImageView imageView = pageViews.get(currentPosition);
            if (imageView == null) return;

            if (sharedElement) {
                if (!TransitionCompat.isLollipop) {
                    imageView.setImageDrawable(drawable);
                    if (drawable instanceof Animatable) {
                        drawable.setVisible(true, false);
                        ((Animatable) drawable).start();
                    }
                } else {
                    if (transitionDone) {
                        Log.d("ShowGalleryActivity.log", "setImageDrawable: ");
                        if (imageView instanceof PhotoView) {
                            ((PhotoView) imageView).setZoomable(true);
                        }
                        imageView.setImageDrawable(drawable);
                        if (drawable instanceof Animatable) {
                            drawable.setVisible(true, false);
                            ((Animatable) drawable).start();
                        }
                    }
                }
            } else {
                imageView.setImageDrawable(drawable);
                if (drawable instanceof Animatable) {
                    drawable.setVisible(true, false);
                    ((Animatable) drawable).start();
                }
            }
        }
    }

    /**
     * When any permission is missing, all are requested and the method returns;
     * onRequestPermissionsResult calls it again once all are granted.
     */
    private void saveImage() {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, permissions, SAVE_REQUEST_CODE);
                return;
            }
        }
        ImageView imageView = pageViews.get(viewPager.getCurrentItem());
        Drawable drawable = imageView == null ? null : imageView.getDrawable();
        String saved = null;
        // Only a BitmapDrawable on the current PhotoView can be saved. Any other drawable, or a
        // null result from insertImage, shows the failure toast.
        if (drawable instanceof BitmapDrawable) {
            saved = MediaStore.Images.Media.insertImage(getContentResolver(), ((BitmapDrawable) drawable).getBitmap(),
                    "IMG_" + System.currentTimeMillis(), null);
        }
        Toast.makeText(this, saved != null ? "保存成功" : "保存失败", Toast.LENGTH_SHORT).show();
    }

    /**
     * Each page is a FrameLayout that stacks the hidden TransitionImageView, the PhotoView and a
     * centered loading view; the FrameLayout is the key that isViewFromObject compares.
     */
    class ImagePagerAdapter extends PagerAdapter {
        private LayoutInflater inflater = LayoutInflater.from(ShowGalleryActivity.this);
        /**
         * Ensures the preview from the intent is applied, and the postponed transition started,
         * only once, for the first creation of the initial page.
         */
        private boolean notFirstLoad = false;
        private ShowGalleryActivity activity = ShowGalleryActivity.this;

        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(-1, -1);
            FrameLayout loadingLayout = new FrameLayout(activity);
            loadingLayout.setLayoutParams(layoutParams);

            PhotoView imageView = new PhotoView(activity);
            // Zoom stays off until the full image has finished loading or has replaced the
            // preview.
            imageView.setZoomable(false);

            imageView.setOnClickListener(activity);

            FrameLayout.LayoutParams mpLp = new FrameLayout.LayoutParams(-1, -1);
            imageView.setLayoutParams(mpLp);

            // -1 is MATCH_PARENT and -2 WRAP_CONTENT in these layout params.
            TransitionImageView transitionImageView = new TransitionImageView(activity);
            FrameLayout.LayoutParams transLp = new FrameLayout.LayoutParams(-1, -1);
            transitionImageView.setLayoutParams(transLp);

            loadingLayout.addView(transitionImageView);
            transitionImageView.setVisibility(View.INVISIBLE);

            // Names only the PhotoViews in shared-element mode, in the same "url:index" form the
            // launcher used.
            if (sharedElement) {
                ViewCompat.setTransitionName(imageView, imageUrls.get(position) + ":" + position);
            }

            if (currentPosition == position && !notFirstLoad) {
                Intent intent = getIntent();
                byte[] bitmapBytes = intent.getByteArrayExtra("shared_bitmap");
                Bitmap bitmap = bytesToBitmap(bitmapBytes);
                Log.d("ShowGalleryActivity.log", "instantiateItem: " + (bitmap == null));

                imageView.setImageBitmap(bitmap);
                // Starts the postponed enter transition once the shared PhotoView holds the
                // preview, or nothing if no preview was sent.
                runOnUiThread(() -> supportStartPostponedEnterTransition());
                notFirstLoad = true;
            }

            loadingLayout.addView(imageView);
            pageViews.put(position, imageView);

            View loadingView = inflater.inflate(R.layout.show_gallery_loading, null);
            FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(-2, -2);
            flp.gravity = Gravity.CENTER;
            loadingLayout.addView(loadingView, flp);

            container.addView(loadingLayout);

            // The initial page loads into the hidden view so its full drawable goes through
            // TransitionImageView's hold-back logic; other pages load straight into their
            // PhotoView.
            if (currentPosition == position) {
                ImageLoader.loadImageWithCallback(activity, imageUrls.get(position), transitionImageView, R.mipmap.default_vertical_loading, new ImageLoadCallback() {
                    @Override
                    public void onProgress(int percent, long bytesRead, long totalBytes) {
                        Log.d("ShowGalleryActivity.log", "onProgress: " + percent);
                        // Only a reported 100 percent hides the spinner and enables zoom; a
                        // failure hides the spinner but leaves zoom off.
                        if (percent == 100) {
                            runOnUiThread(() -> {
                                loadingView.setVisibility(View.GONE);
                                imageView.setZoomable(true);
                            });
                        }
                    }

                    @Override
                    public void onFailed() {
                        runOnUiThread(() -> loadingView.setVisibility(View.GONE));
                    }
                });
            } else {
                ImageLoader.loadImageWithCallback(activity, imageUrls.get(position), imageView, R.mipmap.default_vertical_loading, new ImageLoadCallback() {
                    @Override
                    public void onProgress(int percent, long bytesRead, long totalBytes) {
                        if (percent == 100) {
                            runOnUiThread(() -> {
                                loadingView.setVisibility(View.GONE);
                                imageView.setZoomable(true);
                            });
                        }
                    }

                    @Override
                    public void onFailed() {
                        runOnUiThread(() -> loadingView.setVisibility(View.GONE));
                    }
                });
            }

            return loadingLayout;
        }

        /**
         * Removes only the page view; entries in pageViews and pageDrawables stay in place.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
