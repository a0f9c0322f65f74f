/*
 * Lists the user's hub notifications in a paged, pull-to-refresh ListView and opens each one on
 * tap. onRefresh restarts at page 1, and the scroll listener fetches following pages as the user
 * nears the end. Both go through requestNotifications, whose callback feeds updateNotifications
 * and the adapter. The fields currentPage, isLoading and noMoreItems are shared between the scroll
 * listener and the callback: isLoading blocks a second request while one is running, and
 * noMoreItems stops paging after an empty page. The host must be a MainActivity and the parent
 * fragment must implement TabHostFragment.OnUserEventStatusCountsListener, since both are cast in
 * onRefresh.
 */
package com.selrovel.android.occ.fragment.mailbox;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.selrovel.android.occ.R;
import com.selrovel.android.occ.activity.MainActivity;
import com.selrovel.android.occ.adapter.NotificationsAdapter;
import com.selrovel.android.occ.fragment.TabHostFragment;
import com.selrovel.android.occ.model.SystemMessageWrapper;
import com.selrovel.android.occ.util.callbacks.CUCallback;

import de.torralix.occ.Api;
import de.torralix.occ.models.UserInteraction;

import java.util.List;

public class NotificationsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * One layout wraps the list and the other serves as its empty view, so pulling to refresh
     * works with or without rows; the spinners of both are stopped in finished.
     */
    private SwipeRefreshLayout pullToRefreshLayout, pullToRefreshLayout_empty;
    private NotificationsAdapter adapter;
    private int currentPage = 1;
    private View footerView;
    /**
     * isLoading is true from the start of a request until its callback runs; noMoreItems becomes
     * true once a page comes back empty and is cleared only by a reset.
     */
    private boolean isLoading, noMoreItems;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_notifications, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        pullToRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.pullToRefresh);
        pullToRefreshLayout.setSize(SwipeRefreshLayout.LARGE);
        pullToRefreshLayout.setOnRefreshListener(this);
        pullToRefreshLayout_empty = (SwipeRefreshLayout)view.findViewById(android.R.id.empty);
        pullToRefreshLayout_empty.setSize(SwipeRefreshLayout.LARGE);
        pullToRefreshLayout_empty.setOnRefreshListener(this);
        ListView list = (ListView)view.findViewById(R.id.list);
        footerView = getActivity().getLayoutInflater().inflate(R.layout.row_chats_loadmore, list, false); //false: do not attach to parent immedately
        adapter = new NotificationsAdapter(getActivity());
        // The footer holds the loading row. It is added before setAdapter, which older platform
        // versions require, and it is not selectable, so taps on it don't reach the item click
        // listener.
        list.addFooterView(footerView, null, false);
        list.setAdapter(adapter);
        list.setOnScrollListener(onListScrolled());
        list.setOnItemClickListener(onListItemClicked());
        list.setEmptyView(view.findViewById(android.R.id.empty));

        onRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        onRefresh();
    }


    /*================================================================================
        now follow all the necessary listener stuff
    */



    @Override
    public void onRefresh() {
        // Every refresh resets to page 1 and reloads. It also re-registers the parent fragment as
        // the badge count listener and asks the activity to update the tab badges.
        requestNotifications(true);
        ((MainActivity)getActivity()).setOnUserEventStatusCountsListener((TabHostFragment.OnUserEventStatusCountsListener) getParentFragment());
        ((MainActivity)getActivity()).updateTabBadges();
    }

    /**
     * listener that opens the target of the clicked message and marks the message as seen.
     * @return listener
     */
    private AdapterView.OnItemClickListener onListItemClicked() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final SystemMessageWrapper.Item item = (SystemMessageWrapper.Item)adapter.getItem(position);
                if (item != null) {
                    item.gotoTarget((MainActivity)getActivity());

                    // The row is marked seen locally and the adapter redrawn before the server
                    // call, so the change shows at once without waiting for the response.
                    item.seenInStream = true; //now mark the row that was clicked as seen.
                    adapter.notifyDataSetChanged();
                    Api.getInstance().markMessageAsSeen(getActivity(), item.id, new CUCallback<>(getContext()));
                }
            }
        };
    }

    private AbsListView.OnScrollListener onListScrolled() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // do nothing
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Asks for more once fewer than one screen's worth of rows remains after the
                // visible ones. Example: first visible 10, 5 visible and 20 in total gives 10 + 10
                // = 20 >= 20, so a page is requested; with 30 in total it is not.
                boolean loadMore = firstVisibleItem + visibleItemCount*2 >= totalItemCount;
                if (loadMore && !noMoreItems && !isLoading) {
                    // The page number is raised before the request so that requestNotifications
                    // sends the next page.
                    currentPage++;
                    requestNotifications(false);
                }
            }
        };
    }

    /**
     * send a request over the API, then download messages via callback and add them to the adapter that displays them in the list
     * @param resetResults if true, the current list is cleared and results start empty. If false, new results are appended to existing results (infinite scrolling)
     */
    private void requestNotifications(final boolean resetResults) {
        isLoading = true;
        footerView.setVisibility(View.VISIBLE);
        // A reset restarts paging at page 1, allows paging again and shows the progress row in the
        // footer, which an earlier empty page may have hidden.
        if (resetResults) { //means we are loading from the beginning, not for infinite scrolling, so you are back on the first page and afterwards, more pages may be loaded for infinite scrolling.
            currentPage = 1;
            noMoreItems = false;

            LinearLayout progressBar_ll = (LinearLayout)footerView.findViewById(R.id.progressBar_ll);
            progressBar_ll.setVisibility(View.VISIBLE);
        }
        Api.ParamsForGetHubNotificationsBuilder params = new Api.ParamsForGetHubNotificationsBuilder();
        params.setPage(currentPage);
        Api.getInstance().getHubNotifications(getActivity(), params, new CUCallback<List<UserInteraction>>(getContext()) {
            @Override
            public void success(List<UserInteraction> userInteractions) {
                // The response can arrive after the fragment was removed; its views and activity
                // are then no longer usable, so the result is dropped.
                if (!isAdded()) {
                    return;
                }
                // A null or empty page ends infinite scrolling and hides the progress row, so the
                // footer stops showing a spinner.
                if (userInteractions == null || userInteractions.isEmpty()) {
                    noMoreItems = true;
                    LinearLayout progressBar_ll = (LinearLayout)footerView.findViewById(R.id.progressBar_ll);
                    progressBar_ll.setVisibility(View.GONE);
                }
                updateNotifications(userInteractions, resetResults);
                isLoading = false;
                footerView.setVisibility(View.GONE);
            }

            @Override
            public void finished() {
                // isLoading is cleared here as well as in success, so paging is unblocked whenever
                // this callback runs, and both refresh spinners stop.
                isLoading = false;
                pullToRefreshLayout.setRefreshing(false);
                pullToRefreshLayout_empty.setRefreshing(false);
            }
        });
    }

    private void updateNotifications(List<UserInteraction> interactions, boolean resetResults) {
        // On a reset the adapter is cleared even when the response is null, so a refresh that
        // returns null leaves an empty list.
        if (resetResults) {
            adapter.clear();
        }
        if (interactions == null) {
            return;
        }
        for (UserInteraction ui : interactions) {
            // Each UserInteraction becomes a SystemMessageWrapper item, which is the type the
            // click listener casts adapter rows to.
            adapter.add(SystemMessageWrapper.fromUserInteraction(getActivity(), ui));
        }
    }

    /**
     * factory method for this fragment
     * @return fragment instance
     */
    public static NotificationsFragment newInstance() {
        return new NotificationsFragment();
    }
}
