package unnamed;

import androidx.appcompat.app.AlertDialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briterel.wtsbxw.R;

import java.text.NumberFormat;

/**
 * A dialog showing a progress bar with an optional progress count and percentage.
 */
public class ProgressDialog extends AlertDialog {

    /**
     * Only STYLE_HORIZONTAL drives the count and percent text; spinner style leaves them
     * untouched.
     */
    public static final int STYLE_SPINNER = 0;
    public static final int STYLE_HORIZONTAL = 1;

    private ProgressBar progressBar;
    private int style = STYLE_SPINNER;
    private TextView messageView, percentView, progressNumberView;
    /**
     * Values set before onCreate are held here and applied once the progress bar exists.
     */
    private Drawable progressDrawablePending, indeterminateDrawablePending;
    private int maxPending, progressPending, secondaryPending;
    private int incrementPending, secondaryIncrementPending;
    private CharSequence messagePending;
    private boolean indeterminatePending;

    private Handler updateHandler;
    private boolean started;
    private NumberFormat percentFormat;
    private String progressFormat;
    private RelativeLayout percentLayout;

    /**
     * Creates a progress dialog in spinner style.
     */
    public ProgressDialog(Context context) {
        super(context);
        initFormats();
    }

    private void initFormats() {
        // Renders progress and max as "current/max", e.g. 30 and 100 give "30/100".
        progressFormat = "%1d/%2d";
        percentFormat = NumberFormat.getPercentInstance();
        // Whole percentages only, e.g. 0.456 shows as 46% in an English locale.
        percentFormat.setMaximumFractionDigits(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Text updates go through a message so many rapid progress changes collapse into one
        // refresh.
        updateHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                int progress = progressBar.getProgress();
                int max = progressBar.getMax();
                if (progressFormat != null) {
                    String format = progressFormat;
                    progressNumberView.setText(String.format(format, progress, max));
                } else {
                    progressNumberView.setText("");
                }
                if (percentFormat != null) {
                    // A max of 0 divides to NaN or infinity rather than throwing.
                    double percent = (double) progress / (double) max;
                    SpannableString tmp = new SpannableString(percentFormat.format(percent));
                    tmp.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, tmp.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    percentView.setText(tmp);
                } else {
                    percentView.setText("");
                }
            }
        };
        View view = inflater.inflate(R.layout.alert_dialog_progress, null);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        progressNumberView = (TextView) view.findViewById(R.id.progress_number);
        percentView = (TextView) view.findViewById(R.id.progress_percent);
        percentLayout = (RelativeLayout) view.findViewById(R.id.rlPercent);
        setView(view);
        // Pending values are applied only if positive, so a pending zero or negative total is
        // dropped.
        if (maxPending > 0) {
            setMax(maxPending);
        }
        if (progressPending > 0) {
            setProgress(progressPending);
        }
        if (secondaryPending > 0) {
            setSecondaryProgress(secondaryPending);
        }
        if (incrementPending > 0) {
            incrementProgressBy(incrementPending);
        }
        if (secondaryIncrementPending > 0) {
            incrementSecondaryProgressBy(secondaryIncrementPending);
        }
        if (progressDrawablePending != null) {
            setProgressDrawable(progressDrawablePending);
        }
        if (indeterminateDrawablePending != null) {
            setIndeterminateDrawable(indeterminateDrawablePending);
        }
        if (messagePending != null) {
            setMessage(messagePending);
        }
        setIndeterminate(indeterminatePending);
        updateProgressText();
        // The view is set before super.onCreate so the parent builds the dialog with it in place.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        started = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        started = false;
    }

    /**
     * Set the current progress.
     *
     * @param value the current progress
     */
    public void setProgress(int value) {
        // percentLayout is only found in onCreate, so calling this earlier throws.
        percentLayout.setVisibility(View.VISIBLE);
        // Keyed on started rather than a null progressBar: between onCreate and onStart the value
        // is still queued, and a dialog that is never restarted keeps it pending.
        if (started) {
            progressBar.setProgress(value);
            updateProgressText();
        } else {
            progressPending = value;
        }
    }

    /**
     * Set the secondary progress.
     *
     * @param secondaryProgress the current secondary progress
     */

    public void setSecondaryProgress(int secondaryProgress) {
        if (progressBar != null) {
            progressBar.setSecondaryProgress(secondaryProgress);
            updateProgressText();
        } else {
            secondaryPending = secondaryProgress;
        }
    }

    /**
     * Sets the maximum allowed progress value.
     *
     */
    public void setMax(int max) {
        if (progressBar != null) {
            progressBar.setMax(max);
            updateProgressText();
        } else {
            maxPending = max;
        }
    }

    /**
     * Increase the progress bar.
     *
     * @param diff the amount you want to increase the progress bar, can be negative to decrease the progress bar
     */
    public void incrementProgressBy(int diff) {
        if (progressBar != null) {
            progressBar.incrementProgressBy(diff);
            updateProgressText();
        } else {
            // Increments made before creation accumulate, e.g. +3 then +2 apply as +5.
            incrementPending += diff;
        }
    }

    /**
     * Increase the secondary progress bar.
     *
     * @param diff the amount you want to increase the secondary progress bar, can be negative to decrease the
     *             progress bar
     */
    public void incrementSecondaryProgressBy(int diff) {
        if (progressBar != null) {
            progressBar.incrementSecondaryProgressBy(diff);
            updateProgressText();
        } else {
            secondaryIncrementPending += diff;
        }
    }

    /**
     * Change the drawable used for the progress.
     *
     * @param d the drawable
     */
    public void setProgressDrawable(Drawable d) {
        if (progressBar != null) {
            progressBar.setProgressDrawable(d);
        } else {
            progressDrawablePending = d;
        }
    }

    /**
     * Change the drawable when the progress value is indeterminate.
     *
     * @param d the drawable
     */
    public void setIndeterminateDrawable(Drawable d) {
        if (progressBar != null) {
            progressBar.setIndeterminateDrawable(d);
        } else {
            indeterminateDrawablePending = d;
        }
    }

    /**
     * Sets whether the progress bar is indeterminate.
     *
     * @param indeterminate true if you want the dialog to be indeterminate, false otherwise
     */
    public void setIndeterminate(boolean indeterminate) {
        if (progressBar != null) {
            progressBar.setIndeterminate(indeterminate);
        } else {
            indeterminatePending = indeterminate;
        }
    }

    /**
     * Check whether the progress bar is indeterminate or not
     *
     * @return true if the progress dialog is indeterminate
     */
    public boolean isIndeterminate() {
        if (progressBar != null) {
            return progressBar.isIndeterminate();
        }
        return indeterminatePending;
    }

    @Override
    public void setMessage(CharSequence message) {
        if (progressBar != null) {
            if (style == STYLE_HORIZONTAL) {
                super.setMessage(message);
            } else {
                // The layout has no message view of its own, so spinner style shows the message in
                // the dialog's, as horizontal style does.
                super.setMessage(message);
            }
        } else {
            messagePending = message;
        }
    }

    /**
     * @param style can be {@link #STYLE_HORIZONTAL} or {@link #STYLE_SPINNER}.the default value is STYLE_SPINNER.
     */
    public void setProgressStyle(int style) {
        this.style = style;
    }

    private void updateProgressText() {
        if (style == ProgressDialog.STYLE_HORIZONTAL) {
            // Skips sending while a refresh is queued, as the queued one reads the latest values.
            if (updateHandler != null && !updateHandler.hasMessages(0)) {
                updateHandler.sendEmptyMessage(0);
            }
        }
    }
}
