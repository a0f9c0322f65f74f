package com.selrovel.android.occ.fragment.mycar;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.selrovel.android.occ.R;
import com.selrovel.android.occ.ToStringWrapper;
import com.selrovel.android.occ.activity.GalleryActivity;
import com.selrovel.android.occ.adapter.DynamicImageGridAdapter;
import com.selrovel.android.occ.adapter.NoSelectionAdapter;
import com.selrovel.android.occ.fragment.ToolbarFragment;
import com.selrovel.android.occ.ui.OCCSwipeRefreshLayout;
import com.selrovel.android.occ.util.FormUtils;
import com.selrovel.android.occ.util.ImageUtils;
import com.selrovel.android.occ.util.MessageUtils;

import de.torralix.occ.Api;
import de.torralix.occ.Callback;
import de.torralix.occ.models.Damage;
import de.torralix.occ.models.EnumDamageKind;
import de.torralix.occ.models.EnumDamagePosition;
import de.torralix.occ.models.Picture;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.askerov.dynamicgrid.DynamicGridView;
import org.json.JSONObject;

/**
 * This fragment is for creating and viewing damage objects.
 */
public class CarsEditDamageAddFragment extends ToolbarFragment {

	// Extras

	public static final String ARG_DAMAGE_ID = "cars_edit_damage.damage_id";

	// Private Constants

	private static final String STATE_PHOTO_FILE = "imageFilename";

	/**
	 * The grid holds up to this many pictures plus one add tile, so the add-tile checks compare
	 * the item count with PICTURE_LIMIT+1. For example, 3 pictures plus the tile gives a count of
	 * 4.
	 */
	private static final  int PICTURE_LIMIT = 3;

	// Instance Vars

	private String carId;

	/**
	 * An empty string means add mode and a non-empty id means display mode. newInstance(carId)
	 * passes "" for this.
	 */
	private String damageId;

	private OCCSwipeRefreshLayout pullToRefreshLayout;

	private Spinner spnDamageKind;

	private Spinner spnDamagePosition;

	private EditText edtDescription;

	/**
	 * {@link DynamicGridView} for displaying the images.
	 */
	private DynamicGridView gridCarImages;

	/**
	 * Holds the last filename that an upload was requested for. This is needed
	 * because the activity may get destroyed when the camera intent comes
	 * back.
	 */
	private String imageFilename;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_cars_edit_damage_add, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setToolbarTitle(getString(R.string.car_damage_add_title));

		// Toolbar buttons
		Button toolbarButton = (Button)view.findViewById(R.id.toolbarButton);
		toolbarButton.setText(getResources().getString(R.string.save));
		toolbarButton.setOnClickListener(onSaveButtonClicked);

		pullToRefreshLayout = (OCCSwipeRefreshLayout)view.findViewById(R.id.pullToRefresh);
		pullToRefreshLayout.setSize(SwipeRefreshLayout.LARGE);
		// Pull-to-refresh is switched off here. The layout only serves as a loading indicator
		// while a request is running.
		pullToRefreshLayout.setEnabled(false);

		// Initialize the edit text
		edtDescription = (EditText)view.findViewById(R.id.edtDescription);

		// Initialize the damage kinds spinner.
		spnDamageKind = (Spinner)view.findViewById(R.id.spnDamageKind);
		ArrayAdapter<ToStringWrapper<EnumDamageKind>> damageKindAdapter =
				new ArrayAdapter<>(getActivity(), R.layout.form_spinner_item_dark_gray, ToStringWrapper.createFromArray(EnumDamageKind.values(), ToStringWrapper.DAMAGE_KIND));
		// The wrapper adapter shows a "please select" row. The save check treats position 0 as "no
		// choice made".
		NoSelectionAdapter damageKindChoicesAdapter = new NoSelectionAdapter(
				damageKindAdapter,
				R.layout.form_spinner_item_dark_gray,
				R.layout.simple_list_item_1_brandon,
				getActivity());
		damageKindChoicesAdapter.setNothingSelectedStringResource(R.string.please_select);
		damageKindAdapter.setDropDownViewResource(R.layout.simple_list_item_1_brandon);
		spnDamageKind.setAdapter(damageKindChoicesAdapter);

		// Initialize the damage positions spinner.
		spnDamagePosition = (Spinner)view.findViewById(R.id.spnDamagePosition);
		ArrayAdapter<ToStringWrapper<EnumDamagePosition>> damagePositionAdapter =
				new ArrayAdapter<>(getActivity(), R.layout.form_spinner_item_dark_gray, ToStringWrapper.createFromArray(EnumDamagePosition.values(), ToStringWrapper.DAMAGE_POSITION));
		NoSelectionAdapter damagePositionChoicesAdapter = new NoSelectionAdapter(
				damagePositionAdapter,
				R.layout.form_spinner_item_dark_gray,
				R.layout.simple_list_item_1_brandon,
				getActivity());
		damagePositionChoicesAdapter.setNothingSelectedStringResource(R.string.please_select);
		damagePositionAdapter.setDropDownViewResource(R.layout.simple_list_item_1_brandon);
		spnDamagePosition.setAdapter(damagePositionChoicesAdapter);

		// Initialize the image upload grid.
		gridCarImages = (DynamicGridView)view.findViewById(R.id.gridCarImages);
		gridCarImages.setUndoSupportEnabled(false);
		gridCarImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (((DynamicImageGridAdapter) parent.getAdapter()).isAddImageItem(position)) {
					// The filename is created before the dialog opens so that a camera result can
					// rebuild the target path from it. It is also saved in onSaveInstanceState in
					// case the fragment is recreated.
					imageFilename = ImageUtils.generateUniqueFilename();
					ImageUtils.showAddImageDialogForResult(CarsEditDamageAddFragment.this, imageFilename);
				} else if (isDisplayMode()) {
					// Get the pictures as a list of strings.
					DynamicImageGridAdapter adapter = (DynamicImageGridAdapter) gridCarImages.getAdapter();
					// Only server pictures (Picture items) are collected. The grid position is
					// passed as the gallery index, and this list matches grid positions only while
					// every item is a Picture, as in display mode after the add tile is removed.
					List<String> listPictureUrls = new ArrayList<>(adapter.getCount());
					for (int i = 0 ; i < adapter.getCount(); i++) {
						Object item = adapter.getItem(i);
						if (item instanceof Picture)
							listPictureUrls.add(((Picture) item).url);
					}

					// Open the image gallery.
					Intent gallery = GalleryActivity.intentTo(getActivity(), position, listPictureUrls);
					getActivity().startActivity(gallery);
				}
			}
		});
		DynamicImageGridAdapter imageGridAdapter = new DynamicImageGridAdapter(getActivity(), getResources().getInteger(R.integer.dynamicImageGridCols), false);
		imageGridAdapter.setOnItemDeleteListener(new DynamicImageGridAdapter.OnItemDeleteListener() {
			@Override
			public void onDelete(Picture item, int position) {
				onDeletePicture(position);
			}
		});
		gridCarImages.setAdapter(imageGridAdapter);

		// Get the car id argument.
		carId = getArguments().getString("CarsEditFragment.car_id", null);
		// Get the damage id argument.
		damageId = getArguments().getString(ARG_DAMAGE_ID, "");

		// If a damage id was given, then the activity is in display mode.
		if (isDisplayMode()) {
			// Set a new title for display mode.
			setToolbarTitle(getString(R.string.car_damage_show_title));
			// Hide the intro label and upper divider.
			view.findViewById(R.id.txtIntro).setVisibility(View.GONE);
			view.findViewById(R.id.divider1).setVisibility(View.GONE);
			// Disable all form elements.
			spnDamageKind.setEnabled(false);
			spnDamagePosition.setEnabled(false);
			edtDescription.setEnabled(false);
			edtDescription.setHint(R.string.car_damage_empty);
			// Disable the 'new image' feature.
			imageGridAdapter.removeAddButton();
			// Modify the 'save' button.
			toolbarButton.setText(getString(R.string.delete_damage));
			toolbarButton.setOnClickListener(onDeleteButtonClicked);

			// Fetch and prepulate damage data.
			requestDamage();
		}

		// Restore any saved state.
		if (savedInstanceState != null) {
			// This is restored so that onActivityResult can rebuild the camera file path after the
			// fragment has been recreated.
			imageFilename = savedInstanceState.getString(STATE_PHOTO_FILE);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The pending camera filename must survive recreation, because the camera activity may
		// outlive this fragment instance.
		outState.putString(STATE_PHOTO_FILE, imageFilename);
	}

	private View.OnClickListener onSaveButtonClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Without a car id the save is dropped silently, with no message shown.
			if (carId == null)
				return;

			// Make a new picture list.
			List<File> listPictures = new ArrayList<>();

			// Put all uploaded pictures into the picture list.
			DynamicImageGridAdapter photoAdapter = (DynamicImageGridAdapter) gridCarImages.getAdapter();
			// Only locally added files are uploaded. Server Picture items and the add tile are
			// skipped.
			for (int i = 0 ; i < photoAdapter.getCount(); i++) {
				Object item = photoAdapter.getItem(i);
				if (item instanceof File) {
					listPictures.add((File)item);
				}
			}

			// Do sanity checks.
			if (spnDamageKind.getSelectedItemPosition() == 0) {
				// The checks run in order (kind, position, pictures), and only the first failure
				// is reported. Position 0 is the "please select" row.
				MessageUtils.showErrorMessage(getActivity(), getString(R.string.car_damage_select_damage_kind));
			} else if (spnDamagePosition.getSelectedItemPosition() == 0) {
				MessageUtils.showErrorMessage(getActivity(), getString(R.string.car_damage_select_damage_position));
			} else if (listPictures.size() == 0) {
				MessageUtils.showErrorMessage(getActivity(), getString(R.string.car_damage_select_damage_pictures));
			} else {
				// Put the selected damage position into a list instead.
				List<EnumDamagePosition> listPositions = new ArrayList<>(1);
				// The API takes a list of positions, but this form offers only one.
				listPositions.add(((ToStringWrapper<EnumDamagePosition>) spnDamagePosition.getSelectedItem()).getItem());

				// Set the parameters object.
				Api.ParamsForCreateDamageForAccountsCarBuilder damageParams = new Api.ParamsForCreateDamageForAccountsCarBuilder();
				damageParams.setKind(((ToStringWrapper<EnumDamageKind>) spnDamageKind.getSelectedItem()).getItem());
				damageParams.setPositions(listPositions);
				// The description is optional, so an empty text is sent as an empty string.
				damageParams.setDescription(edtDescription.getText().toString());
				damageParams.setPictures(listPictures);

				// Send the new damage to the server.
				pullToRefreshLayout.setRefreshing(true);
				// The indicator stays on until one of the callbacks turns it off.
				Api.getInstance().createDamageForAccountsCar(getActivity(), carId, damageParams, new Callback<Damage>() {
					@Override
					public void success(Damage damage) {
						// The response can arrive after the fragment is detached. In that case
						// getActivity() would be null, so the UI is only touched while the
						// fragment is added.
						if (isAdded()) {
							Log.d(getClass().getSimpleName(), "createDamageForAccountsCar.success(): " + damage);
							pullToRefreshLayout.setRefreshing(false);
							Toast.makeText(getActivity(), R.string.car_damage_create_success, Toast.LENGTH_SHORT).show();
							// On success the screen closes. On failure it stays open so the user
							// can retry.
							onToolbarExitClicked();
						}
					}

					@Override
					public void failure(Error error, JSONObject json) {
						if (isAdded()) {
							Log.d(getClass().getSimpleName(), "createDamageForAccountsCar.failure(): " + error + ">" + json);
							pullToRefreshLayout.setRefreshing(false);
							Toast.makeText(getActivity(), R.string.car_damage_create_error, Toast.LENGTH_SHORT).show();
						}
					}
				});
			}

		}
	};

	/**
	 * Called, if the damage should be deleted/resolved.
	 */
	private View.OnClickListener onDeleteButtonClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// This listener is only set in display mode, so damageId is non-empty here.
			if (damageId == null)
				return;

			MessageUtils.showYesNoDialog(getActivity(),
					getString(R.string.ask_sure),
					getString(R.string.really_delete_damage),
					getString(R.string.yes),
					getString(R.string.no),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Any other button value is ignored.
							switch (which){
								case DialogInterface.BUTTON_POSITIVE:
									pullToRefreshLayout.setRefreshing(true);
									// On the server, deleting a damage is done by resolving it.
									Api.getInstance().resolveDamage(getActivity(), damageId, new Callback<Damage>() {
										@Override
										public void success(Damage damage) {
											if (isAdded()) {
												Log.d(getClass().getSimpleName(), "resolveDamage.success(): " + damage);
												pullToRefreshLayout.setRefreshing(false);
												Toast.makeText(getActivity(), R.string.car_damage_delete_success, Toast.LENGTH_SHORT).show();
												onToolbarExitClicked();
											}
										}

										@Override
										public void failure(Error error, JSONObject json) {
											if (isAdded()) {
												Log.d(getClass().getSimpleName(), "resolveDamage.failure(): " + error + ">" + json);
												pullToRefreshLayout.setRefreshing(false);
												Toast.makeText(getActivity(), R.string.car_damage_delete_error, Toast.LENGTH_SHORT).show();
											}
										}
									});
									break;

								case DialogInterface.BUTTON_NEGATIVE:
									//No button clicked
									dialog.dismiss();
									break;
							}
						}
					});
		}
	};

	/**
	 * Called when a picture should be deleted.
	 * @param position the adapter position of the picture.
	 */
	public void onDeletePicture(int position) {
		// Remove the picture from the adapter.
		DynamicImageGridAdapter adapter = ((DynamicImageGridAdapter)gridCarImages.getAdapter());
		// The position is the adapter position, which may include the add tile.
		adapter.remove(adapter.getItem(position));
		// Check if we reached the limit for uploads.
		if (adapter.getCount() < PICTURE_LIMIT+1) {
			// Once the count drops below PICTURE_LIMIT+1, the add tile is offered again.
			adapter.appendAddButton();
		}
	}

	/**
	 * Called when a picture was added.
	 * @param file the image file to add.
	 */
	public void onAddPicture(File file) {
		DynamicImageGridAdapter adapter = ((DynamicImageGridAdapter)gridCarImages.getAdapter());
		// A placeholder is added and then filled with the file straight away, so the new picture
		// goes through the placeholder slot.
		adapter.addPlaceholder();
		adapter.replacePlaceholder(file);
		// Check if we reached the limit for uploads.
		if (adapter.getCount() >= PICTURE_LIMIT+1) {
			// For example, a third file plus the add tile makes 4, so the tile is removed and no
			// more pictures can be added.
			adapter.removeAddButton();
		}
	}

	/**
	 * Handles actions to be performed when a result was returned from an
	 * activity that was launched from this one. This can be when a picture is
	 * taken or when an image is selected from the camera roll for uploading.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or failed results are ignored, and imageFilename keeps its last value.
		if (resultCode == Activity.RESULT_OK) {
			// Check the type of intent result (1: camera, 2: image chooser).
			if (requestCode == ImageUtils.REQUEST_CAMERA) {
				// Build the correct filename for the target file.
				File uploadedImageFile = new File(ImageUtils.FILE_PATH,
						imageFilename);
				// Callback for the picture added.
				onAddPicture(uploadedImageFile);
			} else if (requestCode == ImageUtils.SELECT_FILE) {
				// Request codes 1 (camera) and 2 (chooser) must match the ones used by the
				// add-image dialog. A chooser result without a URI is reported and nothing is
				// added.
				if (data.getData() == null)
					MessageUtils.showErrorMessage(getActivity(), getString(R.string.error_getting_photo));
				else {
					Uri selectedImageUri = data.getData();
					// The content URI is turned into a local file path so the upload can use a
					// File.
					String localFilePath = ImageUtils.getPath(selectedImageUri, getActivity());
					File uploadedImageFile = new File(localFilePath);
					// Callback for the picture added.
					onAddPicture(uploadedImageFile);
				}
			}
		}
	}

	/**
	 * Send the request for the damage data.
	 */
	private void requestDamage() {
		// The form stays empty until the request returns. On failure only a toast is shown, and
		// the disabled form remains.
		pullToRefreshLayout.setRefreshing(true);
		Api.getInstance().getDamage(getActivity(), damageId, new Callback<Damage>() {
			@Override
			public void success(Damage damage) {
				if (isAdded()) {
					Log.d(getClass().getSimpleName(), "getDamage.success(): " + damage);
					pullToRefreshLayout.setRefreshing(false);
					fillForm(damage);
				}
			}

			@Override
			public void failure(Error error, JSONObject json) {
				if (isAdded()) {
					Log.d(getClass().getSimpleName(), "getDamage.failure(): " + error + ">" + json);
					pullToRefreshLayout.setRefreshing(false);
					Toast.makeText(getActivity(), R.string.car_damage_fetch_error, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Fills the from with the data retrieved from the server.
	 */
	private void fillForm(Damage damage) {
		// The form has one position spinner, so only the first server position is shown. With an
		// empty list the spinner stays at "please select".
		EnumDamagePosition firstPosition = null;
		if (damage.positions.size() > 0)
			firstPosition = damage.positions.get(0);

		// Set the dropdowns.
		FormUtils.bindUISpinnerOptional(damage.kind, spnDamageKind);
		if (firstPosition != null)
			FormUtils.bindUISpinnerOptional(damage.positions.get(0), spnDamagePosition);

		// Load damage data.
		edtDescription.setText(damage.description);

		// Load the images into the dynamic grid.
		((DynamicImageGridAdapter)gridCarImages.getAdapter()).set(damage.pictures);
		// Disable grid adapter.
		((DynamicImageGridAdapter)gridCarImages.getAdapter()).removeAddButton();
		((DynamicImageGridAdapter)gridCarImages.getAdapter()).setOnItemDeleteListener(null);
	}

	/**
	 * Checks, if the activity is in display mode (the existing damage is only
	 * shown) or in add mode.
	 * @return True, if the activity is in display mode.
	 */
	private boolean isDisplayMode() {
		// A null or empty id means add mode. Any other value means display mode.
		return damageId != null && !damageId.isEmpty();
	}

	/**
	 * Instantiates the fragment in "add mode".
	 */
	public static CarsEditDamageAddFragment newInstance(String carId) {
		// The empty damage id selects add mode.
		return newInstance(carId, "");
	}

	/**
	 * Instantiates the fragment in "display mode".
	 */
	public static CarsEditDamageAddFragment newInstance(String carId, String damageId) {
		Bundle args = new Bundle();
		// Both damage fragments read this key, so it must stay the same in every place.
		args.putString("CarsEditFragment.car_id", carId);
		args.putString(ARG_DAMAGE_ID, damageId);
		CarsEditDamageAddFragment newFragment = new CarsEditDamageAddFragment();
		newFragment.setArguments(args);
		return newFragment;
	}
}
