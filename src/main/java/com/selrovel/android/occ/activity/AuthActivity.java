/*
 * Hosts the sign-in screens as fragments in one container, starting with the login fragment and
 * swapping others in through switchTo. The user leaves in one of two ways. Going forward opens the
 * main screen in place of the current task. Going back opens the onboarding screen. This activity
 * is finished in both cases.
 */
package com.selrovel.android.occ.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.selrovel.android.occ.R;
import com.selrovel.android.occ.fragment.auth.LoginFragment;

public class AuthActivity extends AppCompatActivity {
    public static final String ARG_GOTO_FACEBOOK_SIGNUP = "AuthActivity.arg_goto_facebook_signup";
    public static final String ARG_GOTO_REGISTRATION = "AuthActivity.arg_goto_registration";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Adds the login fragment only on first creation, because after recreation the fragment
        // manager restores the fragment already in the container. Adding it again would put a
        // second login fragment on top.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new LoginFragment())
                    .commit();
        }
    }

    /**
     * Takes the user to the MainActivity in a new task and closes this activity.
     */
    public void gotoMainActivity() {
        Intent intent = MainActivity.intentTo(this);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    public static Intent intentTo(Context context) {
        return new Intent(context, AuthActivity.class);
    }

    /**
     * Builds the same intent as intentTo but with a true boolean stored under
     * ARG_GOTO_REGISTRATION.
     */
    public static Intent intentToAndRegistration(Context context) {
        Intent intent = AuthActivity.intentTo(context);
        intent.putExtra(ARG_GOTO_REGISTRATION, true);
        return intent;
    }

    @Override
    public void onBackPressed() {
        Intent intent = OnBoardingActivity.intentTo(this);
        startActivity(intent);
        finish();
    }


    /**
     * Replaces whatever fragment is in the container. With addToBackstack true, the transaction is
     * recorded so that popping the back stack restores the previous fragment.
     */
    public void switchTo(Fragment gotoFragment, boolean addToBackstack) {
        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        t.replace(R.id.container, gotoFragment);

        if (addToBackstack) {
            t.addToBackStack(null);
        }
        t.commit();
    }
}
