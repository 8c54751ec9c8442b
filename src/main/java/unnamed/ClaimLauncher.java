/*
 * Builds the hotline dialog from its layout and sizes its picture and window to the screen width.
 * It then wires the two buttons: "no" only closes, and "yes" closes and hands the number to the
 * dialer.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.briterel.wtsbxw.R;

/**
 * Starts a one-click claim: a dialog offers to call the claims hotline (R.string.kefu), and "yes"
 * opens the dialer with it.
 */
public class ClaimLauncher {

    public static void open(Activity activity) {
        View view = View.inflate(activity, R.layout.dialog_kefu_claim, null);
        int screenWidth = ScreenUtils.getScreenWidth(activity);
        ImageView imageView = view.findViewById(R.id.imageView);
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        // On a 1080-pixel-wide screen the picture becomes 853 × 464 pixels (1080 × 0.79 and 1080 ×
        // 0.43, truncated).
        layoutParams.width = (int) (screenWidth * 0.79);
        layoutParams.height = (int) (screenWidth * 0.43);
        imageView.setLayoutParams(layoutParams);
        AlertDialog dialog = new AlertDialog.Builder(activity, R.style.KefuClaimDialog).setView(view).show();
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams windowParams = window.getAttributes();
            // Done after show(), so the window already exists, and matched to the picture's width.
            windowParams.width = (int) (screenWidth * 0.79);
            window.setAttributes(windowParams);
        }
        view.findViewById(R.id.no).setOnClickListener(v -> dialog.dismiss());
        view.findViewById(R.id.yes).setOnClickListener(v -> {
            // Dismissed first, so the dialog is gone whether or not a dialer starts.
            dialog.dismiss();
            // A device without a dialer has nothing to open; the dialog just closes.
            try {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                // ACTION_DIAL fills in the number without placing the call, so no call permission
                // is needed.
                intent.setData(Uri.parse("tel:" + activity.getString(R.string.kefu)));
                activity.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }
}
