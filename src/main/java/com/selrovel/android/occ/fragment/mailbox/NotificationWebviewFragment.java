/*
 * Shows a notification as an HTML page in a WebView under a toolbar set up as a detail view, with
 * an optional single action button that opens a URL outside the app. newInstance packs title, HTML
 * body and target URL into the arguments bundle under the three keys below, and onViewCreated
 * reads them back, so both must keep using the same keys. The host activity must be a
 * MainActivity, because its toolbar is cast and reconfigured here.
 */
package com.selrovel.android.occ.fragment.mailbox;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.selrovel.android.occ.R;
import com.selrovel.android.occ.activity.MainActivity;
import com.selrovel.android.occ.fragment.ToolbarFragment;
import com.selrovel.android.occ.ui.ThreeActionButtonsBar;

public class NotificationWebviewFragment extends ToolbarFragment {

    private static final String ARG_TITLE = "notifications_webview.title";
    private static final String ARG_HTML_BODY = "notifications_webview.html_body";
    private static final String ARG_TARGET_URL = "notifications_webview.target_url";

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_notification_webview, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        WebView webview = (WebView)view.findViewById(R.id.webview);
        ThreeActionButtonsBar actionButtonsBar = (ThreeActionButtonsBar)view.findViewById(R.id.actionButtonsBar);
        // A missing title or body falls back to an empty string, but the target URL stays null
        // when absent, and that null is what decides below whether a button appears.
        String title = getArguments().getString(ARG_TITLE, "");
        String htmlBody = getArguments().getString(ARG_HTML_BODY, "");
        final String targetUrl = getArguments().getString(ARG_TARGET_URL);

        ((MainActivity)getActivity()).getToolbar().setTitle(title);
        ((MainActivity)getActivity()).getToolbar().setSubtitle("");
        ((MainActivity)getActivity()).getToolbar().displayBackIcon(getActivity());
        ((MainActivity)getActivity()).getToolbar().hideButton();
        ((MainActivity)getActivity()).getToolbar().getMenu().clear();

        // Only a null URL suppresses the button; a non-null but empty string still gets one.
        if (targetUrl != null) {
            ThreeActionButtonsBar.ActionButton button = new ThreeActionButtonsBar.ActionButton("Weiter",R.color.darkGray,R.color.yellow, null, null);
            actionButtonsBar.showOneButton(button, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The intent carries ACTION_VIEW with the parsed URL, so the system chooses
                    // which installed app handles it.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(targetUrl));
                    startActivity(browserIntent);
                }
            });
        }

        // Loading with a base URL instead of plain loadData lets relative links and resources in
        // the body resolve against that base.
        webview.loadDataWithBaseURL("https://www.carsharing-app.example/", htmlBody,"text/html", "UTF-8", null);
    }

    /**
     * Factory method for this fragment class. Constructs a new fragment.
     * @param title title for the toolbar
     * @param htmlBody content for the webview
     * @param targetUrl url for the button, if set to null, there is no button
     * @return newly initialized fragment
     */
    public static NotificationWebviewFragment newInstance(String title, String htmlBody, String targetUrl) {
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_HTML_BODY, htmlBody);
        args.putString(ARG_TARGET_URL, targetUrl);
        NotificationWebviewFragment newFragment = new NotificationWebviewFragment();
        newFragment.setArguments(args);
        return newFragment;
    }

}
