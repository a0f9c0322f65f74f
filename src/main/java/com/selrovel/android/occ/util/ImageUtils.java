/*
 * Helps screens pick, shrink, upload, delete and display user and car photos.
 * showAddImageDialogForResult lets the user take a photo into a file under external storage or
 * pick one from the gallery, then starts the chosen activity on the fragment with REQUEST_CAMERA
 * or SELECT_FILE as its request code. For an account upload, the file is first shrunk in place by
 * resizeBitmap and then sent through Api with a CUCallback, whose results reach the
 * DeleteReportListener or UploadReportListener only while the fragment is still added. Picasso
 * displays pictures, rewriting the /original/ path segment to the wanted ImageSize and falling
 * back to gender or car type placeholders.
 */
package com.selrovel.android.occ.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.ImageView;

import com.selrovel.android.occ.R;
import com.selrovel.android.occ.ui.CircleTransformation;
import com.selrovel.android.occ.util.callbacks.CUCallback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import de.torralix.occ.Api;
import de.torralix.occ.Callback;
import de.torralix.occ.models.Account;
import de.torralix.occ.models.BaseModel;
import de.torralix.occ.models.Car;
import de.torralix.occ.models.EnumCarType;
import de.torralix.occ.models.Picture;
import de.torralix.occ.models.User;
import de.torralix.occ.models.UserPartner;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageUtils {

	public static final int REQUEST_CAMERA = 1;
	public static final int SELECT_FILE = 2;

	/**
	 * Resolved once when the class loads; the camera intent writes its photo to a file directly in
	 * this directory.
	 */
	public static final String FILE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
	private static final String TEMP_FILE_ID = "temp_";
	/**
	 * Longest side, in pixels, that account picture uploads are aimed at; resizeBitmap treats it
	 * as the target for both width and height.
	 */
	public static final int MAX_IMAGE_SIZE = 1280;

	private static final Random random = new Random();

	static {
		random.setSeed(System.currentTimeMillis());
	}

	/**
	 * Item positions follow the items array: 0 takes a photo, 1 picks from the gallery, 2 cancels.
	 * The caller needs the same filename afterwards to find the camera photo, which is saved at
	 * FILE_PATH/filename.
	 */
	public static void showAddImageDialogForResult(final Fragment fragment, final String filename) {

		final CharSequence[] items = { fragment.getResources().getString(R.string.take_foto), fragment.getResources().getString(R.string.choose_from_gallery),
				fragment.getResources().getString(R.string.cancel) };

		AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
		builder.setTitle(fragment.getResources().getString(R.string.add_foto));
		builder.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int item) {
				if (item == 0) {
					// When either check returns false, nothing is started from this click and the
					// user has to choose again.
					boolean hasCameraPermission = PermissionsChecker.checkCameraPermission(fragment.getActivity(), 0);
					boolean hasStoragePermission = PermissionsChecker.checkExternalStorageReadPermission(fragment.getActivity(), 0);
					if (hasCameraPermission && hasStoragePermission) {
						Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						Uri photoURI = Uri.fromFile(new File(FILE_PATH, filename));
						cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
						fragment.startActivityForResult(cameraIntent, REQUEST_CAMERA);
					}
				} else if (item == 1) {
					boolean hasStoragePermission = PermissionsChecker.checkExternalStorageReadPermission(fragment.getActivity(), 0);
					if (hasStoragePermission) {
						// The chooser wraps the pick intent so the user can select among apps able
						// to return an image.
						Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						intent.setType("image/*");
						fragment.startActivityForResult(Intent.createChooser(intent, fragment.getResources().getString(R.string.select_foto)), SELECT_FILE);
					}
				} else if (item == 2) {
					dialog.dismiss();
				}
			}
		});
		builder.show();
	}

	/**
	 * Numbers range from 0 to 999999, for example temp_42.jpg; names are random and are not
	 * checked against files already on disk.
	 */
	public static String generateUniqueFilename() {
		int fileNumber = random.nextInt(1000000);
		String filename = "temp_" + fileNumber + ".jpg";
		return filename;
	}

	/**
	 * Resolves a media content Uri to a file path by reading the DATA column of the first row. The
	 * query must return a row, since getString reads that first row directly. managedQuery leaves
	 * the cursor to the activity to manage.
	 */
	public static String getPath(Uri uri, Activity activity) {
		String[] projection = { MediaStore.Images.Media.DATA };
		@SuppressWarnings("deprecation")
		Cursor cursor = activity.managedQuery(uri, projection, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	/**
	 * Overwrites the file with the bitmap as JPEG at quality 100 and returns its absolute path, or
	 * null when any exception occurs. The stream is closed again in finally, so it is released on
	 * failure as well.
	 */
	public static String saveBitmapToFile(Bitmap bitmapToSave, File filePath) {
		FileOutputStream fOut = null;
		String fileAbsPath = null;
		try {
			final File file = filePath;
			fOut = new FileOutputStream(file);
			bitmapToSave.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			fOut.flush();
			fOut.close();
			fileAbsPath = file.getAbsolutePath();
		} catch (FileNotFoundException e) {
		} catch (Exception e) {
		} finally {
			if (fOut != null) {
				try {
					fOut.close();
				} catch (Exception e) {
				}
			}
		}
		return fileAbsPath;
	}

	/**
	 * The picture's token identifies it to the server. Results that arrive after the fragment is
	 * detached are dropped and the listener is not told; otherwise it receives true or false
	 * together with the same picture.
	 */
	public static void deleteImageForCar(final Fragment fragment, String carNickUrl, final Picture picture, final DeleteReportListener listener) {
		Api.getInstance().deleteCarPicture(fragment.getActivity(), carNickUrl, picture.token, new CUCallback<Void>(fragment.getContext()) {
			@Override
			public void success(Void aVoid) {
				if (!fragment.isAdded()) {
					return;
				}

				if (listener != null)
					listener.onDeleteFinished(true, picture);
			}

			@Override
			public void failure(Callback.Error error, JSONObject validationErrorBody) {
				if (!fragment.isAdded()) {
					return;
				}

				if (listener != null)
					listener.onDeleteFinished(false, picture);
			}
		});
	}

	/**
	 * The file is shrunk and overwritten before the request is sent, so the caller's file changes
	 * even if the upload fails. The listener always gets null for the picture. On failure, a
	 * message built from the validation errors is shown first, and a JSONException while building
	 * it is only logged.
	 */
	public static void uploadAccountImage(final Fragment fragment, final File image, final UploadReportListener listener)
			throws FileNotFoundException {

		final Api.ParamsForUpdateAccountBuilder paramBuilder = new Api.ParamsForUpdateAccountBuilder();
		paramBuilder.setPicture(resizeBitmap(image, MAX_IMAGE_SIZE));

		Api.getInstance().updateAccount(fragment.getActivity(), paramBuilder, new CUCallback<Account>(fragment.getContext(), false) {
			@Override
			public void success(Account updatedAccount) {
				if (!fragment.isAdded()) {
					return;
				}

				if (listener != null)
					listener.onUploadFinished(true, image, null);
			}

			@Override
			public void failure(Callback.Error error, JSONObject validationErrorBody) {
				if (!fragment.isAdded()) {
					return;
				}

				try {
					Log.e(this.getClass().getSimpleName(), error.toString());
					MessageUtils.showErrorMessage(fragment.getActivity(), MessageUtils.validationErrorsToString(validationErrorBody));
				} catch (JSONException e) {
					Log.e(this.getClass().getSimpleName(), e.toString());
				}

				if (listener != null) {
					listener.onUploadFinished(false, image, null);
				}
			}
		});
	}

	/**
	 * Decodes twice: the first pass with inJustDecodeBounds only fills outWidth and outHeight, and
	 * the second decodes at the computed sample size. If the second decode returns null, the file
	 * stays as it was and the same path is still returned.
	 */
	public static File resizeBitmap(File filePath, int maxSize) {
		BitmapFactory.Options bmOptions = new BitmapFactory.Options();
		bmOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
		bmOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath.getAbsolutePath(), bmOptions);

		// Decode the image downsampled and overwrite the original file
		bmOptions.inSampleSize = calculateInSampleSize(bmOptions, maxSize, maxSize);
		// Must be reset, otherwise the second decode would again read only the bounds and return
		// no bitmap.
		bmOptions.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(filePath.getAbsolutePath(), bmOptions);
		if (bitmap != null) {
			saveBitmapToFile(bitmap, new File(filePath.getAbsolutePath()));
		}
		return new File(filePath.getAbsolutePath());
	}

	/**
	 * Doubles the sample size while both halved sides, divided by it, still exceed the requested
	 * size. Example: 4000x3000 with 1280 gives halves 2000 and 1500; 1 passes (2000>1280 and
	 * 1500>1280), 2 fails (1000), so 2 is returned and the image decodes at about 2000x1500. A
	 * 2000x1000 image stays at 1, since 500 is not above 1280.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int scaleValue = 1;

		if (height > reqHeight || width > reqWidth) {

			final int heightHalf = height / 2;
			final int widthHalf = width / 2;

			// Calculate the largest inSampleSize value that is a power of 2 and keeps both
			// height and width larger than the requested height and width.
			while ((heightHalf / scaleValue) > reqHeight
					&& (widthHalf / scaleValue) > reqWidth) {
				scaleValue *= 2;
			}
		}
		return scaleValue;
	}

	/**
	 * Scales the longer side to exactly maxSize and keeps the aspect ratio, enlarging smaller
	 * images too. Example: 4000x3000 with 1280 gives ratio 1.333, width 1280 and height 960; a
	 * square image takes the else branch and becomes maxSize by maxSize.
	 */
	public static Bitmap getResizedBitmap(Bitmap image, int maxSize) {
		int width = image.getWidth();
		int height = image.getHeight();

		float bitmapRatio = (float)width / (float) height;
		if (bitmapRatio > 1) {
			width = maxSize;
			height = (int) (width / bitmapRatio);
		} else {
			height = maxSize;
			width = (int) (height * bitmapRatio);
		}
		return Bitmap.createScaledBitmap(image, width, height, true);
	}

	/**
	 * Sends the file unchanged, with no resize. On failure, CUCallback's own failure handling runs
	 * before the listener is told; on success, the listener receives the created Picture.
	 */
	public static void uploadAccountsCarImage(final Fragment fragment, final String carNickUrl, final File image, final UploadReportListener listener)
			throws FileNotFoundException {
		final Api.ParamsForCreateCarPictureBuilder builder = new Api.ParamsForCreateCarPictureBuilder();
		builder.setData(image);

		Api.getInstance().createCarPicture(fragment.getActivity(), carNickUrl, builder, new CUCallback<Picture>(fragment.getContext()) {
			@Override
			public void success(Picture picture) {
				if (!fragment.isAdded()) {
					return;
				}

				if (listener != null)
					listener.onUploadFinished(true, image, picture);
			}

			@Override
			public void failure(Callback.Error error, JSONObject validationErrorBody) {
				if (!fragment.isAdded()) {
					return;
				}

				super.failure(error, validationErrorBody);

				if (listener != null)
					listener.onUploadFinished(false, image, null);
			}
		});
	}

	/**
	 * Takes picture and gender from User, UserPartner or Account; any other model leaves both
	 * null, so only the placeholder shows. Tiny and medium sizes are cropped to a circle. A gender
	 * of null or 0 selects the female placeholder and any other value the male one, so gender 1
	 * gives the male image.
	 */
	public static void loadUserImageInto(Context context, ImageView imageView, BaseModel model, ImageSize imageSize) {
		Picture picture = null;
		Integer gender = null;
		if (model instanceof User) {
			picture = ((User) model).picture;
			gender = ((User) model).gender;
		} else if (model instanceof UserPartner) {
			picture = ((UserPartner) model).picture;
			gender = ((UserPartner) model).gender;
		} else if (model instanceof Account) {
			picture = ((Account) model).picture;
			gender = ((Account) model).gender;
		}

		Transformation trafo = null;
		switch (imageSize){
			case IMAGE_TINY:
			case IMAGE_MEDIUM:
				trafo = new CircleTransformation();
				break;
			case IMAGE_CARFINDER:
			case IMAGE_ORIGINAL:
			default:
				break;
		}
		int placeholder = gender == null || gender == 0 ? R.drawable.profile_default_female_nocam_round : R.drawable.profile_default_male_nocam_round;

		loadImageInto(context, imageView, picture, imageSize,placeholder, placeholder, trafo);
	}

	/**
	 * A null car keeps the compact car placeholder and loads no picture; otherwise the placeholder
	 * follows the car's type.
	 */
	public static void loadCarImageInto(Context context, ImageView imageView, Car car, ImageSize imageSize) {
		Picture picture = null;
		int placeholder = R.drawable.car_placeholder_compact_car;
		if (car != null) {
			picture = car.primaryPicture;
			placeholder = carTypeToPlaceholder(car.carType);
		}

		loadImageInto(context, imageView, picture, imageSize, placeholder, placeholder, null);
	}

	public static void loadCarImageInto(Context context, ImageView imageView, Car car) {
		loadCarImageInto(context, imageView, car, ImageSize.IMAGE_ORIGINAL);
	}

	/**
	 * A null type is treated as OTHER, which, like any type without a case here, keeps the compact
	 * car placeholder.
	 */
	public static int carTypeToPlaceholder(EnumCarType type){
		int result = R.drawable.car_placeholder_compact_car;
		if (type == null){
			type = EnumCarType.OTHER;
		}
		switch (type){
			case LIMOUSINE:
				result = R.drawable.car_placeholder_limousine;
				break;
			case STATION_WAGON:
				result = R.drawable.car_placeholder_station_wagon;
				break;
			case TRANSPORTER:
				result = R.drawable.car_placeholder_transporter;
				break;
			case VAN:
				result = R.drawable.car_placeholder_van;
				break;
			case SUV:
				result = R.drawable.car_placeholder_suv;
				break;
			case CONVERTIBLE:
				result = R.drawable.car_placeholder_convertible;
				break;
			case VINTAGE_CAR:
				result = R.drawable.car_placeholder_vintace_car;
				break;
			case SPORTSCAR:
				result = R.drawable.car_placeholder_sportscar;
				break;
			case RECREATIONAL_VEHICLE:
				result = R.drawable.car_placeholder_recreational_vehicle;
				break;
			case SCOOTER:
				result = R.drawable.car_placeholder_scooter;
				break;
		}
		return result;
	}

	/**
	 * Receives whether the server delete succeeded and the picture the request was for.
	 */
	public interface DeleteReportListener {
		public void onDeleteFinished(boolean picDeleted, Picture picture);
	}

	/**
	 * picture is the server's new Picture after a successful car upload, and null after an account
	 * upload or any failure.
	 */
	public interface UploadReportListener {
		public void onUploadFinished(boolean picUploaded, File file, Picture picture);
	}

	/**
	 * A null model loads the fallback drawable directly. fit and centerCrop size the image to the
	 * view, which shows the placeholder while loading and the fallback on error; all callers pass
	 * the same drawable for both.
	 */
	private static void loadImageInto(Context context, ImageView imageView, BaseModel model, ImageSize imageSize, int placeholder, int fallback, Transformation transformation) {
		Picasso picasso = Picasso.with(context);
		RequestCreator c;
		if (model == null) {
			c = picasso.load(fallback);
		} else {
			c = picasso.load(getImageUrlBySize(imageSize, model));
		}
		if (transformation != null) {
			c = c.transform(transformation);
		}

		c.fit()
				.centerCrop()
				.placeholder(placeholder)
				.error(fallback)
				.into(imageView);
	}

	private static String getImageUrlBySize(ImageSize imageSize, String url) {
		// Replaces every /original/ segment, so /img/original/a.jpg with IMAGE_TINY becomes
		// /img/tiny/a.jpg; IMAGE_ORIGINAL leaves the URL unchanged.
		return url.replace("/original/", "/" + imageSize.strRepresentation + "/");
	}

	private static String getImageUrlBySize(ImageSize imageSize, BaseModel model) {
		// Any model that is not a Picture gives a null URL.
		if (model == null || !(model instanceof Picture)) {
			return null;
		}

		return getImageUrlBySize(imageSize, ((Picture) model).url);
	}

	public enum ImageSize {

		IMAGE_TINY("tiny"),
		IMAGE_MEDIUM("medium"),
		IMAGE_ORIGINAL("original"),
		IMAGE_CARFINDER("carfinder");

		/**
		 * Path segment that replaces original in picture URLs.
		 */
		private final String strRepresentation;

		private ImageSize(String s) {
			strRepresentation = s;
		}
	}
}
