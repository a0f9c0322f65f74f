/*
 * Runs the launch screen: it records whether this is the first run, loads a Tag Manager container,
 * and then routes the user. Routing waits for the container result, or for the 2000 ms timeout,
 * and then a further SPLASH_DELAY. After that it opens the main screen for an authorized user or
 * onboarding otherwise, and finishes itself.
 */
package com.selrovel.android.occ.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.android.gms.tagmanager.TagManager;
import com.selrovel.android.occ.ContainerHolderSingleton;
import com.selrovel.android.occ.R;
import com.selrovel.android.occ.util.GoogleTagManagerUtil;

import de.torralix.occ.Api;

import java.util.concurrent.TimeUnit;

public class SplashActivity extends Activity {

    /**
     * Set to 0 for authorized users, so they go on as soon as the container callback fires.
     */
    private static int SPLASH_DELAY = 2500;
    private static final String CONTAINER_ID = "GTM-XXXXXXX";
    private static final String PREF_FIRST_RUN = "first_run";
    private static final long TIMEOUT_FOR_CONTAINER_OPEN_MILLISECONDS = 2000l;

    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Read here, before the callback, because isFirstRun() writes the flag and a second call
        // would return false.
        final boolean isFirstRun = isFirstRun();

        TagManager tagManager = TagManager.getInstance(this);

        tagManager.setVerboseLoggingEnabled(false);

        // The bundled raw resource is the fallback container when a newer one cannot be loaded.
        PendingResult<ContainerHolder> pendingResult =
                tagManager.loadContainerPreferNonDefault(CONTAINER_ID,
                        R.raw.gtm_m6xqzl_v4);

        if(Api.getInstance().isAuthorized()){
            SPLASH_DELAY = 0;
        }
        else{
            // not authorized
            GoogleTagManagerUtil.pushUserStatusChangedNotRegisteredEvent(getApplicationContext());
        }


        // Fires either with the loaded container or once the timeout expires, so navigation is
        // never blocked indefinitely.
        pendingResult.setResultCallback(new ResultCallback<ContainerHolder>() {
            @Override
            public void onResult(@NonNull ContainerHolder containerHolder) {
                // Navigation is scheduled whether the container loaded or not.
                ContainerHolderSingleton.setContainerHolder(containerHolder);

                mHandler = new Handler();
                mHandler.postDelayed(
                        new Runnable() {
                            public void run() {

                                // Sends the install event only on the launch that first set the
                                // flag.
                                if (isFirstRun) {
                                    GoogleTagManagerUtil.pushAppInstallation(getApplicationContext());
                                }

                                // check if user already authorized and redirect him to Main activity
                                // Otherwise show on boarding
                                if (Api.getInstance().isAuthorized()) {
                                    startActivity(MainActivity.intentTo(SplashActivity.this));
                                } else {
                                    startActivity(OnBoardingActivity.intentTo(SplashActivity.this));
                                }

                                //destroy splash activity
                                finish();
                            }
                        }, SPLASH_DELAY);
            }
        }, TIMEOUT_FOR_CONTAINER_OPEN_MILLISECONDS, TimeUnit.MILLISECONDS);
    }

    private boolean isFirstRun(){
        SharedPreferences settings = getSharedPreferences("com.carunity.preferences", Activity.MODE_PRIVATE);
        boolean first_run = true;
        // A missing key defaults to true and is then set to false, so the first launch returns
        // true and every later launch returns false.
        if (settings.getBoolean("first_run", true)){
            settings.edit().putBoolean("first_run", false).apply();
        }
        else{
            first_run = false;
        }
        return first_run;
    }

}
