/*
 * Runs one runtime-permission flow. request finds which permissions are missing, shows a dialog of
 * their purposes that cannot be cancelled, and on OK asks the system with request code 1024. The
 * hosting activity must forward onRequestPermissionsResult here, where the first refused
 * permission decides between the denied and denied-forever callbacks. permissions and purposes are
 * parallel arrays read at the same index.
 */
package unnamed;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions: first a dialog that says what each missing permission is for,
 * then the system's request; the answer goes to the callback.
 */
public class PermissionRequester {
    /**
     * matchesRequest compares against this code, so the activity can route only this requester's
     * results here.
     */
    private static final int REQUEST_CODE = 1024;

    private final Activity activity;
    private final String[] permissions;
    private final String[] purposes;
    private final PermissionCallback callback;

    public interface PermissionCallback {
        void onPermissionGranted(int requestCode);

        default boolean onPermissionDenied(int requestCode) {
            return false;
        }

        default boolean onPermissionDeniedForever(int requestCode) {
            return false;
        }

        default boolean onPermissionDialogCancelled(int requestCode) {
            return false;
        }

        default void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        }
    }

    public PermissionRequester(Activity activity, String[] permissions, String[] purposes, PermissionCallback callback) {
        this.activity = activity;
        this.permissions = permissions;
        this.purposes = purposes;
        this.callback = callback;
    }

    public boolean matchesRequest(int requestCode) {
        return requestCode == REQUEST_CODE;
    }

    public void request() {
        final List<String> missing = new ArrayList<>();
        List<String> reasons = new ArrayList<>();
        // purposes must be at least as long as permissions, since it is read at each permission's
        // index.
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(activity, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permissions[i]);
                // Permissions that share a purpose list it once, so two storage permissions with
                // one reason give a single dialog line.
                if (!reasons.contains(purposes[i])) {
                    reasons.add(purposes[i]);
                }
            }
        }
        // When everything is already granted, the grant callback runs at once and no dialog is
        // shown.
        if (missing.isEmpty()) {
            callback.onPermissionGranted(REQUEST_CODE);
            return;
        }
        // Because the dialog cannot be cancelled, the user must pick OK, which requests only the
        // missing permissions, or Cancel, which reaches onPermissionDialogCancelled.
        new AlertDialog.Builder(activity)
                .setMessage(TextUtils.join("\n", reasons))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) ->
                        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE))
                .setNegativeButton(android.R.string.cancel, (dialog, which) ->
                        callback.onPermissionDialogCancelled(REQUEST_CODE))
                .show();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (!matchesRequest(requestCode)) {
            return;
        }
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                // A true rationale means the user can be asked again; false after a refusal means
                // the system will no longer show the request.
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                    callback.onPermissionDenied(requestCode);
                } else {
                    callback.onPermissionDeniedForever(requestCode);
                }
                // The loop stops at the first refusal, so only one denied callback is sent however
                // many were refused; an empty grantResults array skips the loop and reaches
                // onPermissionGranted.
                return;
            }
        }
        callback.onPermissionGranted(requestCode);
    }
}
