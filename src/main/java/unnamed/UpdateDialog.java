/*
 * Shows an app-update prompt from a version record, downloads the package with FileDownloader when
 * the user accepts, and hands the finished file to the system package installer. showUpdate must
 * run first: it builds and shows the dialog, stores the download URL and update advice, and sizes
 * the window, and initViews, showDialog and onPositiveClick all depend on the views and
 * windowParams it sets. Accepting switches the dialog into a progress view and starts the
 * download. The completion callback checks install permission and either launches the installer or
 * opens the unknown-sources settings screen with request code 256. The host activity must forward
 * its onActivityResult here so installation can resume after that screen returns.
 */
package unnamed;

import androidx.appcompat.app.AlertDialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.briterel.wtsbxw.R;
import com.briterel.wtsbxw.entry.WtsAppVersion;
import com.briterel.wtsbxw.ui.widget.UpdateProgressBar;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateDialog {

    /**
     * Used as the context for the dialogs, the downloader, the installer intent and
     * startActivityForResult.
     */
    private Activity activity;
    private AlertDialog updateDialog;
    private AlertDialog installDialog;
    /**
     * The update dialog's window attributes after showUpdate sets the width. Every header and
     * button size is derived from this width.
     */
    private WindowManager.LayoutParams windowParams;
    private ImageView headerImage;
    private Button positiveButton;
    private UpdateProgressBar progressBar;
    private TextView versionText;
    private TextView sizeText;
    private TextView contentText;
    private LinearLayout versionLayout;
    private View dialogView;
    /**
     * Set only when a download completes. onActivityResult installs it only if it still exists as
     * a regular file.
     */
    private File apkFile;
    private String apkUrl;
    /**
     * Taken from the version record. "1" hides cancel and makes the dialogs non-cancelable, "0"
     * shows nothing, and any other value, including null, allows cancelling.
     */
    private String updateAdvise;
    /**
     * Id returned by the started task, used by cancel() to pause it. It is 0 until a download
     * starts.
     */
    private int downloadId;
    /**
     * Written by startDownload just before the task is created, because createDownloadTask reads
     * it.
     */
    private String savePath;

    private PendingListener listener;

    public interface PendingListener {
        void onPending();
    }

    public UpdateDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * Needs dialogView and windowParams from showUpdate. The header height is the header parent's
     * inner width times a fixed factor: with an 864-pixel window and 24 pixels of padding on each
     * side, (864 - 48) * 0.47883597 gives 390. The button width is 864 * 0.65 = 561.
     */
    private void initViews() {
        headerImage = dialogView.findViewById(R.id.image);
        ViewGroup.LayoutParams lp_header = headerImage.getLayoutParams();
        View headerParent = (View) headerImage.getParent();
        lp_header.height = (int) ((windowParams.width - headerParent.getPaddingLeft() - headerParent.getPaddingRight()) * 0.47883597f);
        headerImage.setLayoutParams(lp_header);

        progressBar = dialogView.findViewById(com.briterel.wtsbxw.R.id.progressBar);
        positiveButton = dialogView.findViewById(com.briterel.wtsbxw.R.id.positiveButton);
        ViewGroup.LayoutParams lp = positiveButton.getLayoutParams();
        lp.width = (int) (windowParams.width * 0.65);
        positiveButton.setLayoutParams(lp);
        positiveButton.setOnClickListener(this::onPositiveClick);
        versionText = dialogView.findViewById(com.briterel.wtsbxw.R.id.tv_version);
        sizeText = dialogView.findViewById(com.briterel.wtsbxw.R.id.tv_size);
        contentText = dialogView.findViewById(R.id.content);
        versionLayout = dialogView.findViewById(com.briterel.wtsbxw.R.id.llVersion);
    }

    /**
     * Reverses the layout that showDialog sets up. It swaps in the second header image with a
     * height based on the full window width (864 * 0.4296578 gives 371), hides the button, version
     * row, content and cancel, then shows the progress bar before the download starts.
     */
    private void onPositiveClick(View v){
        headerImage.setImageResource(com.briterel.wtsbxw.R.mipmap.dialog_update_header2);
        ViewGroup.LayoutParams lp_header = headerImage.getLayoutParams();
        lp_header.height = (int) (windowParams.width * 0.4296578f);
        headerImage.setLayoutParams(lp_header);
        positiveButton.setVisibility(View.GONE);
        versionLayout.setVisibility(View.GONE);
        dialogView.findViewById(com.briterel.wtsbxw.R.id.ll_content).setVisibility(View.GONE);
        dialogView.findViewById(com.briterel.wtsbxw.R.id.cancel).setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        prepareDownload();
    }

    private void startDownload() {
        FileDownloader.setup(activity);
        // The file name is the whole URL passed through ChineseToPinYinUtils.toPinYin, with the
        // URL's suffix from FileUtils appended. The file goes in a tmpdir1 folder under the
        // downloader's default root.
        String fileName = ChineseToPinYinUtils.toPinYin(apkUrl, "utf-8");
        savePath = FileDownloadUtils.getDefaultSaveRootPath() + File.separator + "tmpdir1" + File.separator + fileName + FileUtils.getFileSuffix(apkUrl);
        // savePath must be assigned before this call because createDownloadTask copies it when it
        // builds the task.
        downloadId = createDownloadTask(apkUrl).start();
    }

    /**
     * The download URL is the url field of the first entry in the JSON array from getBigPackage.
     * All parsing happens before any show call, so a JSON failure is only printed and no dialog
     * appears.
     */
    public void showUpdate(WtsAppVersion version){
        updateAdvise = version.getUpdateAdvise();
        AlertDialog.Builder ab = new AlertDialog.Builder(activity);
        dialogView = View.inflate(activity, com.briterel.wtsbxw.R.layout.dialog_update, null);
        ab.setView(dialogView);
        try {
            JSONArray arr = new JSONArray(version.getBigPackage());
            JSONObject tmp = new JSONObject(arr.get(0).toString());
            apkUrl = tmp.getString("url");
            // Advice "1" hides cancel and makes the dialog non-cancelable. Advice "0" returns
            // before anything is shown, leaving updateDialog and windowParams null. Any other
            // value shows a cancel button that dismisses the dialog.
            if (TextUtils.equals("1", updateAdvise)) {
                ab.setCancelable(false);
                dialogView.findViewById(com.briterel.wtsbxw.R.id.cancel).setVisibility(View.GONE);
                updateDialog = ab.show();
            } else if (!TextUtils.equals(updateAdvise, "0")) {
                dialogView.findViewById(com.briterel.wtsbxw.R.id.cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateDialog.dismiss();
                    }
                });
                updateDialog = ab.show();
            } else {
                return;
            }
            // Touches outside never close the dialog, whichever branch showed it.
            updateDialog.setCanceledOnTouchOutside(false);
            windowParams = updateDialog.getWindow().getAttributes();
            // The width is 80 percent of the screen width; for example, 1080 gives 864. This value
            // feeds every size computed in initViews, showDialog and onPositiveClick.
            windowParams.width = (int) (ScreenUtils.getScreenWidth(activity) * 0.8);
            updateDialog.getWindow().setAttributes(windowParams);
            // Replaces the window background with transparent, so only what the inflated layout
            // draws is visible.
            updateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            initViews();
            // %S upper-cases its argument, so a version such as 1.2.0-beta shows as v1.2.0-BETA.
            // The size line below is upper-cased the same way.
            versionText.setText(String.format("v%S",version.getVersion()));
            sizeText.setText(String.format("更新包大小: %S", version.getSize()));
            ab.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    cancel();
                }
            });

            // A null content becomes an empty string before HTML parsing, so the content text is
            // simply blank.
            String contentStr = version.getContent();
            if (contentStr==null)
                contentStr = "";
            Spanned content = Html.fromHtml(contentStr);
            contentText.setText(content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles only request 256, the code checkInstallPermission uses. With RESULT_OK and a
     * downloaded file on API 26 or higher, the installer starts right away if installs are now
     * allowed. Otherwise a dialog explains the purpose, and its OK button opens the settings
     * screen again.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 256) {
            if (resultCode == Activity.RESULT_OK) {
                if (apkFile != null && apkFile.exists() && apkFile.isFile()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        if (activity.getPackageManager().canRequestPackageInstalls()) {
                            installApk(activity, apkFile);
                        } else {
                            AlertDialog installPermissionDialog = new AlertDialog.Builder(activity).setMessage(com.briterel.wtsbxw.R.string.install_external_permission_purpose)
                                .setPositiveButton(com.briterel.wtsbxw.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        UpdateDialog.this.checkInstallPermission(activity);
                                    }
                                }).setNegativeButton(com.briterel.wtsbxw.R.string.cancel, null).create();
                            installPermissionDialog.show();
                            installPermissionDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLACK);
                        }
                    }
                } else {
                    Log.w("UpdateDialog", "Install apk not exists.");
                }

            } else {
                // Any other result shows the explanation dialog again. With advice "1" it cannot
                // be cancelled and has no cancel button, so the only way out is back to the
                // settings screen.
                AlertDialog.Builder ab2 = new AlertDialog.Builder(activity).setMessage(com.briterel.wtsbxw.R.string.install_external_permission_purpose)
                    .setPositiveButton(com.briterel.wtsbxw.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            UpdateDialog.this.checkInstallPermission(activity);
                        }
                    });
                if (TextUtils.equals(updateAdvise, "1"))
                    ab2.setCancelable(false);
                else
                    ab2.setNegativeButton(com.briterel.wtsbxw.R.string.cancel, null);
                installDialog = ab2.show();
                installDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLACK);
            }
        }
    }

    /**
     * From API 24 the installer gets a FileProvider content URI under the authority "package name
     * + .fileProvider" with read permission granted, and a provider with that authority must be
     * declared in the manifest. Older versions get a plain file URI. NEW_TASK is set in both
     * branches, and the method always returns true.
     */
    private boolean installApk(Context context, File apkFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        Uri uri;
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", apkFile);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            uri = Uri.fromFile(apkFile);
        }

        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
        return true;
    }

    /**
     * Returns true below API 26 or when installs are already allowed. Otherwise it opens this
     * package's unknown-sources settings and returns false, and the outcome comes back through
     * onActivityResult with code 256.
     */
    private boolean checkInstallPermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= 26) {
            if (!activity.getPackageManager().canRequestPackageInstalls()) {
                Uri userPackage = Uri.parse("package:" + activity.getPackageName());
                Intent intent = new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", userPackage);
                activity.startActivityForResult(intent, 256);
                return false;
            }
        }
        return true;
    }

    private BaseDownloadTask createDownloadTask(final String url) {
        // Copied at creation, so the completion callback uses the path this task was built with
        // even if savePath changes later.
        final String path = savePath;
        // Progress callbacks are capped at 300 per download, and the reported speed is refreshed
        // at most every 400 ms.
        return FileDownloader.getImpl().create(url).setPath(path, false)
                .setCallbackProgressTimes(300).
                setMinIntervalUpdateSpeed(400)
                .setTag(null).
                        setListener(new FileDownloadSampleListener() {

                            //连接成功
                            @Override
                            public void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                                super.connected(task, etag, isContinue, soFarBytes, totalBytes);
                            }

                            @Override
                            public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                                super.pending(task, soFarBytes, totalBytes);
                                // The listener is read when the callback fires, so one set after
                                // the download starts is still notified.
                                if (listener != null)
                                    listener.onPending();
                            }

                            //下载进度
                            @Override
                            public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                                super.progress(task, soFarBytes, totalBytes);
                                // The percentage comes from the byte counts: 512 of 2048 bytes
                                // gives 0.25 * 100 = 25.
                                progressBar.setProgress((int) (soFarBytes * 1.0f / totalBytes * 100.0));
                            }

                            @Override
                            public void error(BaseDownloadTask task, Throwable e) {
                                super.error(task, e);
                                // Only a toast is shown. The dialog stays in progress mode, with
                                // the positive button still hidden.
                                Toast.makeText(activity, "网络异常", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                                super.paused(task, soFarBytes, totalBytes);
                            }

                            @Override
                            public void completed(BaseDownloadTask task) {
                                super.completed(task);
                                // Recorded so onActivityResult can install the file after the
                                // permission screen returns.
                                apkFile = new File(path);
                                if (checkInstallPermission(activity)) {
                                    installApk(activity, apkFile);
                                }
                                // The update dialog is dismissed whether the installer started or
                                // the settings screen opened.
                                if(UpdateDialog.this.updateDialog != null && UpdateDialog.this.updateDialog.isShowing()) {
                                    UpdateDialog.this.updateDialog.dismiss();
                                }
                            }

                            @Override
                            public void warn(BaseDownloadTask task) {
                                super.warn(task);
                            }
                        });
    }

    /**
     * Re-shows the already built dialog in its initial layout, unless advice is "1" and the
     * install-permission dialog is still showing. It requires showUpdate to have run, since
     * headerImage and windowParams come from there. The header factor differs slightly from
     * initViews: (864 - 48) * 0.47320262 gives 386.
     */
    public void showDialog() {
        if (TextUtils.equals(updateAdvise, "1") && installDialog != null && installDialog.isShowing()) {
            return;
        }
        headerImage.setImageResource(com.briterel.wtsbxw.R.mipmap.dialog_update_header1);
        ViewGroup.LayoutParams lp_header = headerImage.getLayoutParams();
        View headerParent = (View) headerImage.getParent();
        lp_header.height = (int) ((windowParams.width - headerParent.getPaddingLeft() - headerParent.getPaddingRight()) * 0.47320262f);
        headerImage.setLayoutParams(lp_header);
        positiveButton.setVisibility(View.VISIBLE);
        versionLayout.setVisibility(View.VISIBLE);
        dialogView.findViewById(com.briterel.wtsbxw.R.id.ll_content).setVisibility(View.VISIBLE);
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (updateDialog!=null) {
            updateDialog.show();
        }
    }

    /**
     * Pauses the task by its stored id. Before any download has started, that id is 0.
     */
    public void cancel() {
        FileDownloader.getImpl().pause(downloadId);
    }

    /**
     * Stops back-press from cancelling the update dialog before the download starts, so it stays
     * up until the completion callback dismisses it.
     */
    public void prepareDownload() {
        if (updateDialog != null)
            updateDialog.setCancelable(false);
        startDownload();
    }

    public void setListener(PendingListener listener) {
        this.listener = listener;
    }

    public String getUpdateAdvise() {
        return updateAdvise;
    }

    public int getDownloadId() {
        return downloadId;
    }

}
