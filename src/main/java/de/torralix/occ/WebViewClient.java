package de.torralix.occ;

import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;

import org.json.JSONObject;

import java.lang.ref.WeakReference;

public class WebViewClient extends android.webkit.WebViewClient {
    private WeakReference<WebViewCallback> mWebViewClient = new WeakReference<>(null);
    private boolean mOpenLinksNative = false;

    /**
     * Initialize web view client.
     * @param webViewCallback Class which implements WebViewCallback.
     * @param openLinksNative If links that begin in "cu://cu/" should be handled
     *                        using the WebViewCallback.
     */
    public WebViewClient(WebViewCallback webViewCallback, boolean openLinksNative) {
        mWebViewClient = new WeakReference<>(webViewCallback);
        mOpenLinksNative = openLinksNative;
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, @NonNull HttpAuthHandler handler, String host, String realm) {
        // The same fixed pair is stored for this host and realm and used to answer every
        // challenge, whatever the host.
        view.setHttpAuthUsernamePassword(host, realm, "occ", "HTTP_AUTH_PASSWORD_PLACEHOLDER");
        handler.proceed("occ", "HTTP_AUTH_PASSWORD_PLACEHOLDER");
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (mOpenLinksNative && url != null && url.startsWith("cu://cu/")) {
            WebViewCallback webViewCallback = mWebViewClient.get();

            if  (webViewCallback != null) {
                // if link should be opened natively
                if (webViewCallback.handlePageNatively(url)) {
                    return true;
                } else {
                    // let the page open the link through its openRemotePage function
                    String escapedUrl = JSONObject.quote(url).replace("%", "\\u0025");
                    view.loadUrl("javascript:openRemotePage(" + escapedUrl + ");");
                    return true;
                }
            }
        }

        if (url != null && url.startsWith("tel:")) {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
            view.getContext().startActivity(intent);
        } else {
            return super.shouldOverrideUrlLoading(view, url);
        }

        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        WebViewCallback webViewCallback = mWebViewClient.get();
        if  (webViewCallback != null) {
            webViewCallback.onPageFinish();
        }

        super.onPageFinished(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        WebViewCallback webViewCallback = mWebViewClient.get();
        if  (webViewCallback != null) {
            webViewCallback.onReceivedError(errorCode, description, failingUrl);
        } else {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }
}
