/*
 * Shows car search results as a paged list that loads more rows as the user scrolls, or as a map
 * in a child fragment, with a filter summary and a toolbar that shows the hit count. A new search
 * is handed to MainActivity through setSearchParams and then performSearch, and its answer returns
 * through onResultsUpdated, which rebuilds the adapter. Later pages are fetched straight from Api
 * using MainActivity's stored params, and isLoadingMore lets only one page request run at a time.
 * A GoogleApiClient is built in onCreate, connected in onStart and disconnected in onStop. Each
 * location fix is written into currentFilter and, when the filter has no location text,
 * reverse-geocoded to start a new search. Changes from FilterDialog or a QR scan replace
 * currentFilter, refresh the summary and can reload.
 */
package com.selrovel.android.occ.fragment.search;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.selrovel.android.occ.CUApplication;
import com.selrovel.android.occ.FilterDialog;
import com.selrovel.android.occ.R;
import com.selrovel.android.occ.activity.MainActivity;
import com.selrovel.android.occ.adapter.CarResultsAdapter;
import com.selrovel.android.occ.model.CarFilter;
import com.selrovel.android.occ.model.SerializableLatLng;
import com.selrovel.android.occ.ui.CUToolbar;
import com.selrovel.android.occ.ui.OCCSwipeRefreshLayout;
import com.selrovel.android.occ.util.DataUtils;
import com.selrovel.android.occ.util.FragmentActivity_Interface;
import com.selrovel.android.occ.util.GeocodeLocation;
import com.selrovel.android.occ.util.GoogleTagManagerUtil;
import com.selrovel.android.occ.util.MessageUtils;
import com.selrovel.android.occ.util.PermissionsChecker;
import com.selrovel.android.occ.util.callbacks.CUCallback;

import de.torralix.occ.Api;
import de.torralix.occ.models.Car;
import de.torralix.occ.models.CarSearch;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is its own listener for the menu, the list, swipe refresh, Google API connection,
 * location and filter dialog callbacks, so all of them share the fields below.
 */
public class ResultsFragment extends Fragment implements MainActivity.OnResultsListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, FilterDialog.FilterDialogListener, SwipeRefreshLayout.OnRefreshListener {
	private static final String TAG = "ResultsFragment";

	public static final int REQUEST_QRSCAN = 5;

	/**
	 * Matched in onRequestPermissionsResult to pick out the answer to the request made in
	 * onViewCreated.
	 */
	private static final int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 6;
	/**
	 * The first layout wraps the list and the second is the list's empty view, so every path that
	 * ends a load stops both spinners.
	 */
	protected OCCSwipeRefreshLayout pullToRefreshLayout, pullToRefreshLayout_empty;
	private ListView list;
	private FrameLayout mapContainer;
	private MainActivity mainActivity;
	/**
	 * Set when a next-page request starts and cleared in its finished() callback, which keeps the
	 * scroll listener from starting a second request.
	 */
	private boolean isLoadingMore;
	private View loadingMoreView;
	private View rootLayout;
	private GoogleApiClient mGoogleApiClient;
	private TextView noCarFoundTextView;
	private Location mLastLocation;
	private LocationRequest mLocationRequest;

	private TextView txtFilterSummary;
	private TextView txtFilterSubSummary;
	/**
	 * currentPage and totalPageCount are copied from the latest CarSearch, and loadMoreResults
	 * stops once currentPage reaches totalPageCount.
	 */
	private int currentPage;
	private int totalPageCount;
	/**
	 * Replaced as a whole by onFilterChanged, while the location callbacks write latLng,
	 * lastLocationFromGPS and location into whichever instance is current.
	 */
	private CarFilter currentFilter = new CarFilter();
	/**
	 * The scroll listener only pages in LIST, and changeToolbarIcon reads this value to choose the
	 * toggle's title and icon.
	 */
	private ViewType viewType = ViewType.LIST;

	/**
	 * The first time startLocationUpdates finds no permission it only sets this flag; the second
	 * time it also stops both spinners.
	 */
	private boolean positionRequestAlreadyDenied = false;
	/**
	 * Tracks whether location updates should be requested.
	 */
	private boolean mReceiveLocationUpdates = true;

	public static ResultsFragment newInstance() {
		ResultsFragment fragment = new ResultsFragment();
		return fragment;
	}

	/**
	 * Inflates once and caches rootLayout, so a later call reuses the same views and widget
	 * fields. A View can have only one parent, so the reused root is first detached from its old
	 * container. Because the list keeps its adapter, onViewCreated can test getAdapter() to skip
	 * setting the list up again.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// re-inflate only when not retained
		if(rootLayout == null){
			rootLayout = inflater.inflate(R.layout.fragment_results, container, false);
			// Assumes the host is MainActivity, because the cast throws otherwise.
			this.mainActivity = (MainActivity) getActivity();

			this.txtFilterSummary = (TextView) rootLayout.findViewById(R.id.txtFilterSummary);
			this.txtFilterSubSummary = (TextView) rootLayout.findViewById(R.id.txtFilterSubSummary);
			this.list = (ListView) rootLayout.findViewById(R.id.listResults);
			this.mapContainer = (FrameLayout) rootLayout.findViewById(R.id.mapContainer);
		}else{
			//rootLayout is already set up and we can reuse it
			if(rootLayout.getParent() != null){
				//remove it from it parent view to get it attached to the new view later (otherwise it crashes)
				((ViewGroup)rootLayout.getParent()).removeView(rootLayout);
			}
		}

		return rootLayout;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Log open screen event for car finder
		GoogleTagManagerUtil.pushOpenScreenEvent(getActivity(), "CarFinder", Api.getInstance().getCurrentUser());

		((MainActivity)getActivity()).getToolbar().hideButton();

		((MainActivity)getActivity()).getToolbar().getMenu().clear();
		((MainActivity)getActivity()).getToolbar().inflateMenu(R.menu.carfinder);
		((MainActivity)getActivity()).getToolbar().setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
			// The search_view item's current title acts as its state: "change to map" switches to
			// MAP and "change to list" switches to LIST, then changeToolbarIcon flips the title
			// using the new viewType. Any other item, or a title that matches neither, returns
			// false.
			@Override
			public boolean onMenuItemClick(MenuItem menuItem) {
				boolean handeled = false;
				final int id = menuItem.getItemId();
				switch (id){
					case R.id.search_view:
						if(menuItem.getTitle().equals(getString(R.string.action_button_change_to_map))){
							changeResultView(ViewType.MAP);
							changeToolbarIcon(menuItem);
							handeled = true;
							break;
						}else if(menuItem.getTitle().equals(getString(R.string.action_button_change_to_list))){
							changeResultView(ViewType.LIST);
							changeToolbarIcon(menuItem);
							handeled = true;
							break;
						}
				}
				return handeled;
			}
		});

		// Re-inflates the menu and sets the subtitle from the results MainActivity already holds,
		// which shows 0 hits when there are none yet.
		updateToolbar(((MainActivity)getActivity()).getResults());

		view.findViewById(R.id.bottomNav).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openFilterDialog();
			}
		});

		view.findViewById(R.id.btnFiltering).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openFilterDialog();
			}
		});

		pullToRefreshLayout = (OCCSwipeRefreshLayout) view.findViewById(R.id.pullToRefresh);
		pullToRefreshLayout.setSize(SwipeRefreshLayout.LARGE);
		pullToRefreshLayout.setOnRefreshListener(this);

		pullToRefreshLayout_empty = (OCCSwipeRefreshLayout) view.findViewById(android.R.id.empty);
		pullToRefreshLayout_empty.setSize(SwipeRefreshLayout.LARGE);
		pullToRefreshLayout_empty.setOnRefreshListener(this);
		// The empty-view spinner runs while the first search or location lookup is pending. It is
		// stopped by onResultsUpdated, a permission denial, the GPS alert, a fix that arrives when
		// the filter already has a location, or the end of a page load.
		pullToRefreshLayout_empty.setRefreshing(true);

		TextView searchTextView = (TextView) view.findViewById(R.id.txtEditSearch);
		noCarFoundTextView = (TextView) view.findViewById(R.id.txtEditNoCarFound);
		searchTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openFilterDialog();
			}
		});

		// The adapter is null only on the first view creation. On a reused view the list already
		// has its footer, listeners and adapter, so adding the footer again would show it twice.
		if(list.getAdapter() == null) {
			list.setEmptyView(view.findViewById(android.R.id.empty));
			loadingMoreView = getActivity().getLayoutInflater().inflate(R.layout.row_result_footer, list, false);
			// Adding a footer makes the list wrap its adapter in a HeaderViewListAdapter, which
			// getAdapter unwraps. The footer is added before setAdapter.
			list.addFooterView(loadingMoreView);
			loadingMoreView.setVisibility(View.GONE);
			list.setOnItemClickListener(onItemClickListener);
			list.setOnScrollListener(onScollListener);

			// set the adapter on list
			CarResultsAdapter adapter = new CarResultsAdapter(getActivity(), R.layout.row_result);
			list.setAdapter(adapter);

			//show the results that our mainActivity has already stored
			CarSearch results = mainActivity.getResults();
			if(results != null){
				// Shows results MainActivity already holds, so returning to this screen needs no
				// new search.
				updateResults(results, false);
			}
		}

		//init the user location / check permissions:
        // Asked for by this fragment, so that the answer reaches its onRequestPermissionsResult.
        boolean havePermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (!havePermission) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
        }
        // The last known location is read here only when permission is already held and the client
        // is already connected; otherwise the fix comes through onConnected and
        // startLocationUpdates.
        if(havePermission && mGoogleApiClient.isConnected()) {
            setLastLocation(LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient));
        }

		// make the fragment listen for the result from the main activity
		mainActivity.setOnResultsListener(this);

		// set the filter(in case the fragment has been restored) visually
		updateFilterSummary();
	}


	/** called when the permission for location is set */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// A grant needs no action here, while a denial or a cancelled request with empty arrays
		// stops both spinners and shows the location-not-found text in the empty view.
		switch (requestCode) {
			case MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //permission granted
                } else {
                    pullToRefreshLayout.setRefreshing(false);
                    pullToRefreshLayout_empty.setRefreshing(false);
					noCarFoundTextView.setText(R.string.result_details_location_not_found);
                }
				return;
			}
			default:

		}
	}

	/**
	 * Either swipe layout calls this. It builds params from the current filter and searches
	 * through MainActivity, whose answer arrives in onResultsUpdated, which stops the spinners.
	 */
	@Override
	public void onRefresh() {
		// request a new search with the options from the filter
        requestResults(currentFilter.createParams());

		updateFilterSummary();
	}

	/**
	 * A null params or a host that is not MainActivity does nothing. The params are stored in
	 * MainActivity so that loadMoreResults can reuse them with a page number.
	 */
	protected void requestResults(Api.ParamsForGetCarsBuilder params){
        if(params != null) {
            Activity activity = getActivity();
            if (activity instanceof MainActivity) {
                MainActivity mainActivity = (MainActivity) activity;
                mainActivity.setSearchParams(params);
                mainActivity.performSearch();
            }
        }
	}

	// listener for opening the profile of the clicked car
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The footer row was added with null data, so the lookup yields null for it and the
			// check below ignores taps on it.
			CarResultsAdapter.CarWithHeaderInfo item = (CarResultsAdapter.CarWithHeaderInfo) parent.getItemAtPosition(position);

			if (item != null) {
				// With an exact-price filter the car's total is rounded to a whole number, for
				// example 49.5 to 50, and passed to the profile; otherwise null is passed.
				CarsProfileFragment gotoFragment = CarsProfileFragment.newInstance(item.car.nickUrl, item.car, currentFilter.isPriceExact() ? Integer.valueOf(Math.round(item.car.pricing.totalToPay.floatValue())) : null);
				if (getActivity() instanceof FragmentActivity_Interface) {
					((FragmentActivity_Interface) getActivity()).switchTo(gotoFragment, true);
				}
			}
		}
	};

	// listener for loading more results, when reaching the last item of the listview
	private AbsListView.OnScrollListener onScollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(final AbsListView view, final int scrollState) {
		}

		@Override
		public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount,
				final int totalItemCount) {
				// if we are in grid view do not automatically reload
                if (viewType == ViewType.LIST) {
                    // Loads when no more than one screen of rows lies below the visible ones. For
                    // example, first 10, visible 5 and total 20 gives 10 + 10 >= 20, so it loads.
                    // totalItemCount includes the footer, and a count of 0 is skipped.
                    final boolean loadMore = totalItemCount != 0 && firstVisibleItem + visibleItemCount * 2 >= totalItemCount;

                    if (loadMore && !isLoadingMore) {
                        loadMoreResults();
                    }
                }
		}
	};

	/**
	 * Does nothing when the last known page is the final one. Otherwise it requests currentPage +
	 * 1 with MainActivity's search params and appends the rows through updateResults with
	 * extendList set to true.
	 */
	public void loadMoreResults() {
		if (currentPage < totalPageCount) {
			final int nextPage = currentPage + 1;
			isLoadingMore = true;
			loadingMoreView.setVisibility(View.VISIBLE);
			Api.ParamsForGetCarsBuilder p = mainActivity.getSearchParams().setPage(nextPage);
			Api.getInstance().getCars(getActivity(), p, new CUCallback<CarSearch>(getContext(), pullToRefreshLayout) {
				@Override
				public void success(CarSearch carSearch) {
					// The response can arrive after the fragment is detached, and updateResults
					// needs the activity for the toolbar.
					if(isAdded()){
						updateResults(carSearch, true);
					}
				}

				@Override
				public void finished() {
					super.finished();
					// Resets the flag, hides the footer and stops the empty-view spinner.
					isLoadingMore = false;
					loadingMoreView.setVisibility(View.GONE);
					pullToRefreshLayout_empty.setRefreshing(false);
				}
			});

		}
	}

	/**
	 * Clears the adapter unless it is extending the list, then refreshes the toolbar and stores
	 * the page counters. Each Car is wrapped with the same header data from the search: hit count,
	 * maximum distance and date range. Null results leave the adapter cleared and the subtitle at
	 * 0.
	 */
	private void updateResults(CarSearch results, boolean extendList) {
		CarResultsAdapter adapter = getAdapter();

		if (!extendList) {
			adapter.clear();
		}

		// always show the resultcount when down loading a new search: 
		updateToolbar(results);

		if (results != null) {
			currentPage = results.page;
			totalPageCount = results.totalPages;

			//make sure it exists:
			if(results.results != null) {
				for (Car car : results.results) {
					CarResultsAdapter.CarWithHeaderInfo car2 = new CarResultsAdapter.CarWithHeaderInfo(car);
					car2.headerResultType = CarResultsAdapter.ResultType.HIT;
					car2.headerHitCount = results.totalCount;
					car2.headerDistance = results.distanceMax;

					car2.headerDateFrom = results.from;
					car2.headerDateUntil = results.until;
					adapter.add(car2);
				}
				// The adapter is told whether prices are exact so the rows can show the price the
				// same way the profile receives it.
				adapter.setIsExactPrice(getCurrentFilter().isPriceExact());

				// IF RESULTS ARE EMPTY, SHOW THE LIST
				if(results.results.isEmpty()) {
					// An empty page forces LIST so the empty view and its message become visible
					// even if the map was showing.
					changeResultView(ViewType.LIST);
				}
			}
		}

		// notify the adapter that the data has changed:
		adapter.notifyDataSetChanged();
	}

	/**
	 * Three click targets open the dialog. The "dialog" tag lookup keeps taps from stacking
	 * dialogs, and onScannedQRCode uses the same tag to find and close it.
	 */
	private void openFilterDialog() {
		// only show the dialog if it is not already showing
		FragmentManager fm = getFragmentManager();
		Fragment prev = fm.findFragmentByTag("dialog");
		if (prev == null) {
			FilterDialog dialogFilter = FilterDialog.newInstance(this.currentFilter);
			dialogFilter.setFilterListener(this);
			dialogFilter.show(getFragmentManager(), "dialog");
		}
	}

	private void updateFilterSummary() {
		CarFilter f = currentFilter != null ? currentFilter : new CarFilter();
		// A nick filter replaces the whole summary with one line and hides the second line.
		// Otherwise the location and car types go on the first line and the remaining options on
		// the second, joined with an HTML bullet entity that Html.fromHtml renders.
		if(this.currentFilter.carNick != null && !this.currentFilter.carNick.isEmpty()){
			this.txtFilterSummary.setText(getString(R.string.filtered_by_nick, this.currentFilter.carNick));
			this.txtFilterSubSummary.setVisibility(View.GONE);
		}else {
			List<String> optionsPrimary = new ArrayList<String>();
			optionsPrimary.add(f.getLocation());
			optionsPrimary.add(f.getCarTypes());
			this.txtFilterSummary.setText(Html.fromHtml(DataUtils.join(optionsPrimary, " &bull; ")));

			List<String> optionsSecondary = new ArrayList<String>();
			optionsSecondary.add(f.getRadius());
			optionsSecondary.add(f.getTimeframe(getActivity()));
			optionsSecondary.add(f.getPrice());
			optionsSecondary.add(f.getOwnerType());
			optionsSecondary.add(f.getPollutionBadge());
			optionsSecondary.add(f.getCarManufacturer());
			optionsSecondary.add(f.getTransmission());

			this.txtFilterSubSummary.setText(Html.fromHtml(DataUtils.join(optionsSecondary, " &bull; ")));
			this.txtFilterSubSummary.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Rebuilds the title, menu and hamburger icon each time. Re-inflating the menu resets
	 * search_view, so changeToolbarIcon reapplies the title that matches viewType. The host must
	 * also implement CUToolbar.OnNavigationIconClickedListener.
	 */
	private void updateToolbar(CarSearch results){
		((MainActivity) getActivity()).getToolbar().setTitle(R.string.car_finder);
        ((MainActivity) getActivity()).getToolbar().hideButton();

        ((MainActivity) getActivity()).getToolbar().getMenu().clear();
        ((MainActivity) getActivity()).getToolbar().inflateMenu(R.menu.carfinder);
        ((MainActivity)getActivity()).getToolbar().displayHamburgerIcon((CUToolbar.OnNavigationIconClickedListener) getActivity());

        changeToolbarIcon(((MainActivity) getActivity()).getToolbar().getMenu().findItem(R.id.search_view));

		if(results == null) {
			((MainActivity) getActivity()).getToolbar().setSubtitle(getResources().getString(R.string.search_hits, 0));
		} else {
			((MainActivity) getActivity()).getToolbar().setSubtitle(getResources().getString(R.string.search_hits, results.totalCount));
		}
	}

	private CarResultsAdapter getAdapter(){
		// Relies on the footer added in onViewCreated, so the list's adapter is a
		// HeaderViewListAdapter and this cast holds.
		return (CarResultsAdapter)((HeaderViewListAdapter)list.getAdapter()).getWrappedAdapter();
	}

	@Override
	public void onResultsUpdated(CarSearch results) {
		// Results are applied only while the fragment is visible, but the spinners are stopped in
		// every case. An existing map child is told to redraw by calling getMapAsync with itself
		// as the callback.
		if(this.isVisible()){
			updateResults(results, false);
            //refresh the map if available
            Fragment fragment = getChildFragmentManager().findFragmentById(R.id.mapContainer);
            if (fragment != null) {
                ResultsMapFragment mapFragment = (ResultsMapFragment) fragment;
                mapFragment.getMapAsync(mapFragment);
            }
		}
		pullToRefreshLayout.setRefreshing(false);
		pullToRefreshLayout_empty.setRefreshing(false);
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built here so the client exists before onStart connects it, and it survives the connect
        // and disconnect cycle of onStart and onStop.
        buildGoogleApiClient();
    }

    @Override
    public void onStart() {
        super.onStart();
        mGoogleApiClient.connect();
    }

    @Override
    public void onStop(){
        super.onStop();
        // Disconnecting the GoogleApiClient stops ongoing location updates.
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onResume() {
        // Updates are stopped in onPause and restarted here, and the toggle icon is reapplied to
        // match viewType.
        super.onResume();
        // Within {@code onPause()}, we pause location updates Here, we resume receiving
        // location updates if the user has requested them.
        if (mGoogleApiClient.isConnected() && mReceiveLocationUpdates) {
            startLocationUpdates();
        }

		changeToolbarIcon(((MainActivity) getActivity()).getToolbar().getMenu().findItem(R.id.search_view));
    }

    @Override
    public void onPause() {
        super.onPause();
        stopLocationUpdates();
    }

    /**
     * Builds a GoogleApiClient. Used to access FusedLocation API.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        mLocationRequest = new LocationRequest();
        // Each request delivers at most one fix and then ends, so every call to
        // startLocationUpdates asks for a single new location.
        mLocationRequest.setNumUpdates(1);

		final int permissionCheck = ContextCompat.checkSelfPermission(getContext(),
				Manifest.permission.ACCESS_FINE_LOCATION);
		// High accuracy is chosen only if fine location is already granted when the client is
		// built; otherwise LocationRequest keeps its default priority.
		if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
			mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        }
    }

    /**
     * Requests location updates from the FusedLocationApi.
     */
    protected void startLocationUpdates() {
        Log.d(TAG, "startLocationUpdates()");
        if(mGoogleApiClient.isConnected()) {
            // Without permission, the first call only sets positionRequestAlreadyDenied and the
            // second call stops both spinners. mReceiveLocationUpdates is set to true on both
            // branches.
            if(PermissionChecker.checkCallingOrSelfPermission(this.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PermissionChecker.PERMISSION_GRANTED) {
                //permission is not granted
                if (!positionRequestAlreadyDenied) {
					positionRequestAlreadyDenied = true;
				} else {
                    pullToRefreshLayout.setRefreshing(false);
                    pullToRefreshLayout_empty.setRefreshing(false);
                }
            } else {
                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
            }
            mReceiveLocationUpdates = true;
        }
    }

    /**
     * Removes location updates from the FusedLocationApi.
     */
    protected void stopLocationUpdates() {
        Log.d(TAG, "stopLocationUpdates()");
        if(mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }
    }

    /**
     * Runs when a GoogleApiClient object successfully connects.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        Log.d(TAG, "onConnected()");
		if (mReceiveLocationUpdates) {
			// The application-wide flag shows the GPS alert only once per session. When the alert
			// is shown, the spinners stop and no updates are requested. If GPS is off but the
			// alert was already shown, updates are still started.
			if (((CUApplication)getActivity().getApplicationContext()).showGPSAlert_oncePerSession
                    && !((LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				((CUApplication)getActivity().getApplicationContext()).showGPSAlert_oncePerSession = false; //do not show it again in this session
				MessageUtils.showGPSDisabledAlertToUser(getActivity());
				pullToRefreshLayout.setRefreshing(false);
				pullToRefreshLayout_empty.setRefreshing(false);
			} else {
				startLocationUpdates();
			}
		}
    }

    /**
     * Callback that fires when the location changes.
     */
    @Override
    public void onLocationChanged(Location newestLocation) {
        Log.d(TAG, "updateLocation(): " + newestLocation);
        // A fix is accepted when it is non-null or nothing is stored yet, so a null can only be
        // stored when no location is held.
        if(newestLocation != null || mLastLocation == null) {
            setLastLocation(newestLocation);
			// When the filter has no location text, the fix is stored as latLng and
			// reverse-geocoded. The found name becomes the filter location and triggers a reload
			// through onFilterChanged. When the filter already has a location, the fix only
			// updates lastLocationFromGPS and stops the empty-view spinner.
			if(this.currentFilter.getLocation().isEmpty()) {
				if(newestLocation != null) {
					currentFilter.latLng = new SerializableLatLng(newestLocation.getLatitude(), newestLocation.getLongitude());
				}
				GeocodeLocation geoLocation = new GeocodeLocation(getContext(), false, getLastLocation(), new GeocodeLocation.GeocodeListener() {
					@Override
					public void onLocationFound(String geoLocation) {
						currentFilter.location = geoLocation;
						onFilterChanged(currentFilter, true);
					}
				});
				geoLocation.execute();
			} else {
				pullToRefreshLayout_empty.setRefreshing(false);
			}
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // The connection to Google Play services was lost for some reason.
        Log.d(TAG, "onConnectionSuspended()");
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult result) {
        // Refer to the javadoc for ConnectionResult to see what error codes might be returned in
        // onConnectionFailed.
        Log.d(TAG, "onConnectionFailed()");
    }

    public Location getLastLocation() {
        return mLastLocation;
    }

    /**
     * A null clears mLastLocation but leaves the filter's previous lastLocationFromGPS in place.
     */
    private void setLastLocation(@Nullable Location mLastLocation) {
        this.mLastLocation = mLastLocation;
        if(mLastLocation != null) {
            this.currentFilter.lastLocationFromGPS = new SerializableLatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());
        }
    }

    public CarFilter getCurrentFilter() {
        return currentFilter;
    }

	/**
	 * The "qrscan.result_raw_text" extra must be present and non-empty, or an alert is shown. An
	 * open FilterDialog is closed with dismissAllowingStateLoss, which does not throw if state is
	 * already saved. A new CarFilter is then built from the text and a reload is started.
	 */
	public void onScannedQRCode(Intent result){
		//handle qr code result
		if(result.hasExtra("qrscan.result_raw_text") && result.getStringExtra("qrscan.result_raw_text") != null && !result.getStringExtra("qrscan.result_raw_text").isEmpty()) {

			// make sure the filter dialog is closed
			Fragment prev = getFragmentManager().findFragmentByTag("dialog");
			if (prev != null && prev instanceof FilterDialog) {
				((FilterDialog)prev).dismissAllowingStateLoss();
			}
			// load the filter data based on the qr code result
			CarFilter carFilter = new CarFilter(result.getStringExtra("qrscan.result_raw_text"));
			this.onFilterChanged(carFilter, true);
		}else{
			MessageUtils.showAlertDialog(getActivity(), getString(R.string.qr_code), getString(R.string.qr_code_empty));
		}
	}

	/**
	 * The given filter object becomes currentFilter by reference. The summary is updated before
	 * any search, and with shouldreload false only the summary changes.
	 */
	@Override
	public void onFilterChanged(CarFilter filterData, boolean shouldreload) {
		currentFilter = filterData;
        updateFilterSummary();
        // request a new search with the current options from the filter
        if(shouldreload) {
            requestResults(currentFilter.createParams());
        }
	}

	/**
	 * GRID is declared, but changeToolbarIcon and changeResultView act only on LIST and MAP.
	 */
	public enum ViewType{
		LIST,
		GRID,
		MAP
	}

	/**
	 * The title set here is what the menu click handler compares against, so it serves as both the
	 * label and the toggle state; a null item is ignored.
	 */
	private void changeToolbarIcon(MenuItem menuItem){
		if(menuItem != null) {
			switch (viewType) {
				case LIST:
					menuItem.setTitle(getString(R.string.action_button_change_to_map));
					menuItem.setIcon(R.drawable.top_bar_results_map);
					break;
				case MAP:
					menuItem.setTitle(getString(R.string.action_button_change_to_list));
					menuItem.setIcon(R.drawable.top_bar_results_list);
					break;
			}
		}
	}

	/**
	 * LIST hides the map fragment without removing it, so it can be shown again later, and shows
	 * the empty layout only when the adapter is empty. MAP hides both list layouts and adds the
	 * map fragment under the "MAP" tag only once. It calls getMapAsync right after the first
	 * commit and later only shows the existing fragment.
	 */
	private void changeResultView(ViewType type){
		this.viewType = type;
		final String MAP_FRAGMENT_TAG = "MAP";
		switch (type){
			case LIST:
				Fragment fragment = getChildFragmentManager().findFragmentByTag(MAP_FRAGMENT_TAG);
				if(fragment != null){
					// Hide the fragment.
					getChildFragmentManager().beginTransaction().hide(fragment).commit();
				}
				pullToRefreshLayout.setVisibility(View.VISIBLE);
				//to make it show up when it has empty results
				if(((CarResultsAdapter)getAdapter()).isEmpty()) {
					pullToRefreshLayout_empty.setVisibility(View.VISIBLE);
				}
				mapContainer.setVisibility(View.GONE);
				break;
			case MAP:
				pullToRefreshLayout.setVisibility(View.GONE);
				pullToRefreshLayout_empty.setVisibility(View.GONE);
				mapContainer.setVisibility(View.VISIBLE);
				Fragment mapFragment = getChildFragmentManager().findFragmentByTag(MAP_FRAGMENT_TAG);
				// We only create a fragment if it doesn't already exist.
				if (mapFragment == null) {
					mapFragment = new ResultsMapFragment();

					// Then we add it using a FragmentTransaction.
					getChildFragmentManager().beginTransaction().add(R.id.mapContainer, mapFragment, MAP_FRAGMENT_TAG).commit();
					((ResultsMapFragment)mapFragment).getMapAsync((ResultsMapFragment)mapFragment);
				} else {
					// Show the fragment.
					getChildFragmentManager().beginTransaction().show(mapFragment).commit();
				}
				break;
		}
	}
}
