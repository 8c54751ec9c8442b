/*
 * Static helpers that start Glide loads into ImageViews, fetch a bitmap synchronously, or download
 * a file in the background. Most helpers build a RequestOptions with a placeholder or error image
 * and DiskCacheStrategy.ALL. They then choose gif, byte array, resource id or plain model loading
 * and finish with into(imageView), which starts a request scoped to the given context.
 * loadImageWithCallback pairs ImageProgressRegistry.register with an unregister in both listener
 * outcomes. downloadImage runs a blocking file fetch on a new thread, then stores the file path in
 * CacheManager on the main thread.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class ImageLoader {

    /**
     * Uses the app's default horizontal loading mipmap as the placeholder.
     */
    public static void loadImage(Context context, String input, ImageView imageView) {
        loadImageWithPlaceholder(context, input, imageView, com.briterel.wtsbxw.R.mipmap.default_horizontal_loading);
    }

    public static void loadImageWithPlaceholder(Context context, String input, ImageView imageView, int placeholderResId) {
        final RequestOptions options = new RequestOptions().placeholder(placeholderResId).diskCacheStrategy(DiskCacheStrategy.ALL);

        // gif 地址单独按 gif 加载
        if (!TextUtils.isEmpty(input) && input.endsWith(".gif")) {
            // Only a non-empty input ending exactly in lowercase ".gif" takes this branch. For
            // example, "a.GIF" or "a.gif?x=1" fall through to the general load below.
            Glide.with(context)
                    .asGif()
                    .load(input)
                    .apply(options)
                    .into(imageView);

        } else {
            Glide.with(context)
                    .load(input)
                    .dontAnimate()
                    .apply(options)
                    .into(imageView);
        }
    }

    public static void loadBase64Image(Context context, String image64, ImageView imageView, int placeholderResId) {
        try {
            // Decodes only the text after the first comma, for example
            // "data:image/png;base64,AAAA" yields the bytes of "AAAA". Input with no comma raises
            // ArrayIndexOutOfBoundsException, null input raises NullPointerException, and
            // malformed Base64 raises IllegalArgumentException. The catch below logs each of
            // these, and no load starts.
            byte[] bytes = Base64.decode(image64.split(",")[1], Base64.DEFAULT);
            final RequestOptions options = new RequestOptions().placeholder(placeholderResId).diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide.with(context)
                    .load(bytes)
                    .dontAnimate()
                    .apply(options)
                    .into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadResourceImage(Context context, int id, ImageView imageView) {
        loadResourceImageWithError(context, id, imageView, -1);
    }

    public static void loadResourceImageWithError(Context context, int id, ImageView imageView, int err) {
        final RequestOptions options = new RequestOptions().error(err).diskCacheStrategy(DiskCacheStrategy.ALL);
        Glide.with(context)
                .load(Integer.valueOf(id))
                .dontAnimate()
                .apply(options)
                .into(imageView);
    }

    public static void loadRoundImage(Context context, String input, ImageView imageView, int placeholderId) {
        // CircleCrop is applied through transform, so the loaded image is cropped to a circle
        // before it is shown.
        final RequestOptions options = new RequestOptions().placeholder(placeholderId).diskCacheStrategy(DiskCacheStrategy.ALL).transform(new CircleCrop());
        Glide.with(context)
                .load(input)
                .apply(options)
                .dontAnimate()
                .into(imageView);
    }

    public static void loadAvatar(Context context, int resourceId, ImageView imageView) {
        final RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).transform(new CircleCrop()).placeholder(com.briterel.wtsbxw.R.mipmap.default_avatar);
        Glide.with(context)
                .load(Integer.valueOf(resourceId))
                .apply(options)
                .dontAnimate()
                .into(imageView);
    }

    public static Bitmap loadBitmapSync(Context context, String input, int width) {
        try {
            // Requests a bitmap of the given width and blocks the calling thread for at most 300
            // ms. A timeout, an interruption or a failed load ends in the catch, and the method
            // returns null.
            Bitmap bitmap = Glide.with(context).asBitmap().load(input).dontAnimate()
                    .submit(width, -1)
                    .get(300L, TimeUnit.MILLISECONDS);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static void loadImageWithCallback(Context context, final String input, ImageView imageView,
                                             int placeholderResId,
                                             final ImageLoadCallback callback) {
        // Registers the callback under the input string before the load starts, so the registry
        // holds it while the request runs. A null callback skips the registry, and the listener
        // then only returns false.
        if(callback != null){
            ImageProgressRegistry.register(input, callback);
        }

        final RequestOptions options = new RequestOptions().placeholder(placeholderResId);
        Glide.with(context)
                .load(input)
                .apply(options)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Unregisters before notifying, so the entry is gone even if the callback
                        // throws. Returning false lets Glide go on to its normal failure handling
                        // on the target.
                        if(callback != null){
                            ImageProgressRegistry.unregister(input);
                            callback.onFailed();
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        if(callback != null){
                            ImageProgressRegistry.unregister(input);
                            // Reports completion with fixed values of 100 whatever the image size,
                            // after which Glide still sets the resource because false is returned.
                            callback.onProgress(100, 100L, 100L);
                        }
                        return false;
                    }
                })
                .into(imageView);
    }

    /**
     * 只下载不加载，下载完成后以 cacheKey 记录文件路径
     */
    public static void downloadImage(final Context context, final String input,final String cacheKey) {
        // Emits one File on success. A failure inside the try is logged and turned into
        // completion, not an error, so the error Consumer only sees throwables raised outside it.
        // subscribeOn moves the blocking get onto a new thread, and observeOn delivers the file to
        // the main thread for the cache write.
        Flowable.create(new FlowableOnSubscribe<File>() {
            @Override
            public void subscribe(FlowableEmitter<File> emitter) throws Exception {
                try {
                    // The application context keeps the download independent of any activity's
                    // lifecycle. Integer.MIN_VALUE for both sizes is Glide's SIZE_ORIGINAL, which
                    // asks for the file at full size.
                    File response = Glide.with(context.getApplicationContext())
                            .asFile()
                            .load(input)
                            .submit(Integer.MIN_VALUE, Integer.MIN_VALUE)
                            .get();

                    emitter.onNext(response);
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onComplete();
                }
            }

        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        cacheFile((File) o);
                    }

                    public void cacheFile(File file) throws Exception {
                        if (file != null) {
                            // Stores the absolute path under cacheKey, so a later read of that key
                            // returns the downloaded file's location.
                            CacheManager.getInstance().putString(cacheKey,file.getAbsolutePath());
                        }
                    }
                }, new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        logError((Throwable) o);
                    }

                    public void logError(Throwable throwable) throws Exception {
                        System.out.println("下载失败=" + throwable.toString());
                    }
                });
    }
}
