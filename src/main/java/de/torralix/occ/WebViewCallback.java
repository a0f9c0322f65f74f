/*
 * Contract that a host screen implements so the web view client and JavaScript bridge can report
 * page events, change the title and spinner, manage the web view stack and show alerts.
 */
package de.torralix.occ;

import android.app.DownloadManager;

import java.util.List;

public interface WebViewCallback {
    void onReceivedError(int errorCode, String description, String failingUrl);
    void onPageFinish();
    boolean handlePageNatively(String url);
    void setTitle(String title);
    void hideSpinner();
    void showSpinner();
    void close();
    void downloadRequest(DownloadManager.Request request, String folder);
    void removeWebViewAtIndex(Integer index);
    List<String> webViewStack();
    void alert(String title, String description, String submit, String cancel, AlertListener listener);

    /**
     * Both methods do nothing by default, so callers override only the outcomes they need.
     */
    class AlertListener {
        public void onSubmit() {}
        public void onCancel() {}
    }
}
