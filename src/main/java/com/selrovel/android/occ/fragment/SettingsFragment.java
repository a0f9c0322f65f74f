package com.selrovel.android.occ.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;
import com.selrovel.android.occ.R;
import com.selrovel.android.occ.activity.MainActivity;
import com.selrovel.android.occ.activity.OnBoardingActivity;
import com.selrovel.android.occ.activity.SettingsActivity;
import com.selrovel.android.occ.activity.WebviewActivity;
import com.selrovel.android.occ.fragment.auth.LoginFragment;
import com.selrovel.android.occ.fragment.mycar.CarsListFragment;
import com.selrovel.android.occ.ui.DiagonalZebra;
import com.selrovel.android.occ.ui.ThreeActionButtonsBar;
import com.selrovel.android.occ.util.AndroidApiUtils;
import com.selrovel.android.occ.util.FragmentActivity_Interface;
import com.selrovel.android.occ.util.GoogleTagManagerUtil;
import com.selrovel.android.occ.util.ImageUtils;
import com.selrovel.android.occ.util.MessageUtils;
import com.selrovel.android.occ.util.callbacks.CUCallback;

import de.torralix.occ.Api;
import de.torralix.occ.Callback;
import de.torralix.occ.models.Account;
import de.torralix.occ.models.Car;

import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Fragment for settings on the "menu" page
 */
public class SettingsFragment extends Fragment
		implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
	private static final int VF_CHILD_LOGGED_OUT = 0;
	private static final int VF_CHILD_LOGGED_IN = 1;

	GoogleApiClient mGoogleApiClient;
	
	private ThreeActionButtonsBar actionButtonsBar;
	private TextView txtName;
	private TextView txtEmail;
	private ImageView imgProfile;
	private TextView txtBadgeCars;
    private SwipeRefreshLayout pullToRefreshLayout;
    
    private int mPendingRequests;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_settings, container, false);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		
		GoogleTagManagerUtil.pushOpenScreenEvent(getActivity(), "Menü", Api.getInstance().getCurrentUser());

		mGoogleApiClient = LoginFragment.buildGoogleClient(getContext());

		view.findViewById(R.id.yellowZebra).setBackgroundDrawable(new DiagonalZebra.Vertical (getActivity ()));

		view.findViewById(R.id.btnHamburger).setOnClickListener(this);
			
		String versionName = AndroidApiUtils.getAppVersion(getActivity().getPackageManager(), getActivity().getPackageName());
			
		//set version
		((TextView)view.findViewById(R.id.version)).setText(getString(R.string.menu_version, versionName));
		((TextView)view.findViewById(R.id.version_loggedout)).setText(getString(R.string.menu_version, versionName));

        this.pullToRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.pullToRefresh);
		ViewFlipper viewFlipper = (ViewFlipper) view.findViewById(R.id.viewFlipper);
		this.txtName = (TextView) view.findViewById(R.id.txtName);
		this.txtEmail = (TextView) view.findViewById(R.id.txtEmail);
		this.imgProfile = (ImageView) view.findViewById(R.id.imgProfile);
		this.txtBadgeCars = (TextView) view.findViewById(R.id.txtBadgeCars);
		actionButtonsBar = (ThreeActionButtonsBar) view.findViewById(R.id.actionButtonsBar);
		
		view.findViewById(R.id.boxLogin).setOnClickListener(this);
		view.findViewById(R.id.boxFeedback).setOnClickListener(this);
		view.findViewById(R.id.boxLogout).setOnClickListener(this);
		view.findViewById(R.id.box_accountdetail).setOnClickListener(this);
		view.findViewById(R.id.box_profileedit).setOnClickListener(this);
		view.findViewById(R.id.llProfile).setOnClickListener(this);
		view.findViewById(R.id.boxMyCars).setOnClickListener(this);
		view.findViewById(R.id.boxFavoriteCars).setOnClickListener(this);
		view.findViewById(R.id.boxfaq).setOnClickListener(this);
		view.findViewById(R.id.boxAboutCU).setOnClickListener(this);
		view.findViewById(R.id.boxMyRentals).setOnClickListener(this);
		view.findViewById(R.id.boxTutorial).setOnClickListener(this);
		view.findViewById(R.id.boxRecommendCU).setOnClickListener(this);
		view.findViewById(R.id.boxImprint).setOnClickListener(this);
		view.findViewById(R.id.boxProblem).setOnClickListener(this);
		
		view.findViewById(R.id.boxTutorial_loggedout).setOnClickListener(this);
		view.findViewById(R.id.boxfaq_loggedout).setOnClickListener(this);
		view.findViewById(R.id.boxRecommendCU_loggedout).setOnClickListener(this);
		view.findViewById(R.id.boxImprint_loggedout).setOnClickListener(this);
		view.findViewById(R.id.boxAboutCU_loggedout).setOnClickListener(this);
		view.findViewById(R.id.boxProblem_loggedout).setOnClickListener(this);
		view.findViewById(R.id.boxFeedback_loggedout).setOnClickListener(this);

		initActionButtonsBar();
		initPullToRefresh();
		
        if(Api.getInstance().isAuthorized()) {
        	viewFlipper.setDisplayedChild(VF_CHILD_LOGGED_IN);
        } else {
        	viewFlipper.setDisplayedChild(VF_CHILD_LOGGED_OUT);
        }
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btnHamburger:
				getActivity().onBackPressed();
				break;
			case R.id.boxFeedback_loggedout:
			case R.id.boxFeedback:
				AndroidApiUtils.composeFeedbackEmail(getActivity());
				break;
			case R.id.boxLogin:
				((SettingsActivity)getActivity()).gotoAuthActivity();
				break;
			case R.id.boxAboutCU_loggedout: {
				AboutFragment carsListFragment = AboutFragment.newInstance();
				((FragmentActivity_Interface) getActivity()).switchTo(carsListFragment, true);
				break;
			}
			case R.id.boxLogout:
				MessageUtils.showYesNoDialog(getActivity(), "Sicher?", "Wirklich abmelden?", getString(R.string.yes), getString(R.string.no), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(which == DialogInterface.BUTTON_POSITIVE) {
							Auth.GoogleSignInApi.signOut(mGoogleApiClient);
							Api.getInstance().signOut(SettingsFragment.this.getActivity(), new CUCallback<Void>(SettingsFragment.this.getContext()) {
								@Override
								public void success(Void entity) {
									((SettingsActivity)SettingsFragment.this.getActivity()).gotoOnBoardingActivity();
								}

								@Override
								public void failure(Callback.Error errorObj, JSONObject error) {
									if(errorObj.equals(Callback.Error.NOT_AUTHENTICATED)) {
										//not authenticated --> goto onboarding
										OnBoardingActivity.gotoOnBoardingActivity(SettingsFragment.this.getActivity());
									} else {
										super.failure(errorObj, error);
									}
								}
							});
						}
					}
				});
				break;
			case R.id.box_profileedit: {
				ProfileEditFragment profileFragment = ProfileEditFragment.newInstance();
				((FragmentActivity_Interface) getActivity()).switchTo(profileFragment, true);
			} break;
			case R.id.box_accountdetail:
				AccountDetailFragment paymentsInfoFragment = new AccountDetailFragment();
				((FragmentActivity_Interface) getActivity()).switchTo(paymentsInfoFragment, true);
				break;
			case R.id.llProfile:
				ProfileFragment profileFragment = ProfileFragment.newInstance(Api.getInstance().getCurrentUser());
				((FragmentActivity_Interface) getActivity()).switchTo(profileFragment, true);
				break;
			case R.id.boxRecommendCU_loggedout: {
				final CharSequence[] items = {"Email", "Facebook", "mehr"};
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle("Teilen").setItems(items, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							switch(item) {
								case 0:
									AndroidApiUtils.composeRecommendAppEmail(getActivity(), null);
									break;
								case 1:
									AndroidApiUtils.composeRecommendAppFB(getActivity());
									break;
								case 2:
									AndroidApiUtils.composeRecommendAppOverIntent(getActivity());
									break;
							}
						}});
				AlertDialog alert = builder.create();
				alert.show();
				break;
			}
			case R.id.boxRecommendCU: {
				final CharSequence[] items = {"Email", "Facebook", "mehr"};
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle("Teilen").setItems(items, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							switch(item) {
								case 0:
									AndroidApiUtils.composeRecommendAppEmail(getActivity(), Api.getInstance().getCurrentUser().name);
									break;
								case 1:
									AndroidApiUtils.composeRecommendAppFB(getActivity());
									break;
								case 2:
									AndroidApiUtils.composeRecommendAppOverIntent(getActivity());
									break;
							}
						}});
				AlertDialog alert = builder.create();
				alert.show();
				break;
			}
			case R.id.boxfaq: {
				Intent webviewActivity = WebviewActivity.intentTo(getActivity(), Api.getInstance().getUrlForFaq(), getString(R.string.menu_faq), false);
				startActivity (webviewActivity);
				break;
			}
			case R.id.boxfaq_loggedout: {
				Intent webviewActivity = WebviewActivity.intentTo(getActivity(), Api.getInstance().getUrlForFaq(), getString(R.string.menu_faq), false);
				startActivity (webviewActivity);
				break;
			}
			case R.id.boxImprint: {
				Intent webviewActivity = WebviewActivity.intentTo(getActivity(), Api.getInstance().getUrlForSiteNotice(), getString(R.string.menu_imprint), false);
				startActivity (webviewActivity);
				break;
			}
			case R.id.boxImprint_loggedout: {
				Intent webviewActivity = WebviewActivity.intentTo(getActivity(), Api.getInstance().getUrlForSiteNotice(), getString(R.string.menu_imprint), false);
				startActivity (webviewActivity);
				break;
			}
			case R.id.boxAboutCU: {
				AboutFragment carsListFragment = AboutFragment.newInstance();
				((FragmentActivity_Interface) getActivity()).switchTo(carsListFragment, true);
				break;
			}
			case R.id.boxMyRentals:
				//go to MainActivity + Cockpit
				Intent mainActivityIntent_me = MainActivity.intentToThenGoto(getActivity(),
						MainActivity.GotoTarget.ACTIVITY_MAIN_TAB_COCKPIT);
				
				((SettingsActivity) getActivity()).gotoMainActivity(mainActivityIntent_me);
				break;
			case R.id.boxMyCars:
				CarsListFragment carsListFragment = CarsListFragment.newInstance();
				((FragmentActivity_Interface) getActivity()).switchTo(carsListFragment, true);
				break;
			case R.id.boxFavoriteCars: {
				FavoritesFragment favoritesFragment = FavoritesFragment.newInstance();
				((FragmentActivity_Interface) getActivity()).switchTo(favoritesFragment, true);
			} break;

			case R.id.btnAction2:
				if(Api.getInstance().getCurrentUser() == null) {
					OnBoardingActivity.gotoOnBoardingActivity(getActivity());
					break;
				}

				CarsListFragment cfFragment = CarsListFragment.newInstance();
				((FragmentActivity_Interface) getActivity()).switchTo(cfFragment, true);
				break;
			case R.id.btnAction1:
				
				//go to MainActivity + CarFinder
				Intent mainActivityIntent_cf = MainActivity.intentToThenGoto(getActivity(), 
						MainActivity.GotoTarget.ACTIVITY_MAIN_TAB_CAR_FINDER);
				
				((SettingsActivity) getActivity()).gotoMainActivity(mainActivityIntent_cf);
				
				break;
		}
		
	}
	
	/**
	 * Sets up the two action buttons
	 * 
	 */
	protected void initActionButtonsBar() {

		ThreeActionButtonsBar.ActionButton btnFindCar = new ThreeActionButtonsBar.ActionButton("Auto finden",
				R.color.darkGray, R.color.yellow,
				null, null);
		
		ThreeActionButtonsBar.ActionButton btnActionApp = new ThreeActionButtonsBar.ActionButton("Auto anbieten",
				R.color.darkGray, R.color.yellow,
				null, null);
		
		actionButtonsBar.showTwoButtons(btnFindCar, btnActionApp, this);
	}
	
	protected void initPullToRefresh() {
        this.pullToRefreshLayout.setSize(SwipeRefreshLayout.LARGE);
        this.pullToRefreshLayout.setOnRefreshListener(this);
        this.pullToRefreshLayout.setRefreshing(true);
        onRefresh();
	}
	
	@Override
	public void onRefresh() {
		this.mPendingRequests += 2;
		requestOwnProfile();
		requestOwnCars();
	}
	
	/**
	 * Uses ImageUtils to display the user's profile image
	 */
	protected void requestOwnProfile() {
		Api.getInstance().getAccount(getActivity(), new CUCallback<Account>(getContext()) {

			@Override
			public void success(Account account) {
				if(isAdded()) {

					((SettingsActivity)getActivity()).setAccount(account);
					
					txtName.setText(account.name);
					txtEmail.setText(account.email);
					
					ImageUtils.loadUserImageInto(getContext(), imgProfile, account, ImageUtils.ImageSize.IMAGE_MEDIUM);
				}
			}
			
			@Override
			public void finished() {
				super.finished();
				updateLoadingIndicator();
			}
		});
	}
	
	/**
	 * Updates car badge in the car list text box 
	 */
	protected void requestOwnCars() {
		Api.getInstance().getAccountsCars (getActivity(), new CUCallback<List<Car>>(getContext()) {
			@Override
			public void success(List<Car> cars) {
				updateLoadingIndicator();
				txtBadgeCars.setText(String.format(Locale.getDefault(), "%d", cars.size()));
			}

			@Override
			public void failure(Callback.Error errorObj, JSONObject error) {
			    super.failure(errorObj, error);
				updateLoadingIndicator();
				txtBadgeCars.setText("0");
			}
	    });
	}
	
	/**
	 * corrects amount of pending requests, sets swipeRefreshLayout to refreshing == false when there are no more pending requests
	 */
	protected void updateLoadingIndicator() {
		mPendingRequests--;
		if(mPendingRequests <= 0) {
			mPendingRequests = 0;
			if (pullToRefreshLayout != null) {
				pullToRefreshLayout.setRefreshing(false);
			}
		}
	}
	
	public static SettingsFragment newInstance() {
		return new SettingsFragment();
	}

	@Override
	public void onStart() {
		super.onStart();
		if (mGoogleApiClient != null) {
			mGoogleApiClient.connect();
		}
	}

	@Override
	public void onStop() {
		if (mGoogleApiClient != null) {
			if (mGoogleApiClient.isConnected()) {
				mGoogleApiClient.disconnect();
			}
		}
		super.onStop();
	}
}
