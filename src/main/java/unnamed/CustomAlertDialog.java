/*
 * Builds a dialog from a fixed layout with optional positive and negative buttons and either an
 * HTML-formatted message or a replacement content view. The Builder stores texts and listeners
 * through chained setters. create() inflates the layout and hides any button whose text was not
 * supplied. It wires each visible button to its DialogInterface listener with the matching
 * BUTTON_POSITIVE or BUTTON_NEGATIVE code. Finally it lets ScreenUtils size the window after the
 * content is in place.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briterel.wtsbxw.R;

public class CustomAlertDialog extends Dialog {

	public CustomAlertDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;

		private String message;
		private String positiveText;
		private String negativeText;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;
		private View contentView;
		private OnDismissListener dismissListener;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * Set the Dialog message from String
		 */
		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}


		/**
		 * Set the positive button resource and it's listener
		 */
		public Builder setPositiveButton(int positiveButtonText, DialogInterface.OnClickListener listener) {
			// The resource id is resolved to text right away, so create() only checks whether the
			// stored text is null.
			this.positiveText = (String) context.getText(positiveButtonText);
			this.positiveListener = listener;
			return this;
		}


		/**
		 * Set the negative button resource and it's listener
		 */
		public Builder setNegativeButton(int negativeButtonText, DialogInterface.OnClickListener listener) {
			this.negativeText = (String) context.getText(negativeButtonText);
			this.negativeListener = listener;
			return this;
		}

		@SuppressLint("InflateParams")
        public CustomAlertDialog create() {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			final CustomAlertDialog dialog = new CustomAlertDialog(context, R.style.CustomDialog);
			// Neither an outside touch nor the back key closes this dialog, so only code that
			// calls dismiss can close it. The button listeners receive the dialog for that
			// purpose.
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			View layout = inflater.inflate(R.layout.custom_network_dialog, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			if (dismissListener != null) {
				dialog.setOnDismissListener(dismissListener);
			}
			// A null text hides the button even if a listener was given.
			if (positiveText != null) {
				((Button) layout.findViewById(R.id.positiveButton)).setText(positiveText);
				// With text but no listener, the button is shown, but this code attaches no click
				// handling to it.
				if (positiveListener != null) {
					layout.findViewById(R.id.positiveButton).setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// The dialog variable is final so this anonymous class can
									// capture it and pass it to the listener.
									positiveListener
											.onClick(dialog,
													DialogInterface.BUTTON_POSITIVE);
								}
							});
				}
			} else {
				layout.findViewById(R.id.positiveButton).setVisibility(View.GONE);
			}
			if (negativeText != null) {
				((Button) layout.findViewById(R.id.negativeButton))
						.setText(negativeText);
				if (negativeListener != null) {
					layout.findViewById(R.id.negativeButton).setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									negativeListener
											.onClick(dialog,
													DialogInterface.BUTTON_NEGATIVE);
								}
							});
				}
			} else {
				layout.findViewById(R.id.negativeButton).setVisibility(View.GONE);
			}
			// set the message
			if (message != null) {
				((TextView) layout.findViewById(com.briterel.wtsbxw.R.id.message)).setText(Html.fromHtml(message));
				((TextView) layout.findViewById(com.briterel.wtsbxw.R.id.message)).setMovementMethod(new ScrollingMovementMethod());
			} else {
				// The content view is used only when no message is set; a message always takes
				// priority. removeAllViews clears any children the inflated layout already had in
				// that container before the view is added.
				if (contentView != null) {
					// if no message set add the contentView
					((LinearLayout) layout.findViewById(com.briterel.wtsbxw.R.id.content))
							.removeAllViews();
					((LinearLayout) layout.findViewById(com.briterel.wtsbxw.R.id.content))
							.addView(contentView,
									new ViewGroup.LayoutParams(
											ViewGroup.LayoutParams.WRAP_CONTENT,
											ViewGroup.LayoutParams.WRAP_CONTENT));
				}
			}

			dialog.setContentView(layout);
			// Called after setContentView so the sizing applies to the window that holds the final
			// layout.
			ScreenUtils.adjustDialogSize(dialog, context);
			return dialog;
		}
	}

	
}
