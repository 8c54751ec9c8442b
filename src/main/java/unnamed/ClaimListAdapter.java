/*
 * Maps each claim article's type string to a row view type, and the library binds the row through
 * whichever registered provider reports that number. Types "1", "3" and "4" keep their own
 * numbers; anything else, null included, becomes 2.
 */
package unnamed;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.MultipleItemRvAdapter;

import android.app.Activity;
import android.text.TextUtils;

import com.briterel.wtsbxw.entry.ClaimArticle;

import java.util.List;

/**
 * The claim-article list: one row layout per article type (1 video, 3 pictures, 4 picture with duration, any other the plain row).
 */
public class ClaimListAdapter extends MultipleItemRvAdapter<ClaimArticle, BaseViewHolder> {
    private Activity activity;

    public ClaimListAdapter(Activity activity, List<ClaimArticle> data) {
        super(data);
        // Set before finishInitialize, because that call runs registerItemProvider, which hands
        // activity to one provider.
        this.activity = activity;
        finishInitialize();
    }

    @Override
    protected int getViewType(ClaimArticle o) {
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
        mProviderDelegate.registerProvider(new AudioClaimProvider());
        mProviderDelegate.registerProvider(new VideoClaimProvider());
        mProviderDelegate.registerProvider(new ImageClaimProvider(activity));
        mProviderDelegate.registerProvider(new NormalClaimProvider());
    }
}
