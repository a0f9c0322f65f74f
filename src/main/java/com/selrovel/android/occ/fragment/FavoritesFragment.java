/*
 * Lists the cars the user follows, loaded through Api.getFollowedCars on every resume and on each
 * pull-to-refresh. It works with two swipe layouts, one around the list and one used as the list's
 * empty view. The empty view starts in the refreshing state until the first result or failure
 * arrives. Tapping a row or choosing the context menu entry opens the car profile. The remove
 * entry asks for confirmation, calls unfollowCar and reloads. Every navigation casts the host to
 * SettingsActivity and hands it a MainActivity intent carrying a goto target and an extra Bundle,
 * so the fragment must live in a SettingsActivity.
 */
package com.selrovel.android.occ.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selrovel.android.occ.CarHandler;
import com.selrovel.android.occ.R;
import com.selrovel.android.occ.activity.MainActivity;
import com.selrovel.android.occ.activity.SettingsActivity;
import com.selrovel.android.occ.adapter.CarResultsAdapter;
import com.selrovel.android.occ.ui.OCCSwipeRefreshLayout;
import com.selrovel.android.occ.util.MessageUtils;
import com.selrovel.android.occ.util.callbacks.CUCallback;

import de.torralix.occ.Api;
import de.torralix.occ.Callback;
import de.torralix.occ.models.Car;
import de.torralix.occ.models.User;

import java.util.List;

import org.json.JSONObject;

public class FavoritesFragment extends ToolbarFragment implements SwipeRefreshLayout.OnRefreshListener,
        AdapterView.OnItemClickListener {

    private CarResultsAdapter adapter;
    private OCCSwipeRefreshLayout pullToRefreshLayout;
    private OCCSwipeRefreshLayout pullToRefreshLayout_empty;
    private TextView mSubTitle;

    public FavoritesFragment() {
    }

    public static FavoritesFragment newInstance() {
        return new FavoritesFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_favorites, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initToolbar(view);
        // Both swipe layouts call back into onRefresh, so a pull on either the filled list or the
        // empty view reloads the favorites.
        pullToRefreshLayout = (OCCSwipeRefreshLayout) view.findViewById(R.id.pullToRefresh);
        pullToRefreshLayout.setSize(SwipeRefreshLayout.LARGE);
        pullToRefreshLayout.setOnRefreshListener(this);

        pullToRefreshLayout_empty = (OCCSwipeRefreshLayout) view.findViewById(android.R.id.empty);
        pullToRefreshLayout_empty.setSize(SwipeRefreshLayout.LARGE);
        pullToRefreshLayout_empty.setOnRefreshListener(this);
        // Shows the spinner on the empty view right away, because onResume starts the first load
        // before any data exists.
        pullToRefreshLayout_empty.setRefreshing(true);

        TextView txtFindCars = (TextView) view.findViewById(R.id.txtFindCars);
        txtFindCars.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentCarFinder = MainActivity.intentToThenGoto(
                        getActivity(), MainActivity.GotoTarget.ACTIVITY_MAIN_TAB_CAR_FINDER
                );
                ((SettingsActivity) getActivity()).gotoMainActivity(intentCarFinder);
            }
        });

        ListView list = (ListView) view.findViewById(R.id.listFavorites);
        // The adapter, click listeners and context menu are attached only when the list has no
        // adapter yet.
        if (list.getAdapter() == null) {
            list.setEmptyView(view.findViewById(android.R.id.empty));
            adapter = new CarResultsAdapter(getActivity(), R.layout.row_result);
            // Rows show prices as not exact.
            adapter.setIsExactPrice(false);
            adapter.setProfileClickedListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The profile button's view tag is expected to hold the User of that row,
                    // which is forwarded as a parcelable to the profile screen.
                    User user = (User) v.getTag();
                    Bundle extraBundle = new Bundle();
                    extraBundle.putParcelable("ProfileFragment.user", user);
                    Intent userProfile = MainActivity.intentToThenGoto(
                            getActivity(), MainActivity.GotoTarget.ACTIVITY_MAIN_USER_PROFILE);
                    userProfile.putExtra("MainActivity.ARGS_GOTO_EXTRA", extraBundle);
                    ((SettingsActivity) getActivity()).gotoMainActivity(userProfile);
                }
            });
            list.setAdapter(adapter);
            list.setOnItemClickListener(this);

            registerForContextMenu(list);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the fragment triggers a fresh network load, so removals made elsewhere
        // show up.
        onRefresh();
    }

    private void initToolbar(View view) {
            view.findViewById(R.id.toolbarPlus_Image).setVisibility(View.GONE);
            view.findViewById(R.id.toolbarPlus).setVisibility(View.GONE);

            mSubTitle = (TextView)view.findViewById(R.id.toolbarSubTitle);

        setToolbarTitle(getString(R.string.favorites_title));
        // The subtitle shows a count of zero until updateList replaces it with the loaded size.
        mSubTitle.setText(getString(R.string.favorites_items_count, 0));
    }

    @Override
    public void onRefresh() {
        requestFollowedCars();
    }

    @Override
    public void onItemClick(AdapterView<?> l, View v, int position, long id) {
        Bundle extraBundle = new Bundle();
        CarResultsAdapter.CarWithHeaderInfo carWrapper = adapter.getItem(position);
        // Even without an item at that position, the car profile is opened, with an empty extra
        // Bundle and no car id.
        if (carWrapper != null) {
            extraBundle.putString("CarsEditFragment.car_id", carWrapper.car.nickUrl);
        }
        Intent carProfile = MainActivity.intentToThenGoto(
                getActivity(), MainActivity.GotoTarget.ACTIVITY_MAIN_CAR_PROFILE);
        carProfile.putExtra("MainActivity.ARGS_GOTO_EXTRA", extraBundle);
        ((SettingsActivity) getActivity()).gotoMainActivity(carProfile);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Only the favorites list gets a menu; its header is the car's nick, resolved through
        // CarHandler, when the row has a car.
        switch (v.getId()) {
            case R.id.listFavorites:
                AdapterView.AdapterContextMenuInfo info =
                        (AdapterView.AdapterContextMenuInfo) menuInfo;
                CarResultsAdapter.CarWithHeaderInfo carWrapper = adapter.getItem(info.position);
                if (carWrapper != null) {
                    CarHandler carHandler = new CarHandler(carWrapper.car);
                    menu.setHeaderTitle(carHandler.getNick());
                }
                getActivity().getMenuInflater().inflate(R.menu.favorite_context, menu);
                break;
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        CarResultsAdapter.CarWithHeaderInfo carWrapper = adapter.getItem(info.position);
        // Returns false when no car is at the pressed position, so no entry is handled.
        if (carWrapper == null) {
            return false;
        }
        // Read once and kept final so the dialog callback below removes the car that was pressed,
        // even if the list reloads meanwhile.
        final String carId = carWrapper.car.nickUrl;
        switch (item.getItemId()) {
            case R.id.show_carprofile:
                Bundle extraBundle = new Bundle();
                extraBundle.putString("CarsEditFragment.car_id", carId);
                Intent carProfile = MainActivity.intentToThenGoto(
                        getActivity(), MainActivity.GotoTarget.ACTIVITY_MAIN_CAR_PROFILE);
                carProfile.putExtra("MainActivity.ARGS_GOTO_EXTRA", extraBundle);
                ((SettingsActivity) getActivity()).gotoMainActivity(carProfile);
                return true;
            case R.id.delete_favorite:
                MessageUtils.showYesNoDialog(getActivity(),
                        getString(R.string.ask_sure),
                        getString(R.string.favorites_delete_sure),
                        getString(R.string.yes),
                        getString(R.string.no),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // Starts the list spinner before the unfollow request;
                                        // CUCallback receives the same layout and an error message
                                        // for a failed request.
                                        pullToRefreshLayout.setRefreshing(true);
                                        Api.getInstance().unfollowCar(getActivity(), carId, new CUCallback<Void>(getContext(),
                                                pullToRefreshLayout, getString(R.string.car_profile_favcar_action_error)) {
                                            @Override
                                            public void success(Void aVoid) {
                                                // The reply may arrive after the fragment is
                                                // detached, so the toast and reload run only while
                                                // it is still added.
                                                if (isAdded()) {
                                                    Log.d(getClass().getSimpleName(), "success: unfollowCar()");
                                                    Toast.makeText(getActivity(), getString(R.string.car_profile_favcar_action_remove_success), Toast.LENGTH_SHORT).show();
                                                    onRefresh();
                                                }
                                            }
                                        });
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        dialog.dismiss();
                                        break;
                                }
                            }
                        });

                return true;
        }
        return super.onContextItemSelected(item);
    }

    private void requestFollowedCars() {
        // The list spinner is set here; the empty view's spinner is stopped in both the success
        // and failure paths below.
        pullToRefreshLayout.setRefreshing(true);
        Api.getInstance().getFollowedCars(getActivity(), new CUCallback<List<Car>>(getContext(), pullToRefreshLayout) {
            @Override
            public void success(List<Car> cars) {
                Log.d(getClass().getSimpleName(), "success: " + cars);
                // Skips the UI update when the fragment has been detached before the response
                // arrived.
                if (isAdded()) {
                    pullToRefreshLayout_empty.setRefreshing(false);
                    updateList(cars);
                }
            }

            @Override
            public void failure(Callback.Error error, JSONObject jsonResponse) {
                if (pullToRefreshLayout_empty != null) {
                    pullToRefreshLayout_empty.setRefreshing(false);
                }
                // After the empty-view spinner is stopped, the failure is passed on to
                // CUCallback's own handling.
                super.failure(error, jsonResponse);
            }
        });
    }

    private void updateList(List<Car> cars) {
        // The subtitle is formatted with the number of cars received, for example 3 cars gives
        // favorites_items_count with 3.
        mSubTitle.setText(getString(R.string.favorites_items_count, cars.size()));
        // Replaces the whole list instead of merging, so a car no longer followed disappears on
        // the next load.
        adapter.clear();
        for (Car car : cars) {
            CarResultsAdapter.CarWithHeaderInfo carWithHeaderInfo = new CarResultsAdapter.CarWithHeaderInfo(car);
            // Every favorite is marked as a HIT result type, so all rows use the same header type
            // in the shared results adapter.
            carWithHeaderInfo.headerResultType = CarResultsAdapter.ResultType.HIT;
            adapter.add(carWithHeaderInfo);
        }
        adapter.notifyDataSetChanged();
    }
}
