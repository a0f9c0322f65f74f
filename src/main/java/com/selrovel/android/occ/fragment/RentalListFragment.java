package com.selrovel.android.occ.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selrovel.android.occ.R;
import com.selrovel.android.occ.activity.MainActivity;
import com.selrovel.android.occ.activity.WebviewActivity;
import com.selrovel.android.occ.ui.CUToolbar;
import com.selrovel.android.occ.util.GoogleTagManagerUtil;

import de.torralix.occ.Api;
import de.torralix.occ.models.UserEventStatusCounts;

/**
 * Fragment container of active, future and past user rentals.
 */
public class RentalListFragment extends Fragment 
	implements TabHostFragment.OnUserEventStatusCountsListener, 
		RentalSubgroupListFragment.RentalListRefreshListener {

	protected ViewPager viewPager;
	protected TabLayout tabLayout;
	
	public static final String ARG_THING_ID = "thing_id";
	public static final String ARG_THING_TYPE = "thing_type";
	public static final String ARG_THING_URL = "thing_url";

	public static final int PAGER_FUTURE = 0;
	public static final int PAGER_ACTIVE = 1;
	public static final int PAGER_PAST = 2;
    private UserEventStatusCounts statusCounts = null;
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_rental_list, container, false);

		return view;
	}


    @Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

        GoogleTagManagerUtil.pushOpenScreenEvent(getActivity(), "Cockpit", Api.getInstance().getCurrentUser());
        ((MainActivity)getActivity()).getToolbar().setTitle("Cockpit");
        ((MainActivity)getActivity()).getToolbar().setSubtitle("");
        ((MainActivity)getActivity()).getToolbar().hideButton();
        ((MainActivity)getActivity()).getToolbar().getMenu().clear();
        ((MainActivity)getActivity()).getToolbar().displayHamburgerIcon((CUToolbar.OnNavigationIconClickedListener)getActivity());
        
        viewPager = (ViewPager) view.findViewById(R.id.pager);
		viewPager.setAdapter(new ViewPagerRentalsAdapter(getChildFragmentManager()));

		tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText(viewPager.getAdapter().getPageTitle(0)));
        tabLayout.addTab(tabLayout.newTab().setText(viewPager.getAdapter().getPageTitle(1)));
        tabLayout.addTab(tabLayout.newTab().setText(viewPager.getAdapter().getPageTitle(2)));
		tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
		viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

		// use ViewPager to handle tab changes
		tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				viewPager.setCurrentItem (tab.getPosition());
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {

			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {

			}
		});

        String thingId = getArguments() != null ? getArguments().getString(ARG_THING_ID) : null;
        String thingType = getArguments() != null ? getArguments().getString(ARG_THING_TYPE) : null;
        
        if(thingId != null && thingType != null) {

        	getArguments().remove(ARG_THING_ID);
        	getArguments().remove(ARG_THING_TYPE);

        	if(thingType.equalsIgnoreCase("rental")) viewPager.setCurrentItem(PAGER_ACTIVE);
        	else if(thingType.equalsIgnoreCase("request")) viewPager.setCurrentItem(PAGER_FUTURE);
        	else if(thingType.equalsIgnoreCase("offer")) viewPager.setCurrentItem(PAGER_FUTURE);

        	String urlToOpen = getArguments() != null ? getArguments().getString(ARG_THING_URL) : null;
        	
            if(urlToOpen != null) {
            	Intent webviewActivity = WebviewActivity.intentTo(getContext(), urlToOpen);
            	getContext().startActivity(webviewActivity);
            }
        }
	}


	@Override
	public void onRefresh() {
		((MainActivity)getActivity()).setOnUserEventStatusCountsListener(this);
		((MainActivity)getActivity()).updateTabBadges();
	}


	public static RentalListFragment newInstance() {
		return new RentalListFragment();
	}

	@Override
	public void onUserEventStatusCountsUpdated(UserEventStatusCounts counts) {
        if(isAdded()) {
            this.statusCounts = counts;
            viewPager.getAdapter().notifyDataSetChanged();

            for(int i=0; i < viewPager.getAdapter().getCount(); i++) {
                TabLayout.Tab tt = tabLayout.getTabAt(i);
                if(tt != null) {
                    tt.setText(viewPager.getAdapter().getPageTitle(i));
                }
            }
        }
	}


	/**
	 * Viewpager adapter for 3 fragments which show user rentals
	 */
	private class ViewPagerRentalsAdapter extends FragmentPagerAdapter {
		private static final int NUM_ITEMS = 3;

		public ViewPagerRentalsAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public int getCount() {
			return NUM_ITEMS;
		}

		@Override
		public Fragment getItem(int position) {
			return RentalSubgroupListFragment.newInstance(position, RentalListFragment.this);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			String result;
			switch(position) {
				case PAGER_FUTURE:
                    if(statusCounts != null
                            && statusCounts.unread.offers != null 
                            && statusCounts.unread.requests != null 
                            && statusCounts.unread.offers + statusCounts.unread.requests > 0
							) {
                        int countFutureTotal = statusCounts.unread.offers + statusCounts.unread.requests;
                        result = getString(R.string.cockpit_tabtitle_future) + " (" + countFutureTotal + ")"; 
                    } else {
						result = getString(R.string.cockpit_tabtitle_future);
                    }

					break;
				case PAGER_ACTIVE:
                    if(statusCounts != null
                    		&& statusCounts.unread.rentals != null
							&& statusCounts.unread.rentals > 0
							) {
						result = getString(R.string.cockpit_tabtitle_active) + " (" + statusCounts.unread.rentals + ")";
                    } else {
						result = getString(R.string.cockpit_tabtitle_active);
                    }
					break;
				case PAGER_PAST:
					result = getString(R.string.cockpit_tabtitle_past);
					break;
				default:
					result = "No title";
					break;
			}
			return result;
		}
	}
}
