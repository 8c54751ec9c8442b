/*
 * Turns each article's type string into a row view type. The library asks getViewType for every
 * row and binds it through the registered provider that reports the same number, so these numbers
 * must match the providers' own view types. A null type matches none of the strings and becomes 2.
 */
package unnamed;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.MultipleItemRvAdapter;

import android.app.Activity;
import android.text.TextUtils;

import com.briterel.wtsbxw.entry.ArticleListBean;

import java.util.List;

/**
 * The article list: one row layout per article type (1 video, 3 pictures, 4 picture with duration, any other the plain row).
 */
public class ArticleAdapter extends MultipleItemRvAdapter<ArticleListBean.ListBean, BaseViewHolder> {
    private Activity activity;

    public ArticleAdapter(Activity activity, List<ArticleListBean.ListBean> data) {
        super(data);
        // activity is set before finishInitialize, because that call runs registerItemProvider,
        // and one provider there is built with activity.
        this.activity = activity;
        finishInitialize();
    }

    @Override
    protected int getViewType(ArticleListBean.ListBean o) {
        String type = o.getArticleType();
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
        mProviderDelegate.registerProvider(new AudioListProvider());
        mProviderDelegate.registerProvider(new VideoListProvider());
        mProviderDelegate.registerProvider(new ImageListProvider(activity));
        mProviderDelegate.registerProvider(new NormalListProvider());
    }
}
