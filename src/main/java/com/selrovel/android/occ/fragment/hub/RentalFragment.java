/*
 * Shows one rental, fetched by id, in three tabs (overview, person, location), with up to four
 * action boxes and a bottom action bar. onViewCreated binds the views, sets up the toolbar and the
 * map, then requests the rental named by the argument id; the success callback stores it in
 * mRental and fills the action boxes and every tab. The map and the rental load independently, so
 * the location tab is drawn by whichever arrives second: the map-ready callback checks mRental,
 * and updateLocationTab returns early while map is null. The role "owner" decides throughout
 * whether the other party shown is the renter (rental.user) or the car's owner (rental.car.user).
 */
package com.selrovel.android.occ.fragment.hub;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.selrovel.android.occ.R;
import com.selrovel.android.occ.activity.MainActivity;
import com.selrovel.android.occ.activity.WebviewActivity;
import com.selrovel.android.occ.fragment.mailbox.ChatFragment;
import com.selrovel.android.occ.ui.CircleTransformation;
import com.selrovel.android.occ.ui.ThreeActionButtonsBar;
import com.selrovel.android.occ.ui.TintedDrawable;
import com.selrovel.android.occ.util.DataUtils;
import com.selrovel.android.occ.util.GoogleTagManagerUtil;
import com.selrovel.android.occ.util.MessageUtils;
import com.selrovel.android.occ.util.callbacks.CUCallback;
import com.squareup.picasso.Picasso;

import de.torralix.occ.Api;
import de.torralix.occ.models.Rental;
import de.torralix.occ.models.User;

/**
 * Also acts as the click listener for the four box buttons and btnDUP, telling them apart by the
 * tag updateUIButtons sets.
 */
public class RentalFragment extends Fragment implements View.OnClickListener  {

	/*
		Tags for the action buttons
	 */
	private enum Ability {
		/**
		 * Tags set on box buttons by updateUIButtons; onClick only tests for TAG_MESSAGE, so every
		 * other tag takes the web view branch.
		 */
		TAG_RENEW,
		TAG_CANCEL,
		TAG_MESSAGE,
		TAG_CONFIRM,
		TAG_REJECT
    };

	/**
	 * Bundle key written by newInstance and read in onViewCreated, where a missing value defaults
	 * to -1 and no request is made.
	 */
	public static final String ARG_RENTAL_ID = "PreRentalFragment.rental_id";

	// Tabs
	private static final int TAB_OVERVIEW = 0, TAB_PERSON = 1, TAB_LOCATION = 2;

	// Map
	public static final float HQ_LAT = 49.990562f, HQ_LNG = 8.398573f;

	/**
	 * Zoom levels for newLatLngZoom: 3 for the first wide view around the HQ coordinates, 14 once
	 * the camera centers on the car.
	 */
	public static final int ZOOMED_IN = 14, ZOOMED_OUT = 3;

	// Keep track of the rental this contains
	private Rental mRental;

	/* UI elements */
	// Top
	private TextView txtTopic, txtSpectre, txtPickupDate, txtReturnDate, lblKmMax, txtKmMax, lblPrice, txtPrice;
	// Tabs and their content
	private ViewFlipper vfRentalTabs;
	/**
	 * Kept as a field because updatePersonTab relabels this tab with the other party's first name.
	 */
	private RadioButton rbPerson;
	// Tab: Person
	private ImageView imgProfile;
	private TextView txtName, txtAddress, txtCity, txtPhone;
	// Tab: Location
	private GoogleMap map;
	/**
	 * Needs every lifecycle call forwarded by this fragment; set to null in onDestroyView so the
	 * later forwards skip it.
	 */
	private MapView mapView;

	private TextView txtCarPostcode;

	/**
	 * The four boxes are filled in order through parallel arrays in updateUIButtons, so each box's
	 * layout, image, button and text must stay in matching positions.
	 */
	private LinearLayout box_one;
	private ImageView box_one_imageview;
	private ImageButton box_one_btn;
	private TextView box_one_textview;


	private LinearLayout box_two;
	private ImageView box_two_imageview;
	private ImageButton box_two_btn;
	private TextView box_two_textview;

	private LinearLayout box_three;
	private ImageView box_three_imageview;
	private ImageButton box_three_btn;
	private TextView box_three_textview;

	private LinearLayout box_four;
	private ImageView box_four_imageview;
	private ImageButton box_four_btn;
	private TextView box_four_textview;

	/**
	 * Bottom bar that shows a single hand-over button only for cancelled rentals and is hidden
	 * otherwise.
	 */
	private ThreeActionButtonsBar actionButtonsBar;




	@Override
	public View onCreateView(LayoutInflater inflater,
							 ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the view to the container
		// itself.
		return inflater.inflate(R.layout.fragment_rental, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Sends a screen-open event with the screen title and the current user.
		GoogleTagManagerUtil.pushOpenScreenEvent(getActivity(), "Buchungsübersicht",Api.getInstance().getCurrentUser());

		txtTopic = (TextView) view.findViewById(R.id.txtTopic);
		txtSpectre = (TextView) view.findViewById(R.id.txtSpectre);
		txtPickupDate = (TextView) view.findViewById(R.id.txtPickupDate);
		txtReturnDate = (TextView) view.findViewById(R.id.txtReturnDate);
		lblKmMax = (TextView) view.findViewById(R.id.lblKmMax);
		txtKmMax = (TextView) view.findViewById(R.id.txtKmMax);
		lblPrice = (TextView) view.findViewById(R.id.lblPrice);
		txtPrice = (TextView) view.findViewById(R.id.txtPrice);

		imgProfile = (ImageView) view.findViewById(R.id.imgProfile);
		txtName = (TextView) view.findViewById(R.id.txtName);
		txtAddress = (TextView) view.findViewById(R.id.txtCarLocation);
		txtCity = (TextView) view.findViewById(R.id.txtCity);
		txtPhone = (TextView) view.findViewById(R.id.txtPhone);

		txtCarPostcode = (TextView) view.findViewById(R.id.txtCarPostcode);

		MapsInitializer.initialize(getActivity());

		mapView = (MapView) view.findViewById(R.id.map);
		// The saved state must reach MapView.onCreate before getMapAsync, or the map view is never
		// created.
		mapView.onCreate(savedInstanceState);

		mapView.getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap googleMap) {
				map = googleMap;

				MapsInitializer.initialize(getActivity());

				// Panning is turned off, so the camera stays where the code puts it; taps are
				// handled by the listeners set in updateLocationTab.
				map.getUiSettings().setScrollGesturesEnabled(false);


				// Starts zoomed out on the HQ point until the rental's car location is known.
				map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(HQ_LAT, HQ_LNG), ZOOMED_OUT));

				// Covers the case where the rental arrived before the map: updateLocationTab was
				// skipped then and is run now.
				if (mRental != null) {
					updateLocationTab(mRental);
				}
			}
		});

		vfRentalTabs = (ViewFlipper) view.findViewById(R.id.vfRentalTabs);

		RadioGroup rgRentalTabs = (RadioGroup) view.findViewById(R.id.rgRentalTabs);
		RadioButton rbOverview = (RadioButton) view.findViewById(R.id.rbOverview);
		rbPerson = (RadioButton) view.findViewById(R.id.rbPerson);
		RadioButton rbLocation = (RadioButton) view.findViewById(R.id.rbLocation);
		
		box_one = (LinearLayout)  view.findViewById(R.id.box_one);
		box_one_btn = (ImageButton) view.findViewById(R.id.btn_box_one);
		// All four box buttons share this fragment's onClick, which dispatches on the tag set
		// later in updateUIButtons.
		box_one_btn.setOnClickListener(this);
		box_one_imageview = (ImageView)view.findViewById(R.id.imageview_box_one);
		box_one_textview = (TextView) view.findViewById(R.id.textview_box_one);
		
		box_two = (LinearLayout) view.findViewById(R.id.box_two);
		box_two_btn = (ImageButton) view.findViewById(R.id.btn_box_two);
		box_two_btn.setOnClickListener(this);
		box_two_imageview = (ImageView) view.findViewById(R.id.imageview_box_two);
		box_two_textview = (TextView) view.findViewById(R.id.textview_box_two);
		
		box_three = (LinearLayout) view.findViewById(R.id.box_three);
		box_three_btn = (ImageButton) view.findViewById(R.id.btn_box_three);
		box_three_btn.setOnClickListener(this);
		box_three_imageview = (ImageView) view.findViewById(R.id.imageview_box_three);
		box_three_textview = (TextView) view.findViewById(R.id.textview_box_three);
		
		box_four = (LinearLayout) view.findViewById(R.id.box_four);
		box_four_btn = (ImageButton) view.findViewById(R.id.btn_box_four);
		box_four_btn.setOnClickListener(this);
		box_four_imageview = (ImageView) view.findViewById(R.id.imageview_box_four);
		box_four_textview = (TextView) view.findViewById(R.id.textview_box_four);

		Button btnDUP = (Button) view.findViewById(R.id.btnDUP);
		// btnDUP gets no tag, so its click opens the rental in the web view once mRental is
		// loaded.
		btnDUP.setOnClickListener(this);
		actionButtonsBar = (ThreeActionButtonsBar) view.findViewById(R.id.actionButtonsBar);

		((MainActivity) getActivity()).getToolbar().setTitle("Buchungsübersicht");
		((MainActivity) getActivity()).getToolbar().setSubtitle("");
		((MainActivity) getActivity()).getToolbar().hideButton();
		((MainActivity) getActivity()).getToolbar().getMenu().clear();
		((MainActivity) getActivity()).getToolbar().displayBackIcon(getActivity());

		rgRentalTabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Maps the checked radio button to a ViewFlipper child index; the TAB_ constants
				// must match the child order in the layout.
				switch (checkedId) {
					case R.id.rbOverview:
						vfRentalTabs.setDisplayedChild(TAB_OVERVIEW);
						break;
					case R.id.rbPerson:
						vfRentalTabs.setDisplayedChild(TAB_PERSON);
						break;
					case R.id.rbLocation:
						vfRentalTabs.setDisplayedChild(TAB_LOCATION);
						break;
					default:
						break;
				}
			}
		});

		// Requires an arguments bundle, as newInstance provides; -1 means no id was passed.
		Integer rentalId = getArguments().getInt(ARG_RENTAL_ID, -1);
		if (rentalId != -1)
			requestRental(rentalId);
	}



	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Destroys the map view together with the fragment view, and clears map so that a late
		// updateLocationTab call stops before touching the old map.
		if (mapView != null) {
			mapView.onDestroy();
			mapView = null;
		}
		map = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only reached with a live mapView if onDestroyView did not already destroy and clear it.
		if (mapView != null) {
			mapView.onDestroy();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mapView != null) {
			mapView.onResume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mapView != null) {
			mapView.onPause();
		}
	}

	@Override
	public void onClick(View v) {
		// Views without a tag (e.g. btnDUP) open the rental in the web view
		if (v.getTag() == Ability.TAG_MESSAGE) {
			// Relies on mRental having been set by requestRental; the chat opens with the other
			// party: the owner chats with the renter (rental.user), anyone else with the car's owner.
			User partner = mRental.role.equals("owner") ? mRental.user : mRental.car.user;
			// The chat opens with the other party: the owner chats with the renter, and anyone
			// else chats with the car's owner.
			ChatFragment chatFragment = ChatFragment.newInstance(partner.token, partner.name);
			((MainActivity) getActivity()).switchTo(chatFragment, true);
		} else if (mRental != null) {
			// The page URL is built by the Api from the rental id.
			Intent intent = WebviewActivity.intentTo(getActivity(),
													 Api.getInstance().getUrlForRental(mRental.id.toString()));
			getActivity().startActivity(intent);
		}


	}

	protected void requestRental(Integer rentalId) {

		// The id is sent as a string; only success is overridden, so other outcomes are left to
		// CUCallback's own handling.
		Api.getInstance().getRental(getActivity(), rentalId.toString(), new CUCallback<Rental>(getContext()) {
			@Override
			public void success(Rental rental) {
				Log.d("PreRentalFragment", "success(): " + rental);


				// Stored before the isAdded check, so the map-ready callback and onClick can use
				// the rental even if the views are not filled now.
				mRental = rental;
				if (isAdded()) {
					// Owners see the renter's first name as the heading, renters see the formatted
					// car name.
					if (rental.role.equals("owner")) {
						txtTopic.setText(rental.user.firstName);
					} else {
						txtTopic.setText(DataUtils.formatCarName(rental.car));
					}
					updateUIButtons(rental);
					updateOverviewTab(rental);
					updatePersonTab(rental);
					updateLocationTab(rental);
				}
			}
		});
	}

	protected void updateUIButtons(final Rental rental) {

		boolean canCancel         = rental.abilities.contains("cancel");
		boolean cancel_simple     = rental.abilities.contains("cancel_simple");
		boolean canRenew          = rental.abilities.contains("renew");
		boolean canConfirm        = rental.abilities.contains("confirm");
		boolean canDelivery_record_pickup 	 = rental.abilities.contains("delivery_record_pickup");
		boolean canDelivery_record_return 	 = rental.abilities.contains("delivery_record_return");
		boolean canCancellation_confirmable	 = rental.abilities.contains("cancellation_confirmable");
		boolean canReject         = rental.abilities.contains("reject");

		// arrayIndex points at the next free box and only advances while below the last index, so
		// it stops at 3. Example: message, renew, cancel and confirm fill boxes 0 to 3, and a
		// reject ability then rewrites box 3's text and tag.
		int arrayIndex = 0; //Button
		LinearLayout[] boxs = {box_one, box_two, box_three, box_four};
		ImageButton[] buttons = {box_one_btn, box_two_btn, box_three_btn, box_four_btn};
		ImageView[] images = {box_one_imageview, box_two_imageview, box_three_imageview, box_four_imageview};
		TextView[] textviews = {box_one_textview, box_two_textview, box_three_textview, box_four_textview};

		// Every box is hidden first so that boxes left unused in this pass stay hidden; INVISIBLE
		// still keeps their space in the layout.
		for (LinearLayout b : boxs) {
			b.setVisibility(View.INVISIBLE);
		}



        //Nachricht (immer sichtbar)
		boxs[arrayIndex].setVisibility(View.VISIBLE);
		textviews[arrayIndex].setText("Nachricht");

		if (rental.role.equals("owner")) {
			// A width of 0 lets Picasso scale the picture to the image view's height while keeping
			// its aspect ratio, and then crop it into a circle.
			if (rental.user.picture != null) {
				Picasso.with(getActivity())
						.load(rental.user.picture.url)
						.resize(0, images[arrayIndex].getHeight())
						.transform(new CircleTransformation())
						.into(images[arrayIndex]);
			}
		}
		else {
			if (rental.car.user.picture != null) {
				Picasso.with(getActivity())
						.load(rental.car.user.picture.url)
						.resize(0, images[arrayIndex].getHeight())
						.transform(new CircleTransformation())
						.into(images[arrayIndex]);
			}
		}

		// Box 0 is always the message box, whatever the abilities list says.
		buttons[arrayIndex].setTag(Ability.TAG_MESSAGE);



		if(arrayIndex+1 < boxs.length)
			arrayIndex++;



        // Renew needs the ability and a status other than finished or cancelled.
        if (canRenew && !rental.status.equals("finished") && !rental.status.equals("cancelled"))
        {
	        textviews[arrayIndex].setText("verlängern");
			boxs[arrayIndex].setVisibility(View.VISIBLE);
            buttons[arrayIndex].setTag(Ability.TAG_RENEW);

			if(arrayIndex+1 < boxs.length)
				arrayIndex++;
        }

        //Stornieren
        if (canCancel) {
            // The cancel box label depends on whether the cancellation is confirmable; the tag is
            // TAG_CANCEL either way.
            if ( !canCancellation_confirmable)
	            textviews[arrayIndex].setText("stornieren");
            else
	            textviews[arrayIndex].setText("confirm storno");


	        boxs[arrayIndex].setVisibility(View.VISIBLE);
			buttons[arrayIndex].setTag(Ability.TAG_CANCEL);


	        if(arrayIndex+1 < boxs.length)
		        arrayIndex++;
		}


        //annehmen
        if (canConfirm) {
	        textviews[arrayIndex].setText("annehmen");
			boxs[arrayIndex].setVisibility(View.VISIBLE);

            buttons[arrayIndex].setTag(Ability.TAG_CONFIRM);

			if(arrayIndex+1 < boxs.length)
				arrayIndex++;
        }

        //ablehnen
        if (canReject) {
	        textviews[arrayIndex].setText("ablehnen");
	        boxs[arrayIndex].setVisibility(View.VISIBLE);
	        buttons[arrayIndex].setTag(Ability.TAG_REJECT);

	        if(arrayIndex+1 < boxs.length)
		        arrayIndex++;
        }


		// Pickup is checked before return, so a rental with both abilities only offers the pickup
		// button.
		if (rental.status.equals("cancelled")) {
			if (canDelivery_record_pickup) {
				actionButtonsBar.showOneButton(new ThreeActionButtonsBar.ActionButton(
						"Starte die Übergabe",
						R.color.blueDark,
						R.color.yellow,
						null,
						new TintedDrawable(getResources(), R.drawable.ic_next, R.color.blueDark)),
						new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								view.getId();
							}
						});
			}
			else if (canDelivery_record_return) {
				actionButtonsBar.showOneButton(new ThreeActionButtonsBar.ActionButton(
						"Starte die Rückgabe",
						R.color.blueDark,
						R.color.yellow,
						null,
						new TintedDrawable(getResources(),
										   R.drawable.ic_next,
										   R.color.blueDark)),
											   new View.OnClickListener() {
												   @Override
												   public void onClick(View view) {
													   view.getId();
												   }
											   });
			}
			else {
				actionButtonsBar.hide(true);
			}

		}
		else {
			actionButtonsBar.hide(true);
		}
	}

	protected void updateOverviewTab(Rental rental) {

		// The overview tab shows the car's nick, pickup and return times, and a price line that
		// depends on the role.
		txtSpectre.setText(rental.car.nick);

		txtPickupDate.setText(DataUtils.dateTimeFormatLong(getActivity(), rental.from));
		txtReturnDate.setText(DataUtils.dateTimeFormatLong(getActivity(), rental.until));

		// Owners see their earnings and no km limit; renters see the km limit and the total to
		// pay, with insurance included.
		if (rental.role.equals("owner")) {
			lblKmMax.setVisibility(View.INVISIBLE);
			txtKmMax.setVisibility(View.INVISIBLE);

			lblPrice.setText("Dein Verdienst");
			txtPrice.setText(DataUtils.formatPrice(rental.pricing.totalEarnings.floatValue()));
		}
		else {
			lblKmMax.setVisibility(View.VISIBLE);
			txtKmMax.setVisibility(View.VISIBLE);
			txtKmMax.setText(rental.kmMax + " km");

			lblPrice.setText("Preis");
			txtPrice.setText(
					DataUtils.formatPrice(rental.pricing.totalToPay.floatValue()) + " inkl. Versicherung");
		}
	}

	protected void updatePersonTab(Rental rental) {

		// Fills the person tab with the other party's data; the phone line is hidden when no
		// mobile number is set.
		if (rental.role.equals("owner")) {
			rbPerson.setText(rental.user.firstName);

			if (rental.user.picture != null) {
				Picasso.with(getActivity()).load(rental.user.picture.url).into(imgProfile);
			}

			txtName.setText(rental.user.name);
			txtAddress.setText(rental.user.street);
			txtCity.setText(rental.user.town);

			if (rental.user.mobileNo != null) {
				txtPhone.setVisibility(View.VISIBLE);
				txtPhone.setText("Mobil: " + rental.user.mobileNo);
			}
			else {
				txtPhone.setVisibility(View.INVISIBLE);
			}
		}
		else {
			rbPerson.setText(rental.car.user.firstName);

			if (rental.car.user.picture != null) {
				Picasso.with(getActivity()).load(rental.car.user.picture.url).into(imgProfile);
			}

			txtName.setText(rental.car.user.name);
			txtAddress.setText(rental.car.user.street);
			txtCity.setText(rental.car.user.town);

			if (rental.car.user.mobileNo != null) {
				txtPhone.setVisibility(View.VISIBLE);
				txtPhone.setText("Mobil: " + rental.car.user.mobileNo);
			}
			else {
				txtPhone.setVisibility(View.INVISIBLE);
			}
		}
	}

	protected void updateLocationTab(final Rental rental) {
		// The postcode comes from rental.car.carLocation, while the coordinates come from
		// rental.carLocation; the postcode is set before the map check, so it shows even while the
		// map is not ready.
		txtCarPostcode.setText(rental.car.carLocation.postcode);
		LatLng carLatLng = new LatLng(rental.carLocation.lat.floatValue(),
									  rental.carLocation.lng.floatValue());
		if (map == null) {
			return;
		}
		// Moves from the wide HQ view to the car over 1000 ms, with no completion callback.
		map.animateCamera(CameraUpdateFactory.newLatLngZoom(carLatLng, ZOOMED_IN),
						  1000,
						  null);
		map.addMarker(new MarkerOptions()
						   .position(carLatLng)
						   .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)));

		// Tapping either the map or the marker opens the car's coordinates through
		// MessageUtils.showMaps.
		map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng latLng) {
				MessageUtils.showMaps(
						getActivity(),
						rental.carLocation.lat,
						rental.carLocation.lng);
			}
		});

		map.setOnMarkerClickListener(
				new GoogleMap.OnMarkerClickListener() {
					@Override
					public boolean onMarkerClick(Marker marker) {

						MessageUtils.showMaps(
								getActivity(),
								rental.carLocation.lat,
								rental.carLocation.lng);
						// Returning true consumes the marker click, so the map's default marker
						// handling does not run.
						return true;
					}
				});
	}

	/**
	 * Creates the fragment with the rental id stored in its arguments, which is what onViewCreated
	 * needs to start the request.
	 */
	public static RentalFragment newInstance(Integer rentalId) {
			
		Bundle args = new Bundle();
	    args.putInt(ARG_RENTAL_ID, rentalId);
	    RentalFragment newFragment = new RentalFragment();
	    newFragment.setArguments(args);
	    return newFragment;
	}
}
