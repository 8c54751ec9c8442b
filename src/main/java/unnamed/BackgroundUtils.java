/*
 * Sets a view's background to a drawable that is passed through a request started with
 * Glide.a(view). The request uses either one corner radius for every corner or four separate
 * radii. Both public methods follow one pattern. If the view has not been measured yet, they wait
 * for its first layout change. They then pass the measured width and height into the request and
 * deliver the result through a CustomTarget, which calls setBackground or setBackgroundDrawable
 * depending on API level. No state is kept between calls, and each call starts its own request.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

public class BackgroundUtils {


	//设置背景铺满带圆角
	public static void loadBackground(View view, Drawable drawable, float radius) {
		// A radius of exactly 0 takes the path with CenterCrop only; any other value, negatives
		// included, takes the RoundedCorners path. This path also has a .g() call that the rounded
		// path does not.
		if (radius == 0) {//无圆角
			// Deferral happens only when both measured sizes are 0; a view measured as 0 wide but
			// 50 high loads at once with those sizes.
			if (view.getMeasuredWidth() == 0 && view.getMeasuredHeight() == 0) {
				//如果控件的尺寸没获取到再监听获取
				view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
					@Override
					public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
						// The listener removes itself first, so the image is loaded once, on the
						// first layout change, and later size changes do not reload it.
						v.removeOnLayoutChangeListener(this);
						// Layout has run by now, so the width and height passed to .b are those of
						// the laid-out view; the captured view is the same object as v.
						Glide.a(view)
								.g()
								.a(drawable)
								.a(new CenterCrop())
								.b(view.getMeasuredWidth(), view.getMeasuredHeight())
								.a(new CustomTarget<Drawable>() {
									// Nothing is done when the load is cleared, so the view keeps
									// whatever background was last set.
									@Override
									public void onLoadCleared(Drawable placeholder) {

									}

									@Override
									public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
										// The transition argument is passed on but not used, so
										// the drawable is applied directly.
										setDrawable(resource, transition);
									}

									void setDrawable(Drawable drawable, Transition<? super Drawable> transition) {
										// API levels up to 16 use setBackgroundDrawable and later
										// levels use setBackground.
										if (Build.VERSION.SDK_INT <= 16) {
											view.setBackgroundDrawable(drawable);
										} else {
											view.setBackground(drawable);
										}
									}
								});
					}
				});
			} else {
				// The view is already measured, so the same request starts straight away with its
				// current size.
				Glide.a(view)
						.g()
						.a(drawable)
						.a(new CenterCrop())
						.b(view.getMeasuredWidth(), view.getMeasuredHeight())
						.a(new CustomTarget<Drawable>() {
							@Override
							public void onLoadCleared(Drawable placeholder) {

							}

							@Override
							public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
								setDrawable(resource, transition);
							}

							void setDrawable(Drawable drawable, Transition<? super Drawable> transition) {
								if (Build.VERSION.SDK_INT <= 16) {
									view.setBackgroundDrawable(drawable);
								} else {
									view.setBackground(drawable);
								}
							}
						});
			}
		} else {
			if (view.getMeasuredWidth() == 0 && view.getMeasuredHeight() == 0) {
				//如果控件的尺寸没获取到再监听获取
				view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
					@Override
					public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
						v.removeOnLayoutChangeListener(this);
						// The radius is cast to int, which truncates: 7.9f gives
						// RoundedCorners(7), and 0.5f gives RoundedCorners(0) even though this
						// branch was taken because the radius was not 0.
						Glide.a(view)
								.a(drawable)
								.a(new CenterCrop(), new RoundedCorners((int) radius))
								.b(view.getMeasuredWidth(), view.getMeasuredHeight())
								.a(new CustomTarget<Drawable>() {
									@Override
									public void onLoadCleared(Drawable placeholder) {

									}

									@Override
									public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
										setDrawable(resource, transition);
									}

									void setDrawable(Drawable drawable, Transition<? super Drawable> transition) {
										if (Build.VERSION.SDK_INT <= 16) {
											view.setBackgroundDrawable(drawable);
										} else {
											view.setBackground(drawable);
										}
									}
								});
					}
				});
			} else {
				// This is the same rounded request, started immediately because the view already
				// has a measured size.
				Glide.a(view)
						.a(drawable)
						.a(new CenterCrop(), new RoundedCorners((int) radius))
						.b(view.getMeasuredWidth(), view.getMeasuredHeight())
						.a(new CustomTarget<Drawable>() {
							@Override
							public void onLoadCleared(Drawable placeholder) {

							}

							@Override
							public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
								setDrawable(resource, transition);
							}

							void setDrawable(Drawable drawable, Transition<? super Drawable> transition) {
								if (Build.VERSION.SDK_INT <= 16) {
									view.setBackgroundDrawable(drawable);
								} else {
									view.setBackground(drawable);
								}
							}
						});
			}
		}
	}

	/**
	 * 设置圆角
	 */
	public static void loadRoundedBackground(View view, Drawable drawable, final float topLeftRad, final float topRightRad, final float bottomRightRad, final float bottomLeftRad) {
		// Only when all four radii are exactly 0 is the drawable loaded with no transformation at
		// all, not even CenterCrop; one non-zero corner is enough to use
		// RoundedCornersTransformation.
		if (topLeftRad == 0 && topRightRad == 0 && bottomRightRad == 0 && bottomLeftRad == 0) {
			if (view.getMeasuredWidth() == 0 && view.getMeasuredHeight() == 0) {
				//如果控件的尺寸没获取到再监听获取
				view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
					@Override
					public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
						// The listener is removed before loading so the request is made once per
						// call.
						v.removeOnLayoutChangeListener(this);
						Glide.a(view)
								.a(drawable)
								.b(view.getMeasuredWidth(), view.getMeasuredHeight())
								.a(new CustomTarget<Drawable>() {
									@Override
									public void onLoadCleared(Drawable placeholder) {

									}

									@Override
									public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
										setDrawable(resource, transition);
									}

									void setDrawable(Drawable drawable, Transition<? super Drawable> transition) {
										if (Build.VERSION.SDK_INT <= 16) {
											view.setBackgroundDrawable(drawable);
										} else {
											view.setBackground(drawable);
										}
									}
								});
					}
				});
			} else {
				Glide.a(view)
						.a(drawable)
						.b(view.getMeasuredWidth(), view.getMeasuredHeight())
						.a(new CustomTarget<Drawable>() {
							@Override
							public void onLoadCleared(Drawable placeholder) {

							}

							@Override
							public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
								setDrawable(resource, transition);
							}

							void setDrawable(Drawable drawable, Transition<? super Drawable> transition) {
								if (Build.VERSION.SDK_INT <= 16) {
									view.setBackgroundDrawable(drawable);
								} else {
									view.setBackground(drawable);
								}
							}
						});
			}
		} else {
			if (view.getMeasuredWidth() == 0 && view.getMeasuredHeight() == 0) {
				//如果控件的尺寸没获取到再监听获取
				view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
					@Override
					public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
						v.removeOnLayoutChangeListener(this);
						RequestBuilder<Drawable> requestBuilder;

						// Radii go in clockwise order from top-left (top-left, top-right,
						// bottom-right, bottom-left), matching this method's parameter order,
						// together with the view's context.
						RoundedCornersTransformation transformation = new RoundedCornersTransformation(view.getContext(), topLeftRad, topRightRad, bottomRightRad, bottomLeftRad);
						requestBuilder = Glide.a(view)
								.a(drawable)
								.a(transformation);

						requestBuilder
								.b(view.getMeasuredWidth(), view.getMeasuredHeight())
								.a(new CustomTarget<Drawable>() {
									@Override
									public void onLoadCleared(Drawable placeholder) {

									}

									@Override
									public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
										setDrawable(resource, transition);
									}

									void setDrawable(Drawable drawable, Transition<? super Drawable> transition) {
										if (Build.VERSION.SDK_INT <= 16) {
											view.setBackgroundDrawable(drawable);
										} else {
											view.setBackground(drawable);
										}
									}
								});
					}
				});
			} else {
				// This is the same transformation as the deferred path, built at once since the
				// view is measured.
				RoundedCornersTransformation transformation = new RoundedCornersTransformation(view.getContext(), topLeftRad, topRightRad, bottomRightRad, bottomLeftRad);
				Glide.a(view)
						.a(drawable)
						.a(transformation)
						.b(view.getMeasuredWidth(), view.getMeasuredHeight())
						.a(new CustomTarget<Drawable>() {
							@Override
							public void onLoadCleared(Drawable placeholder) {

							}

							@Override
							public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
								setDrawable(resource, transition);
							}

							void setDrawable(Drawable drawable, Transition<? super Drawable> transition) {
								if (Build.VERSION.SDK_INT <= 16) {
									view.setBackgroundDrawable(drawable);
								} else {
									view.setBackground(drawable);
								}
							}
						});
			}


		}
	}
}
