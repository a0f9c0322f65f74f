/*
 * Shows one tab of the user's bookings, chosen by a page id in the arguments: 0 is future requests
 * and offers, 1 is active rentals, 2 is the archive. Each refresh, whether from onResume or a pull
 * gesture, builds a fresh adapter, resets paging and section counters, bumps a generation number
 * and fetches page 1. Scrolling near the bottom fetches the next page until one comes back empty.
 * Callbacks drop results from an older generation, and after each successful page the adapter and
 * paging state are saved as a snapshot that a later failed request restores. Taps and buttons open
 * web pages or a chat, or hide an entry after confirmation, and RentalEntry turns rentals,
 * requests and offers into one row type.
 */
package com.selrovel.android.occ.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selrovel.android.occ.R;
import com.selrovel.android.occ.activity.MainActivity;
import com.selrovel.android.occ.activity.OnBoardingActivity;
import com.selrovel.android.occ.activity.WebviewActivity;
import com.selrovel.android.occ.adapter.RentalAdapter;
import com.selrovel.android.occ.fragment.mailbox.ChatFragment;
import com.selrovel.android.occ.ui.OCCSwipeRefreshLayout;
import com.selrovel.android.occ.util.MessageUtils;
import com.selrovel.android.occ.util.callbacks.CUCallback;

import de.torralix.occ.Api;
import de.torralix.occ.Callback;
import de.torralix.occ.models.BaseModel;
import de.torralix.occ.models.Car;
import de.torralix.occ.models.Offer;
import de.torralix.occ.models.Pricing;
import de.torralix.occ.models.Rental;
import de.torralix.occ.models.Request;
import de.torralix.occ.models.User;
import de.torralix.occ.models.UserInteraction;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

/**
 * Rental subgroup List fragment
 */
public class RentalSubgroupListFragment extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener
{
    /**
     * Layout registered as the list's empty view (it carries android.R.id.empty), so it is what
     * the user sees while the adapter has no rows; both layouts call the same onRefresh.
     */
    protected OCCSwipeRefreshLayout pullToRefreshLayout_empty;
    protected OCCSwipeRefreshLayout pullToRefreshLayout;

    /*
     * Booking states
     */
    public static final String BOOKINGSTATE_INVITATIONREJECTED  = "invitation_was_rejected";
    public static final String BOOKINGSTATE_2NDDRIVER           = "waiting_for_snd_driver";
    public static final String BOOKINGSTATE_RETURNPENDING       = "return_pending";
    public static final String BOOKINGSTATE_PICKUPFAILED        = "pickup_failed";
    public static final String BOOKINGSTATE_REJECTED            = "rejected";
    public static final String BOOKINGSTATE_CANCELLED           = "cancelled";
    public static final String BOOKINGSTATE_TIMEOUT             = "timeout";
    public static final String BOOKINGSTATE_FINISHED            = "finished";
    public static final String BOOKINGSTATE_RUNNING             = "running";
    public static final String BOOKINGSTATE_WAITING             = "waiting";
    public static final String BOOKINGSTATE_ANSWERED            = "answered";
    public static final String BOOKINGSTATE_ACTIVE              = "active";
    /**
     * Grouped with cancelled, rejected and timeout into the cancelled section of the future tab.
     */
    public static final String BOOKINGSTATE_PWNED               = "pwned";

    /**
     * Bundle key for the tab id: newInstance writes it, onViewCreated reads it with 0 as the
     * fallback.
     */
    private static final String ARG_PAGE_ID = "page";

    /*
     * Adapter types for the RentalAdapter
     */
    public static final String ADAPTER_TYPE_ACTIVE = "ACTIVE";
    /**
     * These type strings go to the RentalAdapter constructor in initDataStructures, one per tab
     * id.
     */
    public static final String ADAPTER_TYPE_FUTURE = "FUTURE";
    public static final String ADAPTER_TYPE_PAST = "PAST";

    /**
     * Next server page to ask for: set to 1 on reset, raised as soon as a request is sent rather
     * than when its answer arrives, and lowered again on failure.
     */
    protected int page;
    /**
     * Set once a page comes back with no items; while true the scroll listener stops asking for
     * more.
     */
    protected boolean end;
    /**
     * True from the moment a request is sent until doneLoading; keeps the scroll listener from
     * starting a second request while one is running.
     */
    protected boolean isLoadingMore;
    /**
     * Footer row that is visible only while a page is loading.
     */
    private View loadingMoreView;

    /**
     * Progress through the active tab's sections: 1 means no header yet, 2 means the running
     * header was added, 3 the future header, 4 the cancelled header. It only moves forward, so
     * each header is added at most once per refresh, even across pages.
     */
    protected int activeSection;
    /**
     * Progress through the future tab's sections: 1 means none yet, then 2 for to-you, 3 for
     * from-you, 4 for offers and 5 for cancelled. It works like activeSection.
     */
    protected int futureSection;

    /*
     * The set page id (e.g. Active/Future/Past) being displayed
     */
    private int currentPage = 0; // default 0 = future rentals

    /*
     * Adapter for all rentals
     */
    protected RentalAdapter listAdapter;

    /*
     * List with rentals
     */
    protected ListView list;

    /**
     * Set by onViewCreated to match the tab.
     */
    protected ImageView empty_icon;
    protected TextView empty_textview;

    /**
     * Told about each refresh. It is called when the request starts, not when it finishes.
     */
    private RentalListRefreshListener listener = null;
    /**
     * Snapshot taken after the last successful page; RentalCallback.failure puts it back. It holds
     * a reference to the adapter, not a copy.
     */
    private RentalAdapter alreadyLoadedList = null;
    /**
     * Paging and section state saved together with alreadyLoadedList, so a restore brings back a
     * matching set.
     */
    private int alreadyLoadedPage;
    private boolean alreadyLoadedEnd;
    private int alreadyLoadedActiveSection;
    private int alreadyLoadedFutureSection;
    /**
     * Raised by every initDataStructures. Each RentalCallback captures it when created, and
     * answers carrying an older value are ignored, so a response sent before a refresh never lands
     * in the new adapter.
     */
    private int requestGeneration = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_rental_subgroup_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        // setup list
        list = (ListView) view.findViewById(R.id.listRentals);

        empty_icon = ( (ImageView) view.findViewById(R.id.empty_icon));
        empty_textview = ( (TextView) view.findViewById(R.id.empty_textview));
        // The list switches to this view whenever its adapter is empty, which shows the
        // tab-specific icon and text below.
        list.setEmptyView(view.findViewById(android.R.id.empty));

        list.setOnItemClickListener(onListItemClicked);

        // Default text only; the switch below replaces it for tab ids 0 to 2.
        empty_textview.setText( getResources().getString(R.string.cockpit_emptylist_active) );

        // The list is passed only for layout params and the view is not attached. The footer is
        // added before initDataStructures calls setAdapter, so the list wraps every adapter it
        // gets in a HeaderViewListAdapter, which getAdapter depends on.
        loadingMoreView = getActivity().getLayoutInflater().inflate(R.layout.row_result_footer, list, false);
        // Not selectable, so tapping the footer never reaches onListItemClicked.
        list.addFooterView(loadingMoreView, null, false);
        loadingMoreView.setVisibility(View.GONE);
        list.setOnScrollListener(onScollListener);

        pullToRefreshLayout = (OCCSwipeRefreshLayout) view.findViewById(R.id.pullToRefresh);
        pullToRefreshLayout.setSize(SwipeRefreshLayout.LARGE);
        pullToRefreshLayout.setOnRefreshListener(this);

        pullToRefreshLayout_empty = (OCCSwipeRefreshLayout) view.findViewById(android.R.id.empty);
        pullToRefreshLayout_empty.setSize(SwipeRefreshLayout.LARGE);
        pullToRefreshLayout_empty.setOnRefreshListener(this);

        // With no arguments currentPage stays 0 and the fragment acts as the future tab.
        Bundle args = getArguments();
        if (args != null)
        {
            // figure out which page is being requested
            currentPage = args.getInt(ARG_PAGE_ID, 0);
        }

        // initialize data structures which you
        // want to be able to reinitialize via the request rentals method
        initDataStructures();

        // Picks the empty-state icon and text for the tab; any other id keeps the active text set
        // above.
        switch (currentPage)
        {
            // future
            case 0:
                empty_icon.setImageResource(R.drawable.no_bookings);
                empty_textview.setText( getResources().getString(R.string.cockpit_emptylist_future) );
                break;

            // active
            case 1:
                empty_icon.setImageResource(R.drawable.no_booking_requests);
                empty_textview.setText( getResources().getString(R.string.cockpit_emptylist_active) );
                break;

            // past
            case 2:
                empty_icon.setImageResource(R.drawable.no_bookings);
                empty_textview.setText( getResources().getString(R.string.cockpit_emptylist_past) );
                break;

            default:
                break;
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The new adapter built by onRefresh is empty, so the empty-view spinner is the visible
        // one.
        pullToRefreshLayout_empty.setRefreshing(true);
        // Every resume drops the loaded rows and reloads from page 1.
        this.onRefresh();
    }

    /**
     * Resets everything one refresh depends on: a new empty adapter for the tab, listeners on it,
     * paging back to page 1, section counters back to 1, and a new generation. It must run before
     * requestRentals, which reads page and creates a callback that captures requestGeneration.
     */
    protected void initDataStructures()
    {
        switch (currentPage)
        {
            // future
            case 0:
                listAdapter = new RentalAdapter(getActivity(), new ArrayList<RentalEntry>(), ADAPTER_TYPE_FUTURE);
                break;

            // active
            case 1:
                listAdapter = new RentalAdapter(getActivity(), new ArrayList<RentalEntry>(), ADAPTER_TYPE_ACTIVE);
                break;

            // past
            case 2:
                listAdapter = new RentalAdapter(getActivity(), new ArrayList<RentalEntry>(), ADAPTER_TYPE_PAST);
                break;

            default:
                break;
        }

        // set action button specific listeners
        listAdapter.setActionButtonListener(this);
        listAdapter.setProfileButtonListener(this);
        // Swaps the list to the new empty adapter. The footer added earlier stays in place.
        list.setAdapter(listAdapter);

        end = false;
        page = 1;
        // Any request still running from before this call now fails the generation check in its
        // callback.
        requestGeneration++;

        // Reset so the first page of a new refresh adds its section headers again.
        activeSection = 1;
        futureSection = 1;
    }

    /**
     * Loads the next page for the current tab. There is no default branch, so any other tab id
     * requests nothing.
     */
    protected void requestRentals()
    {
        switch (currentPage)
        {
            // future
            case 0:
                requestFutureRentals();
                break;

            // active
            case 1:
                requestActiveRentals();
                break;

            // past
            case 2:
                requestPastRentals();
                break;
        }
    }

    /**
     * Loads one page of the active tab. For example, after a reset page 1 is sent and page becomes
     * 2, so the next scroll load asks for page 2.
     */
    private void requestActiveRentals()
    {
        Api.ParamsForGetHubRentalsBuilder paramsBuilder = new Api.ParamsForGetHubRentalsBuilder();
        paramsBuilder.setPage(page);
        page++;

        // Set before the asynchronous call so scroll events arriving in between don't start a
        // second request.
        isLoadingMore = true;
        loadingMoreView.setVisibility(View.VISIBLE);

        /*
         * Active rentals
         */
        Api.getInstance().getHubRentals(getActivity(), paramsBuilder, new RentalCallback<List<UserInteraction>>(getContext())
        {
            @Override
            public void success(List<UserInteraction> userInteractions)
            {
                // The answer can arrive after the fragment has been detached, when getString would
                // throw, or after a refresh, when the rows would belong to an adapter that is no
                // longer shown.
                if (isAdded() && generation == requestGeneration)
                {
                    if (userInteractions.size() > 0)
                    {
                        end = false;

                        /*
                         * sort rentals into the running, future and cancelled sections
                         * and add them to the list adapter, each section once with its header
                         */
                        for (UserInteraction interaction : userInteractions)
                        {
                            // Throws IllegalArgumentException for an interaction that is not a
                            // rental, request or offer.
                            String state = statusFromInteraction(interaction);

                            // Running, second-driver, active and return-pending entries, plus any
                            // rental that has the delivery_record_pickup ability whatever its
                            // status, go under the running header. For example, on the first page
                            // activeSection is 1, so the header is added and the counter becomes
                            // 2.
                            if (state.equals(BOOKINGSTATE_RUNNING)
                                    || state.equals(BOOKINGSTATE_2NDDRIVER)
                                    || state.equals(BOOKINGSTATE_ACTIVE)
                                    || state.equals(BOOKINGSTATE_RETURNPENDING)
                                    || isDeliveryRecordPickupEnabled(interaction))
                            {
                                // The comparison uses <= 1 because the counter only moves forward.
                                // An entry for an earlier section that arrives after a later
                                // header is appended without a header of its own.
                                if (activeSection <= 1)
                                {
                                    activeSection = 2;
                                    listAdapter.add(RentalEntry.createSectionHeader(getString(R.string.cockpit_section_header_running)));
                                }

                                listAdapter.add(RentalEntry.fromUserInteraction(interaction));
                            }
                            else if (state.equals(BOOKINGSTATE_WAITING)
                                    || state.equals(BOOKINGSTATE_ANSWERED))
                            {
                                if (activeSection <= 2)
                                {
                                    activeSection = 3;
                                    listAdapter.add(RentalEntry.createSectionHeader(getString(R.string.cockpit_section_header_future)));
                                }

                                listAdapter.add(RentalEntry.fromUserInteraction(interaction));
                            }
                            else
                            {
                                if (activeSection <= 3)
                                {
                                    activeSection = 4;
                                    listAdapter.add(RentalEntry.createSectionHeader(getString(R.string.cockpit_section_header_cancelled)));
                                }

                                listAdapter.add(RentalEntry.fromUserInteraction(interaction));
                            }
                        }

                        // One notify for the whole batch instead of one per added row.
                        listAdapter.notifyDataSetChanged();
                        // Saved only when the page held rows. An empty page does not replace the
                        // snapshot.
                        rememberLoadedList();
                    }
                    else
                    {
                        // The empty page ends paging. page has already moved past it.
                        end = true;
                    }
                }
            }
        });
    }

    /**
     * Loads one page of requests and offers for the future tab. Paging works as in
     * requestActiveRentals.
     */
    private void requestFutureRentals()
    {
        Api.ParamsForGetHubRequestsAndOffersBuilder paramsBuilder = new Api.ParamsForGetHubRequestsAndOffersBuilder();
        paramsBuilder.setPage(page);
        page++;

        isLoadingMore = true;
        loadingMoreView.setVisibility(View.VISIBLE);

        /*
         * Future rentals
         */
        Api.getInstance().getHubRequestsAndOffers(getActivity(), paramsBuilder, new RentalCallback<List<UserInteraction>>(getContext())
        {
            @Override
            public void success(List<UserInteraction> userInteractions)
            {
                Log.d("RentalListFragment", userInteractions.toString());

                if (isAdded() && generation == requestGeneration)
                {
                    if (userInteractions.size() > 0)
                    {
                        end = false;

                        /*
                         * sort rentals into the to-you, from-you, offers and cancelled sections
                         */
                        for (UserInteraction interaction : userInteractions)
                        {
                            String state = statusFromInteraction(interaction);
                            // The user attached to the rental, request or offer. Its token decides
                            // whether the entry came from the current user.
                            User renter  = userFromInteraction(interaction);

                            // add all cancelled to the cancelled section
                            if (state.equals(BOOKINGSTATE_CANCELLED)
                                || state.equals(BOOKINGSTATE_REJECTED)
                                || state.equals(BOOKINGSTATE_PWNED)
                                || state.equals(BOOKINGSTATE_TIMEOUT)) {
                                if (futureSection <= 4) {
                                    futureSection = 5;
                                    listAdapter.add(RentalEntry.createSectionHeader(getString(R.string.cockpit_section_header_cancelled)));
                                }

                                listAdapter.add(RentalEntry.fromUserInteraction(interaction));
                            } else if (interaction.thing instanceof Offer) {
                                if (futureSection <= 3) {
                                    futureSection = 4;
                                    listAdapter.add(RentalEntry.createSectionHeader(getString(R.string.cockpit_section_header_offers)));
                                }

                                listAdapter.add(RentalEntry.fromUserInteraction(interaction));
                            } else if (renter.token.equals(Api.getInstance().getCurrentUser().token)) {
                                if (futureSection <= 2) {
                                    futureSection = 3;
                                    listAdapter.add(RentalEntry.createSectionHeader(getString(R.string.cockpit_section_header_from_you)));
                                }

                                listAdapter.add(RentalEntry.fromUserInteraction(interaction));
                            } else {
                                if (futureSection <= 1) {
                                    futureSection = 2;
                                    listAdapter.add(RentalEntry.createSectionHeader(getString(R.string.cockpit_section_header_to_you)));
                                }

                                listAdapter.add(RentalEntry.fromUserInteraction(interaction));
                            }
                        }

                        listAdapter.notifyDataSetChanged();
                        rememberLoadedList();
                    }
                    else
                    {
                        end = true;
                    }
                }
            }
        });
    }

    /**
     * Loads one page of the archive tab as a flat list, without section headers.
     */
    private void requestPastRentals()
    {
        Api.ParamsForGetHubArchiveBuilder paramsBuilder = new Api.ParamsForGetHubArchiveBuilder();
        paramsBuilder.setPage(page);
        page++;

        isLoadingMore = true;
        loadingMoreView.setVisibility(View.VISIBLE);

        /*
         * Past rentals
         */
        Api.getInstance().getHubArchive(getActivity(), paramsBuilder, new RentalCallback<List<UserInteraction>>(getContext())
        {
            @Override
            public void success(List<UserInteraction> userInteractions)
            {
                Log.d("RentalListFragment", userInteractions.toString());

                if (isAdded() && generation == requestGeneration)
                {
                    if (userInteractions.size() > 0)
                    {
                        end = false;
                        for (UserInteraction interaction : userInteractions)
                        {
                            listAdapter.add(RentalEntry.fromUserInteraction(interaction));
                        }
                        listAdapter.notifyDataSetChanged();
                    }
                    else
                    {
                        end = true;
                    }

                    // Saved for empty pages too, so the snapshot records end as true once the
                    // archive runs out.
                    rememberLoadedList();
                }
            }
        });
    }

    /**
     * End all loading, reset refresh layouts
     */
    protected void doneLoading()
    {
        // Stops both spinners because either layout may be the one showing, depending on whether
        // the list has rows.
        pullToRefreshLayout.setRefreshing(false);
        pullToRefreshLayout_empty.setRefreshing(false);

        loadingMoreView.setVisibility(View.GONE);
        isLoadingMore = false;
    }

    /**
     * Saves the adapter and its paging state for RentalCallback.failure. The adapter is stored by
     * reference, so it keeps receiving rows until the next refresh puts a new adapter in
     * listAdapter.
     */
    private void rememberLoadedList()
    {
        alreadyLoadedList = listAdapter;
        alreadyLoadedPage = page;
        alreadyLoadedEnd = end;
        alreadyLoadedActiveSection = activeSection;
        alreadyLoadedFutureSection = futureSection;
    }

    /**
     * Check if delivery record pickup ability exists in current rental
     *
     * @param interaction User interaction
     * @return isDeliveryRecordPickupEnabled
     */
    private boolean isDeliveryRecordPickupEnabled(UserInteraction interaction)
    {
        // Requests and offers have no abilities check here and always give false.
        boolean isDeliveryRecordPickupAvailable = false;

        if (interaction.thing instanceof Rental)
        {
            Rental rental = (Rental) interaction.thing;
            isDeliveryRecordPickupAvailable = rental.abilities.contains("delivery_record_pickup");
        }

        return isDeliveryRecordPickupAvailable;
    }

    private String statusFromInteraction(UserInteraction interaction)
    {
        // Chooses the cast by thingType. Any other type throws, and the exception leaves the
        // success callback that called this method.
        if (interaction.thingType == BaseModel.ThingType.RENTAL)
        {
            Rental rental = (Rental) interaction.thing;
            return rental.status;
        }
        else if (interaction.thingType == BaseModel.ThingType.REQUEST)
        {
            Request request = (Request) interaction.thing;
            return request.status;
        }
        else if (interaction.thingType == BaseModel.ThingType.OFFER)
        {
            Offer offer = (Offer) interaction.thing;
            return offer.status;
        }
        else
        {
            throw new IllegalArgumentException("unexpected interaction type: " + interaction);
        }
    }

    private User userFromInteraction(UserInteraction interaction)
    {
        // Same dispatch as statusFromInteraction. It returns the user stored on the rental,
        // request or offer.
        if (interaction.thingType == BaseModel.ThingType.RENTAL)
        {
            Rental rental = (Rental) interaction.thing;
            return rental.user;
        }
        else if (interaction.thingType == BaseModel.ThingType.REQUEST)
        {
            Request request = (Request) interaction.thing;
            return request.user;
        }
        else if (interaction.thingType == BaseModel.ThingType.OFFER)
        {
            Offer offer = (Offer) interaction.thing;
            return offer.user;
        }
        else
        {
            throw new IllegalArgumentException("unexpected interaction type: " + interaction);
        }
    }

    @Override
    public void onRefresh()
    {
        // The reset must come first: requestRentals sends page 1 and creates its callback with the
        // new generation.
        initDataStructures();
        requestRentals();

        if (listener != null)
            listener.onRefresh();
    }

    @Override
    public void onClick(View v)
    {
        // Handles the profile image and both action buttons of each row, which RentalAdapter
        // routes here through the two listeners set in initDataStructures.
        switch (v.getId())
        {
            // user profile
            case R.id.imgUser:
                // Expects the view's tag to hold the row's User.
                User user = (User) v.getTag();

                ProfileFragment profileFrag = ProfileFragment.newInstance(user);
                ((MainActivity) getActivity()).switchTo(profileFrag, true);
                break;

            // call to action button
            case R.id.btnAction2:
                Button btnCTA = (Button ) v;
                // The button's action is chosen by comparing its displayed label with the
                // localized renew and rate strings. Any other label does nothing.
                if (btnCTA.getText().equals(getString(R.string.cockpit_cta_renew))) {
                    RentalEntry rental = (RentalEntry) v.getTag();
                    Intent intent = WebviewActivity.intentTo(getActivity(), Api.getInstance().getUrlForRenewRental(rental.id.toString()));
                    getActivity().startActivity(intent);
                } else if (btnCTA.getText().equals(getString(R.string.cockpit_cta_rate))) {
                    RentalEntry rental = (RentalEntry) v.getTag();
                    Intent intent = WebviewActivity.intentTo(getActivity(), Api.getInstance().getUrlForNewRentalRating(rental.id.toString()));
                    getActivity().startActivity(intent);
                }
                break;

            // action button
            case R.id.btnAction:
                // Expects the tag to hold the row's RentalEntry. The type flags are checked in
                // order, and an entry with none set does nothing.
                RentalEntry entry = (RentalEntry) v.getTag();

                if (entry.isRental) {
                    Intent intent = WebviewActivity.intentTo(getActivity(), Api.getInstance().getUrlForRental(entry.id.toString()));
                    getActivity().startActivity(intent);
                } else if (entry.isRequest) {
                    Intent intent = WebviewActivity.intentTo(getActivity(), Api.getInstance().getUrlForRequest(entry.id.toString()));
                    getActivity().startActivity(intent);
                } else if (entry.isOffer) {
                    Intent intent = WebviewActivity.intentTo(getActivity(), Api.getInstance().getUrlForOffer(entry.id.toString()));
                    getActivity().startActivity(intent);
                }

                break;

            default:
                break;
        }
    }

    private RentalAdapter getAdapter()
    {
        // The list holds a HeaderViewListAdapter because of the footer added in onViewCreated; the
        // RentalAdapter is unwrapped from it.
        HeaderViewListAdapter wrapper = (HeaderViewListAdapter) list.getAdapter();
        return ((RentalAdapter) wrapper.getWrappedAdapter());
    }

    /**
     * Card on click listener
     */
    protected AdapterView.OnItemClickListener onListItemClicked = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // There are no header views, only a footer after the rows, so list positions match
            // adapter positions directly.
            RentalEntry item = getAdapter().getItem(position);

            if (item != null)
            {
                // Boolean.TRUE.equals also handles a null hideable. Section headers, which have
                // null hideable and no type flag set, therefore fall through both branches and do
                // nothing.
                if (Boolean.TRUE.equals(item.hideable))
                {
                    createWebViewChoiceDialog(item);
                }
                else
                {
                    if (item.isRental)
                    {
                        Intent intent = WebviewActivity.intentTo(getActivity(), Api.getInstance().getUrlForRental(item.id.toString()));
                        getActivity().startActivity(intent);
                    }

                    else if (item.isRequest)
                    {
                        Intent intent = WebviewActivity.intentTo(getActivity(), Api.getInstance().getUrlForRequest(item.id.toString()));
                        getActivity().startActivity(intent);
                    }

                    else if (item.isOffer)
                    {
                        Intent intent = WebviewActivity.intentTo(getActivity(), Api.getInstance().getUrlForOffer(item.id.toString()));
                        getActivity().startActivity(intent);
                    }
                }
            }

        }
    };

    private void createWebViewChoiceDialog (final RentalEntry item)
    {
        // The dialog entries vary with the abilities and the hideable flag, so the click handler
        // matches entries by their text, not by index.
        boolean renewable = item.abilities.contains("renew");

        // For example, with no renew ability and a hideable item the list is summary, message,
        // delete, cancel, and which equal to 2 selects delete.
        List<String> dialogItemsList = new ArrayList<>();

        dialogItemsList.add(getString(R.string.cockpit_choicedialog_rental_summary));
        dialogItemsList.add(getString(R.string.cockpit_choicedialog_message));

        if (renewable) dialogItemsList.add(getString(R.string.cockpit_choicedialog_extend));

        // Unboxes hideable. Through onListItemClicked this method is reached only when it is TRUE,
        // so delete is offered there.
        if (item.hideable) dialogItemsList.add(getString(R.string.cockpit_choicedialog_delete));

        // Cancel goes last in every case.
        dialogItemsList.add(getString(R.string.cockpit_choicedialog_cancel));

        // Kept final so the click handler can read the label at the index it receives.
        final String[] dialogItems = dialogItemsList.toArray(new String[dialogItemsList.size()]);

        AlertDialog.Builder alertbox = new AlertDialog.Builder(getActivity());
        alertbox.setTitle(R.string.cockpit_choicedialog_title).setItems(dialogItems, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                // Each label is matched against the same localized strings used to build the list.
                if (dialogItems[which].equals(getString(R.string.cockpit_choicedialog_cancel))) {
                    dialog.dismiss();
                } else if (dialogItems[which].equals(getString(R.string.cockpit_choicedialog_rental_summary))) {
                    if (item.isRental) {
                        Intent intent = WebviewActivity.intentTo(getActivity(), Api.getInstance().getUrlForRental(item.id.toString()));
                        getActivity().startActivity(intent);
                    } else if (item.isRequest) {
                        Intent intent = WebviewActivity.intentTo(getActivity(), Api.getInstance().getUrlForRequest(item.id.toString()));
                        getActivity().startActivity(intent);
                    } else if (item.isOffer) {
                        Intent intent = WebviewActivity.intentTo(getActivity(), Api.getInstance().getUrlForOffer(item.id.toString()));
                        getActivity().startActivity(intent);
                    }
                } else if (dialogItems[which].equals(getString(R.string.cockpit_choicedialog_extend))) {
                    Intent intent = WebviewActivity.intentTo(getActivity(), Api.getInstance().getUrlForRenewRental(item.id.toString()));
                    getActivity().startActivity(intent);
                } else if (dialogItems[which].equals(getString(R.string.cockpit_choicedialog_message))) {
                    // If the current user owns the car, the chat opens with the renter; otherwise
                    // it opens with the car owner.
                    if (item.car.user.token.equals(Api.getInstance().getCurrentUser().token)) {
                        ChatFragment chatFragment = ChatFragment.newInstance(item.renter.token, item.renter.name);
                        ((MainActivity) getActivity()).switchTo(chatFragment, true);
                    } else {
                        ChatFragment chatFragment = ChatFragment.newInstance(item.car.user.token, item.car.user.name);
                        ((MainActivity) getActivity()).switchTo(chatFragment, true);
                    }
                } else if (dialogItems[which].equals(getString(R.string.cockpit_choicedialog_delete))) {

                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    // The spinner on the main layout is stopped by doneLoading in
                                    // finished below.
                                    pullToRefreshLayout.setRefreshing(true);
                                    Api.getInstance().hideUserInteraction(getActivity(), item.interactionId, new CUCallback<UserInteraction>(getContext(), getString(R.string.cockpit_choicedialog_delete_error))
                                    {
                                        @Override
                                        public void success(UserInteraction userInteraction)
                                        {
                                            Log.d("RentalListFragment", "hideUserInteraction.success: " + userInteraction.toString());
                                            if (isAdded())
                                            {
                                                // Removes the row from whatever adapter the list
                                                // shows now, without a reload.
                                                getAdapter().remove(item);

                                                // Unboxes seenInStream. Tab badges are refreshed
                                                // only when the hidden entry had not been seen yet.
                                                if(!item.seenInStream) ((MainActivity) getActivity()).updateTabBadges();

                                                // present "deleted successfully" toast
                                                Toast.makeText(getActivity(), getString(R.string.cockpit_choicedialog_delete_success), Toast.LENGTH_SHORT).show();
                                            }
                                        }

                                        @Override
                                        public void finished()
                                        {
                                            super.finished();
                                            doneLoading();
                                        }
                                    });
                                    break;

                                case DialogInterface.BUTTON_NEGATIVE:
                                    dialog.dismiss();
                                    break;
                            }
                        }
                    };

                    // The hide request runs only after the user picks the positive button in this
                    // confirmation.
                    MessageUtils.showYesNoDialog(getActivity(), getString(R.string.ask_sure), getString(R.string.cockpit_choicedialog_delete_relly), getString(R.string.yes), getString(R.string.no), listener);
                }
            }
        });

        alertbox.create();
        alertbox.show();
    }


    /**
     * Handle empty views and proper end-of-list handling
     */
    private AbsListView.OnScrollListener onScollListener = new AbsListView.OnScrollListener()
    {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState)
        {
        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount)
        {
            if (totalItemCount != 0)
            {
                // Starts loading once the rows left below the visible ones fit within one more
                // screen. For example, with first 10, visible 5 and total 20, 10 + 5 * 2 = 20 >=
                // 20, so the next page is requested. The total includes the footer row.
                if ((visibleItemCount * 2) + firstVisibleItem >= (totalItemCount))
                {
                    // end stops loading once the last page was empty, and isLoadingMore stops a
                    // second request while one is still running.
                    if (!end)
                    {
                        if (!isLoadingMore)
                        {
                            requestRentals();
                        }
                    }
                }
            }
        }
    };

    /**
     * A callback that ends loading and restores the already loaded list on failure
     *
     * @param <T> The expected callback result type.
     */
    private class RentalCallback<T> extends CUCallback<T>
    {
        /**
         * Captured when the callback is created inside a request method, which runs after any
         * initDataStructures call that came before it.
         */
        final int generation = requestGeneration;

        RentalCallback(Context ctx)
        {
            super(ctx);
        }

        @Override
        public void finished()
        {
            // Every current page request built on this callback stops both refresh spinners, hides
            // the footer and clears isLoadingMore here.
            super.finished();
            // A request made before a refresh that finishes late doesn't stop the spinners or
            // clear isLoadingMore for the request that replaced it.
            if (generation == requestGeneration)
                doneLoading();
        }

        @Override
        public void failure(Callback.Error error, JSONObject json)
        {
            // A missing login sends the user to onboarding instead of the default error handling.
            if (error.equals(Callback.Error.NOT_AUTHENTICATED))
            {
                OnBoardingActivity.gotoOnBoardingActivity(getActivity());
            }
            else
            {
                super.failure(error, json);
            }

            // Failures of requests made before the last refresh change nothing here.
            if (generation != requestGeneration)
                return;

            // Undoes the increment made when the request was sent, so the next scroll asks for the
            // same page again. If a snapshot exists, its page replaces this value anyway. For
            // example, with pages 1 and 2 loaded the snapshot holds 3; page 3 is sent, page
            // becomes 4, drops back to 3 and is then set to 3.
            page--;
            if (alreadyLoadedList != null)
            {
                listAdapter = alreadyLoadedList;
                page = alreadyLoadedPage;
                end = alreadyLoadedEnd;
                activeSection = alreadyLoadedActiveSection;
                futureSection = alreadyLoadedFutureSection;
                listAdapter.notifyDataSetChanged();
                // Needed because initDataStructures already put a new empty adapter on the list
                // when the failed request was a refresh.
                list.setAdapter(listAdapter);
            }
        }
    }

    /**
     * Flat row model the adapter shows. Rentals, requests and offers each set their own flag,
     * while section headers set none and carry their title in role.
     */
    public static class RentalEntry
    {
        public boolean isRental = false;
        public boolean isRequest = false;
        public boolean isOffer = false;

        /**
         * All fields are final. Every field is null for section headers, so code that reads them
         * must first check the row type.
         */
        public final Car car;
        public final User renter;
        public final User initiator;
        public final Calendar  from;
        public final Calendar  until;
        public final String status;
        public final Float earnings;
        public final Integer id;
        public final String role;
        public final List<String> abilities;
        public final Rental rental;
        public final Pricing price;
        public final Integer kmMax;
        public final Boolean hideable;
        public final Integer interactionId;
        public final Boolean seenInStream;
        public final Boolean isRenewal;

        /**
         * General constructor used by the request, offer and section-header factories.
         */
        private RentalEntry(Car car, User renter, User initiator, Calendar from, Calendar until, String status, Float earnings, Integer id, String role, List<String> abilities, Rental rental, Pricing price, Integer kmMax, Boolean hideable, Integer interactionId, Boolean seenInStream, Boolean isRenewal)
        {
            this.car = car;
            this.renter = renter;
            this.initiator = initiator;
            this.from = from;
            this.until = until;
            this.status = status;
            this.earnings = earnings;
            this.id = id;
            this.role = role;
            this.abilities = abilities;
            this.rental = rental;
            this.price = price;
            this.kmMax = kmMax;
            this.hideable = hideable;
            this.interactionId = interactionId;
            this.seenInStream = seenInStream;
            this.isRenewal = isRenewal;
        }

        /**
         * Fills the fields from a Rental. It dereferences rental.pricing, so the rental must have
         * pricing.
         */
        private RentalEntry(Rental rental, User initiator, Boolean hideable, Integer interactionId, Boolean seenInStream, Boolean isRenewal)
        {
            this.car = rental.car;
            this.renter = rental.user;
            this.initiator = initiator;
            this.from = rental.from;
            this.until = rental.until;
            this.status = rental.status;
            this.earnings = rental.pricing.totalEarnings;
            this.id = rental.id;
            this.role = rental.role;
            this.abilities = rental.abilities;
            this.rental = rental;
            this.price = rental.pricing;
            this.kmMax = rental.kmMax;
            this.hideable = hideable;
            this.interactionId = interactionId;
            this.seenInStream = seenInStream;
            this.isRenewal = isRenewal;
        }

        public static RentalEntry rental(Rental rental, User initiator, Boolean hideable, Integer interactionId, Boolean seenInStream)
        {
            // Renewal comes from hasBeenRenewed, and the rental object is kept in the rental
            // field.
            RentalEntry result = new RentalEntry(rental, initiator, hideable, interactionId, seenInStream, rental.hasBeenRenewed);

            result.isRental = true;
            return result;
        }

        public static RentalEntry request(Request request, User initiator, Boolean hideable, Integer interactionId, Boolean seenInStream)
        {
            // Requests have no Rental object, so the rental field is null.
            RentalEntry result = new RentalEntry(request.car, request.user, initiator, request.from, request.until, request.status, request.pricing.totalEarnings, request.id, request.role, request.abilities, null, request.pricing, request.kmMax, hideable, interactionId, seenInStream, request.isRenewal);

            result.isRequest = true;
            return result;
        }

        public static RentalEntry offer(Offer offer, User initiator, Boolean hideable, Integer interactionId, Boolean seenInStream)
        {
            // Offers fill the fields the same way as requests, again with a null rental field.
            RentalEntry result = new RentalEntry(offer.car, offer.user, initiator, offer.from, offer.until, offer.status, offer.pricing.totalEarnings, offer.id, offer.role, offer.abilities, null, offer.pricing, offer.kmMax, hideable, interactionId, seenInStream, offer.isRenewal);

            result.isOffer = true;
            return result;
        }

        public static RentalEntry fromUserInteraction(UserInteraction userInteraction)
        {
            // Chooses by the runtime class of the thing and returns null for any other type.
            if (userInteraction.thing instanceof Rental)
                return rental(((Rental) userInteraction.thing), userInteraction.initiator, userInteraction.hideable, userInteraction.id, userInteraction.seenInStream);
            else if (userInteraction.thing instanceof Request)
                return request(((Request) userInteraction.thing), userInteraction.initiator, userInteraction.hideable, userInteraction.id, userInteraction.seenInStream);
            else if (userInteraction.thing instanceof Offer)
                return offer(((Offer) userInteraction.thing), userInteraction.initiator, userInteraction.hideable, userInteraction.id, userInteraction.seenInStream);
            else
                return null;
        }

        public static RentalEntry createSectionHeader(String headline)
        {
            // The status is set to a fixed marker string and the headline is carried in role. All
            // other fields are null, so no type flag is set and the entry is never hideable.
            return new RentalEntry(
                    null, // car
                    null, // renter
                    null, // initiator
                    null, // from
                    null, // until
                    "XXXsectionXXX", // status
                    null, // earnings
                    null, // id
                    headline, // role
                    null, // abilities
                    null, // rental
                    null, // price
                    null, // kmMax
                    null, // hideable
                    null, // interactionId,
                    null, // seenInStream
                    null  // isRenewal
            );
        }
    }

    /**
     * Notified at the start of every refresh, including the one run from onResume.
     */
    public interface RentalListRefreshListener
    {
        void onRefresh();
    }

    public void setRentalListRefreshListener(RentalListRefreshListener rentalListRefreshListener)
    {
        listener = rentalListRefreshListener;
    }

    /**
     * @param pageId the Page-ID
     * @return A new instance of fragment RentalSubgroupListFragment.
     */
    public static RentalSubgroupListFragment newInstance(int pageId, RentalListRefreshListener listener)
    {
        // The tab id goes into the arguments bundle, which onViewCreated reads. The listener is
        // set directly on the instance.
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE_ID, pageId);

        RentalSubgroupListFragment fragment = new RentalSubgroupListFragment();
        fragment.setRentalListRefreshListener(listener);
        fragment.setArguments(args);
        return fragment;
    }
}
