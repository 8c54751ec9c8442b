/*
 * Shows themed banners in a ViewPager, each with an image, a gradient countdown and a click action
 * chosen by where the current time falls within the activity's start and end. setData stores the
 * list and a server start time, then restarts a one-second RxJava timer. The timer's elapsed
 * count, added to that start time, gives getServerTime, which instantiateItem reads for each page.
 * Only startTimer and release stop the timer.
 */
package unnamed;

import androidx.viewpager.widget.PagerAdapter;

import androidx.appcompat.app.AlertDialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.briterel.wtsbxw.R;
import com.briterel.wtsbxw.entry.HomeListInfo;
import com.briterel.wtsbxw.ui.widget.TimeView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ThemesPagerAdapter extends PagerAdapter {
	private Activity activity;
	private List<HomeListInfo.ThemesItemListBean> themes;
	/**
	 * Item views are keyed by position and never removed, so each position is inflated once and
	 * rebound every time it is instantiated.
	 */
	private SparseArray<View> viewCache = new SparseArray<>();

	private Disposable disposable;

	private long startTime;

	private long currentTime;

	private String dateFormat = "yyyy-MM-dd HH:mm:ss";

	private String dateFormatCn = "yyyy年MM月dd日 HH:mm";

	public ThemesPagerAdapter(Activity activity) {
		this.activity = activity;
	}

	/**
	 * The timer restarts before notifyDataSetChanged, so elapsed time counts from this call.
	 */
	public void setData(List<HomeListInfo.ThemesItemListBean> datas, long startTime) {
		this.themes = datas;
		this.startTime = startTime;

		startTimer();
		notifyDataSetChanged();
	}

	/**
	 * For example, with startTime 1,000,000 and four ticks after the first, currentTime is 4000
	 * and this returns 1,004,000.
	 */
	public long getServerTime() {
		return this.startTime + currentTime;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes every notifyDataSetChanged destroy and re-instantiate each page, so
		// every page is rebound against the new data and time.
		return POSITION_NONE;
	}


	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View itemView = viewCache.get(position);
		if (itemView == null) {
			itemView = View.inflate(activity, R.layout.item_home_type_fuli, null);
			viewCache.put(position, itemView);
		}

		final HomeListInfo.ThemesItemListBean item = themes.get(position);


		final ImageView ivFuLi = itemView.findViewById(R.id.ivFuLi);
		ImageLoader.loadImage(ivFuLi.getContext(), item.getBgImg(), ivFuLi);

		TimeView tvFuLiTime = itemView.findViewById(R.id.tvFuLiTime);


		List<String> colors = item.colorRange;
		// Exactly two colour strings form the gradient; a list of any other size, or a string that
		// Color.parseColor rejects, falls back to the fixed pair.
		if (colors != null && colors.size() == 2) {
			try {
				tvFuLiTime.setGradientColors(Color.parseColor(colors.get(0)), Color.parseColor(colors.get(1)));
			} catch (Exception e) {
				tvFuLiTime.setGradientColors(Color.parseColor("#FFEC5A"), Color.parseColor("#FFBE13"));
			}
		} else {
			//降级预防
			tvFuLiTime.setGradientColors(Color.parseColor("#FFEC5A"), Color.parseColor("#FFBE13"));
		}

		final View finalItemView = itemView;
		final TimeView timeView = tvFuLiTime;
		ArrayList<String> activityTime = item.getActivityTime();

		// Only the first two entries, start and end, are read; with fewer than two, the time box
		// is hidden and the page always opens the link.
		if (activityTime != null && activityTime.size() >= 2) {
			timeView.setVisibility(View.VISIBLE);
			String startStr = activityTime.get(0);
			String endStr = activityTime.get(1);

			final long startTimeLong = TimeFormatter.parseDate(startStr, dateFormat);
			final long endTimeLong = TimeFormatter.parseDate(endStr, dateFormat);

			// onStart swaps in a plain link click; onFinish sets the ended text and, for brief
			// activities, shows an ended dialog instead of the link.
			final TimeView.TimeListener timerListener = new TimeView.TimeListener() {
				@Override
				public void onStart() {
					finalItemView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Navigator.openLink(activity, item.getUrl());
						}
					});
				}

				@Override
				public void onFinish() {
					timeView.setTimeDesc("活动已结束");
					finalItemView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (TextUtils.equals(item.getActivityType(), "brief")) {
								showDialog("今日活动已结束", "来晚啦，请明日再抢吧！", R.mipmap.activity_end);
							} else {
								Navigator.openLink(activity, item.getUrl());
							}
						}
					});
				}
			};
			// This compares against getServerTime, so elapsed seconds since setData are counted.
			// Before the start, the countdown first waits until the start and then runs for the
			// activity's length.
			final long serverTime = getServerTime();
			// Not started: with serverTime 1000, start 5000 and end 65000, prepareCountdown gets
			// 4000 and 60000. Started: startCountdown gets end minus serverTime, so at serverTime
			// 70000 it gets -5000.
			if (serverTime < startTimeLong) {
				//活动还没开始
				finalItemView.setOnClickListener(new View.OnClickListener() {
					// Until onStart replaces this listener, brief activities show a not-started
					// dialog with the start time in dateFormatCn, and others open the link.
					@Override
					public void onClick(View v) {
						if (TextUtils.equals(item.getActivityType(), "brief")) {
							showDialog("活动即将开始，敬请期待！", String.format("活动将于%s开始", TimeFormatter.formatMillis(startTimeLong, dateFormatCn)), R.mipmap.activity_not_started);
						} else {
							Navigator.openLink(activity, item.getUrl());
						}
					}
				});
				timeView.prepareCountdown(startTimeLong - serverTime, endTimeLong - startTimeLong, timerListener);
			} else {
				timeView.startCountdown(endTimeLong - serverTime, timerListener);
			}

		} else {
			//隐藏时间框
			timeView.setVisibility(View.GONE);
			finalItemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Navigator.openLink(activity, item.getUrl());
				}
			});
		}

		container.addView(itemView);
		return itemView;
	}

	@Override
	public int getCount() {
		return this.themes == null ? 0 : this.themes.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}


	private void showDialog(String msg1, String msg2, int imgResource) {
		final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
		View dialogView = View.inflate(activity, R.layout.dailog_home_activity_ads, null);

		TextView title = dialogView.findViewById(R.id.title);
		TextView content = dialogView.findViewById(R.id.content);
		ImageView image = dialogView.findViewById(R.id.image);
		image.setImageResource(imgResource);

		title.setText(msg1);
		content.setText(msg2);

		dialogBuilder.setView(dialogView);

		final AlertDialog dialog = dialogBuilder.show();

		dialogView.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});

		Window win = dialog.getWindow();
		// The window is changed after show(): its background is made transparent and its width set
		// to 80% of the display width, so a 1080-wide display gives 864.
		win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.width = (int) (display.getWidth() * 0.8);
		win.setAttributes(lp);
	}


	/**
	 * interval emits 0 at once and then one value per second; map turns the tick count into
	 * milliseconds, and observeOn delivers each value on the main thread. The previous
	 * subscription is disposed first, so only one timer runs.
	 */
	private void startTimer() {
		disposeTimer();
		currentTime = 0;
		Observable.interval(0, 1, TimeUnit.SECONDS)
				.take(Integer.MAX_VALUE)
				.map(new Function<Long, Long>() {
					@Override
					public Long apply(Long aLong) throws Exception {
						return aLong * 1000;
					}
				})
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<Long>() {
					@Override
					public void onSubscribe(Disposable d) {
						disposable = d;
					}

					@Override
					public void onNext(Long aLong) {
						currentTime = aLong;
					}

					@Override
					public void onError(Throwable e) {
						e.printStackTrace();
					}

					@Override
					public void onComplete() {

					}
				});
	}

	private void disposeTimer() {
		if (disposable != null) {
			disposable.dispose();
			disposable = null;
		}
	}

	public void release() {
		disposeTimer();
	}
}
