// Stand-in for AndroidPdfViewer (com.github.barteksc:android-pdf-viewer; its pdfium native code does not load in a JVM): opens the document and pages through it, draws no page.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.scroll.ScrollHandle;

import java.io.File;
import java.nio.file.Files;

/**
 * Opens a PDF file as the library does: off the main thread, then on the main thread either
 * onError (a PdfPasswordException when the document is encrypted and the password does not open
 * it, an IOException when it is no PDF) or loadComplete(pages) followed by onPageChanged for the
 * default page. {@link #jumpTo(int)} moves to another page as a swipe does.
 */
public class PDFView extends RelativeLayout {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int loadGeneration;
    private Configurator configurator;
    private int pageCount;
    private int currentPage;

    public PDFView(Context context) {
        this(context, null);
    }

    public PDFView(Context context, AttributeSet set) {
        super(context, set);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    /** Shows the zero-based page and tells the page listener, once a document is loaded. */
    public void jumpTo(int page) {
        if (configurator == null || pageCount == 0) {
            return;
        }
        currentPage = Math.max(0, Math.min(page, pageCount - 1));
        if (configurator.onPageChangeListener != null) {
            configurator.onPageChangeListener.onPageChanged(currentPage, pageCount);
        }
    }

    /** Drops the document; a load still running is ignored when it ends. */
    public void recycle() {
        loadGeneration++;
        configurator = null;
        pageCount = 0;
        currentPage = 0;
    }

    private void load(Configurator config) {
        recycle();
        int generation = loadGeneration;
        new Thread(() -> {
            Throwable error = null;
            int pages = 0;
            try {
                pages = PdfDocumentReader.open(Files.readAllBytes(config.file.toPath()), config.password);
            } catch (Throwable t) {
                error = t;
            }
            Throwable failure = error;
            int count = pages;
            mainHandler.post(() -> {
                if (generation != loadGeneration) {
                    return;
                }
                if (failure != null) {
                    // With no error listener the library logs the failure; this stub drops it
                    // silently.
                    if (config.onErrorListener != null) {
                        config.onErrorListener.onError(failure);
                    }
                    return;
                }
                configurator = config;
                pageCount = count;
                if (config.onLoadCompleteListener != null) {
                    config.onLoadCompleteListener.loadComplete(count);
                }
                jumpTo(config.defaultPage);
            });
        }, "PDFView-decoding").start();
    }

    public class Configurator {
        private final File file;
        /**
         * Swipe, double tap, horizontal paging, annotation rendering, the scroll handle,
         * antialiasing and spacing are only stored in this stub; the library applies them to
         * gestures and drawing.
         */
        private boolean enableSwipe = true;
        private boolean swipeHorizontal;
        private boolean enableDoubletap = true;
        private int defaultPage;
        private OnPageChangeListener onPageChangeListener;
        private boolean annotationRendering;
        private String password;
        private OnErrorListener onErrorListener;
        private OnLoadCompleteListener onLoadCompleteListener;
        private ScrollHandle scrollHandle;
        private boolean antialiasing = true;
        private int spacing;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator enableSwipe(boolean enableSwipe) {
            this.enableSwipe = enableSwipe;
            return this;
        }

        public Configurator swipeHorizontal(boolean swipeHorizontal) {
            this.swipeHorizontal = swipeHorizontal;
            return this;
        }

        public Configurator enableDoubletap(boolean enableDoubletap) {
            this.enableDoubletap = enableDoubletap;
            return this;
        }

        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener onPageChangeListener) {
            this.onPageChangeListener = onPageChangeListener;
            return this;
        }

        public Configurator enableAnnotationRendering(boolean annotationRendering) {
            this.annotationRendering = annotationRendering;
            return this;
        }

        public Configurator password(String password) {
            this.password = password;
            return this;
        }

        public Configurator onError(OnErrorListener onErrorListener) {
            this.onErrorListener = onErrorListener;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener onLoadCompleteListener) {
            this.onLoadCompleteListener = onLoadCompleteListener;
            return this;
        }

        public Configurator scrollHandle(ScrollHandle scrollHandle) {
            this.scrollHandle = scrollHandle;
            return this;
        }

        public Configurator enableAntialiasing(boolean antialiasing) {
            this.antialiasing = antialiasing;
            return this;
        }

        public Configurator spacing(int spacing) {
            this.spacing = spacing;
            return this;
        }

        public void load() {
            PDFView.this.load(this);
        }
    }
}
