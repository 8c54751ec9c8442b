/*
 * Downloads the file named by the url extra into a tmpdir1 folder under the downloader's default
 * root and reports the outcome through result codes. onCreate checks the URL and requests storage
 * permission. onPermissionGranted then builds savePath, checks that it stays inside that folder,
 * and starts a FileDownloader task whose listener drives the progress dialog. Results are 3 for a
 * missing URL, 4 for a bad path or a download error, 5 for a refused permission, RESULT_FIRST_USER
 * with downLoadPath on success, and RESULT_FIRST_USER + 1 on cancel.
 */
package com.briterel.wtsbxw.ui.activities;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.briterel.wtsbxw.R;

import java.io.File;
import java.io.IOException;

import unnamed.ErrorMapper;
import unnamed.FileNames;
import unnamed.FileUtils;
import unnamed.PermissionRequester;
import unnamed.ProgressDialog;
import unnamed.ResourcesHelper;
import unnamed.StringUtils;

public class DownLoadActivity extends Activity implements PermissionRequester.PermissionCallback {

    private String fileUrl;
    private String savePath;
    /**
     * Id returned by start(), used by cancelDownload to pause this task.
     */
    private int taskId;
    private ProgressDialog progressDialog;
    private String mimeType;

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        return ResourcesHelper.adjust(resources);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fileUrl = getIntent().getStringExtra("url");
        // Returns early so no permission prompt or dialog appears without a URL.
        if (TextUtils.isEmpty(fileUrl)) {
            Toast.makeText(DownLoadActivity.this, "文件不存在", Toast.LENGTH_SHORT).show();
            // The result carries the incoming intent, so the caller gets its own extras back.
            setResult(3, getIntent());
            finish();
            return;
        }
        // Used only to guess a file extension when the URL has none.
        mimeType = getIntent().getStringExtra("mime");
        //请求权限
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        //请求权限
        permissionHelper = new PermissionRequester(this,
                permissions,
                new String[]{
                        getString(R.string.indefinitely_sdcard_rw_permission_purpose),
                        getString(R.string.indefinitely_sdcard_rw_permission_purpose)},
                this);
        // The outcome arrives through onPermissionGranted or one of the three refusal callbacks
        // below.
        permissionHelper.request();
    }

    private PermissionRequester permissionHelper;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionHelper != null) {
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        // The dialog is shown before the path is checked, so the rejection branch has to dismiss
        // it.
        showProgressDialog();
        String fileName = getIntent().getStringExtra("file_name");
        // Without a file_name, the name comes from the URL via FileNames.fromUrl with utf-8, plus
        // the URL's suffix.
        if (StringUtils.isEmpty(fileName)) {
            String url = FileNames.fromUrl(fileUrl, "utf-8");
            String extension = FileUtils.getFileSuffix(fileUrl);
            // Example: mime "image/png" gives ".jpg". "application/pdf" gives nothing, because
            // only the exact string "pdf" matches.
            if (TextUtils.isEmpty(extension) && mimeType != null) {
                if (mimeType.startsWith("image")) {
                    extension = ".jpg";
                } else if (TextUtils.equals(mimeType, "pdf")) {
                    extension = ".pdf";
                }
            }
            savePath = FileDownloadUtils.getDefaultSaveRootPath() + File.separator + "tmpdir1" + File.separator + url + extension;
        } else {
            savePath = FileDownloadUtils.getDefaultSaveRootPath() + File.separator + "tmpdir1" + File.separator + fileName;
        }
        File saveDir = new File(FileDownloadUtils.getDefaultSaveRootPath() + File.separator + "tmpdir1");
        // A supplied name such as "../x" resolves to root/x, which does not start with
        // root/tmpdir1/, so it is rejected with result 4.
        if (!isInsideDirectory(saveDir, new File(savePath))) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            Toast.makeText(DownLoadActivity.this, "文件不存在", Toast.LENGTH_SHORT).show();
            setResult(4, getIntent());
            finish();
            return;
        }
        taskId = createDownloadTask(fileUrl).start();
    }

    /**
     * Canonical paths resolve ".." and symlinks. Appending the separator keeps a sibling such as
     * tmpdir1x out, and the folder itself also fails. An IOException counts as outside.
     */
    private static boolean isInsideDirectory(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * All three refusal paths finish with result 5 unless the activity is already finishing.
     */
    @Override
    public boolean onPermissionDeniedForever(int requestCode) {
        if (!isFinishing()) {
            setResult(5, getIntent());
            finish();
        }
        return false;
    }

    @Override
    public boolean onPermissionDenied(int requestCode) {
        if (!isFinishing()) {
            setResult(5, getIntent());
            finish();
        }
        return false;
    }

    @Override
    public boolean onPermissionDialogCancelled(int requestCode) {
        if (!isFinishing()) {
            setResult(5, getIntent());
            finish();
        }
        return false;
    }


    /**
     * Reads savePath, so it must run after onPermissionGranted has set it.
     */
    private BaseDownloadTask createDownloadTask(String url) {
        final String path = savePath;
        return FileDownloader.getImpl().create(url)
                .setPath(path, false)
                .setCallbackProgressTimes(300)
                .setMinIntervalUpdateSpeed(400)
                .setTag(null)
                .setListener(new FileDownloadSampleListener() {
                    @Override
                    public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        super.pending(task, soFarBytes, totalBytes);
                    }

                    @Override
                    public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        super.progress(task, soFarBytes, totalBytes);
                        // totalBytes is -1 when the size is unknown, and the dialog then stays
                        // indeterminate.
                        if (totalBytes != -1) {
                            // The float multiply comes first to avoid integer division. Example:
                            // 512 of 2048 gives 0.25 * 100 = 25.
                            int percent = (int) (1.0f * soFarBytes / totalBytes * 100.0);
                            if (progressDialog != null && progressDialog.isShowing()) {
                                // The first update with a known size switches the dialog to a real
                                // bar.
                                if (progressDialog.isIndeterminate()) {
                                    progressDialog.setIndeterminate(false);
                                }
                                progressDialog.setProgress(percent);
                            }
                        }
                    }

                    @Override
                    public void error(BaseDownloadTask task, Throwable e) {
                        super.error(task, e);
                        // Skips the toast and result once the activity is already closing, for
                        // example after a cancel.
                        if (isFinishing()) return;
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        Toast.makeText(DownLoadActivity.this, ErrorMapper.getMessage(e), Toast.LENGTH_SHORT).show();
                        setResult(4, getIntent());
                        finish();
                    }

                    @Override
                    public void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                        super.connected(task, etag, isContinue, soFarBytes, totalBytes);
                    }

                    @Override
                    public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        super.paused(task, soFarBytes, totalBytes);
                    }

                    @Override
                    public void completed(BaseDownloadTask task) {
                        super.completed(task);
                        if (isFinishing()) return;
                        if (progressDialog != null && progressDialog.isShowing()) {
                            // Jumps to 100 in case the last progress callback reported less.
                            progressDialog.setProgress(100);
                        }
                        Toast.makeText(DownLoadActivity.this, "下载完成", Toast.LENGTH_SHORT).show();
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // Adds the saved file path to the incoming intent. A new intent is used
                        // only if none exists.
                        Intent intent = getIntent();
                        if (intent == null) intent = new Intent();
                        intent.putExtra("downLoadPath", savePath);
                        setResult(RESULT_FIRST_USER, intent);
                        finish();

                    }

                    @Override
                    public void warn(BaseDownloadTask task) {
                        super.warn(task);
                    }
                });
    }

    /**
     * Stops the task by pausing it with taskId and reports RESULT_FIRST_USER + 1.
     */
    public void cancelDownload() {
        FileDownloader.getImpl().pause(taskId);
        setResult(RESULT_FIRST_USER + 1, getIntent());
        finish();
    }

    private void showProgressDialog() {
        // A new dialog is made on each call. Max 100 matches the percent computed in progress, and
        // it stays indeterminate until a size is known.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("正在下载中");
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMax(100);
        progressDialog.setIndeterminate(true);
        progressDialog.setProgressStyle(1);

        // Both the cancel button and the back key dismiss the dialog and then end the download
        // through cancelDownload.
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                cancelDownload();
            }
        });

        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        cancelDownload();
                        return true;
                }
                return false;
            }
        });
        // Not shown while the activity is closing.
        if (!isFinishing()) progressDialog.show();
    }


    /**
     * Drops the dialog reference so later listener callbacks skip it through their null checks.
     * Passing (0, 0) turns off the exit animation.
     */
    @Override
    public void finish() {
        super.finish();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (progressDialog != null) {
            progressDialog = null;
        }
        overridePendingTransition(0, 0);
    }
}
