/*
 * Builds a Dialog from one inflated layout and fills in a title, a message or custom content view,
 * and up to two text buttons from whatever was set on the nested Builder. The Builder setters only
 * store values. create() reads them all once, wires each button click to its stored
 * DialogInterface listener with the built dialog as argument, and sizes the window to 80 percent
 * of the display width. The dialog also carries a clicked-button int and an arbitrary tag object
 * that callers set and read, and nothing in this class updates either of them.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briterel.wtsbxw.R;

public class ClickableDialog extends Dialog {

	public ClickableDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Starts at -1 and changes only through setClickedButton. The buttons wired in create() never
	 * touch it.
	 */
	private int clickedButton = -1;

	public void setClickedButton(int clickedButton) {
		this.clickedButton = clickedButton;
	}

	public int getClickedButton() {
		return clickedButton;
	}

	/**
	 * Held only on the dialog so callers can attach data to it. It is separate from any View tag.
	 */
	private Object tag;

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public Object getTag() {
		return tag;
	}

	/**
	 * Setters can be called in any order and return the builder for chaining. Values are read only
	 * when create() runs, so changes made after create() do not reach a dialog that is already
	 * built.
	 */
	public static class Builder {

		private Context context;
		private String title;
		private String positiveText;
		private String negativeText;
		private String message;
		private View contentView;

		private DialogInterface.OnCancelListener cancelListener;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * Set the Dialog message from String
		 *
		 */
		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		/**
		 * Set the positive button text and its listener
		 *
		 */
		public Builder setPositiveButton(String positiveText,
										 OnClickListener listener) {
			this.positiveText = positiveText;
			this.positiveListener = listener;
			return this;
		}

		/**
		 * Zero means unset. create() applies each value only when it is greater than zero;
		 * otherwise the layout's own button styling stays.
		 */
		private int positiveBackgroundRes;
		private int positiveTextColor;

		public Builder setPositiveButtonStyle(int positiveBackgroundRes,
											  int positiveTextColor) {
			this.positiveBackgroundRes = positiveBackgroundRes;
			this.positiveTextColor = positiveTextColor;
			return this;
		}

		/**
		 * Set the negative button text and its listener
		 *
		 */
		public Builder setNegativeButton(String negativeButtonText,
										 OnClickListener listener) {
			this.negativeText = negativeButtonText;
			this.negativeListener = listener;
			return this;
		}

		/**
		 * Kept alongside their button texts. create() wraps each one in a View click handler that
		 * passes the built dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE.
		 */
		private DialogInterface.OnClickListener positiveListener,
				negativeListener;

		@SuppressLint("InflateParams")
		public ClickableDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			final ClickableDialog dialog = new ClickableDialog(context,
					R.style.CustomDialog);
			// Only touches outside the dialog are blocked here. Back-press cancellation keeps the
			// Dialog default.
			dialog.setCanceledOnTouchOutside(false);
			// Inflated with no parent, so its layout params come from the addContentView call
			// below rather than from the XML root.
			View layout = inflater.inflate(R.layout.dialog_layout, null);

			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			LinearLayout content_layout = ((LinearLayout) layout
					.findViewById(R.id.content_layout));
			// A null or empty title hides the whole title row and centres the body vertically.
			// Otherwise the body is pinned top-left under the title text.
			if (TextUtils.isEmpty(title)) {
				layout.findViewById(R.id.title_layout).setVisibility(
						View.GONE);
				content_layout.setGravity(Gravity.CENTER_VERTICAL);
			} else {
				content_layout.setGravity(Gravity.TOP | Gravity.LEFT);
				layout.findViewById(R.id.title_layout).setVisibility(
						View.VISIBLE);
				((TextView) layout.findViewById(com.briterel.wtsbxw.R.id.title)).setText(title);
			}
			// Only a null positive text hides the button. An empty string still shows it, with
			// blank text.
			if (positiveText != null) {
				((TextView) layout.findViewById(R.id.positiveButton))
						.setText(positiveText);
				TextView positiveButton = (TextView) layout
						.findViewById(R.id.positiveButton);
				positiveButton.setVisibility(View.VISIBLE);
				if (positiveBackgroundRes > 0) {
					positiveButton.setBackgroundResource(positiveBackgroundRes);
				}
				if (positiveTextColor > 0) {
					positiveButton.setTextColor(context.getResources()
							.getColor(positiveTextColor));
				}
				// Without a listener the button is shown but clicks do nothing. The click handler
				// only forwards to the listener and never dismisses, so the listener must dismiss
				// the dialog itself.
				if (positiveListener != null) {
					layout.findViewById(R.id.positiveButton)
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									positiveListener.onClick(dialog,
											DialogInterface.BUTTON_POSITIVE);
								}
							});
				}
			} else {
				layout.findViewById(R.id.positiveButton).setVisibility(
						View.GONE);
			}
			// A null negative text hides the negative button and also the view with id line. A
			// negative listener is wired only when text was given.
			if (negativeText != null) {
				((TextView) layout.findViewById(R.id.negativeButton))
						.setText(negativeText);
				if (negativeListener != null) {
					layout.findViewById(R.id.negativeButton)
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									negativeListener.onClick(dialog,
											DialogInterface.BUTTON_NEGATIVE);
								}
							});
				}
			} else {
				layout.findViewById(R.id.negativeButton).setVisibility(
						View.GONE);
				layout.findViewById(R.id.line).setVisibility(View.GONE);
			}

			// set the content message
			if (message != null) {
				((TextView) layout.findViewById(com.briterel.wtsbxw.R.id.message))
						.setText(message);
				((TextView) layout.findViewById(com.briterel.wtsbxw.R.id.message))
						.setMovementMethod(new ScrollingMovementMethod());
			} else if (contentView != null) {
				// if no message set add the content view to the dialog body
				content_layout.removeAllViews();
				// A message takes precedence over a content view. The content view is used only
				// when no message was set, and it replaces every child of content_layout. With
				// neither set, the body stays as inflated.
				content_layout.addView(contentView, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			if (cancelListener != null) {
				dialog.setOnCancelListener(cancelListener);
			}
			dialog.setContentView(layout);

			Display display = ((WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay();
			WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
			// The width is truncated to an int. For example, a 1080-pixel-wide display gives 1080
			// * 0.8 = 864. The window height keeps its default.
			lp.width = (int) (display.getWidth() * 0.8); // 设置宽度
			dialog.getWindow().setAttributes(lp);

			return dialog;
		}

	}
}
