/*
 * Exposes callHandler to page JavaScript so the page can drive the host screen through a
 * WebViewCallback. Calls arrive on a thread the WebView uses for JavaScript interfaces, so each
 * one is posted onto the web view's own thread, where handleMethodCall dispatches it by name.
 * Results for webviewStack and alert go back to the page through a javascript: URL that invokes
 * window.Callbacks.callbacks[id] with the data. The web view and the callback are both weak
 * references, and if either has been collected the call is dropped.
 */
package de.torralix.occ;

import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class WebViewJavascriptBridge {
    private static final String LOGGING_TAG = "WebViewJavascriptBridge";
    private WeakReference<WebView> mWebView = new WeakReference<>(null);
    private WeakReference<WebViewCallback> mWebViewCallback = new WeakReference<>(null);

    public WebViewJavascriptBridge(WebView webView, WebViewCallback webViewCallback)  {
        mWebView = new WeakReference<>(webView);
        mWebViewCallback = new WeakReference<>(webViewCallback);
    }

    @JavascriptInterface
    public void init() { }

    @JavascriptInterface
    public void callHandler(String method) {
        callHandler(method, null);
    }

    /**
     * Handle methods from web view.
     * @param method Method to handle.
     * @param parameter Parameter of method.
     */
    @JavascriptInterface
    public void callHandler(final String method, final String parameter) {
        if (method == null) {
            return;
        }

        WebView webView = mWebView.get();
        if (webView == null) {
            return;
        }

        final WebViewCallback webViewCallback = mWebViewCallback.get();
        if (webViewCallback == null) {
            return;
        }

        webView.post(new Runnable() {
            @Override
            public void run() {
                // The callback was resolved before posting, so the runnable holds it strongly
                // until it runs.
                handleMethodCall(method, parameter, webViewCallback);
            }
        });
    }

    private void handleMethodCall(String method, String parameter, WebViewCallback webViewCallback) {
        if ("setTitle".equals(method)) {
            // A missing parameter reaches the callback as the text "null", through String.valueOf.
            webViewCallback.setTitle(String.valueOf(parameter));
        } else if ("hideSpinner".equals(method)) {
            webViewCallback.hideSpinner();
        } else if ("showSpinner".equals(method)) {
            webViewCallback.showSpinner();
        } else if ("close".equals(method)) {
            webViewCallback.close();
        } else if ("webviewStack".equals(method)) {
            List<String> stack = webViewCallback.webViewStack();
            // Here the parameter is the callback id, and the stack goes back as a JSON array such
            // as ["a","b"].
            callCallback(String.valueOf(parameter), new JSONArray(stack).toString());
        } else if ("removeWebviewAtIndex".equals(method)) {
            try {
                // A null or non-numeric index throws NumberFormatException, which is logged and
                // otherwise ignored.
                webViewCallback.removeWebViewAtIndex(Integer.valueOf(parameter));
            } catch (NumberFormatException e) {
                Log.w(LOGGING_TAG, "Invalid index '" + parameter + "'.");
            }
        } else if ("alert".equals(method)) {
            try {
                // The parameter must be a JSON object with title, description, submit, cancel and
                // callbackId. optString gives an empty string for any absent key. Invalid JSON
                // only prints the stack trace, so no alert is shown.
                final JSONObject json = new JSONObject(String.valueOf(parameter));
                webViewCallback.alert(
                    json.optString("title"),
                    json.optString("description"),
                    json.optString("submit"),
                    json.optString("cancel"),
                    new WebViewCallback.AlertListener() {
                        @Override
                        public void onSubmit() {
                            // Submit answers the page with 1 and cancel with 0, both on the same
                            // callbackId.
                            callCallback(json.optString("callbackId"), "1");
                        }

                        @Override
                        public void onCancel() {
                            callCallback(json.optString("callbackId"), "0");
                        }
                    }
                );
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.w(LOGGING_TAG, "Native method '" + method + "' not implemented.");
        }
    }

    /**
     * Call JavaScript callback from web view by passing a callback id.
     * @param callbackId Callback id (key in window.Callbacks.callbacks).
     * @param data JSON data which will be given to callback as parameter.
     */
    private void callCallback(final String callbackId, final String data) {
        final WebView webView = mWebView.get();

        if (webView != null) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    // For example, callbackId abc with data 1 loads
                    // javascript:window.Callbacks.callbacks["abc"](1);. The data is inserted as
                    // raw text, so callers must pass valid JSON.
                    webView.loadUrl("javascript:window.Callbacks.callbacks["
                        + escapePercent(JSONObject.quote(callbackId)) + "](" + escapePercent(data) + ");");
                }
            });
        }
    }

    /**
     * Keep JSON text intact inside a javascript: URL, which is percent-decoded before it runs.
     * @param json JSON text.
     * @return JSON text with every percent sign written as a unicode escape.
     */
    private static String escapePercent(String json) {
        return json.replace("%", "\\u0025");
    }
}
