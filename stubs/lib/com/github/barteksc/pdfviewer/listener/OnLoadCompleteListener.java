// Stand-in for AndroidPdfViewer (com.github.barteksc:android-pdf-viewer; its pdfium native code does not load in a JVM): listener.
package com.github.barteksc.pdfviewer.listener;

public interface OnLoadCompleteListener {

    /** The document is open and has nbPages pages. */
    void loadComplete(int nbPages);
}
