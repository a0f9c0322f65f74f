package de.torralix.occ;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JavaType;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Response;

import de.torralix.occ.models.Account;
import de.torralix.occ.models.AvailabilityStatusList;
import de.torralix.occ.models.BaseModel;
import de.torralix.occ.models.BlockDate;
import de.torralix.occ.models.BlockDateRange;
import de.torralix.occ.models.Car;
import de.torralix.occ.models.CarLocationAttributes;
import de.torralix.occ.models.CarManufacturer;
import de.torralix.occ.models.CarModel;
import de.torralix.occ.models.CarSearch;
import de.torralix.occ.models.Damage;
import de.torralix.occ.models.DeletionStatus;
import de.torralix.occ.models.EnumCarType;
import de.torralix.occ.models.EnumDamageKind;
import de.torralix.occ.models.EnumDamagePosition;
import de.torralix.occ.models.EnumDistanceMax;
import de.torralix.occ.models.EnumFuelType;
import de.torralix.occ.models.EnumGender;
import de.torralix.occ.models.EnumLicenseType;
import de.torralix.occ.models.EnumOwnerType;
import de.torralix.occ.models.EnumPollutionBadge;
import de.torralix.occ.models.EnumPropertySituation;
import de.torralix.occ.models.EnumRepetitionMode;
import de.torralix.occ.models.EnumSearchOrder;
import de.torralix.occ.models.EnumTransmission;
import de.torralix.occ.models.EnumVehicleType;
import de.torralix.occ.models.ForgotPasswordResponse;
import de.torralix.occ.models.GroupedSocialInteraction;
import de.torralix.occ.models.InsuranceConditionsComply;
import de.torralix.occ.models.MultiIntervalPricing;
import de.torralix.occ.models.OAuthAuthenticationResponse;
import de.torralix.occ.models.Picture;
import de.torralix.occ.models.PlatformFriendship;
import de.torralix.occ.models.PriceSuggestionByCarType;
import de.torralix.occ.models.Pricing;
import de.torralix.occ.models.RegistrationResponse;
import de.torralix.occ.models.Rental;
import de.torralix.occ.models.Request;
import de.torralix.occ.models.SessionResponse;
import de.torralix.occ.models.User;
import de.torralix.occ.models.UserAndCarRating;
import de.torralix.occ.models.UserEventStatus;
import de.torralix.occ.models.UserEventStatusCounts;
import de.torralix.occ.models.UserInteraction;
import de.torralix.occ.models.UserPartner;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Entry point to the platform's REST interface. Every request is sent asynchronously; its result
 * is handed to the given Callback on the main thread.
 */
public class Api {
    private static final String LOGGING_TAG = "Api";
    private static final String REQUEST_TAG = "occ-api";
    private static final String PREFERENCES_NAME = "occ_session";
    private static final String KEY_AUTH_TOKEN = "auth_token";
    private static final String KEY_CURRENT_USER = "current_user";
    private static final String JAVASCRIPT_BRIDGE_NAME = "WebViewJavascriptBridge";

    private static Api sInstance = null;

    private final OkHttpClient mClient = new OkHttpClient();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private Context mContext = null;
    private Uri mBaseUri = Uri.EMPTY;
    private String mAuthToken = null;
    private User mCurrentUser = null;

    private Api() {
    }

    public static synchronized Api getInstance() {
        if (sInstance == null) {
            sInstance = new Api();
        }
        return sInstance;
    }

    /**
     * Drops the instance, as a restart of the app would; the next getInstance() creates a new one,
     * which needs init() again.
     */
    static synchronized void clearInstance() {
        sInstance = null;
    }

    /**
     * Reads the platform address from the string resource occ_base_url and restores the stored
     * session. Call once, with any context of the app.
     */
    public void init(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;

        int baseUrlId = mContext.getResources().getIdentifier("occ_base_url", "string", mContext.getPackageName());
        if (baseUrlId != 0) {
            mBaseUri = Uri.parse(mContext.getString(baseUrlId));
        } else {
            Log.e(LOGGING_TAG, "String resource occ_base_url is missing.");
        }

        SharedPreferences preferences = getPreferences();
        mAuthToken = preferences.getString(KEY_AUTH_TOKEN, null);
        String userJson = preferences.getString(KEY_CURRENT_USER, null);
        mCurrentUser = userJson != null ? User.fromJSON(userJson) : null;
    }

    /**
     * Points the Api at another platform address (the tests' stand-in server).
     */
    void setBaseUrl(String baseUrl) {
        mBaseUri = Uri.parse(baseUrl);
    }

    //----------------
    // SESSION
    //----------------

    public boolean isAuthorized() {
        return mAuthToken != null;
    }

    /**
     * @return The signed in user, or null without a session.
     */
    public User getCurrentUser() {
        return mCurrentUser;
    }

    private SharedPreferences getPreferences() {
        return mContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    private void storeSession(String authToken, User user) {
        if (authToken == null) {
            return;
        }
        mAuthToken = authToken;
        mCurrentUser = user;
        getPreferences().edit()
            .putString(KEY_AUTH_TOKEN, authToken)
            .putString(KEY_CURRENT_USER, user != null ? user.toJSON() : null)
            .apply();
    }

    private void storeCurrentUser(Account account) {
        if (mAuthToken == null || account == null) {
            return;
        }
        // Account carries every field of User under the same names.
        User user = User.fromJSON(account.toJSON());
        if (user != null) {
            mCurrentUser = user;
            getPreferences().edit().putString(KEY_CURRENT_USER, user.toJSON()).apply();
        }
    }

    private void clearSession() {
        mAuthToken = null;
        mCurrentUser = null;
        getPreferences().edit().clear().apply();
        CookieManager.getInstance().removeAllCookies(null);
    }

    /**
     * Cancels every request in flight; their callbacks are not called any more.
     */
    public void cancelAll() {
        mClient.cancel(REQUEST_TAG);
    }

    //----------------
    // REQUESTS
    //----------------

    /**
     * Lets the Api update its session before the callback sees a result.
     */
    private static class SessionHandler<T> {
        void onSuccess(T result) {
        }

        void onFailure(Callback.Error error) {
        }
    }

    private RequestBuilder request(RequestBuilder.Method method, ParamsBuilder params, String... path) {
        RequestBuilder builder = new RequestBuilder(mBaseUri.getScheme(), mBaseUri.getEncodedAuthority(), method,
            mAuthToken != null ? "Bearer " + mAuthToken : null, REQUEST_TAG);

        for (String segment : mBaseUri.getPathSegments()) {
            builder.addPath(segment);
        }
        builder.addPath("api").addPath("v1");
        for (String segment : path) {
            builder.addPath(segment);
        }

        if (params != null) {
            if (method == RequestBuilder.Method.GET || method == RequestBuilder.Method.DELETE) {
                builder.addQueryParams(params.mParams);
            } else {
                builder.addParams(params.mParams);
            }
        }

        return builder;
    }

    private static JavaType type(Class<?> modelClass) {
        return BaseModel.getObjectMapper().getTypeFactory().constructType(modelClass);
    }

    private static JavaType type(TypeReference<?> typeReference) {
        return BaseModel.getObjectMapper().getTypeFactory().constructType(typeReference);
    }

    private <T> void send(RequestBuilder builder, JavaType type, Callback<T> callback) {
        send(builder, type, callback, null);
    }

    /**
     * Sends the request and hands the parsed result (or the error) to the callback on the main
     * thread.
     * @param type Type of the response body, or null for requests answering without one.
     */
    private <T> void send(RequestBuilder builder, final JavaType type, final Callback<T> callback,
                          final SessionHandler<T> sessionHandler) {
        callback.beforeStart();

        builder.setProgressListener(new ProgressRequestBody.ProgressListener() {
            @Override
            public void onProgress(final File file, final float progress) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.uploadFileProgress(file, progress);
                    }
                });
            }
        });

        final Call call = mClient.newCall(builder.build());
        call.enqueue(new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(com.squareup.okhttp.Request request, IOException e) {
                if (call.isCanceled()) {
                    return;
                }
                Log.w(LOGGING_TAG, "Request failed: " + request.urlString(), e);
                deliverFailure(callback, sessionHandler, Callback.Error.NO_CONNECTION, new JSONObject());
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String body;
                try {
                    body = response.body().string();
                } catch (IOException e) {
                    onFailure(response.request(), e);
                    return;
                }

                if (call.isCanceled()) {
                    return;
                }

                if (!response.isSuccessful()) {
                    deliverFailure(callback, sessionHandler, errorFor(response.code()), errorJson(body));
                    return;
                }

                T result = null;
                if (type != null && !body.trim().isEmpty()) {
                    try {
                        result = BaseModel.getObjectMapper().readValue(body, type);
                    } catch (IOException e) {
                        Log.e(LOGGING_TAG, "Unreadable response: " + body, e);
                        deliverFailure(callback, sessionHandler, Callback.Error.UNKNOWN, errorJson(body));
                        return;
                    }
                }
                deliverSuccess(callback, sessionHandler, result);
            }
        });
    }

    private <T> void deliverSuccess(final Callback<T> callback, final SessionHandler<T> sessionHandler, final T result) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (sessionHandler != null) {
                    sessionHandler.onSuccess(result);
                }
                callback.success(result);
                callback.finished();
            }
        });
    }

    private <T> void deliverFailure(final Callback<T> callback, final SessionHandler<T> sessionHandler,
                                    final Callback.Error error, final JSONObject json) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (sessionHandler != null) {
                    sessionHandler.onFailure(error);
                }
                callback.failure(error, json);
                callback.finished();
            }
        });
    }

    private static Callback.Error errorFor(int status) {
        switch (status) {
            case 400:
                return Callback.Error.BAD_REQUEST;
            case 401:
                return Callback.Error.NOT_AUTHENTICATED;
            case 403:
                return Callback.Error.NOT_ALLOWED;
            case 404:
                return Callback.Error.NOT_FOUND;
            case 409:
                return Callback.Error.CONFLICT;
            case 422:
                return Callback.Error.INVALID;
            default:
                return status >= 500 ? Callback.Error.SERVER_ERROR : Callback.Error.UNKNOWN;
        }
    }

    /**
     * @return The error object the platform sent, or an empty object if the body is none.
     */
    private static JSONObject errorJson(String body) {
        try {
            return new JSONObject(body);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /**
     * Handler that ends the session once the platform has ended it (or no longer knows it).
     */
    private <T> SessionHandler<T> endingSession() {
        return new SessionHandler<T>() {
            @Override
            void onSuccess(T result) {
                clearSession();
            }

            @Override
            void onFailure(Callback.Error error) {
                if (error == Callback.Error.NOT_AUTHENTICATED) {
                    clearSession();
                }
            }
        };
    }

    private final SessionHandler<Account> mAccountHandler = new SessionHandler<Account>() {
        @Override
        void onSuccess(Account result) {
            storeCurrentUser(result);
        }
    };

    //----------------
    // AUTHENTICATION
    //----------------

    public void createUser(Context context, ParamsForCreateUserBuilder params, Callback<RegistrationResponse> callback) {
        send(request(RequestBuilder.Method.POST, params, "users"), type(RegistrationResponse.class), callback,
            new SessionHandler<RegistrationResponse>() {
                @Override
                void onSuccess(RegistrationResponse result) {
                    if (result != null) {
                        storeSession(result.authToken, result.user);
                    }
                }
            });
    }

    public void createSession(Context context, ParamsForCreateSessionBuilder params, Callback<SessionResponse> callback) {
        send(request(RequestBuilder.Method.POST, params, "sessions"), type(SessionResponse.class), callback,
            new SessionHandler<SessionResponse>() {
                @Override
                void onSuccess(SessionResponse result) {
                    if (result != null) {
                        storeSession(result.authToken, result.user);
                    }
                }
            });
    }

    public void createSessionWithFacebook(Context context, ParamsForCreateSessionWithFacebookBuilder params, Callback<OAuthAuthenticationResponse> callback) {
        sendOAuth(params, "facebook", callback);
    }

    public void createSessionWithGoogle(Context context, ParamsForCreateSessionWithGoogleBuilder params, Callback<OAuthAuthenticationResponse> callback) {
        sendOAuth(params, "google", callback);
    }

    private void sendOAuth(ParamsBuilder params, String provider, Callback<OAuthAuthenticationResponse> callback) {
        send(request(RequestBuilder.Method.POST, params, "sessions", provider), type(OAuthAuthenticationResponse.class), callback,
            new SessionHandler<OAuthAuthenticationResponse>() {
                @Override
                void onSuccess(OAuthAuthenticationResponse result) {
                    if (result != null) {
                        storeSession(result.authToken, result.user);
                    }
                }
            });
    }

    public void signOut(Context context, Callback<Void> callback) {
        send(request(RequestBuilder.Method.DELETE, null, "sessions"), null, callback, this.<Void>endingSession());
    }

    public void requestForgotPasswordForUser(Context context, ParamsForRequestForgotPasswordForUserBuilder params, Callback<ForgotPasswordResponse> callback) {
        send(request(RequestBuilder.Method.POST, params, "users", "password"), type(ForgotPasswordResponse.class), callback);
    }

    //----------------
    // ACCOUNT AND USERS
    //----------------

    public void getAccount(Context context, Callback<Account> callback) {
        send(request(RequestBuilder.Method.GET, null, "account"), type(Account.class), callback, mAccountHandler);
    }

    public void updateAccount(Context context, ParamsForUpdateAccountBuilder params, Callback<Account> callback) {
        send(request(RequestBuilder.Method.PATCH, params, "account"), type(Account.class), callback, mAccountHandler);
    }

    public void deleteAccount(Context context, ParamsForDeleteAccountBuilder params, Callback<Void> callback) {
        // The password goes in the request's body, not in its URL.
        send(request(RequestBuilder.Method.DELETE, null, "account").addParams(params.mParams), null, callback,
            this.<Void>endingSession());
    }

    public void getUser(Context context, String userId, Callback<User> callback) {
        send(request(RequestBuilder.Method.GET, null, "users", userId), type(User.class), callback);
    }

    //----------------
    // OWN CARS
    //----------------

    public void getAccountsCars(Context context, Callback<List<Car>> callback) {
        send(request(RequestBuilder.Method.GET, null, "account", "cars"), type(new TypeReference<List<Car>>() {}), callback);
    }

    public void getAccountsCar(Context context, String carId, Callback<Car> callback) {
        send(request(RequestBuilder.Method.GET, null, "account", "cars", carId), type(Car.class), callback);
    }

    public void createCar(Context context, ParamsForCreateCarBuilder params, Callback<Car> callback) {
        send(request(RequestBuilder.Method.POST, params, "account", "cars"), type(Car.class), callback);
    }

    public void updateAccountsCar(Context context, String carId, ParamsForUpdateAccountsCarBuilder params, Callback<Car> callback) {
        send(request(RequestBuilder.Method.PATCH, params, "account", "cars", carId), type(Car.class), callback);
    }

    public void deleteCar(Context context, String carId, Callback<Void> callback) {
        send(request(RequestBuilder.Method.DELETE, null, "account", "cars", carId), null, callback);
    }

    public void createCarPicture(Context context, String carId, ParamsForCreateCarPictureBuilder params, Callback<Picture> callback) {
        send(request(RequestBuilder.Method.POST, params, "account", "cars", carId, "pictures"), type(Picture.class), callback);
    }

    public void deleteCarPicture(Context context, String carId, String pictureId, Callback<Void> callback) {
        send(request(RequestBuilder.Method.DELETE, null, "account", "cars", carId, "pictures", pictureId), null, callback);
    }

    public void setDefaultCarPicture(Context context, String carId, String pictureId, Callback<Picture> callback) {
        send(request(RequestBuilder.Method.POST, null, "account", "cars", carId, "pictures", pictureId, "default"), type(Picture.class), callback);
    }

    public void createCarStickerOrder(Context context, String carId, Callback<Void> callback) {
        send(request(RequestBuilder.Method.POST, null, "account", "cars", carId, "sticker_orders"), null, callback);
    }

    public void getDamagesForCar(Context context, String carId, Callback<List<Damage>> callback) {
        send(request(RequestBuilder.Method.GET, null, "account", "cars", carId, "damages"), type(new TypeReference<List<Damage>>() {}), callback);
    }

    public void createDamageForAccountsCar(Context context, String carId, ParamsForCreateDamageForAccountsCarBuilder params, Callback<Damage> callback) {
        send(request(RequestBuilder.Method.POST, params, "account", "cars", carId, "damages"), type(Damage.class), callback);
    }

    public void getDamage(Context context, String damageId, Callback<Damage> callback) {
        send(request(RequestBuilder.Method.GET, null, "damages", damageId), type(Damage.class), callback);
    }

    public void resolveDamage(Context context, String damageId, Callback<Damage> callback) {
        send(request(RequestBuilder.Method.POST, null, "damages", damageId, "resolve"), type(Damage.class), callback);
    }

    public void getBlockDatesForCar(Context context, String carId, ParamsForGetBlockDatesForCarBuilder params, Callback<List<BlockDate>> callback) {
        send(request(RequestBuilder.Method.GET, params, "account", "cars", carId, "block_dates"), type(new TypeReference<List<BlockDate>>() {}), callback);
    }

    public void createBlockDateForCar(Context context, String carId, ParamsForCreateBlockDateForCarBuilder params, Callback<BlockDate> callback) {
        send(request(RequestBuilder.Method.POST, params, "account", "cars", carId, "block_dates"), type(BlockDate.class), callback);
    }

    public void deleteBlockDateForCar(Context context, Integer blockDateId, String carId, ParamsForDeleteBlockDateForCarBuilder params, Callback<DeletionStatus> callback) {
        send(request(RequestBuilder.Method.DELETE, params, "account", "cars", carId, "block_dates", String.valueOf(blockDateId)), type(DeletionStatus.class), callback);
    }

    public void carInsurable(Context context, ParamsForCarInsurableBuilder params, Callback<InsuranceConditionsComply> callback) {
        send(request(RequestBuilder.Method.GET, params, "cars", "insurable"), type(InsuranceConditionsComply.class), callback);
    }

    public void getPriceSuggestionByCarType(Context context, ParamsForGetPriceSuggestionByCarTypeBuilder params, Callback<PriceSuggestionByCarType> callback) {
        send(request(RequestBuilder.Method.GET, params, "cars", "price_suggestion"), type(PriceSuggestionByCarType.class), callback);
    }

    public void calculatePricing(Context context, ParamsForCalculatePricingBuilder params, Callback<MultiIntervalPricing> callback) {
        send(request(RequestBuilder.Method.GET, params, "cars", "pricing"), type(MultiIntervalPricing.class), callback);
    }

    //----------------
    // CARS
    //----------------

    public void getCars(Context context, ParamsForGetCarsBuilder params, Callback<CarSearch> callback) {
        send(request(RequestBuilder.Method.GET, params, "cars"), type(CarSearch.class), callback);
    }

    public void getCar(Context context, String carId, ParamsForGetCarBuilder params, Callback<Car> callback) {
        send(request(RequestBuilder.Method.GET, params, "cars", carId), type(Car.class), callback);
    }

    public void getPricingForCar(Context context, String carId, ParamsForGetPricingForCarBuilder params, Callback<Pricing> callback) {
        send(request(RequestBuilder.Method.GET, params, "cars", carId, "pricing"), type(Pricing.class), callback);
    }

    public void getPublicBlockDatesForCar(Context context, String carId, ParamsForGetPublicBlockDatesForCarBuilder params, Callback<List<BlockDateRange>> callback) {
        send(request(RequestBuilder.Method.GET, params, "cars", carId, "block_dates"), type(new TypeReference<List<BlockDateRange>>() {}), callback);
    }

    public void getCarsAvailability(Context context, ParamsForGetCarsAvailabilityBuilder params, Callback<List<AvailabilityStatusList>> callback) {
        send(request(RequestBuilder.Method.GET, params, "cars", "availability"), type(new TypeReference<List<AvailabilityStatusList>>() {}), callback);
    }

    public void getCarManufacturers(Context context, Callback<List<CarManufacturer>> callback) {
        getCarManufacturers(context, null, callback);
    }

    public void getCarManufacturers(Context context, ParamsForGetCarManufacturersBuilder params, Callback<List<CarManufacturer>> callback) {
        send(request(RequestBuilder.Method.GET, params, "car_manufacturers"), type(new TypeReference<List<CarManufacturer>>() {}), callback);
    }

    public void getCarModelsForCarManufacturer(Context context, Integer carManufacturerId, Callback<List<CarModel>> callback) {
        send(request(RequestBuilder.Method.GET, null, "car_manufacturers", String.valueOf(carManufacturerId), "car_models"), type(new TypeReference<List<CarModel>>() {}), callback);
    }

    public void followCar(Context context, String carId, Callback<Void> callback) {
        send(request(RequestBuilder.Method.POST, null, "cars", carId, "follow"), null, callback);
    }

    public void unfollowCar(Context context, String carId, Callback<Void> callback) {
        send(request(RequestBuilder.Method.DELETE, null, "cars", carId, "follow"), null, callback);
    }

    public void getFollowedCars(Context context, Callback<List<Car>> callback) {
        send(request(RequestBuilder.Method.GET, null, "account", "followed_cars"), type(new TypeReference<List<Car>>() {}), callback);
    }

    //----------------
    // REQUESTS AND RENTALS
    //----------------

    public void createRequest(Context context, ParamsForCreateRequestBuilder params, Callback<Request> callback) {
        send(request(RequestBuilder.Method.POST, params, "requests"), type(Request.class), callback);
    }

    public void getRental(Context context, String rentalId, Callback<Rental> callback) {
        send(request(RequestBuilder.Method.GET, null, "rentals", rentalId), type(Rental.class), callback);
    }

    public void createRatingForRental(Context context, String rentalId, ParamsForCreateRatingForRentalBuilder params, Callback<UserAndCarRating> callback) {
        send(request(RequestBuilder.Method.POST, params, "rentals", rentalId, "ratings"), type(UserAndCarRating.class), callback);
    }

    //----------------
    // HUB
    //----------------

    public void getHubRentals(Context context, ParamsForGetHubRentalsBuilder params, Callback<List<UserInteraction>> callback) {
        send(request(RequestBuilder.Method.GET, params, "hub", "rentals"), type(new TypeReference<List<UserInteraction>>() {}), callback);
    }

    public void getHubRequestsAndOffers(Context context, ParamsForGetHubRequestsAndOffersBuilder params, Callback<List<UserInteraction>> callback) {
        send(request(RequestBuilder.Method.GET, params, "hub", "requests_and_offers"), type(new TypeReference<List<UserInteraction>>() {}), callback);
    }

    public void getHubArchive(Context context, ParamsForGetHubArchiveBuilder params, Callback<List<UserInteraction>> callback) {
        send(request(RequestBuilder.Method.GET, params, "hub", "archive"), type(new TypeReference<List<UserInteraction>>() {}), callback);
    }

    public void getHubNotifications(Context context, ParamsForGetHubNotificationsBuilder params, Callback<List<UserInteraction>> callback) {
        send(request(RequestBuilder.Method.GET, params, "hub", "notifications"), type(new TypeReference<List<UserInteraction>>() {}), callback);
    }

    public void hideUserInteraction(Context context, Integer userInteractionId, Callback<UserInteraction> callback) {
        send(request(RequestBuilder.Method.POST, null, "user_interactions", String.valueOf(userInteractionId), "hide"), type(UserInteraction.class), callback);
    }

    public void markMessageAsSeen(Context context, Integer userInteractionId, Callback<UserInteraction> callback) {
        send(request(RequestBuilder.Method.POST, null, "user_interactions", String.valueOf(userInteractionId), "seen"), type(UserInteraction.class), callback);
    }

    public void getUserEventStatus(Context context, Callback<UserEventStatus> callback) {
        send(request(RequestBuilder.Method.GET, null, "account", "event_status"), type(UserEventStatus.class), callback);
    }

    public void getUserEventStatusCounts(Context context, ParamsForGetUserEventStatusCountsBuilder params, Callback<UserEventStatusCounts> callback) {
        send(request(RequestBuilder.Method.GET, params, "account", "event_status_counts"), type(UserEventStatusCounts.class), callback);
    }

    public void getGroupedSocialInteractions(Context context, ParamsForGetGroupedSocialInteractionsBuilder params, Callback<GroupedSocialInteraction> callback) {
        send(request(RequestBuilder.Method.GET, params, "social_interactions", "grouped"), type(GroupedSocialInteraction.class), callback);
    }

    //----------------
    // MESSAGES
    //----------------

    public void getMessagePartners(Context context, ParamsForGetMessagePartnersBuilder params, Callback<List<UserPartner>> callback) {
        send(request(RequestBuilder.Method.GET, params, "message_partners"), type(new TypeReference<List<UserPartner>>() {}), callback);
    }

    public void deleteMessagePartner(Context context, String partnerId, ParamsForDeleteMessagePartnerBuilder params, Callback<Void> callback) {
        send(request(RequestBuilder.Method.DELETE, params, "message_partners", partnerId), null, callback);
    }

    public void getMessages(Context context, String partnerId, ParamsForGetMessagesBuilder params, Callback<List<UserInteraction>> callback) {
        send(request(RequestBuilder.Method.GET, params, "message_partners", partnerId, "messages"), type(new TypeReference<List<UserInteraction>>() {}), callback);
    }

    public void sendMessageToUser(Context context, String partnerId, ParamsForSendMessageToUserBuilder params, Callback<UserInteraction> callback) {
        send(request(RequestBuilder.Method.POST, params, "message_partners", partnerId, "messages"), type(UserInteraction.class), callback);
    }

    public void markMessagesAsSeen(Context context, String partnerId, Callback<Void> callback) {
        send(request(RequestBuilder.Method.POST, null, "message_partners", partnerId, "seen"), null, callback);
    }

    //----------------
    // FRIENDSHIPS
    //----------------

    public void getPlatformFriendships(Context context, Callback<List<PlatformFriendship>> callback) {
        send(request(RequestBuilder.Method.GET, null, "platform_friendships"), type(new TypeReference<List<PlatformFriendship>>() {}), callback);
    }

    public void getPlatformFriendshipsInbox(Context context, Callback<List<PlatformFriendship>> callback) {
        send(request(RequestBuilder.Method.GET, null, "platform_friendships", "inbox"), type(new TypeReference<List<PlatformFriendship>>() {}), callback);
    }

    public void createPlatformFriendship(Context context, String userId, Callback<PlatformFriendship> callback) {
        send(request(RequestBuilder.Method.POST, null, "users", userId, "platform_friendships"), type(PlatformFriendship.class), callback);
    }

    public void acceptPlatformFriendship(Context context, Integer friendshipId, Callback<PlatformFriendship> callback) {
        send(request(RequestBuilder.Method.POST, null, "platform_friendships", String.valueOf(friendshipId), "accept"), type(PlatformFriendship.class), callback);
    }

    public void rejectPlatformFriendship(Context context, Integer friendshipId, Callback<PlatformFriendship> callback) {
        send(request(RequestBuilder.Method.POST, null, "platform_friendships", String.valueOf(friendshipId), "reject"), type(PlatformFriendship.class), callback);
    }

    public void deletePlatformFriendship(Context context, Integer friendshipId, Callback<PlatformFriendship> callback) {
        send(request(RequestBuilder.Method.DELETE, null, "platform_friendships", String.valueOf(friendshipId)), type(PlatformFriendship.class), callback);
    }

    //----------------
    // WEB PAGES
    //----------------

    private String pageUrl(String... path) {
        Uri.Builder builder = mBaseUri.buildUpon();
        for (String segment : path) {
            builder.appendPath(segment);
        }
        return builder.build().toString();
    }

    public String getUrlForTerms() {
        return pageUrl("agb");
    }

    public String getUrlForPrivacyPolicy() {
        return pageUrl("datenschutz");
    }

    public String getUrlForSiteNotice() {
        return pageUrl("impressum");
    }

    public String getUrlForFaq() {
        return pageUrl("faq");
    }

    public String getUrlForSupport() {
        return pageUrl("support");
    }

    public String getUrlForInsuranceDetails() {
        return pageUrl("versicherung");
    }

    public String getUrlForConfigurePayouts() {
        return pageUrl("auszahlungen");
    }

    public String getUrlForConflictsResolvation() {
        return pageUrl("konflikte");
    }

    public String getUrlForIosApp() {
        return pageUrl("app", "ios");
    }

    public String getUrlForAndroidApp() {
        return pageUrl("app", "android");
    }

    public String getUrlForOffer(String offerId) {
        return pageUrl("meine-angebote", offerId);
    }

    public String getUrlForRequest(String requestId) {
        return pageUrl("meine-anfragen", requestId);
    }

    public String getUrlForRental(String rentalId) {
        return pageUrl("meine-schluesselerlebnisse", rentalId);
    }

    public String getUrlForRenewRental(String rentalId) {
        return pageUrl("meine-schluesselerlebnisse", rentalId, "verlaengern");
    }

    public String getUrlForNewRentalRating(String rentalId) {
        return pageUrl("meine-schluesselerlebnisse", rentalId, "bewerten");
    }

    public String getUrlForNewCarRequest(String carId) {
        return pageUrl("autos", carId, "anfragen");
    }

    public String getUrlForUserImprint(String userId) {
        return pageUrl("nutzer", userId, "impressum");
    }

    /**
     * @return Address for feedback on the app.
     */
    public String getFeedbackEmail() {
        return "feedback@" + mBaseUri.getHost();
    }

    /**
     * Sets a web view up for the platform's pages: JavaScript, the SDK's WebViewClient, the
     * JavaScript bridge to the webViewCallback, downloads through the webViewCallback, and the
     * session as cookie "auth_token" of the platform's address.
     * @param webChromeClient Chrome client to set, or null to keep the web view's own.
     * @param openLinksNative If links beginning with "cu://cu/" are handed to the webViewCallback.
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public void prepareWebView(WebView webView, WebChromeClient webChromeClient, final WebViewCallback webViewCallback, boolean openLinksNative) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebViewClient(webViewCallback, openLinksNative));
        if (webChromeClient != null) {
            webView.setWebChromeClient(webChromeClient);
        }
        webView.addJavascriptInterface(new WebViewJavascriptBridge(webView, webViewCallback), JAVASCRIPT_BRIDGE_NAME);

        final String authToken = mAuthToken;
        final String platformHost = mBaseUri.getHost();
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                Uri downloadUri = Uri.parse(url);
                DownloadManager.Request request = new DownloadManager.Request(downloadUri);
                request.setMimeType(mimeType);
                request.addRequestHeader("User-Agent", userAgent);
                if (authToken != null && platformHost != null && platformHost.equalsIgnoreCase(downloadUri.getHost())) {
                    request.addRequestHeader("Authorization", "Bearer " + authToken);
                }
                webViewCallback.downloadRequest(request, url);
            }
        });

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        if (mAuthToken != null) {
            cookieManager.setCookie(mBaseUri.toString(), KEY_AUTH_TOKEN + "=" + mAuthToken + "; path=/");
        }
    }

    //----------------
    // PARAMETER BUILDERS
    //----------------

    /**
     * Holds the parameters of one request under the platform's snake_case names.
     */
    abstract static class ParamsBuilder {
        final Map<String, Object> mParams = new LinkedHashMap<>();

        static File existing(File file) throws FileNotFoundException {
            if (file != null && !file.isFile()) {
                throw new FileNotFoundException(file.getPath());
            }
            return file;
        }
    }

    public static class ParamsForCalculatePricingBuilder extends ParamsBuilder {
        public ParamsForCalculatePricingBuilder setKw(Integer kw) {
            mParams.put("kw", kw);
            return this;
        }

        public ParamsForCalculatePricingBuilder setToPayPerDay(Float toPayPerDay) {
            mParams.put("to_pay_per_day", toPayPerDay);
            return this;
        }

        public ParamsForCalculatePricingBuilder setToPayPerQuickie(Float toPayPerQuickie) {
            mParams.put("to_pay_per_quickie", toPayPerQuickie);
            return this;
        }

        public ParamsForCalculatePricingBuilder setToPayPerWeek(Float toPayPerWeek) {
            mParams.put("to_pay_per_week", toPayPerWeek);
            return this;
        }
    }

    public static class ParamsForCarInsurableBuilder extends ParamsBuilder {
        public ParamsForCarInsurableBuilder setKm(Integer km) {
            mParams.put("km", km);
            return this;
        }

        public ParamsForCarInsurableBuilder setKw(Integer kw) {
            mParams.put("kw", kw);
            return this;
        }

        public ParamsForCarInsurableBuilder setRegistrationDate(Date registrationDate) {
            mParams.put("registration_date", registrationDate);
            return this;
        }

        public ParamsForCarInsurableBuilder setReinstatementValue(Integer reinstatementValue) {
            mParams.put("reinstatement_value", reinstatementValue);
            return this;
        }
    }

    public static class ParamsForCreateBlockDateForCarBuilder extends ParamsBuilder {
        public ParamsForCreateBlockDateForCarBuilder setFrom(Calendar from) {
            mParams.put("from", from);
            return this;
        }

        public ParamsForCreateBlockDateForCarBuilder setUntil(Calendar until) {
            mParams.put("until", until);
            return this;
        }

        public ParamsForCreateBlockDateForCarBuilder setRepetitionMode(EnumRepetitionMode repetitionMode) {
            mParams.put("repetition_mode", repetitionMode);
            return this;
        }
    }

    public static class ParamsForCreateCarBuilder extends ParamsBuilder {
        public ParamsForCreateCarBuilder setAsDraft(Boolean asDraft) {
            mParams.put("as_draft", asDraft);
            return this;
        }

        public ParamsForCreateCarBuilder setCarLocationsAttributes(List<CarLocationAttributes> carLocationsAttributes) {
            mParams.put("car_locations_attributes", carLocationsAttributes);
            return this;
        }

        public ParamsForCreateCarBuilder setCarModelId(Integer carModelId) {
            mParams.put("car_model_id", carModelId);
            return this;
        }

        public ParamsForCreateCarBuilder setCarType(EnumCarType carType) {
            mParams.put("car_type", carType);
            return this;
        }

        public ParamsForCreateCarBuilder setConsumption(Float consumption) {
            mParams.put("consumption", consumption);
            return this;
        }

        public ParamsForCreateCarBuilder setDescription(String description) {
            mParams.put("description", description);
            return this;
        }

        public ParamsForCreateCarBuilder setFuelType(EnumFuelType fuelType) {
            mParams.put("fuel_type", fuelType);
            return this;
        }

        public ParamsForCreateCarBuilder setKmCountScaled(Integer kmCountScaled) {
            mParams.put("km_count_scaled", kmCountScaled);
            return this;
        }

        public ParamsForCreateCarBuilder setKw(Integer kw) {
            mParams.put("kw", kw);
            return this;
        }

        public ParamsForCreateCarBuilder setLicenseNumber(String licenseNumber) {
            mParams.put("license_number", licenseNumber);
            return this;
        }

        public ParamsForCreateCarBuilder setNick(String nick) {
            mParams.put("nick", nick);
            return this;
        }

        public ParamsForCreateCarBuilder setPollutionBadge(EnumPollutionBadge pollutionBadge) {
            mParams.put("pollution_badge", pollutionBadge);
            return this;
        }

        public ParamsForCreateCarBuilder setPropertySituation(EnumPropertySituation propertySituation) {
            mParams.put("property_situation", propertySituation);
            return this;
        }

        public ParamsForCreateCarBuilder setRegistrationDate(Date registrationDate) {
            mParams.put("registration_date", registrationDate);
            return this;
        }

        public ParamsForCreateCarBuilder setReinstatementValueInsurable(Boolean reinstatementValueInsurable) {
            mParams.put("reinstatement_value_insurable", reinstatementValueInsurable);
            return this;
        }

        public ParamsForCreateCarBuilder setResidentParkingPermitZone(String residentParkingPermitZone) {
            mParams.put("resident_parking_permit_zone", residentParkingPermitZone);
            return this;
        }

        public ParamsForCreateCarBuilder setSeatsCount(Integer seatsCount) {
            mParams.put("seats_count", seatsCount);
            return this;
        }

        public ParamsForCreateCarBuilder setSimulate(Boolean simulate) {
            mParams.put("simulate", simulate);
            return this;
        }

        public ParamsForCreateCarBuilder setToPayPerDay(Float toPayPerDay) {
            mParams.put("to_pay_per_day", toPayPerDay);
            return this;
        }

        public ParamsForCreateCarBuilder setToPayPerQuickie(Float toPayPerQuickie) {
            mParams.put("to_pay_per_quickie", toPayPerQuickie);
            return this;
        }

        public ParamsForCreateCarBuilder setToPayPerWeek(Float toPayPerWeek) {
            mParams.put("to_pay_per_week", toPayPerWeek);
            return this;
        }

        public ParamsForCreateCarBuilder setTransmission(EnumTransmission transmission) {
            mParams.put("transmission", transmission);
            return this;
        }
    }

    public static class ParamsForCreateCarPictureBuilder extends ParamsBuilder {
        /**
         * @throws FileNotFoundException If the file does not exist.
         */
        public ParamsForCreateCarPictureBuilder setData(File data) throws FileNotFoundException {
            mParams.put("data", existing(data));
            return this;
        }
    }

    public static class ParamsForCreateDamageForAccountsCarBuilder extends ParamsBuilder {
        public ParamsForCreateDamageForAccountsCarBuilder setDescription(String description) {
            mParams.put("description", description);
            return this;
        }

        public ParamsForCreateDamageForAccountsCarBuilder setKind(EnumDamageKind kind) {
            mParams.put("kind", kind);
            return this;
        }

        public ParamsForCreateDamageForAccountsCarBuilder setPictures(List<File> pictures) {
            mParams.put("pictures", pictures);
            return this;
        }

        public ParamsForCreateDamageForAccountsCarBuilder setPositions(List<EnumDamagePosition> positions) {
            mParams.put("positions", positions);
            return this;
        }
    }

    public static class ParamsForCreateRatingForRentalBuilder extends ParamsBuilder {
        public ParamsForCreateRatingForRentalBuilder setCarRatingRating(Integer carRatingRating) {
            mParams.put("car_rating_rating", carRatingRating);
            return this;
        }

        public ParamsForCreateRatingForRentalBuilder setUserRatingComment(String userRatingComment) {
            mParams.put("user_rating_comment", userRatingComment);
            return this;
        }

        public ParamsForCreateRatingForRentalBuilder setUserRatingRating(Integer userRatingRating) {
            mParams.put("user_rating_rating", userRatingRating);
            return this;
        }
    }

    public static class ParamsForCreateRequestBuilder extends ParamsBuilder {
        public ParamsForCreateRequestBuilder setCarId(String carId) {
            mParams.put("car_id", carId);
            return this;
        }

        public ParamsForCreateRequestBuilder setFrom(Calendar from) {
            mParams.put("from", from);
            return this;
        }

        public ParamsForCreateRequestBuilder setIsInstantBooking(Boolean isInstantBooking) {
            mParams.put("is_instant_booking", isInstantBooking);
            return this;
        }

        public ParamsForCreateRequestBuilder setKmMax(Integer kmMax) {
            mParams.put("km_max", kmMax);
            return this;
        }

        public ParamsForCreateRequestBuilder setMessage(String message) {
            mParams.put("message", message);
            return this;
        }

        public ParamsForCreateRequestBuilder setUntil(Calendar until) {
            mParams.put("until", until);
            return this;
        }
    }

    public static class ParamsForCreateSessionBuilder extends ParamsBuilder {
        public ParamsForCreateSessionBuilder setEmail(String email) {
            mParams.put("email", email);
            return this;
        }

        public ParamsForCreateSessionBuilder setPassword(String password) {
            mParams.put("password", password);
            return this;
        }
    }

    public static class ParamsForCreateSessionWithFacebookBuilder extends ParamsBuilder {
        public ParamsForCreateSessionWithFacebookBuilder setForceSignIn(Boolean forceSignIn) {
            mParams.put("force_sign_in", forceSignIn);
            return this;
        }

        public ParamsForCreateSessionWithFacebookBuilder setForceSignUp(Boolean forceSignUp) {
            mParams.put("force_sign_up", forceSignUp);
            return this;
        }

        public ParamsForCreateSessionWithFacebookBuilder setToken(String token) {
            mParams.put("token", token);
            return this;
        }

        public ParamsForCreateSessionWithFacebookBuilder setUserFirstName(String userFirstName) {
            mParams.put("user_first_name", userFirstName);
            return this;
        }

        public ParamsForCreateSessionWithFacebookBuilder setUserLastName(String userLastName) {
            mParams.put("user_last_name", userLastName);
            return this;
        }
    }

    public static class ParamsForCreateSessionWithGoogleBuilder extends ParamsBuilder {
        public ParamsForCreateSessionWithGoogleBuilder setCode(String code) {
            mParams.put("code", code);
            return this;
        }

        public ParamsForCreateSessionWithGoogleBuilder setForceSignIn(Boolean forceSignIn) {
            mParams.put("force_sign_in", forceSignIn);
            return this;
        }

        public ParamsForCreateSessionWithGoogleBuilder setForceSignUp(Boolean forceSignUp) {
            mParams.put("force_sign_up", forceSignUp);
            return this;
        }

        public ParamsForCreateSessionWithGoogleBuilder setUserFirstName(String userFirstName) {
            mParams.put("user_first_name", userFirstName);
            return this;
        }

        public ParamsForCreateSessionWithGoogleBuilder setUserLastName(String userLastName) {
            mParams.put("user_last_name", userLastName);
            return this;
        }
    }

    public static class ParamsForCreateUserBuilder extends ParamsBuilder {
        public ParamsForCreateUserBuilder setBirthday(Date birthday) {
            mParams.put("birthday", birthday);
            return this;
        }

        public ParamsForCreateUserBuilder setEmail(String email) {
            mParams.put("email", email);
            return this;
        }

        public ParamsForCreateUserBuilder setFirstName(String firstName) {
            mParams.put("first_name", firstName);
            return this;
        }

        public ParamsForCreateUserBuilder setGender(Integer gender) {
            mParams.put("gender", gender);
            return this;
        }

        public ParamsForCreateUserBuilder setLastName(String lastName) {
            mParams.put("last_name", lastName);
            return this;
        }

        public ParamsForCreateUserBuilder setPassword(String password) {
            mParams.put("password", password);
            return this;
        }

        public ParamsForCreateUserBuilder setSendNewsletter(Boolean sendNewsletter) {
            mParams.put("send_newsletter", sendNewsletter);
            return this;
        }

        public ParamsForCreateUserBuilder setTermsConditions(Boolean termsConditions) {
            mParams.put("terms_conditions", termsConditions);
            return this;
        }
    }

    public static class ParamsForDeleteAccountBuilder extends ParamsBuilder {
        public ParamsForDeleteAccountBuilder setPassword(String password) {
            mParams.put("password", password);
            return this;
        }
    }

    public static class ParamsForDeleteBlockDateForCarBuilder extends ParamsBuilder {
        public ParamsForDeleteBlockDateForCarBuilder setOnly(Calendar only) {
            mParams.put("only", only);
            return this;
        }
    }

    public static class ParamsForDeleteMessagePartnerBuilder extends ParamsBuilder {
        public ParamsForDeleteMessagePartnerBuilder setKeyIsUserToken(Boolean keyIsUserToken) {
            mParams.put("key_is_user_token", keyIsUserToken);
            return this;
        }
    }

    public static class ParamsForGetBlockDatesForCarBuilder extends ParamsBuilder {
        public ParamsForGetBlockDatesForCarBuilder setFrom(Calendar from) {
            mParams.put("from", from);
            return this;
        }

        public ParamsForGetBlockDatesForCarBuilder setUntil(Calendar until) {
            mParams.put("until", until);
            return this;
        }
    }

    public static class ParamsForGetCarBuilder extends ParamsBuilder {
        public ParamsForGetCarBuilder setFrom(Calendar from) {
            mParams.put("from", from);
            return this;
        }

        public ParamsForGetCarBuilder setKmMax(Integer kmMax) {
            mParams.put("km_max", kmMax);
            return this;
        }

        public ParamsForGetCarBuilder setMyLat(Float myLat) {
            mParams.put("my_lat", myLat);
            return this;
        }

        public ParamsForGetCarBuilder setMyLng(Float myLng) {
            mParams.put("my_lng", myLng);
            return this;
        }

        public ParamsForGetCarBuilder setPlaceInput(String placeInput) {
            mParams.put("place_input", placeInput);
            return this;
        }

        public ParamsForGetCarBuilder setUntil(Calendar until) {
            mParams.put("until", until);
            return this;
        }
    }

    public static class ParamsForGetCarManufacturersBuilder extends ParamsBuilder {
        public ParamsForGetCarManufacturersBuilder setVehicleTypes(List<EnumVehicleType> vehicleTypes) {
            mParams.put("vehicle_types", vehicleTypes);
            return this;
        }
    }

    public static class ParamsForGetCarsAvailabilityBuilder extends ParamsBuilder {
        public ParamsForGetCarsAvailabilityBuilder setCars(List<String> cars) {
            mParams.put("cars", cars);
            return this;
        }

        public ParamsForGetCarsAvailabilityBuilder setFrom(Calendar from) {
            mParams.put("from", from);
            return this;
        }

        public ParamsForGetCarsAvailabilityBuilder setUntil(Calendar until) {
            mParams.put("until", until);
            return this;
        }
    }

    public static class ParamsForGetCarsBuilder extends ParamsBuilder {
        public Calendar getFrom() {
            return (Calendar) mParams.get("from");
        }

        public Calendar getUntil() {
            return (Calendar) mParams.get("until");
        }

        public Integer getKmMax() {
            return (Integer) mParams.get("km_max");
        }

        public Float getMyLat() {
            return (Float) mParams.get("my_lat");
        }

        public Float getMyLng() {
            return (Float) mParams.get("my_lng");
        }

        public String getPlaceInput() {
            return (String) mParams.get("place_input");
        }

        public ParamsForGetCarsBuilder setAvailableOnly(Boolean availableOnly) {
            mParams.put("available_only", availableOnly);
            return this;
        }

        public ParamsForGetCarsBuilder setBoundingBoxNeLat(Float boundingBoxNeLat) {
            mParams.put("bounding_box_ne_lat", boundingBoxNeLat);
            return this;
        }

        public ParamsForGetCarsBuilder setBoundingBoxNeLng(Float boundingBoxNeLng) {
            mParams.put("bounding_box_ne_lng", boundingBoxNeLng);
            return this;
        }

        public ParamsForGetCarsBuilder setBoundingBoxSwLat(Float boundingBoxSwLat) {
            mParams.put("bounding_box_sw_lat", boundingBoxSwLat);
            return this;
        }

        public ParamsForGetCarsBuilder setBoundingBoxSwLng(Float boundingBoxSwLng) {
            mParams.put("bounding_box_sw_lng", boundingBoxSwLng);
            return this;
        }

        public ParamsForGetCarsBuilder setCarManufacturerId(Integer carManufacturerId) {
            mParams.put("car_manufacturer_id", carManufacturerId);
            return this;
        }

        public ParamsForGetCarsBuilder setCarTypes(List<EnumCarType> carTypes) {
            mParams.put("car_types", carTypes);
            return this;
        }

        public ParamsForGetCarsBuilder setDistanceMax(EnumDistanceMax distanceMax) {
            mParams.put("distance_max", distanceMax);
            return this;
        }

        public ParamsForGetCarsBuilder setFrom(Calendar from) {
            mParams.put("from", from);
            return this;
        }

        public ParamsForGetCarsBuilder setFuelType(EnumFuelType fuelType) {
            mParams.put("fuel_type", fuelType);
            return this;
        }

        public ParamsForGetCarsBuilder setKmCountMax(Integer kmCountMax) {
            mParams.put("km_count_max", kmCountMax);
            return this;
        }

        public ParamsForGetCarsBuilder setKmMax(Integer kmMax) {
            mParams.put("km_max", kmMax);
            return this;
        }

        public ParamsForGetCarsBuilder setKwMax(Integer kwMax) {
            mParams.put("kw_max", kwMax);
            return this;
        }

        public ParamsForGetCarsBuilder setKwMin(Integer kwMin) {
            mParams.put("kw_min", kwMin);
            return this;
        }

        public ParamsForGetCarsBuilder setMapMode(Boolean mapMode) {
            mParams.put("map_mode", mapMode);
            return this;
        }

        public ParamsForGetCarsBuilder setMyLat(Float myLat) {
            mParams.put("my_lat", myLat);
            return this;
        }

        public ParamsForGetCarsBuilder setMyLng(Float myLng) {
            mParams.put("my_lng", myLng);
            return this;
        }

        public ParamsForGetCarsBuilder setNeedsAirConditioner(Boolean needsAirConditioner) {
            mParams.put("needs_air_conditioner", needsAirConditioner);
            return this;
        }

        public ParamsForGetCarsBuilder setNeedsAirbag(Boolean needsAirbag) {
            mParams.put("needs_airbag", needsAirbag);
            return this;
        }

        public ParamsForGetCarsBuilder setNeedsAlarmSystem(Boolean needsAlarmSystem) {
            mParams.put("needs_alarm_system", needsAlarmSystem);
            return this;
        }

        public ParamsForGetCarsBuilder setNeedsAllWheel(Boolean needsAllWheel) {
            mParams.put("needs_all_wheel", needsAllWheel);
            return this;
        }

        public ParamsForGetCarsBuilder setNeedsAndroidAuto(Boolean needsAndroidAuto) {
            mParams.put("needs_android_auto", needsAndroidAuto);
            return this;
        }

        public ParamsForGetCarsBuilder setNeedsAntilockBrakingSystem(Boolean needsAntilockBrakingSystem) {
            mParams.put("needs_antilock_braking_system", needsAntilockBrakingSystem);
            return this;
        }

        public ParamsForGetCarsBuilder setNeedsAppleCarplay(Boolean needsAppleCarplay) {
            mParams.put("needs_apple_carplay", needsAppleCarplay);
            return this;
        }

        public ParamsForGetCarsBuilder setNeedsAutomaticHeadlamps(Boolean needsAutomaticHeadlamps) {
            mParams.put("needs_automatic_headlamps", needsAutomaticHeadlamps);
            return this;
        }

        public ParamsForGetCarsBuilder setNeedsBabySeatGroup0(Boolean needsBabySeatGroup0) {
            mParams.put("needs_baby_seat_group_0", needsBabySeatGroup0);
            return this;
        }

        public ParamsForGetCarsBuilder setNeedsBabySeatGroup1(Boolean needsBabySeatGroup1) {
            mParams.put("needs_baby_seat_group_1", needsBabySeatGroup1);
            return this;
        }

        public ParamsForGetCarsBuilder setNeedsBabySeatGroup2(Boolean needsBabySeatGroup2) {
            mParams.put("needs_baby_seat_group_2", needsBabySeatGroup2);
            return this;
        }

        public ParamsForGetCarsBuilder setNeedsBikeRack(Boolean needsBikeRack) {
            mParams.put("needs_bike_rack", needsBikeRack);
            return this;
        }

        public ParamsForGetCarsBuilder setNeedsBluetooth(Boolean needsBluetooth) {
            mParams.put("needs_bluetooth", needsBluetooth);
            return this;
        }

        public ParamsForGetCarsBuilder setNeedsCollisionWarningSystem(Boolean needsCollisionWarningSystem) {
            mParams.put("needs_collision_warning_system", needsCollisionWarningSystem);
            return this;
        }

        public ParamsForGetCarsBuilder setNeedsCompactDiscPlayer(Boolean needsCompactDiscPlayer) {
            mParams.put("needs_compact_disc_player", needsCompactDiscPlayer);
            return this;
        }

        public ParamsForGetCarsBuilder setNeedsCruiseControl(Boolean needsCruiseControl) {
            mParams.put("needs_cruise_control", needsCruiseControl);
            return this;
        }

        public ParamsForGetCarsBuilder setNeedsElectronicStabilizationProgram(Boolean needsElectronicStabilizationProgram) {
            mParams.put("needs_electronic_stabilization_program", needsElectronicStabilizationProgram);
            return this;
        }

        public ParamsForGetCarsBuilder setNeedsIsofix(Boolean needsIsofix) {
            mParams.put("needs_isofix", needsIsofix);
            return this;
        }

        public ParamsForGetCarsBuilder setNeedsIsofixBase(Boolean needsIsofixBase) {
            mParams.put("needs_isofix_base", needsIsofixBase);
            return this;
        }

        public ParamsForGetCarsBuilder setNeedsLaneChangeAssistent(Boolean needsLaneChangeAssistent) {
            mParams.put("needs_lane_change_assistent", needsLaneChangeAssistent);
            return this;
        }

        public ParamsForGetCarsBuilder setNeedsMassageSeats(Boolean needsMassageSeats) {
            mParams.put("needs_massage_seats", needsMassageSeats);
            return this;
        }

        public ParamsForGetCarsBuilder setNeedsMp3PlayerConnection(Boolean needsMp3PlayerConnection) {
            mParams.put("needs_mp3_player_connection", needsMp3PlayerConnection);
            return this;
        }

        public ParamsForGetCarsBuilder setNeedsNavigationSystem(Boolean needsNavigationSystem) {
            mParams.put("needs_navigation_system", needsNavigationSystem);
            return this;
        }

        public ParamsForGetCarsBuilder setNeedsOpelOnstar(Boolean needsOpelOnstar) {
            mParams.put("needs_opel_onstar", needsOpelOnstar);
            return this;
        }

        public ParamsForGetCarsBuilder setNeedsParkingAssistSystem(Boolean needsParkingAssistSystem) {
            mParams.put("needs_parking_assist_system", needsParkingAssistSystem);
            return this;
        }

        public ParamsForGetCarsBuilder setNeedsPassengerAirbag(Boolean needsPassengerAirbag) {
            mParams.put("needs_passenger_airbag", needsPassengerAirbag);
            return this;
        }

        public ParamsForGetCarsBuilder setNeedsPreHeating(Boolean needsPreHeating) {
            mParams.put("needs_pre_heating", needsPreHeating);
            return this;
        }

        public ParamsForGetCarsBuilder setNeedsRadio(Boolean needsRadio) {
            mParams.put("needs_radio", needsRadio);
            return this;
        }

        public ParamsForGetCarsBuilder setNeedsReversingCamera(Boolean needsReversingCamera) {
            mParams.put("needs_reversing_camera", needsReversingCamera);
            return this;
        }

        public ParamsForGetCarsBuilder setNeedsRoofBox(Boolean needsRoofBox) {
            mParams.put("needs_roof_box", needsRoofBox);
            return this;
        }

        public ParamsForGetCarsBuilder setNeedsSnowChains(Boolean needsSnowChains) {
            mParams.put("needs_snow_chains", needsSnowChains);
            return this;
        }

        public ParamsForGetCarsBuilder setNeedsTowHitch(Boolean needsTowHitch) {
            mParams.put("needs_tow_hitch", needsTowHitch);
            return this;
        }

        public ParamsForGetCarsBuilder setNeedsTractionControlSystem(Boolean needsTractionControlSystem) {
            mParams.put("needs_traction_control_system", needsTractionControlSystem);
            return this;
        }

        public ParamsForGetCarsBuilder setNeedsUsb(Boolean needsUsb) {
            mParams.put("needs_usb", needsUsb);
            return this;
        }

        public ParamsForGetCarsBuilder setNeedsWinterTire(Boolean needsWinterTire) {
            mParams.put("needs_winter_tire", needsWinterTire);
            return this;
        }

        public ParamsForGetCarsBuilder setNick(String nick) {
            mParams.put("nick", nick);
            return this;
        }

        public ParamsForGetCarsBuilder setOrderBy(EnumSearchOrder orderBy) {
            mParams.put("order_by", orderBy);
            return this;
        }

        public ParamsForGetCarsBuilder setOwnerType(EnumOwnerType ownerType) {
            mParams.put("owner_type", ownerType);
            return this;
        }

        public ParamsForGetCarsBuilder setPage(Integer page) {
            mParams.put("page", page);
            return this;
        }

        public ParamsForGetCarsBuilder setPlaceInput(String placeInput) {
            mParams.put("place_input", placeInput);
            return this;
        }

        public ParamsForGetCarsBuilder setPollutionBadgeMin(EnumPollutionBadge pollutionBadgeMin) {
            mParams.put("pollution_badge_min", pollutionBadgeMin);
            return this;
        }

        public ParamsForGetCarsBuilder setPriceMax(Float priceMax) {
            mParams.put("price_max", priceMax);
            return this;
        }

        public ParamsForGetCarsBuilder setRegistrationYearMin(Integer registrationYearMin) {
            mParams.put("registration_year_min", registrationYearMin);
            return this;
        }

        public ParamsForGetCarsBuilder setSeatsCountMin(Integer seatsCountMin) {
            mParams.put("seats_count_min", seatsCountMin);
            return this;
        }

        public ParamsForGetCarsBuilder setTransmission(EnumTransmission transmission) {
            mParams.put("transmission", transmission);
            return this;
        }

        public ParamsForGetCarsBuilder setUntil(Calendar until) {
            mParams.put("until", until);
            return this;
        }
    }

    public static class ParamsForGetGroupedSocialInteractionsBuilder extends ParamsBuilder {
        public ParamsForGetGroupedSocialInteractionsBuilder setKinds(List<String> kinds) {
            mParams.put("kinds", kinds);
            return this;
        }

        public ParamsForGetGroupedSocialInteractionsBuilder setPage(Integer page) {
            mParams.put("page", page);
            return this;
        }
    }

    public static class ParamsForGetHubArchiveBuilder extends ParamsBuilder {
        public ParamsForGetHubArchiveBuilder setPage(Integer page) {
            mParams.put("page", page);
            return this;
        }
    }

    public static class ParamsForGetHubNotificationsBuilder extends ParamsBuilder {
        public ParamsForGetHubNotificationsBuilder setAutoplayOnly(Boolean autoplayOnly) {
            mParams.put("autoplay_only", autoplayOnly);
            return this;
        }

        public ParamsForGetHubNotificationsBuilder setPage(Integer page) {
            mParams.put("page", page);
            return this;
        }
    }

    public static class ParamsForGetHubRentalsBuilder extends ParamsBuilder {
        public ParamsForGetHubRentalsBuilder setPage(Integer page) {
            mParams.put("page", page);
            return this;
        }
    }

    public static class ParamsForGetHubRequestsAndOffersBuilder extends ParamsBuilder {
        public ParamsForGetHubRequestsAndOffersBuilder setPage(Integer page) {
            mParams.put("page", page);
            return this;
        }
    }

    public static class ParamsForGetMessagePartnersBuilder extends ParamsBuilder {
        public ParamsForGetMessagePartnersBuilder setPage(Integer page) {
            mParams.put("page", page);
            return this;
        }
    }

    public static class ParamsForGetMessagesBuilder extends ParamsBuilder {
        public ParamsForGetMessagesBuilder setPage(Integer page) {
            mParams.put("page", page);
            return this;
        }
    }

    public static class ParamsForGetPriceSuggestionByCarTypeBuilder extends ParamsBuilder {
        public ParamsForGetPriceSuggestionByCarTypeBuilder setCarType(EnumCarType carType) {
            mParams.put("car_type", carType);
            return this;
        }

        public ParamsForGetPriceSuggestionByCarTypeBuilder setPrice(Integer price) {
            mParams.put("price", price);
            return this;
        }
    }

    public static class ParamsForGetPricingForCarBuilder extends ParamsBuilder {
        public ParamsForGetPricingForCarBuilder setFrom(Calendar from) {
            mParams.put("from", from);
            return this;
        }

        public ParamsForGetPricingForCarBuilder setKmMax(Integer kmMax) {
            mParams.put("km_max", kmMax);
            return this;
        }

        public ParamsForGetPricingForCarBuilder setUntil(Calendar until) {
            mParams.put("until", until);
            return this;
        }
    }

    public static class ParamsForGetPublicBlockDatesForCarBuilder extends ParamsBuilder {
        public ParamsForGetPublicBlockDatesForCarBuilder setFrom(Calendar from) {
            mParams.put("from", from);
            return this;
        }

        public ParamsForGetPublicBlockDatesForCarBuilder setUntil(Calendar until) {
            mParams.put("until", until);
            return this;
        }
    }

    public static class ParamsForGetUserEventStatusCountsBuilder extends ParamsBuilder {
    }

    public static class ParamsForRequestForgotPasswordForUserBuilder extends ParamsBuilder {
        public ParamsForRequestForgotPasswordForUserBuilder setEmail(String email) {
            mParams.put("email", email);
            return this;
        }
    }

    public static class ParamsForSendMessageToUserBuilder extends ParamsBuilder {
        public ParamsForSendMessageToUserBuilder setBody(String body) {
            mParams.put("body", body);
            return this;
        }
    }

    public static class ParamsForUpdateAccountBuilder extends ParamsBuilder {
        public ParamsForUpdateAccountBuilder setBirthday(Date birthday) {
            mParams.put("birthday", birthday);
            return this;
        }

        public ParamsForUpdateAccountBuilder setDescription(String description) {
            mParams.put("description", description);
            return this;
        }

        public ParamsForUpdateAccountBuilder setEmail(String email) {
            mParams.put("email", email);
            return this;
        }

        public ParamsForUpdateAccountBuilder setFirstName(String firstName) {
            mParams.put("first_name", firstName);
            return this;
        }

        public ParamsForUpdateAccountBuilder setGender(EnumGender gender) {
            mParams.put("gender", gender);
            return this;
        }

        public ParamsForUpdateAccountBuilder setIdentityIssueDate(Date identityIssueDate) {
            mParams.put("identity_issue_date", identityIssueDate);
            return this;
        }

        public ParamsForUpdateAccountBuilder setIdentityIssueOffice(String identityIssueOffice) {
            mParams.put("identity_issue_office", identityIssueOffice);
            return this;
        }

        public ParamsForUpdateAccountBuilder setIdentityNumber(String identityNumber) {
            mParams.put("identity_number", identityNumber);
            return this;
        }

        public ParamsForUpdateAccountBuilder setLastName(String lastName) {
            mParams.put("last_name", lastName);
            return this;
        }

        public ParamsForUpdateAccountBuilder setLicenseNo(String licenseNo) {
            mParams.put("license_no", licenseNo);
            return this;
        }

        public ParamsForUpdateAccountBuilder setLicenseReceived(Date licenseReceived) {
            mParams.put("license_received", licenseReceived);
            return this;
        }

        public ParamsForUpdateAccountBuilder setLicenseType(EnumLicenseType licenseType) {
            mParams.put("license_type", licenseType);
            return this;
        }

        public ParamsForUpdateAccountBuilder setMobileNo(String mobileNo) {
            mParams.put("mobile_no", mobileNo);
            return this;
        }

        public ParamsForUpdateAccountBuilder setPassword(String password) {
            mParams.put("password", password);
            return this;
        }

        public ParamsForUpdateAccountBuilder setPasswordConfirmation(String passwordConfirmation) {
            mParams.put("password_confirmation", passwordConfirmation);
            return this;
        }

        public ParamsForUpdateAccountBuilder setPasswordCurrent(String passwordCurrent) {
            mParams.put("password_current", passwordCurrent);
            return this;
        }

        /**
         * @throws FileNotFoundException If the file does not exist.
         */
        public ParamsForUpdateAccountBuilder setPicture(File picture) throws FileNotFoundException {
            mParams.put("picture", existing(picture));
            return this;
        }

        public ParamsForUpdateAccountBuilder setPostcodeInput(String postcodeInput) {
            mParams.put("postcode_input", postcodeInput);
            return this;
        }

        public ParamsForUpdateAccountBuilder setSendHometownCarAlert(Boolean sendHometownCarAlert) {
            mParams.put("send_hometown_car_alert", sendHometownCarAlert);
            return this;
        }

        public ParamsForUpdateAccountBuilder setSendMails(Boolean sendMails) {
            mParams.put("send_mails", sendMails);
            return this;
        }

        public ParamsForUpdateAccountBuilder setSendNewsletter(Boolean sendNewsletter) {
            mParams.put("send_newsletter", sendNewsletter);
            return this;
        }

        public ParamsForUpdateAccountBuilder setSendPush(Boolean sendPush) {
            mParams.put("send_push", sendPush);
            return this;
        }

        public ParamsForUpdateAccountBuilder setSendSms(Boolean sendSms) {
            mParams.put("send_sms", sendSms);
            return this;
        }

        public ParamsForUpdateAccountBuilder setStreet(String street) {
            mParams.put("street", street);
            return this;
        }
    }

    public static class ParamsForUpdateAccountsCarBuilder extends ParamsBuilder {
        public ParamsForUpdateAccountsCarBuilder setAnimalsAllowed(Boolean animalsAllowed) {
            mParams.put("animals_allowed", animalsAllowed);
            return this;
        }

        public ParamsForUpdateAccountsCarBuilder setCarLocationsAttributes(List<CarLocationAttributes> carLocationsAttributes) {
            mParams.put("car_locations_attributes", carLocationsAttributes);
            return this;
        }

        public ParamsForUpdateAccountsCarBuilder setCarType(EnumCarType carType) {
            mParams.put("car_type", carType);
            return this;
        }

        public ParamsForUpdateAccountsCarBuilder setConsumption(Float consumption) {
            mParams.put("consumption", consumption);
            return this;
        }

        public ParamsForUpdateAccountsCarBuilder setCustomConstraints(String customConstraints) {
            mParams.put("custom_constraints", customConstraints);
            return this;
        }

        public ParamsForUpdateAccountsCarBuilder setDriverAgeMax(Integer driverAgeMax) {
            mParams.put("driver_age_max", driverAgeMax);
            return this;
        }

        public ParamsForUpdateAccountsCarBuilder setDriverAgeMin(Integer driverAgeMin) {
            mParams.put("driver_age_min", driverAgeMin);
            return this;
        }

        public ParamsForUpdateAccountsCarBuilder setDriverLicenseSinceMinYears(Integer driverLicenseSinceMinYears) {
            mParams.put("driver_license_since_min_years", driverLicenseSinceMinYears);
            return this;
        }

        public ParamsForUpdateAccountsCarBuilder setExtraKmCharge(Float extraKmCharge) {
            mParams.put("extra_km_charge", extraKmCharge);
            return this;
        }

        public ParamsForUpdateAccountsCarBuilder setFuelType(EnumFuelType fuelType) {
            mParams.put("fuel_type", fuelType);
            return this;
        }

        public ParamsForUpdateAccountsCarBuilder setHasAirConditioner(Boolean hasAirConditioner) {
            mParams.put("has_air_conditioner", hasAirConditioner);
            return this;
        }

        public ParamsForUpdateAccountsCarBuilder setHasAirbag(Boolean hasAirbag) {
            mParams.put("has_airbag", hasAirbag);
            return this;
        }

        public ParamsForUpdateAccountsCarBuilder setHasAlarmSystem(Boolean hasAlarmSystem) {
            mParams.put("has_alarm_system", hasAlarmSystem);
            return this;
        }

        public ParamsForUpdateAccountsCarBuilder setHasAllWheel(Boolean hasAllWheel) {
            mParams.put("has_all_wheel", hasAllWheel);
            return this;
        }

        public ParamsForUpdateAccountsCarBuilder setHasAndroidAuto(Boolean hasAndroidAuto) {
            mParams.put("has_android_auto", hasAndroidAuto);
            return this;
        }

        public ParamsForUpdateAccountsCarBuilder setHasAntilockBrakingSystem(Boolean hasAntilockBrakingSystem) {
            mParams.put("has_antilock_braking_system", hasAntilockBrakingSystem);
            return this;
        }

        public ParamsForUpdateAccountsCarBuilder setHasAppleCarplay(Boolean hasAppleCarplay) {
            mParams.put("has_apple_carplay", hasAppleCarplay);
            return this;
        }

        public ParamsForUpdateAccountsCarBuilder setHasAutomaticHeadlamps(Boolean hasAutomaticHeadlamps) {
            mParams.put("has_automatic_headlamps", hasAutomaticHeadlamps);
            return this;
        }

        public ParamsForUpdateAccountsCarBuilder setHasBabySeatGroup0(Boolean hasBabySeatGroup0) {
            mParams.put("has_baby_seat_group_0", hasBabySeatGroup0);
            return this;
        }

        public ParamsForUpdateAccountsCarBuilder setHasBabySeatGroup1(Boolean hasBabySeatGroup1) {
            mParams.put("has_baby_seat_group_1", hasBabySeatGroup1);
            return this;
        }

        public ParamsForUpdateAccountsCarBuilder setHasBabySeatGroup2(Boolean hasBabySeatGroup2) {
            mParams.put("has_baby_seat_group_2", hasBabySeatGroup2);
            return this;
        }

        public ParamsForUpdateAccountsCarBuilder setHasBikeRack(Boolean hasBikeRack) {
            mParams.put("has_bike_rack", hasBikeRack);
            return this;
        }

        public ParamsForUpdateAccountsCarBuilder setHasBluetooth(Boolean hasBluetooth) {
            mParams.put("has_bluetooth", hasBluetooth);
            return this;
        }

        public ParamsForUpdateAccountsCarBuilder setHasCollisionWarningSystem(Boolean hasCollisionWarningSystem) {
            mParams.put("has_collision_warning_system", hasCollisionWarningSystem);
            return this;
        }

        public ParamsForUpdateAccountsCarBuilder setHasCompactDiscPlayer(Boolean hasCompactDiscPlayer) {
            mParams.put("has_compact_disc_player", hasCompactDiscPlayer);
            return this;
        }

        public ParamsForUpdateAccountsCarBuilder setHasCruiseControl(Boolean hasCruiseControl) {
            mParams.put("has_cruise_control", hasCruiseControl);
            return this;
        }

        public ParamsForUpdateAccountsCarBuilder setHasElectronicStabilizationProgram(Boolean hasElectronicStabilizationProgram) {
            mParams.put("has_electronic_stabilization_program", hasElectronicStabilizationProgram);
            return this;
        }

        public ParamsForUpdateAccountsCarBuilder setHasIsofix(Boolean hasIsofix) {
            mParams.put("has_isofix", hasIsofix);
            return this;
        }

        public ParamsForUpdateAccountsCarBuilder setHasIsofixBase(Boolean hasIsofixBase) {
            mParams.put("has_isofix_base", hasIsofixBase);
            return this;
        }

        public ParamsForUpdateAccountsCarBuilder setHasLaneChangeAssistent(Boolean hasLaneChangeAssistent) {
            mParams.put("has_lane_change_assistent", hasLaneChangeAssistent);
            return this;
        }

        public ParamsForUpdateAccountsCarBuilder setHasMassageSeats(Boolean hasMassageSeats) {
            mParams.put("has_massage_seats", hasMassageSeats);
            return this;
        }

        public ParamsForUpdateAccountsCarBuilder setHasMp3PlayerConnection(Boolean hasMp3PlayerConnection) {
            mParams.put("has_mp3_player_connection", hasMp3PlayerConnection);
            return this;
        }

        public ParamsForUpdateAccountsCarBuilder setHasNavigationSystem(Boolean hasNavigationSystem) {
            mParams.put("has_navigation_system", hasNavigationSystem);
            return this;
        }

        public ParamsForUpdateAccountsCarBuilder setHasOpelOnstar(Boolean hasOpelOnstar) {
            mParams.put("has_opel_onstar", hasOpelOnstar);
            return this;
        }

        public ParamsForUpdateAccountsCarBuilder setHasParkingAssistSystem(Boolean hasParkingAssistSystem) {
            mParams.put("has_parking_assist_system", hasParkingAssistSystem);
            return this;
        }

        public ParamsForUpdateAccountsCarBuilder setHasPassengerAirbag(Boolean hasPassengerAirbag) {
            mParams.put("has_passenger_airbag", hasPassengerAirbag);
            return this;
        }

        public ParamsForUpdateAccountsCarBuilder setHasPreHeating(Boolean hasPreHeating) {
            mParams.put("has_pre_heating", hasPreHeating);
            return this;
        }

        public ParamsForUpdateAccountsCarBuilder setHasRadio(Boolean hasRadio) {
            mParams.put("has_radio", hasRadio);
            return this;
        }

        public ParamsForUpdateAccountsCarBuilder setHasReversingCamera(Boolean hasReversingCamera) {
            mParams.put("has_reversing_camera", hasReversingCamera);
            return this;
        }

        public ParamsForUpdateAccountsCarBuilder setHasRoofBox(Boolean hasRoofBox) {
            mParams.put("has_roof_box", hasRoofBox);
            return this;
        }

        public ParamsForUpdateAccountsCarBuilder setHasSnowChains(Boolean hasSnowChains) {
            mParams.put("has_snow_chains", hasSnowChains);
            return this;
        }

        public ParamsForUpdateAccountsCarBuilder setHasTowHitch(Boolean hasTowHitch) {
            mParams.put("has_tow_hitch", hasTowHitch);
            return this;
        }

        public ParamsForUpdateAccountsCarBuilder setHasTractionControlSystem(Boolean hasTractionControlSystem) {
            mParams.put("has_traction_control_system", hasTractionControlSystem);
            return this;
        }

        public ParamsForUpdateAccountsCarBuilder setHasUsb(Boolean hasUsb) {
            mParams.put("has_usb", hasUsb);
            return this;
        }

        public ParamsForUpdateAccountsCarBuilder setHasWinterTire(Boolean hasWinterTire) {
            mParams.put("has_winter_tire", hasWinterTire);
            return this;
        }

        public ParamsForUpdateAccountsCarBuilder setHidden(Boolean hidden) {
            mParams.put("hidden", hidden);
            return this;
        }

        public ParamsForUpdateAccountsCarBuilder setKmCountScaled(Integer kmCountScaled) {
            mParams.put("km_count_scaled", kmCountScaled);
            return this;
        }

        public ParamsForUpdateAccountsCarBuilder setKmPerDay(Integer kmPerDay) {
            mParams.put("km_per_day", kmPerDay);
            return this;
        }

        public ParamsForUpdateAccountsCarBuilder setKw(Integer kw) {
            mParams.put("kw", kw);
            return this;
        }

        public ParamsForUpdateAccountsCarBuilder setPollutionBadge(EnumPollutionBadge pollutionBadge) {
            mParams.put("pollution_badge", pollutionBadge);
            return this;
        }

        public ParamsForUpdateAccountsCarBuilder setResidentParkingPermitZone(String residentParkingPermitZone) {
            mParams.put("resident_parking_permit_zone", residentParkingPermitZone);
            return this;
        }

        public ParamsForUpdateAccountsCarBuilder setSeatsCount(Integer seatsCount) {
            mParams.put("seats_count", seatsCount);
            return this;
        }

        public ParamsForUpdateAccountsCarBuilder setSmokingAllowed(Boolean smokingAllowed) {
            mParams.put("smoking_allowed", smokingAllowed);
            return this;
        }

        public ParamsForUpdateAccountsCarBuilder setToPayPerDay(Float toPayPerDay) {
            mParams.put("to_pay_per_day", toPayPerDay);
            return this;
        }

        public ParamsForUpdateAccountsCarBuilder setToPayPerQuickie(Float toPayPerQuickie) {
            mParams.put("to_pay_per_quickie", toPayPerQuickie);
            return this;
        }

        public ParamsForUpdateAccountsCarBuilder setToPayPerWeek(Float toPayPerWeek) {
            mParams.put("to_pay_per_week", toPayPerWeek);
            return this;
        }

        public ParamsForUpdateAccountsCarBuilder setTransmission(EnumTransmission transmission) {
            mParams.put("transmission", transmission);
            return this;
        }
    }
}
