/*
 * Renders a list of donation-page entries with several row layouts, picking a view type from each
 * entry's article type string. The constructor stores the activity before calling
 * finishInitialize(), so the providers created in registerItemProvider() can use it. getViewType
 * then sends each entry to the provider registered for that type.
 */
package unnamed;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.MultipleItemRvAdapter;

import android.app.Activity;
import android.text.TextUtils;

import com.briterel.wtsbxw.entry.GongYiListBean;

import java.util.List;

public class GongYiMultiTypeAdapter extends MultipleItemRvAdapter<GongYiListBean.PageGongyidonateBean, BaseViewHolder> {
    private Activity activity;

    public GongYiMultiTypeAdapter(Activity activity, List<GongYiListBean.PageGongyidonateBean> data) {
        super(data);
        this.activity = activity;
        finishInitialize();
    }

    @Override
    protected int getViewType(GongYiListBean.PageGongyidonateBean o) {
        // "1", "3" and "4" map to the same numbers. Any other value, including null
        // (TextUtils.equals accepts null), falls back to type 2.
        String type = o.getArticleInfo().getArticleType();
        if (TextUtils.equals("1", type))
            return 1;
        else if (TextUtils.equals("3", type))
            return 3;
        else if (TextUtils.equals("4", type))
            return 4;
        else
            return 2;
    }

    @Override
    public void registerItemProvider() {
        mProviderDelegate.registerProvider(new ArticleImageProvider());
        mProviderDelegate.registerProvider(new ArticleVideoProvider());
        // Only the gallery provider is given the activity.
        mProviderDelegate.registerProvider(new ArticleGalleryProvider(activity));
        mProviderDelegate.registerProvider(new ArticleDefaultProvider());
    }
}
