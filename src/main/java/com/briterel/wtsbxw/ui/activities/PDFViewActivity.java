/*
 * Shows a PDF that DownLoadActivity fetches. Once storage permission is granted, it starts that
 * screen for a result, renders the path it returns in the PDFView, and shows the current page as
 * "n/total". Control runs onCreate → permission callback → downloadPdf → onActivityResult →
 * loadPdf, and filePath is carried along the way. Load errors come back through onError, which
 * either asks for a password and reloads, or deletes the file at filePath and reports failure. A
 * denied permission or a cancelled password dialog finishes the activity.
 */
package com.briterel.wtsbxw.ui.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.scroll.ScrollHandle;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.shockwave.pdfium.PdfPasswordException;
import com.briterel.wtsbxw.R;
import com.briterel.wtsbxw.ui.BaseActivity;

import java.io.File;

import unnamed.EncodeUtils;
import unnamed.PermissionRequester;

public class PDFViewActivity extends BaseActivity implements OnErrorListener, OnLoadCompleteListener, OnPageChangeListener, PermissionRequester.PermissionCallback {

    private PDFView pdfView;
    private TextView pageIndexView;
    private PermissionRequester permissionRequest;

    private String url;
    /**
     * Holds the path computed in downloadPdf until onActivityResult replaces it with the path
     * DownLoadActivity reports. loadPdf, onError and onDestroy all read it.
     */
    private String filePath;
    /**
     * Counts the password dialogs shown so far. The first dialog appears without a wrong-password
     * toast.
     */
    private int passwordAttempts;
    /**
     * When false, onDestroy deletes the file at filePath.
     */
    private boolean keepFile = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_view);
        String title = getIntent().getStringExtra("title");
        // A literal "null" in any case counts as missing, the same as null or empty, so the header
        // falls back to "PDF".
        if (TextUtils.isEmpty(title) || "null".equalsIgnoreCase(title)) {
            initHeader("PDF");
        } else {
            initHeader(title);
        }
        url = getIntent().getStringExtra("url");
        pdfView = (PDFView) findViewById(R.id.pdfView);
        pageIndexView = (TextView) findViewById(R.id.page_index);
        // With no url the screen closes before any permission request, so permissionRequest stays
        // null. onRequestPermissionsResult checks for that.
        if (TextUtils.isEmpty(url) || "null".equalsIgnoreCase(url)) {
            showToast("文件不存在");
            finish();
            return;
        } else {
            String[] permissions = new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
            // Each message matches the permission at the same index, and both permissions use the
            // same purpose text.
            String[] messages = new String[]{
                    getString(R.string.indefinitely_sdcard_rw_permission_purpose),
                    getString(R.string.indefinitely_sdcard_rw_permission_purpose)
            };
            permissionRequest = new PermissionRequester(this, permissions,
                    messages, this);
            permissionRequest.request();
        }
    }

    @Override
    public void onPermissionGranted(int permissionRequestCode) {
        // The returned path is only provisional. A successful result in onActivityResult
        // overwrites it.
        filePath = downloadPdf(url);
    }

    /**
     * Every path out of the permission flow, whether denied, denied forever or dialog cancelled,
     * closes the screen.
     */
    @Override
    public boolean onPermissionDenied(int permissionRequestCode) {
        finish();
        return false;
    }

    @Override
    public boolean onPermissionDeniedForever(int permissionRequestCode) {
        finish();
        return false;
    }

    @Override
    public boolean onPermissionDialogCancelled(int permissionRequestCode) {
        finish();
        return false;
    }

    /**
     * pwd is null on the first attempt and the entered text after a password prompt. The previous
     * document is recycled before each reload. Page changes, errors and load completion all call
     * back into this activity. The view scrolls vertically from page 0, with no scroll handle and
     * no annotation rendering.
     */
    private void loadPdf(String pwd) {
        if (filePath != null) {
            if (pdfView != null) {
                pdfView.recycle();
            }
            File file = new File(filePath);
            pdfView.fromFile(file)
                    .enableSwipe(true)
                    .swipeHorizontal(false)
                    .enableDoubletap(true)
                    .defaultPage(0)
                    .onPageChange((OnPageChangeListener) PDFViewActivity.this)
                    .enableAnnotationRendering(false)
                    .password(pwd)
                    .onError((OnErrorListener) PDFViewActivity.this)
                    .onLoad((OnLoadCompleteListener) PDFViewActivity.this)
                    .scrollHandle((ScrollHandle) null)
                    .enableAntialiasing(true)
                    .spacing(0)
                    .load();
        }
    }


    public String downloadPdf(final String url) {
        // The file name is the url passed through EncodeUtils.encode with "utf-8". The path
        // becomes <download root>/tmpdir1/<encoded url>.pdf.
        String fileName = EncodeUtils.encode(url, "utf-8");
        String downLoadDir = FileDownloadUtils.getDefaultSaveRootPath() + File.separator + "tmpdir1" + File.separator +
                fileName + ".pdf";
        File file = new File(downLoadDir);
        Intent intent = new Intent(this, DownLoadActivity.class);
        intent.putExtra("url", this.url);
        intent.putExtra("file_name", getIntent().getStringExtra("file_name"));
        intent.putExtra("mime", "pdf");
        // Request code 1000 is the one onActivityResult checks for.
        startActivityForResult(intent, 1000);
        return downLoadDir;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionRequest != null) {
            // Forwards the system result so PermissionRequester can pick which callback of this
            // activity to call.
            permissionRequest.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Success needs resultCode exactly 1 (not RESULT_OK, which is -1), request code 1000 and
        // non-null data. Any other result, including results for other request codes, shows the
        // failure toast.
        if (resultCode == 1 && requestCode == 1000 && data != null) {
            filePath = data.getStringExtra("downLoadPath");
            loadPdf(null);
        } else {
            showToast("加载pdf失败,请返回重新加载");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!keepFile) {
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
        }
        if (pdfView != null) {
            pdfView.recycle();
        }
    }

    @Override
    public void onError(Throwable t) {
        // Trace: the first password error finds passwordAttempts 0, so the dialog opens with no
        // toast and the count becomes 1. A wrong entry reloads, fails again, and now 1 > 0, so the
        // toast appears before the next dialog.
        if (t instanceof PdfPasswordException) {
            if (passwordAttempts > 0) {
                showToast("密码错误,请重新输入");
            }
            View pwdInputView = View.inflate(this, R.layout.dialog_pwd_input, null);
            final EditText editText = (EditText) pwdInputView.findViewById(R.id.editText);
            editText.setHint("请输入密码");
            // The dialog can't be dismissed by back or an outside tap. The only ways out are OK,
            // which reloads, or Cancel, which finishes.
            new AlertDialog.Builder(this)
                    .setTitle("需要密码")
                    .setView(pwdInputView)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok, (dialog, which) -> {
                        onPasswordEntered(editText, dialog, which);
                    })
                    .setNegativeButton(R.string.cancel, (dialog, which) -> {
                        onPasswordCancelled(dialog, which);
                    })
                    .create()
                    .show();

            passwordAttempts++;
        } else {
            // Any failure other than a password one deletes the file at filePath before telling
            // the user to go back and reload.
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
            showToast("加载pdf失败,请返回重新加载");
        }

    }

    private void onPasswordEntered(EditText editText, DialogInterface dialog, int which) {
        // Surrounding whitespace is trimmed, so an all-blank entry is passed on as "".
        String pwd = editText.getText().toString().trim();
        loadPdf(pwd);
    }

    private void onPasswordCancelled(DialogInterface dialog, int which) {
        finish();
    }

    @Override
    public void onPageChanged(int page, int pageCount) {
        pageIndexView.setVisibility(View.VISIBLE);
        // page is zero-based. For example, page 0 of a 12-page document shows "1/12".
        pageIndexView.setText(String.format("%d/%d", page + 1, pageCount));
    }

    @Override
    public void loadComplete(int page) {

    }
}
