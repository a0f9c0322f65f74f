/*
 * Shows the user's unread messages, offers, rentals and requests in one list with sticky group
 * headers, and opens the matching screen when a row is tapped. onViewCreated sets up the toolbar,
 * both pull-to-refresh layouts and the adapter, then calls loadNotifications; a pull on either
 * layout calls it again. On success, updateResults rebuilds the adapter contents from scratch,
 * grouped by kind, and hides the progress bar. An unauthenticated failure sends the user to
 * onboarding. The fragment must be hosted by MainActivity, which it casts to for the toolbar and
 * for switching fragments.
 */
package com.selrovel.android.occ.fragment.hub;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.selrovel.android.occ.R;
import com.selrovel.android.occ.activity.MainActivity;
import com.selrovel.android.occ.activity.OnBoardingActivity;
import com.selrovel.android.occ.activity.WebviewActivity;
import com.selrovel.android.occ.adapter.NotificationsListAdapter;
import com.selrovel.android.occ.fragment.ToolbarFragment;
import com.selrovel.android.occ.fragment.mailbox.ChatFragment;
import com.selrovel.android.occ.util.GoogleTagManagerUtil;
import com.selrovel.android.occ.util.callbacks.CUCallback;

import de.torralix.occ.Api;
import de.torralix.occ.Callback;
import de.torralix.occ.models.Offer;
import de.torralix.occ.models.Rental;
import de.torralix.occ.models.Request;
import de.torralix.occ.models.User;
import de.torralix.occ.models.UserEventStatus;
import de.torralix.occ.models.UserInteraction;

import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class HubNotificationsListFragment extends ToolbarFragment implements SwipeRefreshLayout.OnRefreshListener {

    private StickyListHeadersListView list;
    private SwipeRefreshLayout pullToRefreshLayout;
    /**
     * Refresh layout wrapping the list's empty view, so a pull still works when there are no rows;
     * both layouts must be stopped after every load.
     */
    private SwipeRefreshLayout pullToRefreshLayout_empty;
    private ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_hubnotificationslist, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The toolbar calls below cast the host to MainActivity, so this fragment only works
        // inside that activity; the menu is cleared so items from the previous screen do not
        // remain.
        super.onViewCreated(view, savedInstanceState);

        // F-Tracking
        GoogleTagManagerUtil.pushOpenScreenEvent(getActivity(), "Meine Benachrichtigungen", Api.getInstance().getCurrentUser());

        //Set Title
        ((MainActivity) getActivity()).getToolbar().setTitle("Meine Benachrichtigungen");
        ((MainActivity) getActivity()).getToolbar().setSubtitle("");
        ((MainActivity) getActivity()).getToolbar().getMenu().clear();
        ((MainActivity) getActivity()).getToolbar().hideButton();
        ((MainActivity) getActivity()).getToolbar().displayBackIcon(getActivity());

        pullToRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.pullToRefresh);
        pullToRefreshLayout.setSize(SwipeRefreshLayout.LARGE);
        pullToRefreshLayout.setOnRefreshListener(this);

        pullToRefreshLayout_empty = (SwipeRefreshLayout) view.findViewById(android.R.id.empty);
        pullToRefreshLayout_empty.setSize(SwipeRefreshLayout.LARGE);
        pullToRefreshLayout_empty.setOnRefreshListener(this);

        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        // Visible until the first load ends: updateResults hides it on success and the failure
        // handler hides it otherwise; later pull-to-refresh loads show only the refresh spinners.
        progressBar.setVisibility(View.VISIBLE);

        list = (StickyListHeadersListView) view.findViewById(R.id.listResults);
        // Rows use the chat row layout, and a separate layout is used for the sticky group
        // headers.
        NotificationsListAdapter adapter = new NotificationsListAdapter(getActivity(), R.layout.row_chats, R.layout.row_notificationlist_header);
        list.setAdapter(adapter);
        // When the adapter is empty the list shows the empty refresh layout instead, which is why
        // that layout also gets this fragment as refresh listener.
        list.setEmptyView(view.findViewById(android.R.id.empty));
        list.setOnItemClickListener(onListItemClicked());

        loadNotifications();
    }

    @Override
    public void onRefresh() {
        loadNotifications();
    }

    /**
     * Fetches the full unread event status in one call; both the first load and every
     * pull-to-refresh go through here.
     */
    private void loadNotifications() {
        Api.getInstance().getUserEventStatus(getActivity(), new CUCallback<UserEventStatus>(getContext()) {
            @Override
            public void success(UserEventStatus userEvents) {
                Log.d("HubNotificationsList", "success: " + userEvents);
                // The response can arrive after the fragment has been detached, when its activity
                // and views are no longer usable, so results are applied only while it is still
                // added.
                if (isAdded()) {
                    updateResults(userEvents);
                    pullToRefreshLayout.setRefreshing(false);
                    pullToRefreshLayout_empty.setRefreshing(false);
                }
            }

            @Override
            public void failure(Callback.Error error, JSONObject json) {

                // Missing authentication leads to onboarding instead of the CUCallback's default
                // failure handling, which handles every other error.
                if (error.equals(Callback.Error.NOT_AUTHENTICATED)) {
                    OnBoardingActivity.gotoOnBoardingActivity(getActivity());
                } else {
                    super.failure(error, json);
                }

                progressBar.setVisibility(View.GONE);
                pullToRefreshLayout.setRefreshing(false);
                pullToRefreshLayout_empty.setRefreshing(false);
            }
        });
    }

    /**
     * Replaces all rows on each call, so repeated refreshes never duplicate entries.
     */
    private void updateResults(final UserEventStatus results) {
        NotificationsListAdapter adapter = getAdapter();
        adapter.clear();

        // Groups are added in a fixed order: messages, offers, rentals, requests. Each row carries
        // the size of its own group, so with 3 unread messages and 1 offer, the three message rows
        // carry 3 and the offer row carries 1.
        for (UserInteraction message : results.unread.messages) {
            NotificationsListAdapter.NotificationWithHeaderInfo notificationWithHeaderInfo = new NotificationsListAdapter.NotificationWithHeaderInfo(message, NotificationsListAdapter.ResultType.MESSAGE, results.unread.messages.size());
            adapter.add(notificationWithHeaderInfo);
        }

        for (UserInteraction offer : results.unread.offers) {
            NotificationsListAdapter.NotificationWithHeaderInfo notificationWithHeaderInfo = new NotificationsListAdapter.NotificationWithHeaderInfo(offer, NotificationsListAdapter.ResultType.OFFER, results.unread.offers.size());
            adapter.add(notificationWithHeaderInfo);
        }

        for (UserInteraction rental : results.unread.rentals) {
            NotificationsListAdapter.NotificationWithHeaderInfo notificationWithHeaderInfo = new NotificationsListAdapter.NotificationWithHeaderInfo(rental, NotificationsListAdapter.ResultType.RENTAL, results.unread.rentals.size());
            adapter.add(notificationWithHeaderInfo);
        }

        for (UserInteraction request : results.unread.requests) {
            NotificationsListAdapter.NotificationWithHeaderInfo notificationWithHeaderInfo = new NotificationsListAdapter.NotificationWithHeaderInfo(request, NotificationsListAdapter.ResultType.REQUEST, results.unread.requests.size());
            adapter.add(notificationWithHeaderInfo);
        }


        // Tells the list once, after all four groups are in, that its contents changed.
        adapter.notifyDataSetChanged();

        progressBar.setVisibility(View.GONE);
    }

    public static HubNotificationsListFragment newInstance() {
        return new HubNotificationsListFragment();
    }


    private NotificationsListAdapter getAdapter() {
        // Relies on getAdapter returning the NotificationsListAdapter set in onViewCreated.
        return ((NotificationsListAdapter) list.getAdapter());
    }

    protected AdapterView.OnItemClickListener onListItemClicked() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                NotificationsListAdapter.NotificationWithHeaderInfo item = (NotificationsListAdapter.NotificationWithHeaderInfo) getAdapter().getItem(position);

                // The target screen depends on the kind of the tapped interaction.
                switch(item.interaction.thingType) {
                    case MESSAGE:
                        User user = item.interaction.partner;

                        // For messages the chat partner is normally the partner field, but when
                        // our role is "partner" the other side is the initiator.
                        if (item.interaction.role.equals("partner")) { // when we are the partner, chat with the initiator instead
                            user = item.interaction.initiator;

                        }

                        ChatFragment chatFragment = ChatFragment.newInstance(user.token, user.name);
                        ((MainActivity) getActivity()).switchTo(chatFragment, true);


                        break;
                    case RENTAL:

                        Rental rental = (Rental)item.interaction.thing;

                        // Rating comes first: a rental whose abilities contain "rate" always opens
                        // the rating screen, even while its status is "active" or "running".
                        boolean canRate = rental.abilities.contains("rate");

                        if (canRate) {
                            // The role decides which side of the rental is rated; an "owner" role
                            // is passed on as isOwner = true.
                            boolean isOwner = rental.role.equals("owner");
                            RateFragment rateFragment = RateFragment.newInstance(rental.id, isOwner);
                            ((MainActivity) getActivity()).switchTo(rateFragment, true);

                        } else if (rental.status.equals("active") || rental.status.equals("running")) {
                            RentalFragment rentalFragment = RentalFragment.newInstance(rental.id);
                            ((MainActivity) getActivity()).switchTo(rentalFragment, true);
                        } else {
                            // Any other rental state is shown as a web page for the rental's id.
                            Intent intent = WebviewActivity.intentTo(getActivity(), Api.getInstance().getUrlForRental(rental.id.toString()));
                            getActivity().startActivity(intent);
                        }

                        break;

                    case REQUEST:
                        Request request = (Request) item.interaction.thing;
                        // Requests are only shown as a web page.
                        Intent intent = WebviewActivity.intentTo(getActivity(), Api.getInstance().getUrlForRequest(request.id.toString()));
                        getActivity().startActivity(intent);
                        break;

                    case OFFER:

                        Offer offer = (Offer) item.interaction.thing;

                        // Reuses the intent variable declared in the REQUEST case, since all cases
                        // of a switch share one scope.
                        intent = WebviewActivity.intentTo(getActivity(), Api.getInstance().getUrlForOffer(offer.id.toString()));
                        getActivity().startActivity(intent);

                }

            }
        };
    }
}
