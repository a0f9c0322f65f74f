/*
 * Shows the user's friendships in one list: a refresh starts two parallel requests, accepted
 * friendships and incoming requests. Each request fills its own backing list through
 * GetPlatformFriendshipCallback, and mergeFriendshipLists then rebuilds the adapter with section
 * headers. A pending-request counter keeps both refresh spinners running until the callbacks have
 * finished. Row buttons accept or reject requests, a tap opens the friend's profile, and a long
 * press offers profile or delete. Each of these server actions ends by calling onRefresh again.
 */
package com.selrovel.android.occ.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.selrovel.android.occ.R;
import com.selrovel.android.occ.activity.MainActivity;
import com.selrovel.android.occ.activity.OnBoardingActivity;
import com.selrovel.android.occ.adapter.FriendshipAdapter;
import com.selrovel.android.occ.ui.CUToolbar;
import com.selrovel.android.occ.util.AndroidApiUtils;
import com.selrovel.android.occ.util.FragmentActivity_Interface;
import com.selrovel.android.occ.util.GoogleTagManagerUtil;
import com.selrovel.android.occ.util.MessageUtils;
import com.selrovel.android.occ.util.callbacks.CUCallback;

import de.torralix.occ.Api;
import de.torralix.occ.Callback;
import de.torralix.occ.models.EnumPlatformFriendshipStatus;
import de.torralix.occ.models.PlatformFriendship;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FriendsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, FriendshipAdapter.RequestButtonListener,
    AdapterView.OnItemClickListener {

  /**
   * Inflated only once and kept for the fragment's lifetime; later onCreateView calls detach it
   * from its old parent and return it again.
   */
  private View rootLayout;
  /**
   * Wraps the list; updateUI shows either this layout or pullToRefreshEmpty and enables only the
   * visible one.
   */
  private SwipeRefreshLayout pullToRefreshLayout;
  /**
   * Wraps the list's empty view, so a pull-down still refreshes when there are no friendships.
   */
  private SwipeRefreshLayout pullToRefreshEmpty;
  private ListView list;
  private FriendshipAdapter adapter;
  /**
   * Counts list requests still in flight: onRefresh adds 2 and each callback's finished subtracts
   * 1. For example, two quick refreshes give 4, and the spinners stay on until all four requests
   * finish.
   */
  private int mPendingRequests;
  /**
   * The two lists are owned here and filled in place by the callbacks, which keep the same
   * instances; mergeFriendshipLists reads both.
   */
  private List<PlatformFriendship> friendshipInbox = new ArrayList<>();
  private List<PlatformFriendship> friendshipAccepted = new ArrayList<>();

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    if(rootLayout == null) {
      // Not attached to the container here, because the returned view is attached by the fragment
      // machinery.
      rootLayout = inflater.inflate(R.layout.fragment_friends, container, false);
      list = (ListView) rootLayout.findViewById(R.id.listFriends);
    } else {
      // remove the view if it has a parent so we can safely reuse the inflated layout
      if(rootLayout.getParent() != null)
        ((ViewGroup) rootLayout.getParent()).removeView(rootLayout);
    }

    return rootLayout;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    // Records the screen opening, then sets up the shared activity toolbar. The host activity must
    // implement CUToolbar.CUToolbarHolder and CUToolbar.OnNavigationIconClickedListener, or these
    // casts fail. The menu is cleared before the friends menu is inflated, so only this screen's
    // items appear.
    GoogleTagManagerUtil.pushOpenScreenEvent(getContext(), "Freunde", Api.getInstance().getCurrentUser());

    // prepare toolbar
    ((CUToolbar.CUToolbarHolder) getActivity()).getToolbar().setTitle("Freunde");
    ((CUToolbar.CUToolbarHolder) getActivity()).getToolbar().setSubtitle("");
    ((CUToolbar.CUToolbarHolder) getActivity()).getToolbar().getMenu().clear();
    ((CUToolbar.CUToolbarHolder) getActivity()).getToolbar().hideButton();
    ((CUToolbar.CUToolbarHolder) getActivity()).getToolbar().displayHamburgerIcon((CUToolbar.OnNavigationIconClickedListener) getActivity());
    ((CUToolbar.CUToolbarHolder) getActivity()).getToolbar().inflateMenu(R.menu.friends);
    ((CUToolbar.CUToolbarHolder) getActivity()).getToolbar().setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
      @Override
      public boolean onMenuItemClick(MenuItem item) {
        boolean ret = false;
        switch (item.getItemId()) {
          case R.id.invite_contacts:
            // The current user may be absent, and then the invite mail is composed without a name.
            if (Api.getInstance().getCurrentUser() != null) {
              AndroidApiUtils.composeInviteContactMail(getActivity(), Api.getInstance().getCurrentUser().name);
            } else {
              AndroidApiUtils.composeInviteContactMail(getActivity(), null);
            }
            ret = true;
            break;
        }

        // False for any other item, so it is not reported as handled.
        return ret;
      }
    });

    pullToRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.pullToRefresh);
    pullToRefreshEmpty = (SwipeRefreshLayout) view.findViewById(R.id.pullToRefreshEmpty);
    // Binding the refresh layouts also starts the first load.
    initPullToRefresh();

    // The list and its adapter survive view recreation together with rootLayout, so this check
    // stops the adapter, empty view and listeners from being set up twice.
    if (list.getAdapter() == null) {
      adapter = new FriendshipAdapter(getContext(), -1, this);
      list.setAdapter(adapter);
      list.setEmptyView(view.findViewById(R.id.pullToRefreshEmpty));
      list.setOnItemClickListener(this);
      // Long-pressing a row opens the menu built in onCreateContextMenu.
      registerForContextMenu(list);
    }
  }

  protected void initPullToRefresh() {
    pullToRefreshEmpty.setSize(SwipeRefreshLayout.LARGE);
    pullToRefreshEmpty.setOnRefreshListener(this);
    pullToRefreshLayout.setSize(SwipeRefreshLayout.LARGE);
    pullToRefreshLayout.setOnRefreshListener(this);
    // The spinner is switched on before onRefresh, so it shows from the first frame.
    pullToRefreshLayout.setRefreshing(true);

    this.onRefresh();
  }

  protected void requestFriendsList() {
    pullToRefreshLayout.setRefreshing(true);
    // The field itself is passed in, so the callback writes the results straight into
    // friendshipAccepted.
    Api.getInstance().getPlatformFriendships(getContext(), new GetPlatformFriendshipCallback(friendshipAccepted));
  }

  protected void requestFriendsInbox() {
    pullToRefreshLayout.setRefreshing(true);
    // Same as requestFriendsList, but the results land in friendshipInbox.
    Api.getInstance().getPlatformFriendshipsInbox(getContext(), new GetPlatformFriendshipCallback(friendshipInbox));
  }

  @Override
  public void onRefresh() {
    // Without authorization no request is made and the counter is left unchanged; the user is sent
    // to onboarding instead.
    if (Api.getInstance().isAuthorized()) {
      // The counter is raised before either request starts. A fast first callback therefore brings
      // it only to 1 and cannot stop the spinners early.
      mPendingRequests += 2;
      requestFriendsList();
      requestFriendsInbox();
    } else {
      OnBoardingActivity.gotoOnBoardingActivity(getContext());
    }
  }

  protected void updateLoadingIndicator() {
    mPendingRequests--;
    // The count is clamped at 0 so that extra decrements cannot carry over. Otherwise, with a
    // count of -1, the next refresh would reach only 1 and stop the spinners after a single
    // request.
    if (mPendingRequests <= 0) {
      mPendingRequests = 0;
      pullToRefreshLayout.setRefreshing(false);
      pullToRefreshEmpty.setRefreshing(false);
    }
  }

  /**
   * Row order is: a requests header (only if the inbox is not empty), the incoming rows, an
   * accepted header (only when both lists have entries), then the accepted rows. For example, 2
   * requests and 3 friends give 7 rows, while 0 requests and 3 friends give 3 rows with no header.
   * Header rows count in the adapter positions that the click handlers receive.
   */
  protected void mergeFriendshipLists() {
    adapter.clear();
    if (!friendshipInbox.isEmpty()) {
      adapter.add(new FriendshipAdapter.PlatformFriendshipSection(getString(R.string.friends_section_requests)));
    }
    for (PlatformFriendship f : friendshipInbox) {
      adapter.add(new FriendshipAdapter.PlatformFriendshipIncoming(f));
    }

    if (!friendshipInbox.isEmpty() && !friendshipAccepted.isEmpty()) {
      adapter.add(new FriendshipAdapter.PlatformFriendshipSection(getString(R.string.friends_section_accepted)));
    }
    for (PlatformFriendship f : friendshipAccepted) {
      adapter.add(new FriendshipAdapter.PlatformFriendshipOutgoing(f));
    }
    adapter.notifyDataSetChanged();
  }

  /**
   * Runs after each list request succeeds, so one refresh redraws the list twice, the first time
   * with only one list updated.
   */
  protected void updateUI() {
    mergeFriendshipLists();

    // Only the visible refresh layout stays enabled, so a pull gesture is handled by exactly one
    // of them.
    if (friendshipInbox.isEmpty() && friendshipAccepted.isEmpty()) {
      pullToRefreshLayout.setVisibility(View.GONE);
      pullToRefreshLayout.setEnabled(false);
      pullToRefreshEmpty.setVisibility(View.VISIBLE);
      pullToRefreshEmpty.setEnabled(true);
    } else {
      pullToRefreshLayout.setVisibility(View.VISIBLE);
      pullToRefreshLayout.setEnabled(true);
      pullToRefreshEmpty.setVisibility(View.GONE);
      pullToRefreshEmpty.setEnabled(false);
    }
  }

  @Override
  public void onRejectedButtonClicked(Integer position) {
    // Clicks without a position, or on rows that yield no friendship, are ignored.
    if (position == null)
      return;

    final PlatformFriendship friendship = adapter.getItem(position).get();
    if (friendship == null)
      return;

    // On success it shows a toast, reloads the list and asks MainActivity to update its tab
    // badges; the host must be a MainActivity. finished also reloads.
    Api.getInstance().rejectPlatformFriendship(getContext(), friendship.id, new CUCallback<PlatformFriendship>(getContext(), getString(R.string.friends_rejected_error)) {

      @Override
      public void success(PlatformFriendship platformFriendship) {
        Toast.makeText(getContext(), getString(R.string.friends_rejected_success), Toast.LENGTH_SHORT).show();
        FriendsFragment.this.onRefresh();
        ((MainActivity) getActivity()).updateTabBadges();
      }

      @Override
      public void finished() {
        super.finished();
        FriendsFragment.this.onRefresh();
      }
    });
  }

  @Override
  public void onAcceptedButtonClicked(Integer position) {
    if (position == null)
      return;

    final PlatformFriendship friendship = adapter.getItem(position).get();
    if (friendship == null)
      return;

    // Unlike reject, a failure here also reloads, so the list matches the server again after an
    // error.
    Api.getInstance().acceptPlatformFriendship(getContext(), friendship.id, new CUCallback<PlatformFriendship>(getContext(), getString(R.string.friends_accepted_error)) {

      @Override
      public void success(PlatformFriendship platformFriendship) {
        Toast.makeText(getContext(), getString(R.string.friends_accepted_success), Toast.LENGTH_SHORT).show();
        FriendsFragment.this.onRefresh();
        ((MainActivity)getActivity()).updateTabBadges();
      }

      @Override
      public void failure(Callback.Error error, JSONObject json) {
        super.failure(error, json);
        FriendsFragment.this.onRefresh();
      }

    });
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // The position indexes the merged adapter rows, headers included.
    gotoProfile(adapter.getItem(position).get());
  }

  @Override
  public boolean onContextItemSelected(MenuItem item) {
    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
    // Looked up before the switch so that the dialog listener below can capture it.
    final PlatformFriendship friendship = adapter.getItem(info.position).get();

    switch (item.getItemId()) {
      case R.id.profile_friend:
        gotoProfile(friendship);
        return true;
      case R.id.delete_friend:
        MessageUtils.showYesNoDialog(getContext(), getString(R.string.ask_sure), getString(R.string.friends_delete_sure), getString(R.string.yes), getString(R.string.no), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            switch (which) {
              case DialogInterface.BUTTON_POSITIVE:
                String errorMsg = getString(R.string.friends_deleted_request_error);
                // The error text is chosen by status: an accepted friendship uses the friendship
                // error, anything else the request error.
                if (friendship.status.equals(EnumPlatformFriendshipStatus.ACCEPTED))
                  errorMsg = getString(R.string.friends_deleted_error);

                // After the delete call finishes, the list is reloaded.
                Api.getInstance().deletePlatformFriendship(getContext(), friendship.id, new CUCallback<PlatformFriendship>(getContext(), errorMsg) {

                  @Override
                  public void success(PlatformFriendship platformFriendship) {
                    if (friendship.status.equals(EnumPlatformFriendshipStatus.ACCEPTED))
                      Toast.makeText(getContext(), getString(R.string.friends_deleted_success), Toast.LENGTH_SHORT).show();
                    else
                      Toast.makeText(getContext(), getString(R.string.friends_deleted_request_success), Toast.LENGTH_SHORT).show();
                  }

                  @Override
                  public void finished() {
                    super.finished();
                    FriendsFragment.this.onRefresh();
                  }
                });
                break;

              // Any other button does nothing beyond the dialog's own handling.
              case DialogInterface.BUTTON_NEGATIVE:
                dialog.dismiss();
                break;
            }
          }
        });

        return true;
      default:
        // Items not defined in the friend_context menu fall through to the default handling.
        return super.onContextItemSelected(item);
    }
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    // Builds the menu only for the friends list; the header title is the friend's display name.
    if (v.getId()==R.id.listFriends) {
      AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
      PlatformFriendship friendship = adapter.getItem(info.position).get();
      menu.setHeaderTitle(adapter.getItem(info.position).get().displayName);
      getActivity().getMenuInflater().inflate(R.menu.friend_context, menu);
      final MenuItem delete = menu.findItem(R.id.delete_friend);
      // The delete entry is labelled as deleting a friend or deleting a request, depending on the
      // status.
      if (friendship.status.equals(EnumPlatformFriendshipStatus.ACCEPTED))
        delete.setTitle(R.string.friends_delete);
      else
        delete.setTitle(R.string.friends_delete_request);
    }
  }

  private void gotoProfile(PlatformFriendship friendship) {
    // Navigation is skipped when the friendship carries no user object.
    if (friendship.friendAsUser != null) {
      ((FragmentActivity_Interface) getActivity()).switchTo(ProfileFragment.newInstance(friendship.friendAsUser), true);
    }
  }

  public static FriendsFragment newInstance() {
    FriendsFragment fragment = new FriendsFragment();

    return fragment;
  }

  /**
   * One callback class serves both list requests; the list passed to the constructor decides which
   * backing list it fills.
   */
  private class GetPlatformFriendshipCallback extends CUCallback<List<PlatformFriendship>> {

    List<PlatformFriendship> platformFriendships;

    public GetPlatformFriendshipCallback(List<PlatformFriendship> platformFriendships) {
      // The fragment's context is captured when the request is made.
      super(getContext());
      this.platformFriendships = platformFriendships;
    }

    @Override
    public void success(List<PlatformFriendship> platformFriendships) {
      // The list is cleared and refilled instead of replaced, keeping the instance that the
      // fragment fields point to.
      this.platformFriendships.clear();
      this.platformFriendships.addAll(platformFriendships);
      updateUI();
    }

    @Override
    public void failure(Callback.Error error, JSONObject response) {
      // An authentication failure sends the user to onboarding instead of going to the default
      // error handling.
      if (error.equals(Callback.Error.NOT_AUTHENTICATED)) {
        OnBoardingActivity.gotoOnBoardingActivity(getContext());
      } else {
        super.failure(error, response);
      }
    }

    @Override
    public void finished() {
      // Lowers the pending count once per request, which pairs each finished call with the +2 in
      // onRefresh.
      super.finished();
      updateLoadingIndicator();
    }

  }

}
