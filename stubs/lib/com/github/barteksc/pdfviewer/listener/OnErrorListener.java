// Stand-in for AndroidPdfViewer (com.github.barteksc:android-pdf-viewer; its pdfium native code does not load in a JVM): listener.
package com.github.barteksc.pdfviewer.listener;

public interface OnErrorListener {

    /** The document could not be opened: PdfPasswordException for a missing or wrong password. */
    void onError(Throwable t);
}
