/*
 * Shows one chat conversation with a single partner: it loads the messages page by page from
 * `Api`, lets the user send new ones, and reloads on pull, on send and on a 30-second timer.
 * `onViewCreated` sets up the toolbar menu, the list with its load-more header and the send
 * button, then starts the first load and marks the messages as seen. `loadMessages(true)`
 * refetches page 1 and replaces the adapter contents. `loadMessages(false)` fetches the next page
 * and inserts it above the current rows. Both paths go through `updateResults`, which skips
 * redrawing when page 1 matches the cached ids. The fields `page`, `isLoading` and `noMoreItems`
 * are shared between the header button, the callbacks and the timer.
 */
package com.selrovel.android.occ.fragment.mailbox;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.selrovel.android.occ.R;
import com.selrovel.android.occ.activity.MainActivity;
import com.selrovel.android.occ.adapter.ChatResultsAdapter;
import com.selrovel.android.occ.fragment.ProfileFragment;
import com.selrovel.android.occ.ui.CUToolbar;
import com.selrovel.android.occ.ui.ResizeRelativeLayout;
import com.selrovel.android.occ.util.FragmentActivity_Interface;
import com.selrovel.android.occ.util.GoogleTagManagerUtil;
import com.selrovel.android.occ.util.MessageUtils;
import com.selrovel.android.occ.util.UserHelper;
import com.selrovel.android.occ.util.callbacks.CUCallback;

import de.torralix.occ.Api;
import de.torralix.occ.Callback;
import de.torralix.occ.models.UserInteraction;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Acts as the refresh listener for both swipe layouts and as the keyboard listener of the
 * `ResizeRelativeLayout` root, so keyboard changes reach `onShown` and `onHidden`.
 */
public class ChatFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, ResizeRelativeLayout.OnSoftKeyboardListener {

    /**
     * Read only once, for the first toolbar title, with "-" as the fallback; `updateResults` can
     * replace that title later.
     */
    public static final String ARG_PARTNER_NAME = "ChatFragment.partner_name";
    public static final String ARG_USER_ID = "ChatFragment.user_id";

    /**
     * A new `Timer` is made in each `onResume` and cancelled in `onPause`.
     */
    private Timer autoUpdate;

    private SwipeRefreshLayout pullToRefreshLayout;
    /**
     * Wraps the list's empty view, so pulling to refresh also works while no message rows are
     * shown.
     */
    private SwipeRefreshLayout pullToRefreshLayout_empty;

    private StickyListHeadersListView list;

    /**
     * Header row at the top of the list that holds the load-more button and its own progress bar.
     */
    private View headerView;
    private ProgressBar headerViewProgressBar;

    private ProgressBar progressBar;

    private EditText editText;

    /**
     * While true, the load-more button is ignored; it is set at the start of each load and cleared
     * in `finished()` and in `updateResults`.
     */
    private boolean isLoading;
    /**
     * Set when a fetched page comes back empty; only a full reload clears it.
     */
    private boolean noMoreItems;
    /**
     * The page number sent to `getMessages`. It starts at 1 and is raised by the load-more button.
     */
    private int page;

    private String userID;

    /**
     * The last page-1 result, kept only to spot a reload that brings no new ids.
     */
    private List<UserInteraction> cachedResults;

    /**
     * A pull on either swipe layout runs a full reload from page 1.
     */
    @Override
    public void onRefresh() {
        loadMessages();
    }

    /**
     * Blocks a second send while one request is pending; both callback paths clear it again.
     */
    private boolean alreadySent = false;

    /**
     * `view` is the fragment's root view, so `txtSend` is found there. The button is dimmed to
     * half alpha while the request runs. On success the input is cleared and page 1 reloaded, so
     * the new message shows up. Alpha and the flag are reset before the `isAdded` check, so they
     * are restored even after detach.
     */
    public void sendMessage(final View view) {
        if(!alreadySent) {
            view.findViewById(R.id.txtSend).setAlpha(.5f);
            alreadySent = true;
            Api.ParamsForSendMessageToUserBuilder paramsBuilder = new Api.ParamsForSendMessageToUserBuilder();
            paramsBuilder.setBody(editText.getText().toString());
            Api.getInstance().sendMessageToUser(getActivity(), userID, paramsBuilder, new CUCallback<UserInteraction>(getActivity()) {
                @Override
                public void success(UserInteraction interaction) {
                    view.findViewById(R.id.txtSend).setAlpha(1f);
                    alreadySent = false;
                    if (ChatFragment.this.isAdded()) {
                        editText.setText("");
                        loadMessages();
                    }
                }

                @Override
                public void failure(Callback.Error error, JSONObject json) {
                    view.findViewById(R.id.txtSend).setAlpha(1f);
                    alreadySent = false;
                    if (ChatFragment.this.isAdded()) {
                        // The inherited failure handling only runs while the fragment is still
                        // attached.
                        super.failure(error, json);
                    }
                }
            });
        }
    }

    /**
     * A fire-and-forget call; the anonymous `CUCallback` overrides nothing, so its default
     * handlers run.
     */
    private void markMessagesAsSeen() {
        Api.getInstance().markMessagesAsSeen(getActivity(), userID, new CUCallback<Void>(getContext()) {
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout root must be a `ResizeRelativeLayout` for this cast and for the keyboard
        // listener to hook in.
        ResizeRelativeLayout res = (ResizeRelativeLayout) inflater.inflate(R.layout.fragment_chat, container, false);
        res.setOnSoftKeyboardListener(this);
        return res;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        GoogleTagManagerUtil.pushOpenScreenEvent(getActivity(), "Chat", Api.getInstance().getCurrentUser());

        ((CUToolbar.CUToolbarHolder) getActivity()).getToolbar().setTitle(getString(R.string.chat_title, getArguments().getString(ARG_PARTNER_NAME, "-")));
        ((CUToolbar.CUToolbarHolder) getActivity()).getToolbar().setSubtitle("");

        ((CUToolbar.CUToolbarHolder) getActivity()).getToolbar().getMenu().clear();
        ((CUToolbar.CUToolbarHolder) getActivity()).getToolbar().hideButton();
        ((CUToolbar.CUToolbarHolder) getActivity()).getToolbar().displayBackIcon(getActivity());
        ((CUToolbar.CUToolbarHolder) getActivity()).getToolbar().inflateMenu(R.menu.chat);
        ((CUToolbar.CUToolbarHolder) getActivity()).getToolbar().setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            // "Profile" opens `ProfileFragment` for a dummy user built from `userID`; "delete"
            // asks for confirmation first.
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.profile_partner:
                        ((FragmentActivity_Interface) getActivity()).switchTo(ProfileFragment.newInstance(UserHelper.generateDummyUser(userID)), true);
                        return true;
                    case R.id.delete_chat:
                        MessageUtils.showYesNoDialog(getActivity(), getString(R.string.ask_sure), getString(R.string.friends_delete_sure), getString(R.string.yes), getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // With an empty or null `userID`, neither button runs any code
                                // here.
                                if (userID != null && !userID.isEmpty()) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            Api.ParamsForDeleteMessagePartnerBuilder paramsForDeleteMessagePartnerBuilder = new Api.ParamsForDeleteMessagePartnerBuilder();
                                            paramsForDeleteMessagePartnerBuilder.setKeyIsUserToken(true);
                                            Api.getInstance().deleteMessagePartner(getActivity(), userID, paramsForDeleteMessagePartnerBuilder, new CUCallback<Void>(getContext(), getString(R.string.chats_deleted_error)) {
                                                @Override
                                                public void success(Void aVoid) {
                                                    // The fragment may be detached by the time the
                                                    // delete returns. On success it leaves the chat by
                                                    // popping the back stack.
                                                    if (getActivity() != null) {
                                                        Toast.makeText(getActivity(), getString(R.string.chats_deleted_success), Toast.LENGTH_SHORT).show();
                                                        getActivity().getSupportFragmentManager().popBackStack();
                                                    }
                                                }
                                            });
                                            break;

                                        case DialogInterface.BUTTON_NEGATIVE:
                                            dialog.dismiss();
                                            break;
                                    }
                                }
                            }
                        });
                        return true;
                    default:
                        return false;
                }
            }
        });

        // `isLoading` starts as true so load-more clicks are ignored until the first load
        // finishes.
        page = 1;
        noMoreItems = false;
        isLoading = true;
        cachedResults = null;

        pullToRefreshLayout = ((SwipeRefreshLayout) view.findViewById(R.id.pullToRefresh));
        pullToRefreshLayout.setSize(SwipeRefreshLayout.LARGE);
        pullToRefreshLayout.setOnRefreshListener(this);

        pullToRefreshLayout_empty = ((SwipeRefreshLayout) view.findViewById(android.R.id.empty));
        pullToRefreshLayout_empty.setSize(SwipeRefreshLayout.LARGE);
        pullToRefreshLayout_empty.setOnRefreshListener(this);

        // Falls back to "" when the argument is missing.
        userID = getArguments().getString(ARG_USER_ID, "");
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        editText = (EditText) view.findViewById(R.id.editText);

        // Init list
        list = (StickyListHeadersListView)view.findViewById(R.id.listResults);

        // Inflated without a parent and added as a list header before the adapter is set.
        headerView = getActivity().getLayoutInflater().inflate(R.layout.row_chat_loadmore, null, false);
        headerViewProgressBar = (ProgressBar) headerView.findViewById(R.id.progressBar);

        list.addHeaderView(headerView);

        ChatResultsAdapter adp = new ChatResultsAdapter(getActivity(), R.layout.row_chat, R.layout.row_chat_header);
        list.setAdapter(adp);

        // The empty view is the second swipe layout, so the pull gesture stays available with no
        // rows.
        list.setEmptyView(view.findViewById(android.R.id.empty));

        // Load more button click event
        Button button = (Button) headerView.findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while a load runs or after an empty page. For example, after page 1 has
                // loaded, one click requests page 2 with `resetResults` false.
                if (!noMoreItems && !isLoading) {
                    headerViewProgressBar.setVisibility(View.VISIBLE);
                    page++;
                    loadMessages(false);
                }
            }
        });

        view.findViewById(R.id.txtSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the root view so `sendMessage` can find the send button.
                sendMessage(view);
            }
        });

        // Both calls are asynchronous and run in parallel.
        loadMessages();
        markMessagesAsSeen();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resize mode lets the chat layout shrink above the keyboard; `onDestroy` sets pan mode
        // when the fragment goes.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    private void loadMessages() {
        loadMessages(true);
    }

    /**
     * `resetResults` chooses between a full page-1 reload and fetching the current `page` as an
     * extra page.
     */
    private void loadMessages(final boolean resetResults) {
        isLoading = true;

        if (resetResults) {
            page = 1;
            noMoreItems = false;
            // Shows the load-more area again in case an earlier empty page hid it.
            RelativeLayout loadMoreRl = (RelativeLayout) headerView.findViewById(R.id.progressBar_rl);
            loadMoreRl.setVisibility(View.VISIBLE);
        }

        Api.ParamsForGetMessagesBuilder paramsBuilder = new Api.ParamsForGetMessagesBuilder();
        paramsBuilder.setPage(page);

        Api.getInstance().getMessages(getActivity(), userID, paramsBuilder, new CUCallback<List<UserInteraction>>(getContext()) {
            @Override
            public void success(List<UserInteraction> interaction) {
                if (ChatFragment.this.isAdded()) {
                    // An empty page hides the load-more area and the main spinner but leaves the
                    // adapter untouched, so the rows already shown stay.
                    if (interaction.size() <= 0) {
                        noMoreItems = true;
                        RelativeLayout loadMoreRl = (RelativeLayout) headerView.findViewById(R.id.progressBar_rl);
                        loadMoreRl.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                    } else {
                        updateResults(interaction, resetResults);
                    }
                }
            }

            @Override
            public void finished() {
                // Clears the loading state and stops both pull-to-refresh indicators.
                isLoading = false;
                headerViewProgressBar.setVisibility(View.INVISIBLE);

                pullToRefreshLayout.setRefreshing(false);
                pullToRefreshLayout_empty.setRefreshing(false);
            }
        });
    }

    /**
     * Skips redrawing when the new list has the same size as the cache and every new id is in it.
     * For example, cache {5,6,7} with new {7,5,6} counts as equal and nothing changes; new {5,6,8}
     * fails on 8 and redraws. The check also runs for load-more pages, against the same page-1
     * cache.
     */
    private void updateResults(List<UserInteraction> results, boolean resetResults) {
        boolean equal = false;

        // Compare with old results
        if (cachedResults != null && cachedResults.size() == results.size()) {
            equal = true;
            UserInteraction interaction = results.get(0);
            // Titles the toolbar from the first item: with role "partner" it uses the initiator's
            // name, otherwise the partner's. It casts the activity to `MainActivity`.
            if (interaction.role.equals("partner")) {
                ((MainActivity) getActivity()).getToolbar().setTitle(getString(R.string.chat_title, interaction.initiator.name));
            } else {
                ((MainActivity) getActivity()).getToolbar().setTitle(getString(R.string.chat_title, interaction.partner.name));
            }

            for (UserInteraction userInteraction : results) {
                boolean subEqual = false;

                for (UserInteraction cachedInteraction : cachedResults) {
                    // Ids are compared by their int values, not by object reference.
                    if (userInteraction.id.intValue() == cachedInteraction.id.intValue()) {
                        subEqual = true;
                        break;
                    }
                }

                if (!subEqual) {
                    equal = false;
                    break;
                }
            }
        }

        if (!equal) {
            // Only page 1 is kept, so each full reload is compared against that page alone.
            if (resetResults) {
                // Only page 1 is kept, so each full reload is compared against that page alone.
                cachedResults = results;
            }

            ChatResultsAdapter adapter = getAdapter();

            if (resetResults) {
                adapter.clear();
            }

            // Ascending by `createdAt`; a pair where either date is null counts as equal.
            Collections.sort(results, new Comparator<UserInteraction>() {
                @Override
                public int compare(UserInteraction lhs, UserInteraction rhs) {
                    return (lhs.createdAt != null && rhs.createdAt != null) ? lhs.createdAt.compareTo(rhs.createdAt) : 0;
                }
            });

            // For an extra page, the sorted list is reversed and each item inserted at 0. So
            // [a1,a2,a3] becomes a3, a2, a1 inserted in turn, which ends as a1,a2,a3 above the
            // existing rows.
            if (!resetResults) {
                Collections.reverse(results);
            }

            for (UserInteraction interaction : results) {
                // Add if message is not empty
                if (interaction.message != null && !TextUtils.isEmpty(interaction.message)) {
                    ChatResultsAdapter.ChatWithHeaderInfo result = new ChatResultsAdapter.ChatWithHeaderInfo(interaction);

                    if (resetResults) {
                        adapter.add(result);
                    } else {
                        adapter.insert(result, 0);
                    }
                }
            }

            adapter.notifyDataSetChanged();

            // Clears loading here too and hides the spinner once rows have been drawn.
            isLoading = false;
            progressBar.setVisibility(View.GONE);

            // Only full reloads jump to the newest row; loading more does not scroll.
            if (resetResults) {
                listScrolltoBottom();
            }
        }
    }

    private void listScrolltoBottom() {
        // Posting waits until the list has handled the data change before selecting the last row.
        list.post(new Runnable() {
            @Override
            public void run() {
                list.setSelection(getAdapter().getCount() - 1);
            }
        });
    }

    /**
     * Without a partner name, the toolbar shows "-" until `updateResults` sets a title.
     */
    public static ChatFragment newInstance(String userID) {
        ChatFragment chatFragment = new ChatFragment();

        Bundle args = new Bundle();
        args.putString(ARG_USER_ID, userID);
        chatFragment.setArguments(args);

        return chatFragment;
    }

    public static ChatFragment newInstance(String userID, String partner_name) {
        ChatFragment chatFragment = new ChatFragment();

        Bundle args = new Bundle();
        args.putString(ARG_USER_ID, userID);
        args.putString(ARG_PARTNER_NAME, partner_name);
        chatFragment.setArguments(args);

        return chatFragment;
    }

    private ChatResultsAdapter getAdapter() {
        // Relies on `list.getAdapter()` returning the `ChatResultsAdapter` set in `onViewCreated`.
        return (ChatResultsAdapter)list.getAdapter();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A delay of 0 reloads at once, then every 30000 ms (30 s). The task runs on the timer
        // thread, so it returns when there is no activity and otherwise hops to the UI thread.
        autoUpdate = new Timer();
        autoUpdate.schedule(new TimerTask() {
            @Override
            public void run() {
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        // Drops a tick that reaches the UI thread after the fragment has paused.
                        if (ChatFragment.this.isResumed()) {
                            loadMessages();
                        }
                    }
                });
            }
        }, 0, 30000);
    }

    @Override
    public void onPause() {
        // A cancelled `Timer` cannot be scheduled again, which is why `onResume` builds a fresh
        // one.
        autoUpdate.cancel();
        super.onPause();
    }

    @Override
    public void onShown() {
        listScrolltoBottom();
    }

    @Override
    public void onHidden() {

    }
}
