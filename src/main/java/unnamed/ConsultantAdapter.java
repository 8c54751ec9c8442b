/*
 * Binds a mixed list of ChooseConsultantBean rows to three layouts: section titles, consultant
 * cards and article cards. getViewType maps each bean's type field to a view type. Each inner
 * provider claims one view type, supplies its layout and fills the row in convert by casting the
 * bean's data. Taps call back into the ChooseConsultantActivity passed in, or open
 * AgentCommentActivity.
 */
package unnamed;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.MultipleItemRvAdapter;
import com.chad.library.adapter.base.provider.BaseItemProvider;

import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.briterel.wtsbxw.R;
import com.briterel.wtsbxw.entry.Agent;
import com.briterel.wtsbxw.entry.ChooseConsultantBean;
import com.briterel.wtsbxw.ui.activities.AgentCommentActivity;
import com.briterel.wtsbxw.ui.activities.ChooseConsultantActivity;

public class ConsultantAdapter extends MultipleItemRvAdapter<ChooseConsultantBean, BaseViewHolder> {


	private ChooseConsultantActivity activity;

	public ConsultantAdapter(ChooseConsultantActivity activity) {
		super(null);
		this.activity = activity;
		finishInitialize();
	}

	@Override
	protected int getViewType(ChooseConsultantBean chooseConsultantBean) {
		// Type 1 is a consultant and 2 an article; every other value, 0 or 5 alike, becomes 0 and
		// is drawn as a title row.
		if (chooseConsultantBean.type == 1) {
			return 1;
		} else if (chooseConsultantBean.type == 2) {
			return 2;
		} else {
			return 0;
		}
	}

	@Override
	public void registerItemProvider() {
		// Each provider's viewType must match a value from getViewType: TitleBinder 0,
		// PersonBinder 1, ArticleBinder 2.
		mProviderDelegate.registerProvider(new TitleBinder());
		mProviderDelegate.registerProvider(new PersonBinder());
		mProviderDelegate.registerProvider(new ArticleBinder());
	}

	/**
	 * Fills the view with a rounded rectangle in the commonColor resource, with a corner radius
	 * from DensityUtils.dpToPx(mContext, 3); a new drawable is made on every bind.
	 */
	private void applyBlueBackground(View view) {
		GradientDrawable shape = new GradientDrawable();
		shape.setCornerRadius(DensityUtils.dpToPx(mContext, 3));
		shape.setColor(mContext.getResources().getColor(R.color.commonColor));
		view.setBackground(shape);
	}

	class TitleBinder extends BaseItemProvider<ChooseConsultantBean, BaseViewHolder> {

		@Override
		public void convert(BaseViewHolder holder, ChooseConsultantBean data, int position) {
			// Appending an empty string turns any data object into its toString text, so a null
			// data shows the word null.
			holder.setText(R.id.title, data.data + "");
			applyBlueBackground(holder.getView(R.id.blueView));
		}

		@Override
		public int viewType() {
			return 0;
		}

		@Override
		public int layout() {
			return R.layout.item_choose_consultant_type_title;
		}

	}

	class PersonBinder extends BaseItemProvider<ChooseConsultantBean, BaseViewHolder> {


		@Override
		public void convert(BaseViewHolder holder, ChooseConsultantBean consultantBean, int position) {


			// A type 1 row must carry an Agent.Person in data, or this cast throws
			// ClassCastException.
			final Agent.Person consultant = (Agent.Person) consultantBean.data;

			ImageView ivHead = (ImageView) holder.getView(R.id.icon);
			ImageLoader.loadImageWithPlaceholder(ivHead.getContext(), consultant.smallImg, ivHead, R.mipmap.default_avatar);

			holder.setText(R.id.name, consultant.staffName);


			holder.setText(R.id.year, String.format("从业%s年", consultant.workYears));


			// setGone shows the divider when showDivider is true and sets it to GONE when false.
			holder.setGone(R.id.divider, consultantBean.showDivider);


			holder.setText(R.id.reception, consultant.serviceNum);
			holder.setText(R.id.praise, consultant.praiseRate);

			// An empty or null comment count is shown as 0 rather than left blank.
			if (TextUtils.isEmpty(consultant.commentNum)) {
				holder.setText(R.id.commentNum, "0");
			} else {
				holder.setText(R.id.commentNum, consultant.commentNum);
			}

			holder.getView(R.id.chooseTa).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Returns without acting when ClickUtils.isClickAllowed rejects the tap for
					// the 1000 argument; every click handler here uses the same guard.
					if (!ClickUtils.isClickAllowed(v, 1000)) {
						return;
					}
					activity.chooseConsultant(consultant);
				}
			});


			//客户评论模块
			holder.getView(R.id.ll3).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!ClickUtils.isClickAllowed(v, 1000)) {
						return;
					}
					AgentCommentActivity.start(v.getContext(), consultant.qywxId);
				}
			});
		}


		@Override
		public int viewType() {
			return 1;
		}

		@Override
		public int layout() {
			return R.layout.item_choose_consultant_type_consultant;
		}

	}


	class ArticleBinder extends BaseItemProvider<ChooseConsultantBean, BaseViewHolder> {


		@Override
		public void convert(BaseViewHolder holder, ChooseConsultantBean consultantBean, final int position) {


			final Agent.Article article = (Agent.Article) consultantBean.data;

			holder.setText(R.id.name, article.agentName)
					.setText(R.id.title, article.articleTitle);

			TextView tag1 = (TextView) holder.getView(R.id.tag1);
			TextView tag2 = (TextView) holder.getView(R.id.tag2);
			if (article.articleInfo != null) {
				holder.setText(R.id.desc, article.articleInfo.articleDesc);
				holder.setText(R.id.num, String.format("%s", article.articleInfo.readTimes));

				if (TextUtils.isEmpty(article.articleInfo.tag)) {
					tag1.setVisibility(View.INVISIBLE);
					tag2.setVisibility(View.INVISIBLE);
				} else {
					// Only the first two comma-separated tags are shown; for example "a,b,c" shows
					// a and b. A tag like "a," splits to one element, so the second tag is hidden.
					if (!article.articleInfo.tag.contains(",")) {
						tag1.setVisibility(View.VISIBLE);
						tag1.setText(article.articleInfo.tag);
						tag2.setVisibility(View.INVISIBLE);
					} else {
						// split drops trailing empty pieces but keeps leading ones, so ",b" gives
						// an empty first tag that stays VISIBLE with blank text, and b as the
						// second tag.
						final String names[] = article.articleInfo.tag.split(",");
						tag1.setVisibility(View.VISIBLE);
						tag1.setText(names.length > 0 ? names[0] : "");

						tag2.setVisibility(names.length > 1 ? View.VISIBLE : View.INVISIBLE);
						tag2.setText(names.length > 1 ? names[1] : "");
					}
				}

				// This listener is attached only in this branch because it reads
				// articleInfo.readTimes, which needs articleInfo to be non-null; the row position
				// is passed along with the id and title.
				holder.getView(R.id.content_layout).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!ClickUtils.isClickAllowed(v, 1000)) {
							return;
						}
						activity.openArticleDetail(article.articleId, position, article.articleTitle, article.articleInfo.readTimes);
					}
				});
			} else {
				// Without articleInfo, the description is cleared, the count shows 0 and both tags
				// are hidden.
				holder.setText(R.id.desc, "");
				holder.setText(R.id.num, "0");

				holder.setText(R.id.tag, "");
				tag1.setVisibility(View.INVISIBLE);
				tag2.setVisibility(View.INVISIBLE);
			}

			final ImageView ivHead = (ImageView) holder.getView(R.id.icon);
			ImageLoader.loadImageWithPlaceholder(ivHead.getContext(), article.agentAvatar, ivHead, R.mipmap.default_avatar);

			holder.setGone(R.id.divider, consultantBean.showDivider);


			holder.getView(R.id.chooseTa).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!ClickUtils.isClickAllowed(v, 1000)) {
						return;
					}
					// Requests the article's author as consultant, using the qywxId, avatar and
					// name stored on the article.
					activity.requestConsultant(article.qywxId, article.agentAvatar, article.agentName);
				}
			});
		}


		@Override
		public int viewType() {
			return 2;
		}

		@Override
		public int layout() {
			return R.layout.item_choose_consultant_type_article;
		}

	}

}
