package com.selrovel.android.occ.fragment.mycar;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selrovel.android.occ.R;
import com.selrovel.android.occ.adapter.DamageAdapter;
import com.selrovel.android.occ.fragment.ToolbarFragment;
import com.selrovel.android.occ.ui.OCCSwipeRefreshLayout;
import com.selrovel.android.occ.util.FragmentActivity_Interface;

import de.torralix.occ.Api;
import de.torralix.occ.Callback;
import de.torralix.occ.models.Damage;

import java.util.List;

import org.json.JSONObject;

/**
 * Lists the damages of one car. Pull-to-refresh reloads the list, tapping a row opens that damage
 * in display mode, and the plus sign or the footer opens add mode.
 */
public class CarsEditDamageFragment extends ToolbarFragment
		implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

	// Extras

	private static final String ARG_CAR_MODEL = "cars_damage.car_model";

	private static final String ARG_CAR_LICENSE_PLATE = "cars_damage.car_license_plate";

	// Instance Variables

	/**
	 * ID of the car damages are requested for.
	 */
	private String carId;

	/**
	 * Footer view for list views.
	 */
	private View listFooter;

	/**
	 * List adapter for displaying the damage list.
	 */
	private ArrayAdapter<Damage> adapter;

	// Views

	private TextView mSubTitle;

	/**
	 * Support library SwipeRefreshLayout.
	 */
	private OCCSwipeRefreshLayout pullToRefreshLayout;

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflates the list footer.
		listFooter = inflater.inflate(R.layout.row_simple_list_footer, null, false);

		return inflater.inflate(R.layout.fragment_cars_edit_damage, container, false);
	}

	/**
	 * This is where views are initalized and bound.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Toolbar
		mSubTitle = (TextView)view.findViewById(R.id.toolbarSubTitle);
		TextView txtIntro = (TextView)view.findViewById(R.id.txtIntro);
		String carNick = getArguments().getString(ARG_CAR_MODEL, "");
		// The default text is used only when the argument is absent.
		String carPlate = getArguments().getString(ARG_CAR_LICENSE_PLATE, "kein Kennzeichen");
		txtIntro.setText(getString(R.string.car_damage_intro, carNick, carPlate));

		// Initialize toolbar fragment, mainly click handler for the plus sign.
		view.findViewById(R.id.toolbarPlus).setOnClickListener(onAddDamageClicked);

		// Local list
		pullToRefreshLayout = (OCCSwipeRefreshLayout)view.findViewById(R.id.pullToRefresh);
		pullToRefreshLayout.setSize(SwipeRefreshLayout.LARGE);
		pullToRefreshLayout.setOnRefreshListener(this);
		// The indicator is switched on here because onRefresh is called directly below, and a
		// direct call does not show it.
		pullToRefreshLayout.setRefreshing(true);

		// Initalize the damage list.
		ListView list = (ListView)view.findViewById(R.id.listDamages);
		// On older platforms, footers must be added before setAdapter, so the footer is added
		// first here.
		if (list.getAdapter() == null) {
			adapter = new DamageAdapter(getActivity(), R.layout.row_damage);
			list.addFooterView(listFooter, null, false);
			list.setAdapter(adapter);
			list.setOnItemClickListener(this);
			registerForContextMenu(list);
		}

		TextView txtAddCars = (TextView)listFooter.findViewById(R.id.txtCar);
		txtAddCars.setText(R.string.car_damage_add);
		txtAddCars.setOnClickListener(onAddDamageClicked);

		// This runs before any data arrives, so the subtitle first shows a count of 0.
		updateToolbar();

		// Get the car id argument.
		carId = getArguments().getString("CarsEditFragment.car_id", null);

		// Start the request.
		onRefresh();
	}

	/**
	 * Updates the toolbar with the current damage count.
	 */
	private void updateToolbar() {
		setToolbarTitle(getString(R.string.car_damage_title));
		int damageCount = adapter.getCount();
		mSubTitle.setText(getResources().getQuantityString(R.plurals.car_damage_subtitle, damageCount, Integer.valueOf(damageCount)));
	}

	@Override
	public void onRefresh() {
		// Start request for damages.
		requestDamages();
	}

	/**
	 * Load damage data from the API into the adapter.
	 */
	public void requestDamages() {
		// carId is passed as read. It is null when the argument is missing.
		Api.getInstance().getDamagesForCar(getActivity(), carId, new Callback<List<Damage>>() {

			@Override
			public void success(List<Damage> damages) {
				if (isAdded()) {
					// Update UI.
					pullToRefreshLayout.setRefreshing(false);
					// Clear existing adapter data first.
					adapter.clear();
					// Clearing first means a refresh replaces the list instead of adding
					// duplicates.
					for (Damage d: damages)
						adapter.add(d);
					adapter.notifyDataSetChanged();
					updateToolbar();
				}
			}

			@Override
			public void failure(Error error, JSONObject json) {
				if (isAdded()) {
					pullToRefreshLayout.setRefreshing(false);
					Toast.makeText(getActivity(), R.string.car_damages_fetch_error, Toast.LENGTH_SHORT).show();
					// Go back to previous fragment.
					getActivity().onBackPressed();
				}
			}
		});
	}

	/**
	 * Called when a list item was clicked.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Damage damage = adapter.getItem(position);
		// Passing a non-empty damage id opens the detail fragment in display mode.
		CarsEditDamageAddFragment fragment = CarsEditDamageAddFragment.newInstance(this.carId, damage.id.toString());
		((FragmentActivity_Interface)getActivity()).switchTo(fragment, true);
	}

	/**
	 * Called when the plus sign on the toolbar or the list item was clicked.
	 */
	public View.OnClickListener onAddDamageClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Without a car id, the add action does nothing.
			if (carId != null) {
				CarsEditDamageAddFragment fragment = CarsEditDamageAddFragment.newInstance(carId);
				((FragmentActivity_Interface)getActivity()).switchTo(fragment, true);
			}
		}
	};

	/**
	 * Creates a new instance of this fragment.
	 * @param carModel Car name.
	 * @param carLicensePlate Car license plate.
	 */
	public static CarsEditDamageFragment newInstance(String carId, String carModel, String carLicensePlate) {
		Bundle args = new Bundle();
		// This key must match the one CarsEditDamageAddFragment reads.
		args.putString("CarsEditFragment.car_id", carId);
		args.putString(ARG_CAR_MODEL, carModel);
		args.putString(ARG_CAR_LICENSE_PLATE, carLicensePlate);
		CarsEditDamageFragment newFragment = new CarsEditDamageFragment();
		newFragment.setArguments(args);
		return newFragment;
	}

}
