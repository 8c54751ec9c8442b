// Stand-in for AndroidPdfViewer (com.github.barteksc:android-pdf-viewer; its pdfium native code does not load in a JVM): listener.
package com.github.barteksc.pdfviewer.listener;

public interface OnPageChangeListener {

    /** page is zero based. */
    void onPageChanged(int page, int pageCount);
}
