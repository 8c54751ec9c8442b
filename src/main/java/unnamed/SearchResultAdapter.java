/*
 * Binds search results of nine view types (0–8) to their layouts: products, Q&A posts, a
 * result-total banner and several article layouts. Each item is cast to the Search subtype its
 * view type expects, so the data list must pair types and classes that way. Q&A rows cache a like
 * flag on the item, resolved once from LikeStore and updated after a like request. Tapping a
 * thumbnail opens ShowGalleryActivity with the visible images. Article tags are comma-separated
 * strings turned into styled spans that share pixel sizes computed once per adapter.
 */
package unnamed;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import android.app.Activity;
import android.graphics.Rect;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.briterel.wtsbxw.R;
import com.briterel.wtsbxw.WtsApp;
import com.briterel.wtsbxw.entry.Search;
import com.briterel.wtsbxw.ui.activities.LoginProxyActivity;
import com.briterel.wtsbxw.ui.activities.ShowGalleryActivity;

import java.util.List;

public class SearchResultAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {
    /**
     * Only the most recently created span is kept here; every tag segment gets its own new span.
     */
    private RoundedBackgroundSpan tagSpan;
    private String tagText;
    private String altTagText;
    /**
     * Pixel sizes come from the application context at construction, so WtsApp must already be
     * initialized when the adapter is created.
     */
    private int tagPadding = DensityUtils.dpToPx(WtsApp.getInstance().getApplicationContext(), 3f);
    private float tagStrokeWidth = DensityUtils.dpToPxFloat(WtsApp.getInstance().getApplicationContext(), 1f);
    private int tagRadius = DensityUtils.dpToPx(WtsApp.getInstance().getApplicationContext(), 2f);
    /**
     * Horizontal padding is tagPadding (3dp) and vertical padding reuses tagRadius (2dp).
     */
    private Rect tagPaddingRect = new Rect(tagPadding, tagRadius, tagPadding, tagRadius);
    private int tagColor = WtsApp.getInstance().getApplicationContext().getResources().getColor(R.color.colorPrimary);

    /**
     * Each item's type must be one of these registered numbers so the matching layout is inflated.
     */
    public SearchResultAdapter(List<MultiItemEntity> data) {
        super(data);
        addItemType(0, R.layout.item_search_product);
        addItemType(1, R.layout.item_search_qa);
        addItemType(2, R.layout.item_search_total);
        addItemType(3, R.layout.item_search_article_def);
        addItemType(4, R.layout.item_search_article1);
        addItemType(5, R.layout.item_search_article2);
        addItemType(6, R.layout.item_search_article3);
        addItemType(7, R.layout.item_search_article4);
        addItemType(8, R.layout.item_search_article);
    }

    private String cleanText(String str) {
        if (str != null && str.indexOf("") > 0) {
            return str.replaceAll("", "").replaceAll("", "");
        } else return str;
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        // Switches on the holder's view type, which is the item type that chose the layout above.
        int type = helper.getItemViewType();
        switch (type) {
            case 0:
                Search.SearchProduct searchProduct = (Search.SearchProduct) item;
                // The status view is visible only when the product is not on sale.
                helper.setGone(R.id.productStatus, !searchProduct.onSale);
                helper.setText(R.id.title, searchProduct.insuranceTitle);
                helper.setText(R.id.content, StringUtils.isEmpty(searchProduct.designIdea) ? "" : searchProduct.designIdea);
                // The cleaned price and the unit (null becomes "") fill the string template, and
                // the result is parsed as HTML so the template's markup renders.
                Spanned price = Html.fromHtml(mContext.getString(R.string.search_product_price, cleanText(searchProduct.productPrice), TextUtils.isEmpty(searchProduct.priceUnit) ? "" : searchProduct.priceUnit));
                helper.setText(R.id.price, price);
                break;
            case 1: {
                Search.SearchAQ aq = (Search.SearchAQ) item;
                helper.setText(R.id.tv_comment, String.valueOf(aq.commentNum));
                helper.setText(R.id.tv_like, String.valueOf(aq.ups));
                helper.setText(R.id.name, aq.nickname);
                ImageView avatar = (ImageView) helper.getView(R.id.avatar);
                // A remote avatar is loaded only when the post has a userId and a non-empty
                // headimgurl; otherwise the app logo is shown.
                if (!TextUtils.isEmpty(aq.userId) && !TextUtils.equals(aq.headimgurl, ""))
                    ImageLoader.loadImageWithPlaceholder(mContext, aq.headimgurl, avatar, R.mipmap.default_avatar);
                else ImageLoader.loadResourceImage(mContext, R.mipmap.logo, avatar);

                // likeFlag 0 means unresolved. A stored LikeStore entry resolves it to 1 (liked),
                // no entry to 2 (not liked). The result is written back to the item, so later
                // binds skip the lookup.
                if (aq.likeFlag == 0) {
                    String url = LikeStore.getInstance().getLikeJson(aq.id);
                    if (url != null) {
                        aq.likeFlag = 1;
                    } else aq.likeFlag = 2;
                }
                View view = helper.getView(R.id.ll_like);
                // Liked rows get a null listener so a recycled row cannot send the like again.
                // Unliked rows call onLikeClicked with this holder.
                if (aq.likeFlag == 1) {
                    helper.setImageResource(R.id.iv_like, R.mipmap.like_selected);
                    view.setOnClickListener(null);
                } else {
                    helper.setImageResource(R.id.iv_like, R.mipmap.like_unselected);
                    helper.getView(R.id.iv_like);
                    view.setOnClickListener(view2 -> {
                        onLikeClicked(aq, helper, view2);
                    });
                }

                ImageView imageView0 = (ImageView) helper.getView(R.id.image0);
                ImageView imageView1 = (ImageView) helper.getView(R.id.image1);
                ImageView imageView2 = (ImageView) helper.getView(R.id.image2);

                final ImageView[] views = {imageView0, imageView1, imageView2};

                // imgUrls may be a comma-separated String or a List; at most three thumbnails are
                // shown. For example, "a,b" shows image0 and image1 and leaves image2 INVISIBLE,
                // keeping its space.
                if (aq.imgUrls instanceof String && !isEmptyText((String) aq.imgUrls)) {
                    String[] urls = ((String) aq.imgUrls).split(",");
                    // All three are hidden first so a recycled row with fewer images shows no
                    // stale thumbnails. The final else uses GONE instead, collapsing the image
                    // row.
                    for (ImageView imageView : views) {
                        imageView.setVisibility(View.INVISIBLE);

                    }
                    for (int i = 0; i < Math.min(views.length, urls.length); i++) {
                        views[i].setVisibility(View.VISIBLE);
                        ImageLoader.loadImageWithPlaceholder(mContext, urls[i], views[i], R.mipmap.default_horizontal_loading);
                        // The loop index is copied into a final local so the lambda can capture
                        // it.
                        int index = i;
                        views[i].setOnClickListener(v -> {
                            openGalleryFromStrings(views, urls, index, v);
                        });
                    }
                } else if (aq.imgUrls instanceof List) {
                    List<String> list = (List<String>) aq.imgUrls;
                    for (ImageView imageView : views) {
                        imageView.setVisibility(View.INVISIBLE);
                    }
                    for (int i = 0; i < Math.min(views.length, list.size()); i++) {
                        views[i].setVisibility(View.VISIBLE);
                        ImageLoader.loadImageWithPlaceholder(mContext, "" + list.get(i), views[i], R.mipmap.default_horizontal_loading);
                        int index = i;
                        views[i].setOnClickListener(v -> {
                            openGalleryFromList(views, list, index, v);
                        });
                    }
                } else {
                    for (ImageView imageView : views) {
                        imageView.setVisibility(View.GONE);
                    }
                }
                String content = aq.content;
                // Null or empty content renders as empty text; any HTML in the content is
                // rendered.
                Spanned spanned = Html.fromHtml(StringUtils.isEmpty(content) ? "" : content);
                helper.setVisible(R.id.content, true);
                helper.setText(R.id.content, spanned);
            }
            break;
            case 2:
                Search.SearchBanner searchBanner = (Search.SearchBanner) item;
                // The total is inserted into the template, then parsed as HTML.
                Spanned searchTotal = Html.fromHtml(mContext.getString(R.string.search_total, searchBanner.total));
                helper.setText(R.id.total, searchTotal);
                break;
            case 3:
                // Type 3 binds nothing; its layout is shown as inflated.
                break;
            // Type 4 falls through to type 7, so both use the same video-style binding with
            // videoImg as the cover.
            case 4:
                //read_time 文章1
            case 7: {
                //视频显示
                Search.SearchArticles searchArticles = (Search.SearchArticles) item;
                ImageView articleImage = (ImageView) helper.getView(R.id.image);
                ImageLoader.loadImageWithPlaceholder(mContext, searchArticles.videoImg,
                        articleImage, R.mipmap.default_horizontal_loading);
                helper.setText(R.id.readTime, searchArticles.publishTime);
                helper.setText(R.id.title, searchArticles.articleTitle);
                TextView videoTime = (TextView) helper.getView(R.id.videoTime);
                // The duration view is hidden when articleTime is empty.
                if (isEmptyText(searchArticles.articleTime))
                    videoTime.setVisibility(View.GONE);
                else {
                    videoTime.setVisibility(View.VISIBLE);
                    videoTime.setText(searchArticles.articleTime);
                }

                TextView tag = (TextView) helper.getView(R.id.tag);
                tagText = searchArticles.tag;
                if (!isEmptyText(tagText)) {
                    // Empty segments are skipped, and each kept segment is followed by two spaces.
                    // For example, "a,,b" gives "a  b  " with two spans.
                    String[] tags = tagText.split(",");
                    SpannableStringBuilder builder = new SpannableStringBuilder();
                    for (String s : tags) {
                        if (TextUtils.isEmpty(s)) continue;
                        SpannableStringBuilder sb = new SpannableStringBuilder(s);
                        // A fresh span is needed for every segment because one span object can
                        // cover only one range of a Spannable.
                        tagSpan = new RoundedBackgroundSpan(tag, tagColor, tagPadding,
                                tagColor, tagStrokeWidth, tagPaddingRect);
                        sb.setSpan(tagSpan, 0, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        builder.append(sb);
                        builder.append("  ");
                    }
                    tag.setVisibility(View.VISIBLE);
                    tag.setText(builder);
                } else {
                    tag.setText("");
                    tag.setVisibility(View.GONE);
                }
            }
            break;
            case 5: {
                Search.SearchArticles searchArticles = (Search.SearchArticles) item;
                helper.setText(R.id.title, searchArticles.articleTitle);
                ImageView articleImage = (ImageView) helper.getView(R.id.image);
                // imgUrl may be a List (first entry used; an empty list shows the placeholder
                // resource), a String (used directly), or anything else including null
                // (placeholder).
                if (searchArticles.imgUrl instanceof List) {
                    List<String> images = (List<String>) searchArticles.imgUrl;
                    if (images.size() > 0)
                        ImageLoader.loadImageWithPlaceholder(mContext, "" + images.get(0), articleImage, R.mipmap.default_horizontal_loading);
                    else
                        ImageLoader.loadResourceImage(mContext, R.mipmap.default_horizontal_loading, articleImage);
                } else if (searchArticles.imgUrl instanceof String)
                    ImageLoader.loadImageWithPlaceholder(mContext, (String) searchArticles.imgUrl, articleImage, R.mipmap.default_horizontal_loading);
                else ImageLoader.loadResourceImage(mContext, R.mipmap.default_horizontal_loading, articleImage);
                TextView tag = (TextView) helper.getView(R.id.tag);
                // Tags are built exactly as for types 4 and 7, but the text is kept in altTagText.
                altTagText = searchArticles.tag;
                if (!isEmptyText(altTagText)) {
                    String[] tags = altTagText.split(",");
                    SpannableStringBuilder builder = new SpannableStringBuilder();
                    for (String s : tags) {
                        if (TextUtils.isEmpty(s)) continue;
                        SpannableStringBuilder sb = new SpannableStringBuilder(s);
                        tagSpan = new RoundedBackgroundSpan(tag, tagColor, tagPadding,
                                tagColor, tagStrokeWidth, tagPaddingRect);
                        sb.setSpan(tagSpan, 0, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        builder.append(sb);
                        builder.append("  ");
                    }
                    tag.setVisibility(View.VISIBLE);
                    tag.setText(builder);
                } else {
                    tag.setText("");
                    tag.setVisibility(View.GONE);
                }
            }
            break;
            case 6: {
                Search.SearchArticles searchArticles = (Search.SearchArticles) item;
                helper.setText(R.id.title, searchArticles.articleTitle);

                helper.setText(R.id.readTime, searchArticles.publishTime);

                ImageView imageView0 = (ImageView) helper.getView(R.id.image0);
                ImageView imageView1 = (ImageView) helper.getView(R.id.image1);
                ImageView imageView2 = (ImageView) helper.getView(R.id.image2);
                ImageView[] views = {imageView0, imageView1, imageView2};
                // Thumbnails come only from a List, with at most three shown. Any other imgUrl
                // type hides all three with GONE.
                if (searchArticles.imgUrl instanceof List) {
                    List<String> list = (List<String>) searchArticles.imgUrl;
                    for (ImageView imageView : views) {
                        imageView.setVisibility(View.INVISIBLE);
                    }
                    for (int i = 0; i < Math.min(views.length, list.size()); i++) {
                        views[i].setVisibility(View.VISIBLE);
                        ImageLoader.loadImageWithPlaceholder(mContext, "" + list.get(i), views[i],
                                R.mipmap.default_horizontal_loading);
                        int index = i;
                        views[i].setOnClickListener(v -> {
                            openListGallery(views, list, index, v);
                        });
                    }
                } else {
                    for (ImageView imageView : views) {
                        imageView.setVisibility(View.GONE);
                    }
                }
                TextView tag = (TextView) helper.getView(R.id.tag);
                String tags = searchArticles.tag;
                if (!isEmptyText(tags)) {
                    String[] list = tags.split(",");
                    SpannableStringBuilder builder = new SpannableStringBuilder();
                    for (String s : list) {
                        if (TextUtils.isEmpty(s)) continue;
                        SpannableStringBuilder sb = new SpannableStringBuilder(s);
                        tagSpan = new RoundedBackgroundSpan(tag, tagColor, tagPadding,
                                tagColor, tagStrokeWidth, tagPaddingRect);
                        sb.setSpan(tagSpan, 0, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        builder.append(sb);
                        builder.append("  ");
                    }
                    tag.setVisibility(View.VISIBLE);
                    tag.setText(builder);
                } else {
                    tag.setText("");
                    tag.setVisibility(View.GONE);
                }
            }
            break;
            case 8: {
                Search.SearchArticles searchArticles = (Search.SearchArticles) item;
                helper.setText(R.id.title, searchArticles.articleTitle);
                ImageView articleImage = (ImageView) helper.getView(R.id.image);
                TextView tag1 = (TextView) helper.getView(R.id.tag1);
                TextView tag2 = (TextView) helper.getView(R.id.tag2);
                // Both tags start INVISIBLE so recycled rows lose old tags while keeping their
                // space.
                tag1.setVisibility(View.INVISIBLE);
                tag2.setVisibility(View.INVISIBLE);
                String tag = searchArticles.tag;
                if (!StringUtils.isEmpty(tag)) {
                    if (tag.contains(",")) {
                        // split drops trailing empty strings, so "a," yields one element and shows
                        // only tag1. ",b" yields two, leaving tag1 with empty text.
                        String[] tags = tag.split(",");
                        if (tags.length == 1) {
                            tag1.setVisibility(View.VISIBLE);
                            tag1.setText(tags[0]);
                        } else if (tags.length >= 2) {
                            tag1.setVisibility(View.VISIBLE);
                            tag2.setVisibility(View.VISIBLE);
                            tag1.setText(tags[0]);
                            tag2.setText(tags[1]);
                        }
                    } else {
                        tag1.setVisibility(View.VISIBLE);
                        tag1.setText(tag);
                    }
                }
                // articleType is compared through String.valueOf, so "1" matches whether the field
                // holds a number or text. Type 1 shows videoImg with the play icon. Other types
                // choose the cover by the same imgUrl rules as type 5 and hide the icon.
                if (TextUtils.equals("1", String.valueOf(searchArticles.articleType))) {
                    helper.setVisible(R.id.ivVideoPlay, true);
                    ImageLoader.loadImageWithPlaceholder(mContext, searchArticles.videoImg, articleImage,
                            R.mipmap.default_horizontal_loading);
                } else {
                    if (searchArticles.imgUrl instanceof List) {
                        List<String> images = (List<String>) searchArticles.imgUrl;
                        if (images.size() > 0)
                            ImageLoader.loadImageWithPlaceholder(mContext, "" + images.get(0), articleImage, R.mipmap.default_horizontal_loading);
                        else
                            ImageLoader.loadResourceImage(mContext, R.mipmap.default_horizontal_loading, articleImage);
                    } else if (searchArticles.imgUrl instanceof String)
                        ImageLoader.loadImageWithPlaceholder(mContext, (String) searchArticles.imgUrl, articleImage, R.mipmap.default_horizontal_loading);
                    else ImageLoader.loadResourceImage(mContext, R.mipmap.default_horizontal_loading, articleImage);
                    helper.setVisible(R.id.ivVideoPlay, false);
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Copies only the first min(3, list size) views and URLs so the gallery receives equal-length
     * arrays matching the visible thumbnails; for example, five URLs give three entries. index is
     * the tapped position, and mContext must be an Activity.
     */
    private void openListGallery(ImageView[] views, List<String> list, int index, View v) {
        ImageView[] v2 = new ImageView[Math.min(views.length, list.size())];
        String[] u = new String[v2.length];
        for (int i = 0; i < Math.min(views.length, list.size()); i++) {
            v2[i] = views[i];
            u[i] = "" + list.get(i);
        }
        ShowGalleryActivity.launchWithViews((Activity) mContext, v2, index, u);
    }

    /**
     * Without a saved user, this opens login and stops. Otherwise it shows a loading view and
     * sends the like request. On success it sets the flag and the count returned by the server,
     * records the like in LikeStore so later resolution gives 1, and rebinds the row by its
     * adapter position. On failure it only dismisses the loading view, leaving the flag at 2 so
     * the user can try again.
     */
    private void onLikeClicked(Search.SearchAQ question, BaseViewHolder holder, View v) {
        if (!UserSession.getInstance().hasSavedUser(mContext)) {
            LoginProxyActivity.start((Activity) mContext);
            return;
        }
        LoadingView loading = new LoadingView(mContext);
        loading.show("");
        ApiClient.getService().likePost(question.id).compose(ApiTransformer.applySchedulers()).subscribeWith(new BaseObserver<Integer>() {
            @Override
            public void onSuccess(Integer integer) {
                super.onSuccess(integer);
                loading.dismiss();
                question.likeFlag = 1;
                question.ups = integer;
                LikeStore.getInstance().saveLike(question.id, "点赞成功");
                notifyItemChanged(holder.getAdapterPosition());
            }

            @Override
            public void onFailure(String desc) {
                super.onFailure(desc);
                loading.dismiss();
            }
        });
    }

    /**
     * Same trimming as openListGallery, for URLs split from a string; i is the tapped index.
     */
    private void openGalleryFromStrings(ImageView[] views, String[] ss, int i, View v) {
        ImageView[] v2 = new ImageView[Math.min(views.length, ss.length)];
        String[] u = new String[v2.length];
        for (int index = 0; index < Math.min(views.length, ss.length); index++) {
            v2[index] = views[index];
            u[index] = ss[index];
        }
        ShowGalleryActivity.launchWithViews((Activity) mContext, v2, i, u);
    }

    /**
     * Same trimming as openListGallery, for URLs from the Q&A image list.
     */
    private void openGalleryFromList(ImageView[] views, List<String> list, int i, View v) {
        ImageView[] v2 = new ImageView[Math.min(views.length, list.size())];
        String[] u = new String[v2.length];
        for (int index = 0; index < Math.min(views.length, list.size()); index++) {
            v2[index] = views[index];
            u[index] = ""+ list.get(index);
        }
        ShowGalleryActivity.launchWithViews((Activity) mContext, v2, i, u);
    }

    /**
     * Null and zero-length text count as empty, along with the equalsIgnoreCase case.
     */
    private boolean isEmptyText(String text) {
        return TextUtils.isEmpty(text) || "".equalsIgnoreCase(text);
    }
}
