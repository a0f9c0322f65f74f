/*
 * Shows a paged feed of social interactions, with nearby-user and nearby-car entries grouped into
 * single rows, plus a banner with the total unread notification count that opens
 * HubNotificationsListFragment. onCreateView inflates the layout once and reuses it, and
 * onViewCreated attaches the load-more footer, adapter and scroll listener only when the reused
 * list lacks them. Each setup or pull-to-refresh requests the counts and page 1, and the scroll
 * listener requests the next page as the end of the list nears. Paging state lives in
 * paramsBuilder_Page, isLoading and noMoreItems, which the scroll listener reads and the request
 * callbacks update.
 */
package com.selrovel.android.occ.fragment.hub;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selrovel.android.occ.R;
import com.selrovel.android.occ.activity.MainActivity;
import com.selrovel.android.occ.activity.WebviewActivity;
import com.selrovel.android.occ.adapter.UserInteractionAdapter;
import com.selrovel.android.occ.fragment.ProfileFragment;
import com.selrovel.android.occ.fragment.search.CarsProfileFragment;
import com.selrovel.android.occ.ui.CUToolbar;
import com.selrovel.android.occ.util.GoogleTagManagerUtil;
import com.selrovel.android.occ.util.UserHelper;
import com.selrovel.android.occ.util.callbacks.CUCallback;

import de.torralix.occ.Api;
import de.torralix.occ.models.BaseModel;
import de.torralix.occ.models.Car;
import de.torralix.occ.models.CmsDocument;
import de.torralix.occ.models.GroupedSocialInteraction;
import de.torralix.occ.models.SocialInteraction;
import de.torralix.occ.models.UserEventStatusCounts;
import de.torralix.occ.models.UserRating;

import java.util.ArrayList;
import java.util.List;

public class NewsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Looked up once on first inflation and kept with rootLayout, so it keeps its adapter, footer
     * and scroll listener when the view is recreated.
     */
    private ListView list;

    private SwipeRefreshLayout pullToRefreshLayout;
    private SwipeRefreshLayout pullToRefreshLayout_empty;

    private ProgressBar progressBar;

    /**
     * Load-more row at the end of the list; its progressBar_ll child stays visible while more
     * pages may follow and is hidden once the feed is exhausted.
     */
    private View footerView;

    /**
     * Next page to request: reset to 1 on every full reload and incremented by the scroll listener
     * before each append request.
     */
    private int paramsBuilder_Page;
    /**
     * True while a page request is in flight; the scroll listener asks for no further page until
     * it is cleared.
     */
    private boolean isLoading;

    /**
     * Set once a page comes back empty; stops paging until a full reload clears it.
     */
    private boolean noMoreItems;

    private View rootLayout;

    /**
     * Notification banner; hidden when the unread total is zero or less.
     */
    private LinearLayout ll_system;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout is inflated once and reused; detach it from its previous parent first
        if (rootLayout == null) {
            rootLayout = inflater.inflate(R.layout.fragment_hub, container, false);
            list = (ListView) rootLayout.findViewById(R.id.listFeed);
        } else {
            // A view can have only one parent, so the cached root is detached from its old
            // container before being returned; attaching a view that still has a parent throws
            // IllegalStateException.
            if (rootLayout.getParent() != null) {
                ViewGroup parent = (ViewGroup) rootLayout.getParent();
                parent.removeView(rootLayout);
            }
        }
        return rootLayout;

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The hamburger icon needs the host activity to implement
        // CUToolbar.OnNavigationIconClickedListener, and the other toolbar calls need it to be
        // MainActivity.
        super.onViewCreated(view, savedInstanceState);

        // F-Tracking
        GoogleTagManagerUtil.pushOpenScreenEvent(getActivity(), "News", Api.getInstance().getCurrentUser());

        ((MainActivity) getActivity()).getToolbar().setTitle("CarUnity News");
        ((MainActivity) getActivity()).getToolbar().setSubtitle("");
        ((MainActivity) getActivity()).getToolbar().getMenu().clear();
        ((MainActivity) getActivity()).getToolbar().hideButton();
        ((MainActivity) getActivity()).getToolbar().displayHamburgerIcon((CUToolbar.OnNavigationIconClickedListener) getActivity());

        ll_system = (LinearLayout) view.findViewById(R.id.ll_system);
        // Tapping the banner opens the full notification list on top of the feed.
        ll_system.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HubNotificationsListFragment hubNotificationsListFragment = HubNotificationsListFragment.newInstance();
                ((MainActivity) getActivity()).switchTo(hubNotificationsListFragment, true);
            }
        });

        pullToRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.pullToRefresh);
        pullToRefreshLayout.setSize(SwipeRefreshLayout.LARGE);
        pullToRefreshLayout.setOnRefreshListener(this);

        pullToRefreshLayout_empty = (SwipeRefreshLayout) view.findViewById(android.R.id.empty);
        pullToRefreshLayout_empty.setSize(SwipeRefreshLayout.LARGE);
        pullToRefreshLayout_empty.setOnRefreshListener(this);

        // Paging restarts for the first request, and isLoading starts out true so a scroll
        // callback fired while the list lays out cannot ask for page 2 before page 1 has arrived.
        paramsBuilder_Page = 1;
        noMoreItems = false;
        isLoading = true;

        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);

        if (footerView == null) {
            // Inflated once and kept, so the same footer instance is checked and reused when the
            // view is recreated.
            footerView = getActivity().getLayoutInflater().inflate(R.layout.row_chats_loadmore, null);
        }

        // Added before setAdapter below, so ListView wraps the adapter in a HeaderViewListAdapter,
        // which getAdapter unwraps; the false flag makes the footer row unselectable.
        if (list.getFooterViewsCount() <= 0) {
            list.addFooterView(footerView, null, false);
        }

        // On a reused view the list already has its adapter and listeners, so this block runs only
        // on the first setup.
        if (list.getAdapter() == null) {
            UserInteractionAdapter adapter = new UserInteractionAdapter(getActivity(), list);
            list.setAdapter(adapter);
            list.setEmptyView(view.findViewById(android.R.id.empty));
            list.setOnItemClickListener(onListItemClickListener);

            list.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // Near the end of the list: load the next page, or hide the loading indicators
                    if (firstVisibleItem + 1 + visibleItemCount > totalItemCount) {
                        // With rows 40 to 49 visible and 51 rows in total (footer included), 40 +
                        // 1 + 10 = 51 is not greater than 51, so nothing happens; one row further,
                        // 41 + 1 + 10 = 52 triggers. When paging is blocked, the footer spinner
                        // and all loading indicators are hidden instead.
                        if (!noMoreItems && !isLoading) {
                            // The page number is raised before the request, which reads it into
                            // its params.
                            paramsBuilder_Page += 1;
                            requestSocialInteractions(false);
                        } else {
                            LinearLayout progressBar_ll = (LinearLayout) footerView.findViewById(R.id.progressBar_ll);
                            progressBar_ll.setVisibility(View.GONE);

                            progressBar.setVisibility(View.GONE);
                            pullToRefreshLayout.setRefreshing(false);
                            pullToRefreshLayout_empty.setRefreshing(false);
                        }
                    }
                }

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {}
            });
        }

        requestNotificationCounts();
        requestSocialInteractions();
    }

    /**
     * Positions index the wrapped adapter directly because the list has no header views and the
     * footer row cannot be clicked.
     */
    private final AdapterView.OnItemClickListener onListItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            UserInteractionAdapter.CustomSocialInteraction item = (UserInteractionAdapter.CustomSocialInteraction) getAdapter().getItem(position);

            // Group rows open a list of the grouped users or cars; the other row types first check
            // the thing type, which guards the casts that follow.
            switch (item.interactionType) {
                case VIEW_TYPE_NEWUSER_GROUP:
                    HubGroupedListFragment gotoFragment = HubGroupedListFragment.newInstance(HubGroupedListFragment.GroupedType.GROUPED_TYPE_USER);
                    ((MainActivity) getActivity()).switchTo(gotoFragment, true);
                    break;

                case VIEW_TYPE_NEWCAR_GROUP:
                    gotoFragment = HubGroupedListFragment.newInstance(HubGroupedListFragment.GroupedType.GROUPED_TYPE_CAR);
                    ((MainActivity) getActivity()).switchTo(gotoFragment, true);
                    break;

                case VIEW_TYPE_USERRATING:
                    if (item.interaction != null && item.interaction.thingType == BaseModel.ThingType.USER_RATING) {
                        UserRating rating = (UserRating) item.interaction.thing;

                        ProfileFragment gotoFragment2 = ProfileFragment.newInstance(rating.ratingUser);
                        ((MainActivity) getActivity()).switchTo(gotoFragment2, true);
                    }
                    break;

                case VIEW_TYPE_CMSDOCUMENT:
                    if (item.interaction != null && item.interaction.thingType == BaseModel.ThingType.CMS_DOCUMENT) {
                        CmsDocument doc = (CmsDocument) item.interaction.thing;
                        // A target user takes precedence over a target URL; the profile is opened
                        // from a user built from the id alone by UserHelper. With neither set, the
                        // tap does nothing.
                        if (doc.targetUserId != null) {
                            ProfileFragment gotoFragment3 = ProfileFragment.newInstance(UserHelper.generateDummyUser(doc.targetUserId));
                            ((MainActivity) getActivity()).switchTo(gotoFragment3, true);
                        } else if (doc.targetUrl != null) {
                            Intent intent = WebviewActivity.intentTo(getActivity(), doc.targetUrl);
                            intent.putExtra("WebviewActivity.title", doc.title);
                            startActivity(intent);
                        }
                    }
                    break;

                case VIEW_TYPE_NEWCAR:
                    if (item.interaction != null && item.interaction.thingType == BaseModel.ThingType.CAR) {
                        Car car = (Car) item.interaction.thing;

                        CarsProfileFragment gotoFragment4 = CarsProfileFragment.newInstance(car.nickUrl);
                        ((MainActivity) getActivity()).switchTo(gotoFragment4, true);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onRefresh() {
        requestNotificationCounts();
        requestSocialInteractions();
    }

    private void requestNotificationCounts() {
        // The builder is passed with no parameters set.
        Api.ParamsForGetUserEventStatusCountsBuilder paramBuilder = new Api.ParamsForGetUserEventStatusCountsBuilder();

        Api.getInstance().getUserEventStatusCounts(getActivity(), paramBuilder, new CUCallback<UserEventStatusCounts>(getContext()) {

            @Override
            public void success(UserEventStatusCounts eventStatusCounts) {
                if (isAdded()) {
                    // The banner total is the sum of the four unread counts: 2 messages and 1
                    // offer give 3 and the plural label, exactly 1 gives the singular label, and 0
                    // hides the banner.
                    int eventsCounts = eventStatusCounts.unread.messages + eventStatusCounts.unread.offers +
                            eventStatusCounts.unread.rentals + eventStatusCounts.unread.requests;

                    if (eventsCounts <= 0) {
                        ll_system.setVisibility(View.GONE);
                    } else {
                        TextView text = (TextView) ll_system.findViewById(R.id.textView3);
                        if (eventsCounts == 1) {
                            text.setText(String.valueOf(eventsCounts) + " BENACHRICHTIGUNG");
                        } else {
                            text.setText(String.valueOf(eventsCounts) + " BENACHRICHTIGUNGEN");
                        }
                        ll_system.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    private void requestSocialInteractions() {
        requestSocialInteractions(true);
    }

    /**
     * With resetResults true, paging restarts at page 1 and the adapter is cleared once results
     * arrive; with false, the page in paramsBuilder_Page is appended.
     */
    private void requestSocialInteractions(boolean resetResults) {

        isLoading = true;

        if (resetResults) {

            paramsBuilder_Page = 1;
            noMoreItems = false;

            // A reload can follow an exhausted feed, so the load-more spinner is shown again.
            LinearLayout progressBar_ll = (LinearLayout) footerView.findViewById(R.id.progressBar_ll);
            progressBar_ll.setVisibility(View.VISIBLE);
        }

        // Only these two kinds are requested as groups; the response returns them in newUserNearby
        // and newCarNearby, with all other interactions in other.
        List<String> kindsToGroup = new ArrayList<>();
        kindsToGroup.add("new_user_nearby");
        kindsToGroup.add("new_car_nearby");

        Api.ParamsForGetGroupedSocialInteractionsBuilder paramBuilder = new Api.ParamsForGetGroupedSocialInteractionsBuilder();

        paramBuilder.setPage(paramsBuilder_Page);
        paramBuilder.setKinds(kindsToGroup);

        Api.getInstance().getGroupedSocialInteractions(getActivity(), paramBuilder, new CUCallback<GroupedSocialInteraction>(getContext())
        {
            @Override
            public void success(GroupedSocialInteraction socialInteractions)
            {
                if (isAdded()) {
                    // The feed counts as exhausted when other is empty, or when other and both
                    // groups are null; in both cases the footer spinner is hidden and no rows are
                    // added.
                    if (socialInteractions.other == null) {
                        if (socialInteractions.newCarNearby == null && socialInteractions.newUserNearby == null) {
                            noMoreItems = true;
                            LinearLayout progressBar_ll = (LinearLayout) footerView.findViewById(R.id.progressBar_ll);
                            progressBar_ll.setVisibility(View.GONE);
                        }
                    } else if (socialInteractions.other.size() <= 0) {
                        noMoreItems = true;
                        LinearLayout progressBar_ll = (LinearLayout) footerView.findViewById(R.id.progressBar_ll);
                        progressBar_ll.setVisibility(View.GONE);
                    } else {
                        updateInteractions(socialInteractions, resetResults);
                    }
                }
            }

            @Override
            public void finished()
            {
                // Clears the loading flag and stops every spinner, which lets the scroll listener
                // request the next page again.
                isLoading = false;
                progressBar.setVisibility(View.GONE);
                pullToRefreshLayout.setRefreshing(false);
                pullToRefreshLayout_empty.setRefreshing(false);
            }
        });
    }

    private UserInteractionAdapter getAdapter() {
        // ListView returns the HeaderViewListAdapter that wraps the real adapter because a footer
        // was added, so the real adapter is unwrapped here.
        return (UserInteractionAdapter) (((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter());
    }

    private void updateInteractions(GroupedSocialInteraction socialInteractions, boolean resetResults) {

        UserInteractionAdapter adapter = getAdapter();

        // Only a full reload clears old rows; paged loads append to them.
        if (resetResults) {
            adapter.clear();
        }

        // Group rows are placed before the page's other rows, user group first, then car group.
        if (socialInteractions.newUserNearby != null) {
            UserInteractionAdapter.CustomSocialInteraction customInteraction_UserGroup = new UserInteractionAdapter.CustomSocialInteraction(socialInteractions.newUserNearby, UserInteractionAdapter.InteractionType.VIEW_TYPE_NEWUSER_GROUP);
            adapter.add(customInteraction_UserGroup);
        }

        if (socialInteractions.newCarNearby != null) {
            UserInteractionAdapter.CustomSocialInteraction customInteraction_CarGroup = new UserInteractionAdapter.CustomSocialInteraction(socialInteractions.newCarNearby, UserInteractionAdapter.InteractionType.VIEW_TYPE_NEWCAR_GROUP);
            adapter.add(customInteraction_CarGroup);
        }

        if (socialInteractions.other != null) {
            for (SocialInteraction i : socialInteractions.other) {
                UserInteractionAdapter.CustomSocialInteraction customInteraction = new UserInteractionAdapter.CustomSocialInteraction(i);
                adapter.add(customInteraction);
            }
        }

        adapter.notifyDataSetChanged();

        // The loading flag is cleared here as well, ahead of the finished callback.
        isLoading = false;
        progressBar.setVisibility(View.GONE);
    }

    public static NewsFragment newInstance() {
        return new NewsFragment();
    }
}
