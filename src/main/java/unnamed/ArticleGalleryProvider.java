/*
 * Fills a row for a donate entry with its title, publish time, a strip of rounded tag chips and up
 * to three thumbnails, each of which opens a gallery at its own position. convert rebuilds the
 * chip text and resets every thumbnail's visibility on each bind, since rows are recycled. Tapping
 * a thumbnail calls openGallery, which gathers the shown thumbnails and their URLs and passes
 * them, with the tapped index, to the gallery screen through the stored Activity.
 */
package unnamed;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.provider.BaseItemProvider;

import android.app.Activity;
import android.graphics.Rect;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.briterel.wtsbxw.R;
import com.briterel.wtsbxw.WtsApp;
import com.briterel.wtsbxw.entry.GongYiListBean;
import com.briterel.wtsbxw.ui.activities.ShowGalleryActivity;

import java.util.List;

/**
 * Binds a public-welfare donate entry of type 3 from its article info to up to three thumbnails; the Activity is used to launch the gallery.
 */
public class ArticleGalleryProvider extends BaseItemProvider<GongYiListBean.PageGongyidonateBean, BaseViewHolder> {

    private RoundedBackgroundSpan tagSpan;
    private int radius = DensityUtils.dpToPx(WtsApp.getInstance().getApplicationContext(), 3);
    private float strokeWidth = DensityUtils.dpToPxFloat(WtsApp.getInstance().getApplicationContext(), 1);
    private int verticalPadding = DensityUtils.dpToPx(WtsApp.getInstance().getApplicationContext(), 2);
    private Rect padding = new Rect(radius, verticalPadding, radius, verticalPadding);
    private int tagColor = WtsApp.getInstance().getApplicationContext().getResources().getColor(R.color.colorPrimary);
    /**
     * Holds the tag string of the row bound last; it is overwritten at the start of every convert
     * and read only within it.
     */
    private String tag;
    private Activity activity;

    /**
     * The Activity is kept only to launch the gallery from thumbnail clicks.
     */
    public ArticleGalleryProvider(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void convert(BaseViewHolder helper, GongYiListBean.PageGongyidonateBean item, int position) {
        GongYiListBean.PageGongyidonateBean.ArticleInfoBean data = item.getArticleInfo();

        TextView mTitle = helper.getView(R.id.title);
        mTitle.setText(data.getArticleTitle());
        helper.setText(R.id.readTime, TimeFormatter.formatPublishTime(data.getPublishTime()));
        TextView mTagView = helper.getView(R.id.tag);

        //tag处理
        tag = data.getTag();
        // Each non-empty comma-separated piece becomes one rounded chip; empty pieces are dropped.
        if (!StringUtils.isEmpty(tag)) {
            String[] strings = tag.split(",");
            SpannableStringBuilder builder = new SpannableStringBuilder();
            for (String str : strings) {
                if (!TextUtils.isEmpty(str)) {
                    SpannableStringBuilder stringBuilder = new SpannableStringBuilder(str);
                    // A new span is made for each chip because appending copies spans into the
                    // target builder, and setting one span object again would move it instead of
                    // adding a second chip.
                    tagSpan = new RoundedBackgroundSpan(mTagView, tagColor, radius, tagColor, strokeWidth, padding);
                    stringBuilder.setSpan(tagSpan, 0, stringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.append(stringBuilder);
                    // Two spaces after each chip, including the last, keep neighbouring rounded
                    // backgrounds apart.
                    builder.append("  ");
                }
            }
            // A tag made only of commas, e.g. ",,", splits to nothing, so the view is shown with
            // empty text.
            mTagView.setVisibility(View.VISIBLE);
            mTagView.setText(builder);
        } else {
            // Text is cleared as well as hidden so a recycled row shows no stale tags.
            mTagView.setText("");
            mTagView.setVisibility(View.GONE);
        }

        // The slots are looked up on every bind; this array is also captured by the click
        // listeners below.
        ImageView[] mImages = new ImageView[3];
        mImages[0] = helper.getView(R.id.image0);
        mImages[1] = helper.getView(R.id.image1);
        mImages[2] = helper.getView(R.id.image2);

        List<String> imgList = data.getImgUrl();
        // getImgUrl returns a List here, so only null or empty needs handling before indexing.
        if (imgList == null || imgList.size() == 0) {
            //如果图片数量没有，隐藏图片布局
            for (ImageView image : mImages) {
                image.setVisibility(View.GONE);
            }
        } else if (imgList.size() == 1 && TextUtils.isEmpty(imgList.get(0))) {
            //如果图片数量为1并且链接为空也隐藏图片布局
            for (ImageView image : mImages) {
                image.setVisibility(View.GONE);
            }
        } else {
            //先屏蔽所有图片
            for (ImageView image : mImages) {
                // INVISIBLE keeps unused slots' space so one or two images keep the three-column
                // size.
                image.setVisibility(View.INVISIBLE);
            }
            // At most three images; extra URLs are neither shown nor passed to the gallery.
            for (int i = 0; i < Math.min(mImages.length, imgList.size()); i++) {
                mImages[i].setVisibility(View.VISIBLE);

                ImageView imageView = mImages[i];
                ImageLoader.loadImageWithPlaceholder(imageView.getContext(), imgList.get(i), imageView, R.mipmap.default_horizontal_loading);
                int index = i;
                // index is a per-iteration copy so each listener opens its own position.
                imageView.setOnClickListener(v -> openGallery(mImages, imgList, index, v));

            }
        }
    }

    // 打开图片浏览器
    private void openGallery(ImageView[] imageViews, List<String> imgList, int i, View v) {
        // Only shown views and their URLs are passed, so index i is valid in both arrays.
        ImageView[] views = new ImageView[Math.min(imageViews.length, imgList.size())];
        // For two URLs both arrays have length 2, so a tap on image1 passes index 1 with views
        // image0 and image1 and the two URLs in the same order.
        String[] url = new String[views.length];
        //数据传递
        for (int index = 0; index < Math.min(imageViews.length, imgList.size()); index++) {
            views[index] = imageViews[index];
            url[index] = imgList.get(index);
        }
        // The stored Activity is the launch context; the views go alongside their URLs in matching
        // order.
        ShowGalleryActivity.launchWithViews(activity, views, i, url);
    }

    @Override
    public int viewType() {
        // View type 3; must match the adapter's type for image rows.
        return 3;
    }

    @Override
    public int layout() {
        // Must contain title, readTime, tag and image0 to image2, which convert looks up by id.
        return R.layout.item_fragment_claim_image;
    }
}
