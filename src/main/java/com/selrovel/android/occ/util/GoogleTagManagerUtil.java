/*
 * Reports app analytics events to the Google Tag Manager data layer. Each public method picks an
 * event name and builds a key/value map with DataLayer.mapOf, then hands both to pushEvent, which
 * merges the maps and pushes them from a background AsyncTask. User tokens and car nick URLs are
 * never sent as they are: they pass through userHash, a salted SHA-1 hex digest. Some success
 * methods push a second userStatusChange event after their own event, and pushRegisterEvent also
 * reports an Adjust event.
 */
package com.selrovel.android.occ.util;

import android.content.Context;
import android.os.AsyncTask;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;

import de.torralix.occ.models.Car;
import de.torralix.occ.models.User;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class GoogleTagManagerUtil {

	/**
	 * Private constructor: the class only holds static helpers and is not meant to be
	 * instantiated.
	 */
	private GoogleTagManagerUtil() {
	}

	public static void pushOpenScreenEvent(Context context, String screenName) {
		pushEvent(context, "openScreen", DataLayer.mapOf("screenName", screenName));
	}

	/**
	 * Pushes the same event as the one-argument overload, plus the hashed user token under
	 * cuuserid.
	 */
	public static void pushOpenScreenEvent(Context context, String screenName, User user) {
		pushEvent(context, "openScreen",
				DataLayer.mapOf("screenName", screenName, "cuuserid", userHash(user)));
	}

	/**
	 * Pushes userRegistration with only the hashed user, and also tracks an Adjust event; the
	 * provider-specific registration methods below do not call Adjust.
	 */
	public static void pushRegisterEvent(Context context, User user) {
		pushEvent(context, "userRegistration",
				DataLayer.mapOf("cuuserid", userHash(user)));
		Adjust.trackEvent(new AdjustEvent("ADJUST_EVENT_TOKEN"));
	}

	public static void pushStartAddCarEvent(Context context, User user) {
		pushEvent(context, "addOwnedCar",
				DataLayer.mapOf(
						"cuuserid", userHash(user),
						"addOwnedCarStatus", "start"));
	}

	/**
	 * A null car pushes nothing at all. Otherwise two pushes happen: addOwnedCar with the step
	 * status, then the user's change to registered owner. The car is identified by hashing its
	 * nickUrl with the same salt used for user tokens.
	 */
	public static void pushSuccessAddCarEvent(Context context, User user, Car car) {
		if (car != null){
		pushEvent(context, "addOwnedCar",
				DataLayer.mapOf(
						"cuuserid", userHash(user),
						"addOwnedCarStatus", "step1successfull",
						"carID", userHash(car.nickUrl)));
		pushUserStatusChangedRegisteredOwnerEvent(context, user, car);
	}}

	public static void pushDeleteCarEvent(Context context, User user) {
		pushEvent(context, "carManage",
				DataLayer.mapOf("cuuserid", userHash(user),
						"carManageStatus", "delete"));
	}

	public static void pushHideCarEvent(Context context, User user) {
		pushEvent(context, "carManage",
				DataLayer.mapOf("cuuserid", userHash(user),
						"carManageStatus", "hide"));
	}

	public static void pushUpdateCarEvent(Context context, User user) {
		pushEvent(context, "carManage",
				DataLayer.mapOf("cuuserid", userHash(user),
						"carManageStatus", "update"));
	}

	public static void pushStartLoginEvent(Context context) {
		pushEvent(context, "loginForm",
				DataLayer.mapOf("loginFormStatus", "start"));
	}

	/**
	 * loginFormGoal is sent as the string "1", not as a number, in both login success events.
	 */
	public static void pushSuccessLoginWithEmailEvent(Context context, User user) {
		pushEvent(context, "loginForm",
				DataLayer.mapOf("loginFormStatus", "emailSuccessful",
						"cuuserid", userHash(user),
						"loginFormGoal", "1"));
	}

	public static void pushSuccessLoginWithFacebookEvent(Context context, User user) {
		pushEvent(context, "loginForm",
				DataLayer.mapOf("loginFormStatus", "facebookSuccessful",
						"cuuserid", userHash(user),
						"loginFormGoal", "1"));
	}

	public static void pushStartRegisterEvent(Context context) {
		pushEvent(context, "userRegistration",
				DataLayer.mapOf("userRegFormStatus", "start"));
	}

	/**
	 * Each successful registration, whatever the provider, is followed by a userStatusChange push
	 * that marks the user as registered, so one call yields two data layer events.
	 */
	public static void pushSuccessRegisterWithEmailEvent(Context context, User user) {
		pushEvent(context, "userRegistration",
				DataLayer.mapOf("userRegFormStatus", "emailSuccessful",
						"cuuserid", userHash(user),
						"userRegFormGoal", "1"));
		pushUserStatusChangedRegisteredEvent(context, user);
	}

	public static void pushSuccessRegisterWithFacebookEvent(Context context, User user) {
		pushEvent(context, "userRegistration",
				DataLayer.mapOf("userRegFormStatus", "facebookSuccessful",
						"cuuserid", userHash(user),
						"userRegFormGoal", "1"));
		pushUserStatusChangedRegisteredEvent(context, user);
	}

	public static void pushSuccessRegisterWithGoogleEvent(Context context, User user) {
		pushEvent(context, "userRegistration",
				DataLayer.mapOf("userRegFormStatus", "googleSuccessful",
						"cuuserid", userHash(user),
						"userRegFormGoal", "1"));
		pushUserStatusChangedRegisteredEvent(context, user);
	}

	public static void pushUserStatusChangedNotRegisteredEvent(Context context) {
		pushEvent(context, "userStatusChange",
				DataLayer.mapOf("userStatus", "not registered"));
	}

	public static void pushUserStatusChangedRegisteredEvent(Context context, User user) {
		pushEvent(context, "userStatusChange",
				DataLayer.mapOf("userStatus", "registered",
						"cuuserid", userHash(user)));
	}

	/**
	 * Reads car.nickUrl directly, so callers must pass a non-null car; pushSuccessAddCarEvent
	 * checks this before calling.
	 */
	public static void pushUserStatusChangedRegisteredOwnerEvent(Context context, User user, Car car) {
		pushEvent(context, "userStatusChange",
				DataLayer.mapOf("userStatus", "registered owner",
						"cuuserid", userHash(user),
						"carID", userHash(car.nickUrl)));
	}

	/**
	 * Each car field that is null is reported as "Unknown". A model or location that is present
	 * still passes its name or postcode through, even if that inner value is null. A null car
	 * pushes nothing.
	 */
	public static void pushTentativeRequestEvent(Context context, User user, Car car) {
		if (car != null){
		String model = "Unknown";
		if (car.carModel != null){
			model = car.carModel.name;
		}
		String carCategory = "Unknown";
		if ( car.carType != null){
			carCategory = car.carType.toString();
		}
		String carZIP = "Unknown";
		if (car.carLocation != null){
			carZIP = car.carLocation.postcode;
		}

		pushEvent(context, "carRequest",
				DataLayer.mapOf(
						"carModel", model,
						"carCategory", carCategory,
						"carZIP", carZIP,
						"cuuserid", userHash(user),
						"carID", userHash(car.nickUrl)));
	}}


	public static void pushFeedbackEvent(Context context, User user) {
		pushEvent(context, "feedbackFormEnd", DataLayer.mapOf("cuuserid", userHash(user)));
	}



	/**
	 * Passes no map, so the appLaunch event is pushed with an empty update map.
	 */
	public static void pushAppInstallation(Context context) {
		pushEvent(context, "appLaunch");
	}


		/**
		 * The objects are maps, as DataLayer.mapOf builds them, merged into one event push. A null
		 * context drops the event without notice. The push runs on an AsyncTask, so it happens
		 * after this method has returned.
		 */
		private static void pushEvent(final Context context, final String event, final Object... objects) {
			if (context != null) {
				AsyncTask<Void, Void, Void> push = new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						// TagManager is looked up with the captured context on the worker thread,
						// and each push uses its own task.
						final DataLayer dataLayer = TagManager.getInstance(context).getDataLayer();
						final Map<String, Object> update = new HashMap<String, Object>();
						// Arguments that are not maps are skipped. When maps share a key, the
						// later map's value wins because putAll overwrites.
						for (Object object : objects) {
							if (object instanceof Map) {
								update.putAll((Map<String, ?>) object);
							}
						}
						dataLayer.pushEvent(event, update);
						return null;
					}
				};
				push.execute();
			}
		}


	/**
	 * A null user, a null token and an empty token all hash the same input, so they cannot be told
	 * apart in the data layer.
	 */
	private static String userHash(User user) {
		return userHash(user != null ? user.token : "");
	}

	private static String userHash(String identifier) {
		// The identifier is wrapped as gtm-<identifier>- before hashing, so a token abc is hashed
		// as gtm-abc-.
		return hash("gtm-" + (identifier != null ? identifier : "") + "-");
	}

	/**
	 * Returns the SHA-1 digest of the UTF-8 bytes as 40 lowercase hex characters, or an empty
	 * string if the algorithm or charset is unavailable.
	 */
	private static String hash(String string) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			byte[] byteArray = string.getBytes("UTF-8");
			md.update(byteArray, 0, byteArray.length);
			byte[] bytes = md.digest();

			StringBuilder sb = new StringBuilder();
			for (byte byteCode : bytes) {
				// adding 0x100 keeps leading zeros; the first digit is cut off below
				String hexCode = Integer.toString((byteCode & 0xFF) + 0x100, 16);
				// For byte 0x0A: 10 + 256 = 266, which is 10a in base 16, and substring(1) leaves
				// 0a.
				sb.append(hexCode.substring(1));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return "";
	}
}
