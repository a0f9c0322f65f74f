/*
 * Hosts the settings screens as fragments in a single container and chooses which one to show
 * first. On a fresh start it shows the settings fragment, then may replace it with a fragment
 * picked by a GotoTarget intent extra. The Back key goes to a listener that a fragment can
 * register, and otherwise falls back to the default behaviour. The activity also holds an account
 * and an insurance-confirmed flag that fragments read and write through the activity interface.
 */
package com.selrovel.android.occ.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.selrovel.android.occ.R;
import com.selrovel.android.occ.fragment.ProfileEditDriversLicenseFragment;
import com.selrovel.android.occ.fragment.ProfileEditFragment;
import com.selrovel.android.occ.fragment.ProfileEditIdCardFragment;
import com.selrovel.android.occ.fragment.ProfileFragment;
import com.selrovel.android.occ.fragment.SettingsFragment;
import com.selrovel.android.occ.fragment.mycar.CarsEditFragment;
import com.selrovel.android.occ.fragment.mycar.CarsEditPhotosFragment;
import com.selrovel.android.occ.fragment.mycar.CarsListFragment;
import com.selrovel.android.occ.util.CustomGestureDetector;
import com.selrovel.android.occ.util.FragmentActivity_Interface;
import com.selrovel.android.occ.util.FragmentTransactionUtils;
import com.selrovel.android.occ.util.OnBackPressedListener;

import de.torralix.occ.Api;
import de.torralix.occ.models.Account;

public class SettingsActivity extends FragmentActivity implements FragmentActivity_Interface {

    private static final String TAG = "SettingsActivity";

    /**
     * Every fragment switch in this activity targets this container view.
     */
    public static final int SWITCH_CONTAINER = R.id.container;

    protected CoordinatorLayout coordinatorLayout;

    private Account mAccount;

    private GestureDetector mGestureDetector;

    protected OnBackPressedListener onBackPressedListener;

    /**
     * Starts false on each new instance of the activity, because nothing here saves or restores
     * it.
     */
    private boolean insuranceConfirmed = false;

    /**
     * The value arrives as a serializable intent extra; FRAGMENT_CREATE_CAR opens the same car
     * list fragment as FRAGMENT_MY_CARS.
     */
    public enum GotoTarget {FRAGMENT_PROFILE, FRAGMENT_PROFILE_EDIT, FRAGMENT_PROFILE_EDIT_ID_CARD, FRAGMENT_PROFILE_EDIT_DRIVERS_LICENSE, FRAGMENT_MY_CARS, FRAGMENT_MY_CARS_EDIT, FRAGMENT_MY_CARS_EDIT_PHOTO, FRAGMENT_CREATE_CAR};

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

        final CustomGestureDetector customGestureDetector = new CustomGestureDetector(this);
        mGestureDetector = new GestureDetector(this, customGestureDetector);
        mGestureDetector.setOnDoubleTapListener(customGestureDetector);

        // Runs only on first creation, because after recreation the fragment manager restores the
        // existing fragments and switching again would add duplicates.
        if (savedInstanceState == null) {
            // Both this call and the redirect pass false, so neither fragment is added to the back
            // stack.
            switchTo(SettingsFragment.newInstance(), false);

            // When the extra is missing, the cast yields null and maybeRedirectToTarget leaves the
            // settings fragment in place.
            maybeRedirectToTarget((GotoTarget) getIntent().getSerializableExtra("MainActivity.ARGS_GOTO"));
        }

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);

    }

    public CoordinatorLayout getCoordinatorLayout() {
        return coordinatorLayout;
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent event) {
        // Gestures are detected only on the root screen; once any fragment is on the back stack,
        // touches skip the detector.
        if (getSupportFragmentManager().getBackStackEntryCount() < 1) {
            mGestureDetector.onTouchEvent(event);
        }

        // The event always continues to the normal dispatch, so gesture detection never consumes a
        // touch.
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onBackPressed() {

        // A registered listener takes over Back completely, so the default pop and the slide
        // animation are skipped.
        if(onBackPressedListener != null)
            onBackPressedListener.doBack();
        else {
            super.onBackPressed();
            // The transition override must follow super.onBackPressed(), which may finish the
            // activity, for the animation to apply.
            this.overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
        }
    }

    @Override
    public void setOnBackPressedListener(OnBackPressedListener onBackPressedListener) {
        this.onBackPressedListener = onBackPressedListener;
    }

    @Override
    public void removeOnBackPressedListener() {
        onBackPressedListener = null;
    }

    public Account getAccount() {
        return mAccount;
    }

    public void setAccount(final Account account) {
        mAccount = account;
    }

    /**
     * Returns an intent with no extras; callers add "MainActivity.ARGS_GOTO" and, for car targets,
     * "CarsEditFragment.car_id".
     */
    public static Intent intentTo(final Context context) {
        return new Intent(context, SettingsActivity.class);
    }

    @Override
    public void switchTo(final Fragment gotoFragment, final boolean addToBackstack) {
        FragmentTransactionUtils.switchTo(gotoFragment, this, SWITCH_CONTAINER, addToBackstack);
    }

    /**
     * A null target leaves the settings fragment as the visible screen.
     */
    private void maybeRedirectToTarget(final GotoTarget gotoTarget) {
        if (gotoTarget != null) {
            switch (gotoTarget) {
                case FRAGMENT_PROFILE:
                    switchTo(ProfileFragment.newInstance(Api.getInstance().getCurrentUser()), false);
                    break;
                case FRAGMENT_PROFILE_EDIT:
                    switchTo(ProfileEditFragment.newInstance(), false);
                    break;
                case FRAGMENT_PROFILE_EDIT_ID_CARD:
                    switchTo(ProfileEditIdCardFragment.newInstance(), false);
                    break;
                case FRAGMENT_PROFILE_EDIT_DRIVERS_LICENSE:
                    switchTo(ProfileEditDriversLicenseFragment.newInstance(), false);
                    break;
                case FRAGMENT_MY_CARS:
                    switchTo(CarsListFragment.newInstance(), false);
                    break;
                case FRAGMENT_MY_CARS_EDIT:
                    // The car id extra is optional; when it is absent, carId stays null and null
                    // is passed to the fragment.
                    String carId = null;
                    if (getIntent().getStringExtra("CarsEditFragment.car_id") != null) {
                        carId = getIntent().getStringExtra("CarsEditFragment.car_id");
                    }
                    switchTo(CarsEditFragment.newInstance(carId), false);
                    break;
                case FRAGMENT_MY_CARS_EDIT_PHOTO:
                    String carId2 = null;
                    if (getIntent().getStringExtra("CarsEditFragment.car_id") != null) {
                        carId2 = getIntent().getStringExtra("CarsEditFragment.car_id");
                    }
                    switchTo(CarsEditPhotosFragment.newInstance(carId2), false);
                    break;
                case FRAGMENT_CREATE_CAR:
                    switchTo(CarsListFragment.newInstance(), false);
                    break;
            }
        }
    }

    /**
     * Starts the caller's intent but does not finish this activity, so it stays below in the task.
     */
    public void gotoMainActivity(Intent data) {
        startActivity(data);
        this.overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
    }

    public void gotoAuthActivity() {
        Intent intent = com.selrovel.android.occ.activity.AuthActivity.intentTo(this);
        // CLEAR_TOP together with NEW_TASK, followed by finish(), leaves the auth screen without
        // this activity behind it; the animation runs in the opposite direction to the forward
        // transitions.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        this.overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
        finish();
    }

    public void gotoOnBoardingActivity() {
        Intent intent = com.selrovel.android.occ.activity.OnBoardingActivity.intentTo(this);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        this.overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only forwards to super, which passes results on to the fragments that started the
        // requests.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void setInsuranceConfirmed(boolean insuranceConfirmed){
        this.insuranceConfirmed = insuranceConfirmed;
    }

    @Override
    public boolean getInsuranceConfirmed(){
        return insuranceConfirmed;
    }



}
