/*
 * Builds a themed dialog with a title, message, optional embedded view and yes/no buttons, and
 * passes button taps to listener interfaces. The Builder collects settings through chained
 * setters. create() then inflates the layout, applies only the settings that were given, and
 * registers the builder itself as the click handler for both buttons. It also sizes the window to
 * 80% of the display width. onClick hands listeners the dialog that create() stored, so create()
 * must run before any tap arrives.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.briterel.wtsbxw.R;

public class ActionDialog extends Dialog {

	public ActionDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Receives both button taps. Neither callback dismisses the dialog here, so the implementer
	 * decides whether to close it.
	 */
	public interface OnActionListener {
		void onYes(Dialog dialog);

		void onNo(Dialog dialog);
	}

	/**
	 * Single-button callback. When it is set, create() hides the no button and the divider, and
	 * onClick calls it after any onYes.
	 */
	public interface OnConfirmListener {
		void onConfirm(Dialog dialog);
	}

	public static class Builder implements View.OnClickListener {

		private Context context;
		private OnActionListener actionListener;
		private DialogInterface.OnDismissListener dismissListener;
		private CharSequence noText;
		private CharSequence yesText;
		private CharSequence title;
		private OnConfirmListener confirmListener;

		/**
		 * -1 means "not set"; while it holds that value, create() skips setTextColor and the
		 * layout's own color stays.
		 */
		private int yesTextColor = -1;
		private View contentView;
		/**
		 * Set by each create() call so onClick can pass it to listeners; null until create() runs.
		 */
		private ActionDialog dialog = null;
		private CharSequence message;
		private int messageGravity = -1;
		/**
		 * When non-null, it replaces the whole standard layout, so no title, message or buttons
		 * are built and no click handling is wired.
		 */
		private View customView;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setActionListener(OnActionListener l) {
			actionListener = l;
			return this;
		}

		public Builder setDismissListener(DialogInterface.OnDismissListener l) {
			dismissListener = l;
			return this;
		}

		public Builder setMessage(CharSequence text) {
			message = text;
			return this;
		}

		public Builder setYesTextColor(int color) {
			yesTextColor = color;
			return this;
		}

		@SuppressLint("InflateParams")
		public ActionDialog create() {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			dialog = new ActionDialog(context, R.style.CustomDialog);
			// Only outside touches are blocked; setCancelable is not called, so the dialog keeps
			// its default cancel behaviour.
			dialog.setCanceledOnTouchOutside(false);

			if (dismissListener != null) {
				dialog.setOnDismissListener(dismissListener);
			}

			if (customView != null) {
				dialog.setContentView(customView);
			} else {
				View layout = inflater.inflate(R.layout.messag_action_view, null);
				dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				TextView titleView = layout.findViewById(com.briterel.wtsbxw.R.id.title);
				TextView messageView = layout.findViewById(com.briterel.wtsbxw.R.id.text);
				TextView yes = layout.findViewById(R.id.yes);
				TextView no = layout.findViewById(R.id.no);
				FrameLayout contentLayout = layout.findViewById(R.id.content_layout);
				// A null message hides the view so it leaves no empty gap.
				if (message == null) {
					messageView.setVisibility(View.GONE);
				} else {
					messageView.setVisibility(View.VISIBLE);
					messageView.setText(message);
				}
				// The embedded view is shown alongside the message, not instead of it.
				if (contentView != null) {
					contentLayout.setVisibility(View.VISIBLE);
					contentLayout.addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				}
				if (messageGravity != -1) {
					messageView.setGravity(messageGravity);
				}
				if (yesTextColor != -1) {
					yes.setTextColor(yesTextColor);
				}
				if (yesText != null) {
					yes.setText(yesText);
				}
				if (noText != null) {
					no.setText(noText);
				}
				if (title != null) {
					titleView.setText(title);
					titleView.setVisibility(View.VISIBLE);
				} else {
					titleView.setVisibility(View.GONE);
				}
				// Single-button mode: only yes stays visible.
				if (confirmListener != null) {
					layout.findViewById(R.id.divider).setVisibility(View.GONE);
					no.setVisibility(View.GONE);
				}
				// Both buttons share this builder as their listener; onClick tells them apart by
				// view id.
				no.setOnClickListener(this);
				yes.setOnClickListener(this);
				dialog.setContentView(layout);
			}

			// Only the width is overridden. For example, a display 1080 px wide gives (int)(1080 *
			// 0.8) = 864 px, and the height stays as the theme sets it.
			Display d = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
			p.width = (int) (d.getWidth() * 0.8);
			dialog.getWindow().setAttributes(p);
			return dialog;
		}

		@Override
		public void onClick(View v) {
			// Views with any other id are ignored.
			switch (v.getId()) {
				case R.id.no:
					if (actionListener != null) {
						actionListener.onNo(dialog);
					}
					break;
				case R.id.yes:
					if (actionListener != null) {
						actionListener.onYes(dialog);
					}
					// If both listeners are set, a yes tap fires onYes first, then onConfirm.
					if (confirmListener != null) {
						confirmListener.onConfirm(dialog);
					}
					break;
			}
		}

	}

}
