/*
 * Shows the user's message partners in a paged, pull-to-refresh list, and opens a chat or a
 * profile from it. onViewCreated wires up the list, its loading footer, the adapter and a scroll
 * listener. Every load goes through loadMessagePartners, which requests one page and hands
 * non-empty results to updateResults. The fields isLoading, noMoreItems and paramsBuilder_Page are
 * shared by the scroll listener and the callbacks, so only one paging request starts at a time and
 * paging stops after an empty page. onResume reloads page one and, when the user is authorized,
 * starts a repeating timer that onPause cancels.
 */
package com.selrovel.android.occ.fragment.mailbox;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.selrovel.android.occ.R;
import com.selrovel.android.occ.activity.MainActivity;
import com.selrovel.android.occ.activity.OnBoardingActivity;
import com.selrovel.android.occ.adapter.ChatsResultsAdapter;
import com.selrovel.android.occ.fragment.ProfileFragment;
import com.selrovel.android.occ.fragment.TabHostFragment;
import com.selrovel.android.occ.ui.CUToolbar;
import com.selrovel.android.occ.util.FragmentActivity_Interface;
import com.selrovel.android.occ.util.GoogleTagManagerUtil;
import com.selrovel.android.occ.util.MessageUtils;
import com.selrovel.android.occ.util.UserHelper;
import com.selrovel.android.occ.util.callbacks.CUCallback;

import de.torralix.occ.Api;
import de.torralix.occ.Callback;
import de.torralix.occ.models.UserPartner;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ChatsFragment extends Fragment
                            implements SwipeRefreshLayout.OnRefreshListener,
                                        CUToolbar.OnNavigationIconClickedListener {
    /**
     * Adapter last filled by updateResults. The failure path reattaches it to the list so the rows
     * loaded before the error stay visible.
     */
    private ChatsResultsAdapter alreadyLoaded = null;

    /**
     * isLoading stops the scroll listener from starting a request while one is running.
     * noMoreItems is set once a page comes back empty or the user is not authenticated, and it
     * blocks paging until a reset load clears it.
     */
    private boolean isLoading, noMoreItems;
    /**
     * One-based number of the page to request next. The scroll listener raises it before loading,
     * and a reset load sets it back to 1.
     */
    private int paramsBuilder_Page;
    /**
     * Footer row holding the load-more progress indicator. It is hidden when a page comes back
     * empty and when a request fails.
     */
    private View footerView;
    private ListView list;
    /**
     * Two refresh layouts both report to onRefresh: one wraps the list and the other serves as the
     * list's empty view, so a pull works whether or not rows are shown.
     */
    private SwipeRefreshLayout pullToRefreshLayout, pullToRefreshLayout_empty;
    private ProgressBar progressBar;


    /**
     * Argument key for a chat that should open straight away when the view is created.
     */
    public static final String ARG_CHAT_ID =  "chat_id";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chats, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        GoogleTagManagerUtil.pushOpenScreenEvent(getActivity(), "Mailbox", Api.getInstance().getCurrentUser());

        // init paging once here
        paramsBuilder_Page = 1;
        noMoreItems = false;

        pullToRefreshLayout = view.findViewById(R.id.pullToRefresh);
        pullToRefreshLayout.setSize(SwipeRefreshLayout.LARGE);
        pullToRefreshLayout.setOnRefreshListener(this);

        pullToRefreshLayout_empty = view.findViewById(android.R.id.empty);
        pullToRefreshLayout_empty.setSize(SwipeRefreshLayout.LARGE);
        pullToRefreshLayout_empty.setOnRefreshListener(this);

        progressBar = view.findViewById(R.id.progressBar);
        // Stays visible until updateResults, an empty page or a failure hides it.
        progressBar.setVisibility(View.VISIBLE);

        list = view.findViewById(R.id.listResults);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // The footer is added with isSelectable false, so tapping it is not an item click. Because
        // a footer exists, ListView wraps the adapter in a HeaderViewListAdapter, and getAdapter
        // relies on that wrapping.
        footerView = inflater.inflate(R.layout.row_chats_loadmore, list, false); // Create a footer view that will contain the ProgressBar
        list.addFooterView(footerView, null, false);

        ChatsResultsAdapter adapter = new ChatsResultsAdapter(getActivity(), R.layout.row_chats);
        // Profile-image taps inside rows are routed to this fragment's onClick.
        adapter.setProfileButtonListener(this);
        list.setAdapter(adapter);

        list.setEmptyView(view.findViewById(android.R.id.empty));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // There are no header views, so the list position is also the adapter position.
                ChatsResultsAdapter adapter = getAdapter();
                ChatFragment chatFragment = ChatFragment.newInstance(adapter.getUserID(position), adapter.getPartnerName(position));
                // The chat opens only if the host activity implements FragmentActivity_Interface;
                // otherwise the tap does nothing.
                if (getActivity() instanceof FragmentActivity_Interface) {
                    ((FragmentActivity_Interface) getActivity()).switchTo(chatFragment, true);
                }
            }
        });
        // Enables the long-press menu that onCreateContextMenu builds.
        registerForContextMenu(list);

        // scroll events for load more
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The next page loads once the last visible row is at most one row from the end,
                // with the footer included in totalItemCount. For example, firstVisibleItem 10
                // with 8 visible rows and a total of 18 gives 10 + 1 + 8 = 19 > 18, so a load
                // starts; with a total of 20 it does not.
                boolean loadMore = firstVisibleItem + 1 + visibleItemCount > totalItemCount;
                if (loadMore && !noMoreItems && !isLoading) {
                    // The page number is raised before the call, so loadMessagePartners(false)
                    // fetches the following page and appends its rows instead of replacing them.
                    paramsBuilder_Page++;
                    loadMessagePartners(false);
                }
            }
        });

        // If getArguments is null, chatId stays null and no chat is opened.
        String chatId = null;
        if (getArguments() != null) {
            chatId = getArguments().getString(ARG_CHAT_ID);
        }
        if (chatId != null) {
            // The key is removed after it is read, so recreating the view does not open the same
            // chat again.
            getArguments().remove(ARG_CHAT_ID);
            ChatFragment chatFragment = ChatFragment.newInstance(chatId);
            if (getActivity() instanceof FragmentActivity_Interface) {
                ((FragmentActivity_Interface) getActivity()).switchTo(chatFragment, true);
            }
        }
    }

    /**
     * Reset load: fetches page one and replaces the current rows. It is used by refresh, resume,
     * the timer and after a delete.
     */
    private void loadMessagePartners() {
        loadMessagePartners(true);
    }

    /**
     * Requests page paramsBuilder_Page; a reset first puts it back to 1 and clears noMoreItems.
     * The result arrives later through the CUCallback, which is also given the list's refresh
     * layout.
     */
    private void loadMessagePartners(final boolean resetResults) {
        isLoading = true;
        if (resetResults) {
            paramsBuilder_Page = 1;
            noMoreItems = false;
        }

        Api.ParamsForGetMessagePartnersBuilder paramsBuilder = new Api.ParamsForGetMessagePartnersBuilder();
        paramsBuilder.setPage(paramsBuilder_Page);

        // The refresh spinner shows for every request, including load-more pages triggered by
        // scrolling.
        pullToRefreshLayout.setRefreshing(true);

        Api.getInstance()
                .getMessagePartners(getContext(), paramsBuilder, new CUCallback<List<UserPartner>>(getContext(), pullToRefreshLayout) {
                    @Override
                    public void success(List<UserPartner> userPartners) {
                        // The response can arrive after the fragment is detached, and in that case
                        // none of the views are touched.
                        if (!isAdded()) {
                            return;
                        }

                        // An empty page ends paging. On a reset load it also clears the rows so
                        // the empty view appears; on an append the existing rows stay and only the
                        // spinners are hidden.
                        if (userPartners.size() <= 0) {
                            if (resetResults) {
                                getAdapter().clear();
                            }
                            noMoreItems = true;
                            LinearLayout progressBar_ll = footerView.findViewById(R.id.progressBar_ll);
                            progressBar_ll.setVisibility(View.GONE);
                            progressBar.setVisibility(View.GONE);
                        } else {
                            updateResults(userPartners, resetResults);
                        }

                        isLoading = false;
                        pullToRefreshLayout.setRefreshing(false);
                        pullToRefreshLayout_empty.setRefreshing(false);
                    }

                    @Override
                    public void failure(Callback.Error error, JSONObject json) {
                        if (!isAdded()) {
                            return;
                        }

                        // An unauthenticated user is sent to onboarding, and paging stops.
                        if (error.equals(Callback.Error.NOT_AUTHENTICATED)) {
                            OnBoardingActivity.gotoOnBoardingActivity(getActivity());
                            noMoreItems = true;
                        }

                        LinearLayout progressBar_ll = footerView.findViewById(R.id.progressBar_ll);
                        progressBar_ll.setVisibility(View.GONE);

                        // error, restore old data into the adapter
                        if (alreadyLoaded != null) {
                            // Restores the adapter that holds the last successfully loaded rows.
                            list.setAdapter(alreadyLoaded);
                            alreadyLoaded.notifyDataSetChanged();
                        }

                        isLoading = false;
                        progressBar.setVisibility(View.GONE);
                        pullToRefreshLayout.setRefreshing(false);
                        pullToRefreshLayout_empty.setRefreshing(false);
                    }
                });
    }

    /**
     * Applies a page of results: a reset replaces the rows and an append adds them at the end.
     * Null results leave the rows unchanged, but the fragment still becomes idle.
     */
    private void updateResults(final List<UserPartner> results, final boolean resetResults) {
        ChatsResultsAdapter adapter = getAdapter();

        // Empty reset pages are already cleared in success, so this guard only matters for direct
        // calls with an empty list.
        if (resetResults && results != null && results.size() != 0) {
            // only clear the already loaded items when new ones arrived
            adapter.clear();
        }

        if (results != null) {
            for (UserPartner user : results) {
                adapter.add(user);
            }
            adapter.notifyDataSetChanged();
        }

        // Kept so the failure path can reattach these rows.
        alreadyLoaded = adapter;

        isLoading = false;
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Without arguments, onViewCreated opens no chat.
     */
    public static ChatsFragment newInstance() {
        ChatsFragment newFragment = new ChatsFragment();
        return newFragment;
    }

    /**
     * chatId is stored under ARG_CHAT_ID; a null value opens no chat on view creation.
     */
    public static ChatsFragment newInstance(@Nullable String chatId) {
        Bundle args = new Bundle();
        args.putString(ARG_CHAT_ID, chatId);

        ChatsFragment newFragment = new ChatsFragment();
        newFragment.setArguments(args);
        return newFragment;
    }

    private ChatsResultsAdapter getAdapter() {
        // The adapter given to the list sits inside the HeaderViewListAdapter that ListView
        // creates because of the footer, and this unwraps it.
        return (ChatsResultsAdapter)((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Only the chats list gets this menu; its title is the long-pressed partner's name.
        if (v.getId() == R.id.listResults) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            UserPartner userPartner = getAdapter().getItem(info.position);
            menu.setHeaderTitle(userPartner.name);

            getActivity().getMenuInflater().inflate(R.menu.chat_context, menu);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // Both menu actions act on the partner in the long-pressed row.
        final UserPartner userPartner = getAdapter().getItem(info.position);

        switch (item.getItemId()) {
            case R.id.profile_partner:
                ((FragmentActivity_Interface)getActivity()).switchTo(ProfileFragment.newInstance(UserHelper.userPartnerToUser(userPartner)), true);
                return true;
            case R.id.delete_chat:
                // The chat is deleted only after the yes button is confirmed, and the request
                // identifies it by the partner's conversationKey.
                MessageUtils.showYesNoDialog(
                        getActivity(),
                        getString(R.string.ask_sure), // title
                        getString(R.string.friends_delete_sure), // message
                        getString(R.string.yes), // yes button text
                        getString(R.string.no), // no button text
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {

                                    case DialogInterface.BUTTON_POSITIVE: // yes button clicked
                                        Api.ParamsForDeleteMessagePartnerBuilder params = new Api.ParamsForDeleteMessagePartnerBuilder();
                                        params.setKeyIsUserToken(false);
                                        Api.getInstance().deleteMessagePartner(getActivity(), userPartner.conversationKey, params, new CUCallback<Void>(getContext(), getString(R.string.chats_deleted_error)) {

                                            @Override
                                            public void success(Void aVoid) {
                                                // The toast and the reload run only while the
                                                // fragment still has an activity.
                                                if (getActivity() != null) {
                                                    Toast.makeText(getActivity(), getString(R.string.chats_deleted_success), Toast.LENGTH_SHORT).show();

                                                    // refresh list
                                                    loadMessagePartners();
                                                }
                                            }
                                        });
                                        break;

                                    case DialogInterface.BUTTON_NEGATIVE: // no button clicked, dismiss the confirm dialog
                                        dialog.dismiss();
                                        break;
                                }
                            }
                        }
                );
                return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onRefresh() {
        // Reloads page one, then sets the parent fragment as the activity's badge-count listener
        // before asking it to update tab badges. This requires the host to be MainActivity and the
        // parent fragment to implement TabHostFragment.OnUserEventStatusCountsListener.
        loadMessagePartners();
        ((MainActivity)getActivity()).setOnUserEventStatusCountsListener((TabHostFragment.OnUserEventStatusCountsListener)getParentFragment());
        ((MainActivity)getActivity()).updateTabBadges();
    }

    /**
     * Created in onResume when the user is authorized and cancelled in onPause, so it only ticks
     * between those two calls.
     */
    private Timer autoUpdate;
    @Override
    public void onResume() {
        super.onResume();

        // reload the chat partners
        loadMessagePartners();

        if (Api.getInstance().isAuthorized()) {
            autoUpdate = new Timer();
            // TimerTask runs on a background thread, so the reload is posted to the UI thread,
            // where the views are changed. With a delay of 0 the first tick follows right after
            // the load started just above, then repeats every 30 000 ms.
            autoUpdate.schedule(new TimerTask() {
                @Override
                public void run() {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            loadMessagePartners();
                        }
                    });
                }
            }, 0, 30 * 1000);
        }
    }

    @Override
    public void onPause() {
        if (autoUpdate != null) autoUpdate.cancel();
        super.onPause();
    }


    /**
     * Handles profile-image taps forwarded by the adapter. The tapped view's tag carries the
     * UserPartner whose profile opens.
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.img:
                UserPartner user = (UserPartner)v.getTag();

                ProfileFragment profileFragment = ProfileFragment.newInstance(UserHelper.userPartnerToUser(user));
                ((MainActivity)getActivity()).switchTo(profileFragment, true);
                break;
        }
    }

}
