/*
 * Shows a paged list of either new cars or new members nearby, chosen by the group type argument,
 * with pull-to-refresh and loading more on scroll. Each request fetches one page of grouped social
 * interactions and keeps only the list that matches the group type. The scroll listener and the
 * request callbacks share the fields page, isLoading, noMoreItems and requestGeneration: a reset
 * bumps the generation so replies to older requests are dropped, and isLoading blocks a second
 * page load until finished clears it. The root view and list are kept when the view is recreated,
 * so setup checks before adding the footer or adapter a second time.
 */
package com.selrovel.android.occ.fragment.hub;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.selrovel.android.occ.R;
import com.selrovel.android.occ.activity.MainActivity;
import com.selrovel.android.occ.adapter.GroupedInteractionsAdapter;
import com.selrovel.android.occ.fragment.ProfileFragment;
import com.selrovel.android.occ.fragment.ToolbarFragment;
import com.selrovel.android.occ.fragment.search.CarsProfileFragment;
import com.selrovel.android.occ.util.GoogleTagManagerUtil;
import com.selrovel.android.occ.util.callbacks.CUCallback;

import de.torralix.occ.Api;
import de.torralix.occ.models.BaseModel;
import de.torralix.occ.models.Car;
import de.torralix.occ.models.GroupedSocialInteraction;
import de.torralix.occ.models.SocialInteraction;
import de.torralix.occ.models.User;

import java.util.ArrayList;
import java.util.List;

public class HubGroupedListFragment extends ToolbarFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Chooses which list of the grouped reply is shown and is handed to the adapter; it is stored
     * in the arguments by its name.
     */
    public enum GroupedType {
        GROUPED_TYPE_CAR,
        GROUPED_TYPE_USER
    }

    public static final String ARG_GROUP_TYPE = "HubGroupedListFragment.group_type";

    private View rootLayout;
    private ListView list;
    private ProgressBar progressBar;
    private SwipeRefreshLayout pullToRefreshLayout, pullToRefreshLayout_empty;

    private View footerView;
    /**
     * True from the start of a request until its finished call or updateInteractions runs; while
     * it is set, scrolling loads no further pages.
     */
    private boolean isLoading;
    /**
     * One-based number of the page requested most recently.
     */
    private int page;
    /**
     * Set when a reply holds no items for the chosen type; only a reset clears it.
     */
    private boolean noMoreItems;
    /**
     * Incremented by every reset request; a reply whose captured value differs from the current
     * one is stale and is ignored.
     */
    private int requestGeneration;

    private GroupedType groupType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept in a field and reused when the view is created again, so the
        // list keeps its adapter and rows.
        if (rootLayout == null) {
            rootLayout = inflater.inflate(R.layout.fragment_hubgroupedlist, container, false);
            list = (ListView) rootLayout.findViewById(R.id.listFeed);
        } else {
            // A view can have only one parent, so the reused root is detached from its old
            // container before it is returned.
            if (rootLayout.getParent() != null) {
                ((ViewGroup) rootLayout.getParent()).removeView(rootLayout);
            }
        }
        return rootLayout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            String arg = getArguments().getString(ARG_GROUP_TYPE, "");
            // Any value other than the car type's name, including a missing one, selects the user
            // list.
            if (arg.equals(GroupedType.GROUPED_TYPE_CAR.toString())) {
                GoogleTagManagerUtil.pushOpenScreenEvent(getActivity(), "Neue Autos", Api.getInstance().getCurrentUser());
                groupType = GroupedType.GROUPED_TYPE_CAR;
                ((MainActivity)getActivity()).getToolbar().setTitle("Neue Autos");
            } else {
                GoogleTagManagerUtil.pushOpenScreenEvent(getActivity(), "Neue Mitglieder", Api.getInstance().getCurrentUser());
                groupType = GroupedType.GROUPED_TYPE_USER;
                ((MainActivity)getActivity()).getToolbar().setTitle("Neue Mitglieder");
            }
        }

        ((MainActivity)getActivity()).getToolbar().setSubtitle("");
        ((MainActivity)getActivity()).getToolbar().getMenu().clear();
        ((MainActivity)getActivity()).getToolbar().hideButton();
        ((MainActivity)getActivity()).getToolbar().displayBackIcon(getActivity());


        pullToRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.pullToRefresh);
        pullToRefreshLayout.setSize(SwipeRefreshLayout.LARGE);
        pullToRefreshLayout.setOnRefreshListener(this);

        pullToRefreshLayout_empty = (SwipeRefreshLayout)view.findViewById(android.R.id.empty);
        pullToRefreshLayout_empty.setSize(SwipeRefreshLayout.LARGE);
        pullToRefreshLayout_empty.setOnRefreshListener(this);

        // Each new view starts at page one with loading flagged, ahead of the first request below.
        this.page = 1;
        this.noMoreItems = false;
        this.isLoading = true;

        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);

        // The list is reused with the root view, so the footer is inflated and added only when the
        // list has none.
        if (list.getFooterViewsCount() <= 0) {
            footerView = getActivity().getLayoutInflater().inflate(R.layout.row_chats_loadmore, null);
            // Added before the adapter is set, so the list wraps the adapter in a
            // HeaderViewListAdapter, which getAdapter relies on; passing false for selectable
            // stops the footer from firing item clicks.
            list.addFooterView(footerView, null, false);
        }

        // The adapter and listeners are set up only for a new list. A reused list keeps its rows
        // until a reload replaces them.
        if (list.getAdapter() == null) {
            GroupedInteractionsAdapter adapter = new GroupedInteractionsAdapter(getActivity(), groupType);
            list.setAdapter(adapter);

            list.setEmptyView(view.findViewById(android.R.id.empty));

            list.setOnItemClickListener(onListItemClicked());

            list.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // ignored
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // True when the last row, the footer, is on screen. With the first visible row
                    // at 5 and 10 rows visible, rows 5 to 14 show: a total of 15 gives 16 > 15 and
                    // loads, while a total of 16 does not.
                    if (firstVisibleItem + 1 + visibleItemCount > totalItemCount) {
                        // When no more items exist, this hides the footer spinner and every refresh
                        // indicator.
                        if (!noMoreItems && !isLoading) {
                            // The page is advanced before the request; finished moves it back if
                            // the request fails.
                            page++;
                            requestSocialInteractions(false);
                        } else if (noMoreItems) {
                            LinearLayout progressBar_ll = (LinearLayout) footerView.findViewById(R.id.progressBar_ll);
                            progressBar_ll.setVisibility(View.GONE);

                            progressBar.setVisibility(View.GONE);
                            pullToRefreshLayout.setRefreshing(false);
                            pullToRefreshLayout_empty.setRefreshing(false);
                        }
                    }
                }
            });
        }
        // Always reloads from page one, so a reused list also gets fresh rows.
        requestSocialInteractions();
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh on either layout reloads from page one.
        requestSocialInteractions();
    }

    protected void requestSocialInteractions() {
        requestSocialInteractions(true);
    }

    /**
     * With resetResults true, loading restarts at page one under a new generation; with false, the
     * page in the page field is appended under the current generation.
     */
    protected void requestSocialInteractions(boolean resetResults) {
        isLoading = true;
        if (resetResults) {
            page = 1;
            noMoreItems = false;
            // Shows the footer spinner again, since an earlier end of the list may have hidden it.
            LinearLayout progressBar_ll = (LinearLayout) footerView.findViewById(R.id.progressBar_ll);
            progressBar_ll.setVisibility(View.VISIBLE);
        }

        // Both kinds are always requested; on success, groupType decides whether the car or the
        // user list is used.
        List<String> kindsToGroup = new ArrayList<String>();
        kindsToGroup.add("new_user_nearby");
        kindsToGroup.add("new_car_nearby");

        Api.ParamsForGetGroupedSocialInteractionsBuilder paramBuilder = new Api.ParamsForGetGroupedSocialInteractionsBuilder();
        paramBuilder.setPage(page);
        paramBuilder.setKinds(kindsToGroup);
        // A reset starts a new generation, which makes every older reply stale; page loads share
        // the current one, so a reset also voids any page load still in flight.
        final int generation = resetResults ? ++requestGeneration : requestGeneration;

        Api.getInstance().getGroupedSocialInteractions(getActivity(), paramBuilder, new CUCallback<GroupedSocialInteraction>(getContext()) {
            // Lets finished tell a failed request from a successful one.
            private boolean succeeded;

            @Override
            public void success(GroupedSocialInteraction socialInteractions) {
                succeeded = true;
                Log.d("SocialInteractions", "newCarNearby success: " + socialInteractions.newCarNearby);
                Log.d("SocialInteractions", "newUserNearby success: " + socialInteractions.newUserNearby);
                // A stale reply, or one that arrives after the fragment has detached, changes
                // nothing here, though succeeded is already set.
                if(isAdded() && generation == requestGeneration) {
                    List<SocialInteraction> interactions;
                    if (groupType == GroupedType.GROUPED_TYPE_CAR) {
                        interactions = socialInteractions.newCarNearby;
                    } else {
                        interactions = socialInteractions.newUserNearby;
                    }
                    // A reload that returns nothing clears the old rows, so the empty view can
                    // show.
                    if (resetResults && (interactions == null || interactions.size() == 0)) {
                        getAdapter().clear();
                    }
                    if (interactions != null) {
                        if (interactions.size() > 0) {
                            updateInteractions(interactions, resetResults);
                        } else {
                            // An empty page marks the end of the list and hides the footer
                            // spinner.
                            noMoreItems = true;
                            LinearLayout progressBar_ll = (LinearLayout) footerView.findViewById(R.id.progressBar_ll);
                            progressBar_ll.setVisibility(View.GONE);
                        }
                    } else {
                        // A missing list is treated like an empty page.
                        noMoreItems = true;
                        LinearLayout progressBar_ll = (LinearLayout) footerView.findViewById(R.id.progressBar_ll);
                        progressBar_ll.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void finished() {
                // A stale request leaves the flags and indicators to the newer request.
                if (generation != requestGeneration) {
                    return;
                }
                // A failed page load steps the page back so the next scroll retries the same page;
                // a failed reset stays at page one.
                if (!succeeded && !resetResults) {
                    page--;
                }
                isLoading = false;
                progressBar.setVisibility(View.GONE);
                pullToRefreshLayout.setRefreshing(false);
                pullToRefreshLayout_empty.setRefreshing(false);
            }
        });
    }

    protected AdapterView.OnItemClickListener onListItemClicked() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions index the wrapped adapter directly, since the list has a footer but no
                // header.
                SocialInteraction item = getAdapter().getItem(position);
                switch (item.thingType) {
                    case CAR:
                        if (item.thingType == BaseModel.ThingType.CAR) {
                            Car car = (Car) item.thing;
                            CarsProfileFragment gotoFragment = CarsProfileFragment.newInstance(car.nickUrl);
                            ((MainActivity) getActivity()).switchTo(gotoFragment, true);
                        }
                        break;
                    case USER:
                        if (item.thingType == BaseModel.ThingType.USER) {
                            User user = (User) item.thing;
                            ProfileFragment gotoFragment = ProfileFragment.newInstance(user);
                            ((MainActivity) getActivity()).switchTo(gotoFragment, true);
                        }
                        break;
                }
            }
        };
    }

    protected GroupedInteractionsAdapter getAdapter() {
        // The cast holds while the list has its footer, because adding the footer before the
        // adapter makes the list wrap it.
        return (GroupedInteractionsAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    protected void updateInteractions(List<SocialInteraction> interactions, boolean resetResults) {
        GroupedInteractionsAdapter adapter = getAdapter();

        if (resetResults) {
            adapter.clear();
        }

        for (SocialInteraction interaction : interactions) {
            adapter.add(interaction);
        }

        adapter.notifyDataSetChanged();
        // Also clears isLoading and hides the progress bar ahead of the finished call.
        isLoading = false;
        progressBar.setVisibility(View.GONE);
    }

    public static HubGroupedListFragment newInstance(GroupedType type) {
        HubGroupedListFragment fragment = new HubGroupedListFragment();
        Bundle args = new Bundle();
        // The enum's name is stored as a string and compared as one in onViewCreated.
        args.putString(ARG_GROUP_TYPE, type.toString());
        fragment.setArguments(args);
        return fragment;
    }
}
