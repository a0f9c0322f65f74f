/*
 * Shows a list of cars in one of three modes chosen by the fragment arguments: the signed-in
 * account's own cars (no user id and no map list), another user's cars (user id set), or cars
 * handed over from a map search (serialized list). onCreateView inflates the layout and a separate
 * footer row, onViewCreated reads the arguments, attaches a CarsAdapter and wires the toolbar, row
 * clicks and add-car buttons, and every onResume calls refreshData. refreshData fills the adapter
 * from the map list or fetches from Api and passes the result to updateCars, which in own-car mode
 * also manages the footer, add button and count subtitle. Adding a car first checks the account
 * for missing data before opening the creation flow.
 */
package com.selrovel.android.occ.fragment.mycar;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selrovel.android.occ.R;
import com.selrovel.android.occ.activity.MainActivity;
import com.selrovel.android.occ.adapter.CarsAdapter;
import com.selrovel.android.occ.fragment.DataCompletionFragment;
import com.selrovel.android.occ.fragment.ToolbarFragment;
import com.selrovel.android.occ.fragment.search.CarsProfileFragment;
import com.selrovel.android.occ.model.CarMapResult;
import com.selrovel.android.occ.util.AccountAbilities;
import com.selrovel.android.occ.util.DataUtils;
import com.selrovel.android.occ.util.FragmentActivity_Interface;
import com.selrovel.android.occ.util.GoogleTagManagerUtil;
import com.selrovel.android.occ.util.callbacks.CUCallback;

import de.torralix.occ.Api;
import de.torralix.occ.Callback;
import de.torralix.occ.models.Account;
import de.torralix.occ.models.Car;
import de.torralix.occ.models.User;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class CarsListFragment extends ToolbarFragment {

    public static final String ARG_USER_ID = "CarsListFragment.user_id";
    public static final String ARG_LIST_CARS_MAP = "CarsListFragment.list_cars_map";
    /**
     * Empty string selects own-account mode; it is never null once onViewCreated has run.
     */
    private String userID;
    /**
     * Non-null means map mode, which takes precedence over userID in both refreshData and row
     * clicks.
     */
    private List<CarMapResult> carsFromMap;
    /**
     * Read directly by onAddCarListener; other methods go through getAdapter because the footer
     * makes ListView wrap this adapter.
     */
    private CarsAdapter adapter;

    private ListView listview;
    private TextView mSubTitle;
    private ImageView toolbarPlus_Image;
    private Button toolbarPlus;
    /**
     * Attached only in own-car mode when fewer than two cars are listed, and only once.
     */
    private View listFooter;

    public CarsListFragment() {
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null root because it is attached later through addFooterView, which is
        // why the lint warning is suppressed.
        listFooter = inflater.inflate(R.layout.row_simple_list_footer, null, false);

        return inflater.inflate(R.layout.fragment_cars_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // TagManager push
        GoogleTagManagerUtil.pushOpenScreenEvent(getActivity(), "Meine Autos", Api.getInstance().getCurrentUser());

        if(getArguments() != null) {
            // A missing key yields "", so own-account mode is the default.
            userID = getArguments().getString(ARG_USER_ID, "");
            // we may also get from the search/map view cars instead of cars from a driver!
            if(getArguments().containsKey(ARG_LIST_CARS_MAP)) {
                // Unchecked cast; newInstance(Collection) stores an ArrayList under this key.
                carsFromMap = (List<CarMapResult>) getArguments().getSerializable(ARG_LIST_CARS_MAP);
            } else {
                carsFromMap = null;
            }
        } else {
            userID = "";
        }

        listview = (ListView)view.findViewById(R.id.listview);
        // The empty view appears whenever the adapter holds no items.
        listview.setEmptyView( view.findViewById(android.R.id.empty) );
        adapter = new CarsAdapter(getActivity(), R.layout.row_result);
        listview.setAdapter(adapter);
        // With its own toolbar the fragment wires exit and plus buttons; otherwise it reconfigures
        // MainActivity's shared toolbar and leaves mSubTitle and the plus fields null, which
        // updateCars checks for.
        if(isUsingOwnToolbar()) {
            setToolbarTitle(getString(R.string.cars_list_my_cars2));

            // hook up custom toolbar to it's exit Button
            mSubTitle = (TextView) view.findViewById(R.id.toolbarSubTitle);
            Button toolbarExit = (Button)view.findViewById(R.id.toolbarExit);
            toolbarExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onToolbarExitClicked();
                }
            });

            toolbarPlus_Image = (ImageView)view.findViewById(R.id.toolbarPlus_Image);
            toolbarPlus = (Button)view.findViewById(R.id.toolbarPlus);
            toolbarPlus.setOnClickListener(onAddCarListener );
        }
        else {
            ((MainActivity) getActivity()).getToolbar().setTitle("Autos");
            ((MainActivity) getActivity()).getToolbar().setSubtitle("");
            ((MainActivity) getActivity()).getToolbar().displayBackIcon(getActivity());
            ((MainActivity) getActivity()).getToolbar().hideButton();
            ((MainActivity) getActivity()).getToolbar().getMenu().clear();
        }
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
@Override
public void onItemClick(AdapterView<?> parent, View view, int position, long id ) {
    // getAdapter unwraps the HeaderViewListAdapter that ListView installs once the footer has been
    // added.
    CarsAdapter adapter = getAdapter();
    Car car = adapter.getItem(position);
    // own cars: drafts continue in the creation flow, others open the editor
    if( userID.equals("") && carsFromMap == null ) {
        Fragment gotoFragment;
        // Written as a literal-first comparison so a null state falls through to the editor.
        if("draft".equals(car.state)) {
            gotoFragment = CarsCreateMainFragment.newInstance(false, car);
        }
        else {
            gotoFragment = CarsEditFragment.newInstance(car.nickUrl);
        }
        // Navigation happens only when the host activity implements FragmentActivity_Interface;
        // otherwise the click does nothing.
        if(getActivity() instanceof FragmentActivity_Interface) {
            ((FragmentActivity_Interface)getActivity()).switchTo(gotoFragment, true);
        }
    }
    else {
        // Other users' cars and map results open the profile screen keyed by nickUrl.
        CarsProfileFragment gotoFragment = CarsProfileFragment.newInstance(car.nickUrl);
        if(getActivity() instanceof FragmentActivity_Interface) {
            ((FragmentActivity_Interface)getActivity()).switchTo(gotoFragment, true);
        }
    }
}
        });

        // Both the empty-view footer and the list footer start the add-car flow.
        view.findViewById(R.id.emptyListFooter).setOnClickListener(onAddCarListener);
        listFooter.setOnClickListener(onAddCarListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // either data is loaded from server or taken from previous map request
        refreshData();
    }

    /**
     * Runs on every resume, so returning from create or edit screens reloads the list.
     */
    private void refreshData() {
        if(carsFromMap != null) {
            // The shared toolbar subtitle shows the hit count through the search_hits format
            // string, for example 4 results gives that string formatted with 4.
            if(!isUsingOwnToolbar()) {
                ((MainActivity) getActivity()).getToolbar().setTitle("Autos");
                ((MainActivity) getActivity()).getToolbar().setSubtitle(getResources().getString(R.string.search_hits, carsFromMap.size()));
            }
            CarsAdapter adapter = getAdapter();
            // Clearing first keeps repeated resumes from duplicating rows.
            adapter.clear();
            for (CarMapResult carMap : carsFromMap) {
                adapter.add(carMap.buildCar());
            }
            adapter.notifyDataSetChanged();
        }
        else {
            if (userID.equals("")) {
                Api.getInstance().getAccountsCars(getContext(), new Callback<List<Car>>() {
                    @Override
                    public void success(List<Car> cars) {
                        // The response can arrive after the fragment is detached; touching views
                        // or resources then would fail, so the result is dropped.
                        if(isAdded()) {
                            CarsListFragment.this.updateCars(cars);
                        }
                    }
                    @Override
                    public void failure(Callback.Error error, JSONObject json) {
                        // Only the default failure handling runs, so the list keeps whatever it
                        // showed before.
                        super.failure(error, json);
                    }
                });
            } else {
                Api.getInstance().getUser(getContext(), userID, new CUCallback<User>(getContext()) {
                    @Override
                    public void success(User user) {
                        if(isAdded()) {
                            // The title joins the possessive form of the user's name with the cars
                            // label.
                            CarsListFragment.this.setToolbarTitle(String.format(Locale.getDefault(), "%s %s", DataUtils.toPossessive(user.name), " " + CarsListFragment.this.getString(R.string.cars_list_my_cars3)));
                            // A null car list is handled by updateCars as an empty one.
                            CarsListFragment.this.updateCars(user.cars);
                        }
                    }
                });
            }
        }
    }

    /**
     * Replaces the adapter contents with the given cars, treating null as empty, and then, only in
     * own-account mode, updates the footer, plus button and count subtitle.
     */
    protected void updateCars(List<Car> cars) {
        CarsAdapter adapter = getAdapter();
        adapter.clear();
        if( cars != null) {
            for( Car car : cars ) {
                adapter.add(car);
            }
        }
        adapter.notifyDataSetChanged();

        if (userID.equals("")) {

            // Example: one car gives "1" and adds the footer, three cars give "3" and hide the
            // plus button.
            String carNumber = "0";
            if (cars != null) {
                carNumber = Integer.valueOf(cars.size()).toString();
                if (cars.size() < 2) {
                    // The count check keeps the footer from being added a second time across
                    // refreshes.
                    if (listview.getFooterViewsCount() == 0) {
                        listview.addFooterView(listFooter);
                    }
                } else {  // 2 cars or more
                    if (toolbarPlus_Image != null) toolbarPlus_Image.setVisibility(View.GONE);
                    if (toolbarPlus != null) toolbarPlus.setVisibility(View.GONE);
                }
            } else { // No Car
                if (listview.getFooterViewsCount() == 0) {
                    listview.addFooterView(listFooter);
                }
            }

            if (mSubTitle != null) {
                // Fills the format string with the car count and the max-cars string.
                String title = String.format(getString(R.string.cars_list_number_cars_available), carNumber, getString(R.string.cars_list_number_max_cars));
                mSubTitle.setText(title);
            }
        }
    }

    protected CarsAdapter getAdapter() {
        // Returns the CarsAdapter whether or not ListView has wrapped it; any other adapter type
        // would make the cast throw.
        return listview.getAdapter() instanceof CarsAdapter ? (CarsAdapter)listview.getAdapter() : (CarsAdapter)((HeaderViewListAdapter) listview.getAdapter()).getWrappedAdapter();
    }

    /**
     * Uses the adapter field, so it is only usable after onViewCreated has assigned it.
     */
    private View.OnClickListener onAddCarListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if( getActivity() instanceof FragmentActivity_Interface) {
                boolean hasCarsAlready = adapter.getCount() > 0;
                // The flag is true when the list is empty, for example zero rows gives
                // newInstance(true).
                final CarsCreateMainFragment targetFragment = CarsCreateMainFragment.newInstance(!hasCarsAlready);

                // The account is fetched first to find out which data must be completed before a
                // car can be created.
                Api.getInstance().getAccount(getContext(), new CUCallback<Account>(getContext()) {
                    @Override
                    public void success(Account account) {
                        if(!isAdded()) {
                            return;
                        }
                        EnumSet<DataCompletionFragment.CompletionType> needed = null;
                        if(account != null) {
                            needed = AccountAbilities.requiredForCreateCar(account);
                        }
                        // A null account or a null or empty set goes straight to creation;
                        // otherwise the completion screen receives the target fragment to continue
                        // with afterwards.
                        if( needed == null || needed.isEmpty() ) {
                            ((FragmentActivity_Interface)getActivity()).switchTo(targetFragment, true);
                        } else {
                            ((FragmentActivity_Interface)getActivity()).switchTo(DataCompletionFragment.newInstance(needed, targetFragment), true);
                        }
                    }
                });
            }
        }
    };

    /**
     * No arguments, so the fragment lists the signed-in account's own cars.
     */
    public static CarsListFragment newInstance() {
        return new CarsListFragment();
    }

    /**
     * A user id of "" behaves the same as own-account mode.
     */
    public static CarsListFragment newInstance(String userID) {
        CarsListFragment fragment = new CarsListFragment();

        Bundle args = new Bundle();
        args.putString(ARG_USER_ID, userID);
        fragment.setArguments(args);

        return fragment;
    }

    public static CarsListFragment newInstance(Collection<CarMapResult> carsLists) {
        Bundle args = new Bundle();
        // Copying into an ArrayList gives a Serializable list whatever Collection type the caller
        // passed.
        args.putSerializable(ARG_LIST_CARS_MAP, new ArrayList<>(carsLists));
        CarsListFragment fragment = new CarsListFragment();
        fragment.setArguments(args);
        return fragment;
    }

}
