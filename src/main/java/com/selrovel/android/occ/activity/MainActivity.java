/*
 * Hosts the main screen: it sets up the toolbar and a Places GEO_DATA client, then either shows a
 * fresh tab host or routes to the GotoTarget carried in the ARGS_GOTO extra, with onNewIntent
 * reusing the same routing. maybeRedirectToTarget places main-screen targets as fragments in the
 * container and forwards settings targets to SettingsActivity. Tab badges are refreshed through
 * the current tab host on resume and on each push broadcast. Fragments share the search state kept
 * here: the params builder, the last CarSearch and a single results listener. When authorized,
 * startup also fetches autoplay-only hub notifications and shows a dialog for unseen CMS
 * documents.
 */
package com.selrovel.android.occ.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.Places;
import com.selrovel.android.occ.R;
import com.selrovel.android.occ.fragment.ProfileFragment;
import com.selrovel.android.occ.fragment.TabHostFragment;
import com.selrovel.android.occ.fragment.mailbox.ChatFragment;
import com.selrovel.android.occ.fragment.mailbox.NotificationAutoplayDialog;
import com.selrovel.android.occ.fragment.search.CarsProfileFragment;
import com.selrovel.android.occ.fragment.search.ResultsFragment;
import com.selrovel.android.occ.ui.CUToolbar;
import com.selrovel.android.occ.util.FragmentActivity_Interface;
import com.selrovel.android.occ.util.FragmentTransactionUtils;
import com.selrovel.android.occ.util.OnBackPressedListener;
import com.selrovel.android.occ.util.callbacks.CUCallback;

import de.torralix.occ.Api;
import de.torralix.occ.models.BaseModel;
import de.torralix.occ.models.CarSearch;
import de.torralix.occ.models.UserInteraction;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements FragmentActivity_Interface, CUToolbar.CUToolbarHolder, CUToolbar.OnNavigationIconClickedListener, GoogleApiClient.OnConnectionFailedListener {
    private static final String TAG = "MainActivity";


    /**
     * Container view id that switchTo and every redirect place their fragment into.
     */
    public final static int SWITCH_CONTAINER = R.id.container;

    /**
     * Extra holding the id of the notification that opened the activity; onCreate cancels it
     * unless the value is the -1 default.
     */
    public static final String ARGS_NOTIFICATION_ID = "MainActivity.NOTIFICATION_ID";
    public static final String ARGS_GOTO = "MainActivity.ARGS_GOTO";
    /**
     * Bundle passed along with ARGS_GOTO; its keys depend on the target, for example
     * "ChatFragment.user_id" for a chat.
     */
    public static final String ARGS_GOTO_EXTRA = "MainActivity.ARGS_GOTO_EXTRA";

    private CUToolbar mToolbar;
    /**
     * Set only when a tab host is shown, either by default in onCreate or by a tab target. After a
     * chat, car profile, user profile or settings redirect from onCreate it stays null, and
     * updateTabBadges and setOnUserEventStatusCountsListener then do nothing.
     */
    private TabHostFragment fragmentTabHost;

    /**
     * When a fragment registers a listener, it fully replaces the default back behaviour until
     * removeOnBackPressedListener clears it.
     */
    @Nullable
    protected OnBackPressedListener onBackPressedListener;

    /**
     * Null until the first search and again after a failed search.
     */
    private CarSearch results;
    /**
     * Only one listener is kept; registering another replaces the previous one.
     */
    private OnResultsListener resultsListener;

    /**
     * Shared with fragments through getSearchParams, so their changes are picked up by
     * performSearch, which also resets this builder's page to 1.
     */
    private Api.ParamsForGetCarsBuilder searchParams = new Api.ParamsForGetCarsBuilder();

    /**
     * Built with enableAutoManage, so connecting and disconnecting follow this activity's
     * lifecycle and connection failures reach onConnectionFailed.
     */
    public GoogleApiClient googleApiClient;

    protected CoordinatorLayout coordinatorLayout;

    @Override
    protected void onCreate(Bundle savedInstaceState) {
        super.onCreate(savedInstaceState);
        setContentView(R.layout.activity_main);

        mToolbar = (CUToolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        // Create an instance of GoogleAPIClient.
        googleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Places.GEO_DATA_API)
                .build();

        // If the activity was opened from a notification, cancel that notification.
        int notificationId = getIntent().getIntExtra(ARGS_NOTIFICATION_ID, -1);
        if (notificationId != -1) {
            NotificationManagerCompat manager = NotificationManagerCompat.from(this);
            manager.cancel(notificationId);
        }

        // With a target present, a tab host is created only if the target is one of the tab
        // targets.
        if (getIntent().getSerializableExtra(ARGS_GOTO) != null) {
            maybeRedirectToTarget((MainActivity.GotoTarget) getIntent().getSerializableExtra(ARGS_GOTO), getIntent().getBundleExtra(ARGS_GOTO_EXTRA));
        } else {
            fragmentTabHost = TabHostFragment.newInstance();
            switchTo(fragmentTabHost, false);
        }

        // Registered here and unregistered in onDestroy; each broadcast with this action triggers
        // a badge refresh.
        registerReceiver(mPushReceiver, new IntentFilter("de.torralix.occ.NOTIFICATION"));

        checkAutoplayNotifications();

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
    }

    /**
     * Does nothing unless the user is authorized and no dialog is already shown under the
     * "AUTOPLAY_DIALOG" tag, so a second dialog is not stacked on one that is still showing. The
     * callback keeps only unseen CMS_DOCUMENT items: from one seen item, one other type and one
     * unseen CMS document, the dialog gets one entry. An empty filtered list shows nothing.
     */
    private void checkAutoplayNotifications() {
        if (Api.getInstance().isAuthorized() &&
                getFragmentManager().findFragmentByTag("AUTOPLAY_DIALOG") == null) {
            Api.ParamsForGetHubNotificationsBuilder params =
                    new Api.ParamsForGetHubNotificationsBuilder();
            params.setAutoplayOnly(true);

            Api.getInstance().getHubNotifications(this, params,
                                                  new CUCallback<List<UserInteraction>>(this) {
                @Override
                public void success(List<UserInteraction> userInteractions) {
                    ArrayList<UserInteraction> unseenNotifications =
                            new ArrayList<UserInteraction>();

                    for (UserInteraction ui : userInteractions) {
                        if (!ui.seenInStream && ui.thingType.equals(BaseModel.ThingType.CMS_DOCUMENT)) {
                            unseenNotifications.add(ui);
                        }
                    }

                    if (!unseenNotifications.isEmpty()) {
                        NotificationAutoplayDialog autoplayDialog =
                                NotificationAutoplayDialog.newInstance(unseenNotifications);

                        autoplayDialog.show(getFragmentManager(), "AUTOPLAY_DIALOG");
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        Api.getInstance().cancelAll();
        // Pairs with the registerReceiver call in onCreate; skipping it would leak the receiver
        // past this activity.
        unregisterReceiver(mPushReceiver);

        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The target reads the intent's action (e.g. "CarsProfile.activate") through getIntent().
        setIntent(intent);
        maybeRedirectToTarget((MainActivity.GotoTarget) intent.getSerializableExtra(ARGS_GOTO), intent.getBundleExtra(ARGS_GOTO_EXTRA));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results with data, not cancelled, and with request code 5 are handled here; every
        // other result takes the default path.
        if (data != null && resultCode != RESULT_CANCELED && requestCode == 5) {
            try {
                // The ResultsFragment sits inside the tab host's nested fragment manager.
                Fragment resultsFragment = getSupportFragmentManager().getFragments().get(0).
                        getChildFragmentManager().findFragmentById(android.R.id.tabcontent);

                if (resultsFragment instanceof ResultsFragment) {
                    ((ResultsFragment) resultsFragment).onScannedQRCode(data);
                }
            } catch (Exception e) {
                Log.i(getClass().getSimpleName(), "Failed to find ResultsFragment: " +
                        e.getMessage());
                e.printStackTrace();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Badge counts are requested again on every resume, so counts changed while away are
        // picked up.
        updateTabBadges();
    }

    @Override
    public void switchTo(Fragment gotoFragment, boolean addToBackstack) {
        FragmentTransactionUtils.switchTo(gotoFragment, this, SWITCH_CONTAINER, addToBackstack);
    }

    @Override
    public CUToolbar getToolbar() {
        return mToolbar;
    }

    /**
     * Kept only in memory for this activity instance and starts false; it is read and written
     * through getInsuranceConfirmed and setInsuranceConfirmed.
     */
    private boolean insuranceConfirmed = false;

    private BroadcastReceiver mPushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateTabBadges();
        }
    };

    public void updateTabBadges() {
        if (fragmentTabHost != null) {
            fragmentTabHost.requestUserEventStatusCounts();
        }
    }

    public void setOnUserEventStatusCountsListener(TabHostFragment.OnUserEventStatusCountsListener listener) {
        if (fragmentTabHost != null) {
            fragmentTabHost.onUserEventStatusCountsListener(listener);
        }
    }

    public CoordinatorLayout getCoordinatorLayout() {
        return coordinatorLayout;
    }

    /**
     * Passed as a Serializable extra under ARGS_GOTO. ACTIVITY_MAIN_* values are shown in this
     * activity, and ACTIVITY_SETTINGS_* values are mapped to SettingsActivity.GotoTarget.
     */
    public enum GotoTarget {
        ACTIVITY_MAIN_TAB_CAR_FINDER,
        ACTIVITY_MAIN_TAB_NEWS,
        ACTIVITY_MAIN_TAB_COCKPIT,
        ACTIVITY_MAIN_TAB_FRIENDS,
        ACTIVITY_MAIN_TAB_MAILBOX,
        ACTIVITY_MAIN_CHAT,
        ACTIVITY_MAIN_CAR_PROFILE,
        ACTIVITY_MAIN_USER_PROFILE,
        ACTIVITY_SETTINGS_FRAGMENT_PROFILE,
        ACTIVITY_SETTINGS_FRAGMENT_PROFILE_EDIT,
        ACTIVITY_SETTINGS_FRAGMENT_PROFILE_EDIT_ID_CARD,
        ACTIVITY_SETTINGS_FRAGMENT_PROFILE_EDIT_DRIVERS_LICENSE,
        ACTIVITY_SETTINGS_FRAGMENT_MY_CARS,
        ACTIVITY_SETTINGS_FRAGMENT_MY_CARS_EDIT,
        ACTIVITY_SETTINGS_FRAGMENT_MY_CARS_EDIT_PHOTO,
        ACTIVITY_SETTINGS_FRAGMENT_CREATE_CAR,
    }

    /**
     * A null target leaves the screen unchanged. Tab targets replace fragmentTabHost with a new
     * instance opened on the named tab, and only cockpit and mailbox pass the extras on. Chat, car
     * profile and user profile need a non-null extras bundle, otherwise nothing is shown. No
     * fragment switch here is added to the back stack.
     */
    public void maybeRedirectToTarget(MainActivity.GotoTarget gotoTarget, @Nullable Bundle argsTabExtra) {
        if (null == gotoTarget)
            return;
        switch (gotoTarget) {
            case ACTIVITY_MAIN_TAB_CAR_FINDER:
                fragmentTabHost = TabHostFragment.newInstance("tab_carfinder");
                switchTo(fragmentTabHost, false);
                break;
            case ACTIVITY_MAIN_TAB_NEWS:
                fragmentTabHost = TabHostFragment.newInstance("tab_news");
                switchTo(fragmentTabHost, false);
                break;
            case ACTIVITY_MAIN_TAB_COCKPIT:
                fragmentTabHost = TabHostFragment.newInstance("tab_menu", argsTabExtra);
                switchTo(fragmentTabHost, false);
                break;
            case ACTIVITY_MAIN_TAB_FRIENDS:
                fragmentTabHost = TabHostFragment.newInstance("tab_friends");
                switchTo(fragmentTabHost, false);
                break;
            case ACTIVITY_MAIN_TAB_MAILBOX:
                fragmentTabHost = TabHostFragment.newInstance("tab_chats", argsTabExtra);
                switchTo(fragmentTabHost, false);
                break;
            case ACTIVITY_MAIN_CHAT:
                if (argsTabExtra != null) {
                    switchTo(ChatFragment.newInstance(argsTabExtra.getString("ChatFragment.user_id")), false);
                }
                break;
            case ACTIVITY_MAIN_CAR_PROFILE:
                if (argsTabExtra != null) {
                    // True only when the current intent's action is exactly
                    // "CarsProfile.activate"; any other or missing action opens the profile
                    // without activation.
                    boolean activateCar = getIntent().getAction() != null &&
                            getIntent().getAction().equals("CarsProfile.activate");

                    switchTo(CarsProfileFragment.newInstance(argsTabExtra.getString("CarsEditFragment.car_id"), activateCar, null, null), false);
                }
                break;
            case ACTIVITY_MAIN_USER_PROFILE:
                if (argsTabExtra != null) {
                    // The profile shown is the user the caller put under "ProfileFragment.user".
                    switchTo(ProfileFragment.newInstance(argsTabExtra.getParcelable("ProfileFragment.user")), false);
                }
                break;
            // Only profile, my-cars edit and edit photo forward the extras; the other settings
            // targets drop them.
            case ACTIVITY_SETTINGS_FRAGMENT_PROFILE:
                gotoSettingsActivity(SettingsActivity.GotoTarget.FRAGMENT_PROFILE, argsTabExtra);
                break;
            case ACTIVITY_SETTINGS_FRAGMENT_PROFILE_EDIT:
                gotoSettingsActivity(SettingsActivity.GotoTarget.FRAGMENT_PROFILE_EDIT);
                break;
            case ACTIVITY_SETTINGS_FRAGMENT_PROFILE_EDIT_ID_CARD:
                gotoSettingsActivity(SettingsActivity.GotoTarget.FRAGMENT_PROFILE_EDIT_ID_CARD);
                break;
            case ACTIVITY_SETTINGS_FRAGMENT_PROFILE_EDIT_DRIVERS_LICENSE:
                gotoSettingsActivity(SettingsActivity.GotoTarget.FRAGMENT_PROFILE_EDIT_DRIVERS_LICENSE);
                break;
            case ACTIVITY_SETTINGS_FRAGMENT_MY_CARS:
                gotoSettingsActivity(SettingsActivity.GotoTarget.FRAGMENT_MY_CARS);
                break;
            case ACTIVITY_SETTINGS_FRAGMENT_MY_CARS_EDIT:
                gotoSettingsActivity(SettingsActivity.GotoTarget.FRAGMENT_MY_CARS_EDIT, argsTabExtra);
                break;
            case ACTIVITY_SETTINGS_FRAGMENT_MY_CARS_EDIT_PHOTO:
                gotoSettingsActivity(SettingsActivity.GotoTarget.FRAGMENT_MY_CARS_EDIT_PHOTO, argsTabExtra);
                break;
            case ACTIVITY_SETTINGS_FRAGMENT_CREATE_CAR:
                gotoSettingsActivity(SettingsActivity.GotoTarget.FRAGMENT_CREATE_CAR);
                break;
        }
    }

    public void gotoSettingsActivity(SettingsActivity.GotoTarget target) {
        gotoSettingsActivity(target, null);
    }

    /**
     * CLEAR_TOP makes an existing SettingsActivity in the task come to the front with the
     * activities above it removed. A null target sends no ARGS_GOTO. The extras are merged after
     * it, so an extras key named ARGS_GOTO would replace the target.
     */
    public void gotoSettingsActivity(SettingsActivity.GotoTarget target, Bundle extras) {
        Intent intent = SettingsActivity.intentTo(this);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if (target != null)
            intent.putExtra(ARGS_GOTO, target);

        if (extras != null)
            intent.putExtras(extras);

        startActivity(intent);

        // Must follow startActivity to apply the custom enter and exit animations to this
        // transition.
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
    }

    public CarSearch getResults() {
        return results;
    }

    /**
     * The listener is called at once with the new value, including null after a failed search.
     */
    public void setResults(CarSearch results) {
        this.results = results;
        if (resultsListener != null) {
            resultsListener.onResultsUpdated(results);
        }
    }

    public Api.ParamsForGetCarsBuilder getSearchParams() {
        return searchParams;
    }

    public void setSearchParams(Api.ParamsForGetCarsBuilder params) {
        this.searchParams = params;
    }

    public void performSearch() {
        // setPage(1) changes the shared builder itself, so each search starts at the first page,
        // and the response replaces the stored results.
        Api.getInstance().getCars(this, getSearchParams().setPage(1), new CUCallback<CarSearch>(this) {
            @Override
            public void success(CarSearch carSearch) {
                setResults(carSearch);
            }

            @Override
            public void failure(de.torralix.occ.Callback.Error error, JSONObject json) {
                // Runs the base callback's error handling first, then clears the results so the
                // listener sees null instead of stale data.
                super.failure(error, json);
                setResults(null);
            }
        });
    }

    public void setOnResultsListener(OnResultsListener onResultsListener) {
        resultsListener = onResultsListener;
    }

    /**
     * Navigation icon click: opens SettingsActivity with no target.
     */
    @Override
    public void onClick(View v) {
        gotoSettingsActivity(null);
    }

    public interface OnResultsListener {
        void onResultsUpdated(CarSearch results);
    }

    public static Intent intentTo(Context context) {
        return new Intent(context, MainActivity.class);
    }

    public static Intent intentToThenGoto(Context context, MainActivity.GotoTarget target) {
        Intent intent = intentTo(context);
        intent.putExtra(MainActivity.ARGS_GOTO, target);
        return intent;
    }

    @Override
    public void onBackPressed() {
        // A registered listener handles the press entirely; super runs only when none is set.
        if (onBackPressedListener != null)
            onBackPressedListener.doBack();
        else
            super.onBackPressed();
    }

    @Override
    public void setOnBackPressedListener(OnBackPressedListener onBackPressedListener) {
        this.onBackPressedListener = onBackPressedListener;
    }

    @Override
    public void removeOnBackPressedListener() {
        this.onBackPressedListener = null;
    }

    @Override
    public void setInsuranceConfirmed(boolean result) {
        this.insuranceConfirmed = result;
    }

    @Override
    public boolean getInsuranceConfirmed() {
        return this.insuranceConfirmed;
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Only logs the error code; the Places client is not rebuilt.
        Log.e(TAG, "onConnectionFailed: ConnectionResult.getErrorCode() = " + connectionResult.getErrorCode());
    }
}
