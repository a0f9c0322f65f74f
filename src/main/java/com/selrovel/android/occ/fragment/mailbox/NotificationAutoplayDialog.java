/*
 * Shows a queue of CMS notifications one at a time in a fullscreen dialog, rendering each
 * document's HTML body and title. showNextNotification takes the head of notificationIds into
 * currentInteraction, marks it seen through the API and renders it. The exit button moves to the
 * next item and dismisses the dialog once the queue is empty. Pull-to-refresh pushes the current
 * item back to the front and shows it again. The saved state puts the current item first, so a
 * recreated dialog starts with it.
 */
package com.selrovel.android.occ.fragment.mailbox;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrovel.android.occ.R;
import com.selrovel.android.occ.ui.ThreeActionButtonsBar;
import com.selrovel.android.occ.ui.dialog.FullscreenDialog;

import de.torralix.occ.Api;
import de.torralix.occ.Callback;
import de.torralix.occ.models.CmsDocument;
import de.torralix.occ.models.UserInteraction;

import java.util.ArrayList;

public class NotificationAutoplayDialog extends DialogFragment implements SwipeRefreshLayout.OnRefreshListener {
    public static final String ARG_NOTIFICATION_IDS = "autoplay.arg_notification_ids";
    /**
     * The saved list under this key has the notification on screen at its front.
     */
    public static final String STATE_NOTIFICATION_IDS = "autoplay.state_notification_ids";

    private ThreeActionButtonsBar actionButtonsBar;
    private WebView webview;
    private TextView toolbarTitle;
    /**
     * Notifications still to show, with the head shown next; it is never null after
     * onCreateDialog.
     */
    private ArrayList<UserInteraction> notificationIds;
    /**
     * Notification on screen; it has already been removed from notificationIds.
     */
    private UserInteraction currentInteraction;

    private View.OnClickListener onExitButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (NotificationAutoplayDialog.this.hasMoreNotifications())
                showNextNotification();
            else
                NotificationAutoplayDialog.this.dismiss();
        }
    };

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FullscreenDialog dialog = new FullscreenDialog(getActivity());

        dialog.setContentView(R.layout.dialog_notification_autoplay);

        SwipeRefreshLayout pullToRefreshLayout = dialog.findViewById(R.id.pullToRefresh);
        pullToRefreshLayout.setSize(SwipeRefreshLayout.LARGE);
        pullToRefreshLayout.setOnRefreshListener(this);

        toolbarTitle = (TextView) dialog.findViewById(R.id.toolbarTitle);
        ImageView toolbarIcon = (ImageView) dialog.findViewById(R.id.toolbarIcon);
        toolbarIcon.setImageResource(R.drawable.icon_cancel);
        Button toolbarExitButton = dialog.findViewById(R.id.toolbarExit);
        toolbarExitButton.setOnClickListener(onExitButtonClicked);


        // A new dialog reads the arguments; a restored one reads the saved list and so resumes
        // with the notification that was showing.
        if (savedInstanceState == null)
            notificationIds = getArguments().getParcelableArrayList(ARG_NOTIFICATION_IDS);
        else
            notificationIds = savedInstanceState.getParcelableArrayList(STATE_NOTIFICATION_IDS);

        // A missing list becomes empty, so nothing is rendered and the exit button dismisses
        // straight away.
        if (notificationIds == null)
            notificationIds = new ArrayList<>();

        Button toolbarButton = dialog.findViewById(R.id.toolbarButton);
        toolbarButton.setVisibility(View.GONE);

        actionButtonsBar = (ThreeActionButtonsBar) dialog.findViewById(R.id.actionButtonsBar);
        this.webview = dialog.findViewById(R.id.webview);

        // Shows the first notification while the dialog is being built; with an empty queue the
        // views keep their layout contents.
        showNextNotification();

        return dialog;
    }

    @Override
    public void onRefresh() {
        // Putting the current item back at the front makes showNextNotification remove and render
        // the same item again, marking it seen once more.
        if (currentInteraction != null)
            notificationIds.add(0, currentInteraction);
        showNextNotification();
        ((SwipeRefreshLayout) getDialog().findViewById(R.id.pullToRefresh)).setRefreshing(false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // A copy is used so that adding the current item does not change the live queue.
        ArrayList<UserInteraction> savedIds = new ArrayList<>(notificationIds);
        if (currentInteraction != null)
            savedIds.add(0, currentInteraction);
        outState.putParcelableArrayList(STATE_NOTIFICATION_IDS, savedIds);
        super.onSaveInstanceState(outState);
    }

    private boolean hasMoreNotifications() {
        return !notificationIds.isEmpty();
    }

    private void showNextNotification() {

        final boolean hasMore = hasMoreNotifications();

        // With nothing left, the current notification stays on screen.
        if (!hasMore)
            return;

        final UserInteraction userInteraction = notificationIds.remove(0);
        currentInteraction = userInteraction;

        // Each queued interaction's thing must be a CmsDocument for this cast.
        final CmsDocument nextDoc = (CmsDocument) userInteraction.thing;


        // The empty Callback ignores the result; the seen mark is sent each time an item is shown,
        // before it is rendered.
        Api.getInstance().markMessageAsSeen(getActivity(), userInteraction.id, new Callback<UserInteraction>() {});


        webview.loadDataWithBaseURL(null, nextDoc.body, "text/html", "UTF-8", null);
        toolbarTitle.setText(nextDoc.title);

        // When there is a target URL, a single button opens it with ACTION_VIEW; otherwise the
        // button bar is hidden.
        if (nextDoc.targetUrl != null) {
            ThreeActionButtonsBar.ActionButton nextButton = new ThreeActionButtonsBar.ActionButton("Weiter", R.color.darkGray, R.color.yellow, null, null);
            actionButtonsBar.showOneButton(nextButton, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (nextDoc.targetUrl != null) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(nextDoc.targetUrl));
                        startActivity(browserIntent);
                    }
                }
            });
        } else {
            actionButtonsBar.hide(true);
        }
    }


    /**
     * The list travels in the arguments and is read only when there is no saved state.
     */
    public static NotificationAutoplayDialog newInstance(ArrayList<UserInteraction> notifications) {

        Bundle args = new Bundle();
        args.putParcelableArrayList(ARG_NOTIFICATION_IDS, notifications);

        NotificationAutoplayDialog newFragment = new NotificationAutoplayDialog();
        newFragment.setArguments(args);

        return newFragment;
    }
}
