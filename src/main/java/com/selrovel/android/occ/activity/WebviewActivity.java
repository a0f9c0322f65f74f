package com.selrovel.android.occ.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.selrovel.android.occ.R;
import com.selrovel.android.occ.util.MessageUtils;
import com.selrovel.android.occ.util.PermissionsChecker;
import com.selrovel.android.occ.util.UserHelper;

import de.torralix.occ.Api;
import de.torralix.occ.WebViewCallback;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Hosts one web page and gives the caller CONFIRMED or BACK_PRESSED as result. Normal pages are
 * set up through Api.prepareWebView and report back via WebViewCallback; PDFs are shown through
 * the Google Docs viewer with a local WebViewClient instead.
 */
public class WebviewActivity extends AppCompatActivity implements WebViewCallback, SwipeRefreshLayout.OnRefreshListener {

    public static final String ARG_IS_PDF = "WebviewActivity.is_pdf";

    public static final String ARG_TITLE = "WebviewActivity.title";

    public static final String ARG_TARGET_URL = "WebviewActivity.target_url";

    public static final String ARG_HAS_CONFIRM = "WebviewActivity.has_confirm";

    private WebView webview;

    private TextView toolbarTitle;

    private SwipeRefreshLayout pullToRefreshLayout;

    /**
     * Set by onReceivedError and only reset in onCreate; lets the toolbar exit close the activity
     * instead of stepping back into history after a failed load.
     */
    private boolean mLastRequestWasAnError;

    /**
     * Result codes passed to setResult. Callers should compare against these, since CONFIRMED
     * shares the value 0 with Activity.RESULT_CANCELED.
     */
    public static final int CONFIRMED = 0;

    public static final int BACK_PRESSED = 1;

    private boolean is_pdf;

    /**
     * Set by a back navigation so the page reached by goBack is reloaded once when it finishes
     * loading.
     */
    private boolean forceReload;


    /**
     * Reads the extras written by intentTo: target url, title, PDF flag and confirm flag.
     */
    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        this.webview = (WebView) findViewById(R.id.webView);
        // All setup depends on the webview; without it the activity stays empty.
        if (this.webview != null) {

            this.toolbarTitle = (TextView) findViewById(R.id.toolbarTitle);
            // set exit button click listener
            Button toolbarExit = (Button) findViewById(R.id.toolbarExit);
            if (toolbarExit != null) {
                toolbarExit.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        WebviewActivity.this.onBackPressed(true);
                    }
                });
            }

            // set text for title
            String title = getIntent().getStringExtra(ARG_TITLE);
            if (title != null) {
                this.toolbarTitle.setText(title);
            }
            // does the toolbar have a confirmation button?
            boolean confirm = getIntent().getBooleanExtra(ARG_HAS_CONFIRM, false);
            Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
            // The toolbar menu and subtitle are replaced only when ARG_HAS_CONFIRM was set.
            if ((confirm) && (mToolbar != null)) {
                mToolbar.setSubtitle("");
                mToolbar.getMenu().clear();
                mToolbar.inflateMenu(R.menu.web_view);
                mToolbar.setOnMenuItemClickListener(new WebViewToolbarButtonListener(this));
            }
            this.pullToRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.pullToRefresh);
            if (this.pullToRefreshLayout != null) {
                this.pullToRefreshLayout.setSize(SwipeRefreshLayout.LARGE);
                this.pullToRefreshLayout.setOnRefreshListener(this);
                // The spinner starts on so the first load shows progress; a page-finished callback
                // turns it off.
                this.pullToRefreshLayout.setRefreshing(true);
            }

            this.webview.getSettings().setJavaScriptEnabled(true);

            // Remote debugging of web contents only from KitKat on and only for debuggable builds.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE))) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
            // Handle file uploads
            webview.setWebChromeClient(new WebChromeClient() {

                @Override
                public boolean onShowFileChooser(WebView webView,
                                                 ValueCallback<Uri[]> filePathCallback,
                                                 FileChooserParams fileChooserParams) {
                    // Double check that we don't have any existing callbacks
                    if (mFilePathCallback != null) {
                        // Only one chooser may be pending, so an unanswered earlier callback is
                        // completed with null before being replaced.
                        mFilePathCallback.onReceiveValue(null);
                    }
                    mFilePathCallback = filePathCallback;

                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                    if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                        // Create the File where the photo should go
                        File photoFile = null;
                        try {
                            photoFile = createImageFile();
                            takePictureIntent.putExtra("PhotoPath", mCameraPhotoPath);
                        } catch (IOException ex) {
                            Log.e(getClass().getName(), "Unable to create Image File", ex);
                        }

                        // Continue only if the File was successfully created
                        if (photoFile != null) {
                            // The "file:" prefix lets onActivityResult parse this string straight
                            // into a file Uri when the camera returns no data intent.
                            mCameraPhotoPath = "file:" + photoFile.getAbsolutePath();
                            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                    Uri.fromFile(photoFile));
                        } else {
                            // Without an output file the camera entry is dropped and only the
                            // gallery picker is offered.
                            takePictureIntent = null;
                        }
                    }

                    Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
                    contentSelectionIntent.setType("image/*");

                    Intent[] intentArray;
                    if (takePictureIntent != null) {
                        intentArray = new Intent[]{takePictureIntent};
                    } else {
                        intentArray = new Intent[0];
                    }

                    Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                    chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
                    chooserIntent.putExtra(Intent.EXTRA_TITLE,getResources().getString(R.string.webview_image_upload_title));
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

                    // Returning true means this activity now owns filePathCallback and must answer
                    // it once, in onActivityResult.
                    startActivityForResult(chooserIntent, INPUT_FILE_REQUEST_CODE);

                    return true;
                }

            });

            this.mLastRequestWasAnError = false;
            String url = getIntent().getStringExtra(ARG_TARGET_URL);
            this.is_pdf = getIntent().getBooleanExtra(ARG_IS_PDF, false);

            // prepareWebView is not called in PDF mode, so page-finished handling comes from this
            // local client.
            if (is_pdf) {
                this.pullToRefreshLayout.setRefreshing(true);
                this.webview.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        if (WebviewActivity.this.pullToRefreshLayout.isRefreshing()) {
                            WebviewActivity.this.pullToRefreshLayout.setRefreshing(false);
                        }
                        // disable refreshing after load this pdf!
                        if (pullToRefreshLayout.isEnabled()) {
                            pullToRefreshLayout.setEnabled(false);
                        }
                    }
                });
                // Encoding keeps the target's own query inside the viewer's url parameter, e.g.
                // "a?b=1&c=2" becomes "a%3Fb%3D1%26c%3D2".
                this.webview.loadUrl("https://docs.google.com/gview?embedded=true&url=" + Uri.encode(url));
            } else {
                Api.getInstance().prepareWebView(this.webview, null, this, true);
                this.webview.loadUrl(url);
            }

        }
    }

    /**
     * Creates an Intent that starts a WebViewActivity
     * @param context current context
     * @param showUrl url to show in webview
     * @return the created intent
     */
    public static Intent intentTo(Context context, String showUrl) {
        Intent ret = new Intent(context, WebviewActivity.class);
        ret.putExtra(ARG_TARGET_URL, showUrl);
        return ret;
    }

    /**
     * Creates an Intent that starts a WebViewActivity
     * @param context current context
     * @param showUrl url to show in webview
     * @param title string to put into the title header of the view
     * @return the created intent
     */
    public static Intent intentTo(Context context, String showUrl, String title) {
        Intent ret = new Intent(context, WebviewActivity.class);
        ret.putExtra(ARG_TARGET_URL, showUrl);
        ret.putExtra(ARG_TITLE, title);
        return ret;
    }

    /**
     * Creates an Intent that starts a WebViewActivity
     * @param context current context
     * @param showUrl url to show in webview
     * @param is_pdf whether to parse the document as valid pdf or not
     * @return the created intent
     */
    public static Intent intentTo(Context context, String showUrl, boolean is_pdf) {
        Intent ret = new Intent(context, WebviewActivity.class);
        ret.putExtra(ARG_TARGET_URL, showUrl);
        ret.putExtra(ARG_IS_PDF, is_pdf);
        return ret;
    }

    /**
     * Creates an Intent that starts a WebViewActivity
     * @param context current context
     * @param showUrl url to show in webview
     * @param title string to put into the title header of the view
     * @param is_pdf whether to parse the document as valid pdf or not
     * @return the created intent
     */
    public static Intent intentTo(Context context, String showUrl, String title, boolean is_pdf) {
        return intentTo(context, showUrl, title, is_pdf, false);
    }

    /**
     * Creates an Intent that starts a WebViewActivity
     * @param context current context
     * @param showUrl url to show in webview
     * @param title string to put into the title header of the view
     * @param is_pdf whether to parse the document as valid pdf or not
     * @param hasConfirm whether to show the confirm button or not
     * @return the created intent
     */
    public static Intent intentTo(Context context, String showUrl, String title, boolean is_pdf, boolean hasConfirm) {
        Intent ret = new Intent(context, WebviewActivity.class);
        ret.putExtra(ARG_TARGET_URL, showUrl);
        ret.putExtra(ARG_IS_PDF, is_pdf);
        ret.putExtra(ARG_TITLE, title);
        ret.putExtra(ARG_HAS_CONFIRM, hasConfirm);
        return ret;
    }

    @Override
    public void onBackPressed() {
        this.onBackPressed(false);
    }

    /**
     * Intercept the back button and closes the view or navigates to the back page
     * @param forceCloseOnError whether an error page forces a close - then this view is finished immediately
     */
    public void onBackPressed(boolean forceCloseOnError) {
        // Goes back in history unless there is none, or the exit button was used after an error;
        // then finishes with BACK_PRESSED.
        if (this.webview != null && this.webview.canGoBack() && ! (forceCloseOnError && this.mLastRequestWasAnError)) {
            this.forceReload = true;
            this.webview.goBack();
            this.pullToRefreshLayout.setRefreshing(true);
        } else {
            setResult(BACK_PRESSED);
            super.onBackPressed();
        }
    }

    /**
     * call webview reload by refresh swiping
     */
    @Override
    public void onRefresh() {
        // Once a PDF has loaded the refresh layout is disabled, so swipes no longer reach here.
        this.webview.reload();
    }

    @Override
    public void onPageFinish() {
        this.pullToRefreshLayout.setRefreshing(false);
        if (this.is_pdf) {
            // disable refreshing after load this pdf!
            this.pullToRefreshLayout.setEnabled(false);
        }

        // The flag is cleared before reloading, so the reload's own finish does not trigger
        // another one.
        if (this.forceReload) {
            this.forceReload = false;
            this.onRefresh();
        } else {
            this.pullToRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onReceivedError(int errorCode, String description, String failingUrl) {
        // Handle the error
        webview.loadData("Die Seite kann momentan nicht geladen werden. Bitte &uuml;berpr&uuml;fe Deine Internetverbindung und lade die Seite erneut. Zum Neuladen klicke <a href=\""
                + TextUtils.htmlEncode(String.valueOf(failingUrl)) + "\">hier</a>.", "text/html", "utf-8");
        pullToRefreshLayout.setRefreshing(false);
        mLastRequestWasAnError = true;
    }

    @Override
    public void setTitle(String title) {
        this.toolbarTitle.setText(title);
    }

    @Override
    public void hideSpinner() {
        this.pullToRefreshLayout.setRefreshing(false);
    }

    @Override
    public void showSpinner() {
        this.pullToRefreshLayout.setRefreshing(true);
    }

    @Override
    public void close() {
        this.finish();
    }

    @Override
    /**
     * Gets the URLs of the webview history, from the current entry back to the first one
     * @return list of URLs
     */
    public List<String> webViewStack() {
        // Only the current entry and those behind it are returned, newest first; forward entries
        // are left out. E.g. five entries with current index 2 give items 2, 1, 0.
        WebBackForwardList webviewHistory = this.webview.copyBackForwardList();
        List<String> result = new ArrayList<String>(webviewHistory.getSize());
        for (int i = webviewHistory.getCurrentIndex(); i >= 0 ; i--) {
            result.add(webviewHistory.getItemAtIndex(i).getUrl());
        }
        return result;
    }

    @Override
    public void removeWebViewAtIndex(Integer index) {
        this.webview.clearHistory();
    }

    /**
     * Creates an Alert View
     * @param title Title of the alert
     * @param message Message to display
     * @param positiveText Text for positive button
     * @param negativeText Text for negative button
     * @param alertListener AlertListener that will get called for button presses
     */
    @Override
    public void alert(
            String title,
            String message,
            String positiveText,
            String negativeText,
            final AlertListener alertListener
    ) {
        // Only the two buttons reach the listener; dismissing the dialog any other way calls
        // neither onSubmit nor onCancel.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        alertListener.onSubmit();
                    }
                })
                .setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        alertListener.onCancel();
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Tries to handle the given url natively
     *
     * @param url the url to handle
     * @return true if it was handled, false otherwise
     */
    @Override
    public boolean handlePageNatively(String url) {
        boolean handled = false;

        Uri uri = Uri.parse(url);
        if (uri.getScheme() != null && uri.getHost() != null) {
            if (uri.getScheme().equalsIgnoreCase("cu") && uri.getHost().equalsIgnoreCase("cu")) {
                List<String> segments = uri.getPathSegments();
                int segmentCount = segments.size();
                if (segmentCount >= 2 && segments.get(0).equals("cars")) {
                    Bundle args = new Bundle();
                    args.putString("CarsEditFragment.car_id", segments.get(1));
                    Intent carProfileIntent = MainActivity.intentToThenGoto(this, MainActivity.GotoTarget.ACTIVITY_MAIN_CAR_PROFILE);
                    carProfileIntent.putExtra("MainActivity.ARGS_GOTO_EXTRA", args);
                    startActivity(carProfileIntent);
                    handled = true;
                } else if (segmentCount >= 2 && segments.get(0).equals("users")) {
                    Bundle args = new Bundle();
                    // The profile screen gets a user built by UserHelper.generateDummyUser from
                    // the id segment alone.
                    args.putParcelable("ProfileFragment.user", UserHelper.generateDummyUser(segments.get(1)));
                    Intent carProfileIntent = MainActivity.intentToThenGoto(this, MainActivity.GotoTarget.ACTIVITY_MAIN_USER_PROFILE);
                    carProfileIntent.putExtra("MainActivity.ARGS_GOTO_EXTRA", args);
                    startActivity(carProfileIntent);
                    handled = true;
                } else if (segmentCount >= 2 && segments.get(0).equals("messages")) {
                    Bundle args = new Bundle();
                    args.putString("ChatFragment.user_id", segments.get(1));
                    Intent chatFragmentIntent = MainActivity.intentToThenGoto(this, MainActivity.GotoTarget.ACTIVITY_MAIN_CHAT);
                    chatFragmentIntent.putExtra("MainActivity.ARGS_GOTO_EXTRA", args);
                    startActivity(chatFragmentIntent);
                    handled = true;
                }
            }
        }
        return handled;
    }

    @Override
    public void downloadRequest(DownloadManager.Request request, String url) {
        String localFilename = URLUtil.guessFileName(url, null, null);

        // The download is queued only if this check passes; otherwise the request is dropped with
        // no message.
        boolean storagePermission = PermissionsChecker.checkExternalStorageReadPermission(this, 0);
        if (storagePermission) {
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, localFilename);
            DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            dm.enqueue(request);
            MessageUtils.showAlertDialog(
                    this,
                    getString(R.string.webview_download_info_title),
                    getString(R.string.webview_download_info)
            );
        }
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        File imageFile = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        return imageFile;
    }

    public static final int INPUT_FILE_REQUEST_CODE = 1;
    private ValueCallback<Uri[]> mFilePathCallback;
    private String mCameraPhotoPath;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Other request codes, or a result with no pending callback, go to the superclass.
        if (requestCode == INPUT_FILE_REQUEST_CODE && mFilePathCallback != null) {
            Uri[] results = null;

            // Check that the response is a good one
            if (resultCode == Activity.RESULT_OK) {
                // A camera given EXTRA_OUTPUT commonly returns no data intent; then the prepared
                // photo path is the result.
                if (intent == null) {
                    // If there is not data, then we may have taken a photo
                    if (mCameraPhotoPath != null) {
                        results = new Uri[]{Uri.parse(mCameraPhotoPath)};
                    }
                } else {
                    String dataString = intent.getDataString();
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    } else if (mCameraPhotoPath != null) {
                        results = new Uri[]{Uri.parse(mCameraPhotoPath)};
                    }
                }
            }

            // The callback is answered even on cancel or empty data (with null) and then cleared,
            // so the WebView can open a new chooser later.
            mFilePathCallback.onReceiveValue(results);
            mFilePathCallback = null;
        }
        else {
            super.onActivityResult(requestCode, resultCode, intent);
        }

    }

    /**
     * Handles only the confirm item, finishing with CONFIRMED; every other item returns false.
     */
    public class WebViewToolbarButtonListener implements Toolbar.OnMenuItemClickListener {

        private WebviewActivity webView = null;

        public WebViewToolbarButtonListener(WebviewActivity webView) {
            this.webView = webView;
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            boolean handled = false;
            switch (menuItem.getItemId()) {
                case R.id.confirm:
                    // accept the confirmation and close the activity
                    this.webView.setResult(CONFIRMED);
                    this.webView.finish();
                    handled = true;
                    break;
            }
            return handled;
        }
    }
}
