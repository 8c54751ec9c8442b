// Stand-in for AndroidPdfViewer (com.github.barteksc:android-pdf-viewer; its pdfium native code does not load in a JVM): the scroll handle type (the app passes none).
package com.github.barteksc.pdfviewer.scroll;

/**
 * The library's interface declares methods such as setScroll and setupLayout; this one declares
 * none, so implementing it requires nothing.
 */
public interface ScrollHandle {
}
