/*
 * Turns an incoming link into an intent for the main screen and finishes at once without showing
 * anything. The path segments decide the target: the first picks an area, the second is an id or
 * keyword, and an optional third selects editing. Values for the target are packed into one Bundle
 * and passed as a single extra. Links that are not recognised are handed to another app able to
 * view the URI.
 */
package com.selrovel.android.occ.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;

import com.selrovel.android.occ.util.UserHelper;

import de.torralix.occ.Api;

import java.util.List;

public class DeepLinkActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Finishes straight after dispatching, so this screen never stays on the back stack.
        processIntent(getIntent());
        finish();
    }

    private void processIntent(Intent intent) {
        Uri uri = intent.getData();

        if (uri != null) {
            List<String> segments = uri.getPathSegments();
            processPath(segments);
        }
    }

    private void processPath(List<String> segments) {
        // A link with no path segments starts nothing, not even the fallback.
        if (segments.isEmpty()) return;
        Intent intent = null;
        Bundle extraArgs = new Bundle();
        String id = null;
        // For example, /autos/123/bearbeiten gives id "123" with three segments and opens car
        // editing for car 123. A single segment is accepted only when it is "autos", which opens
        // the car finder tab. Any other lone segment returns without starting anything or falling
        // back.
        if (segments.size() > 1) {
            id = segments.get(1);
        } else {
            String domain = segments.get(0);
            if (!"autos".equals(domain)) {
                return;
            }
            intent = MainActivity.intentToThenGoto(this, MainActivity.GotoTarget.ACTIVITY_MAIN_TAB_CAR_FINDER);
        }
        if (id != null) {
            String domain = segments.get(0);
            switch (domain) {
                case "autos":
                    // A third segment counts only when it is "bearbeiten"; any other third segment
                    // leaves intent null and leads to the fallback. With two segments, /autos/neu
                    // opens car creation and /autos/42 opens the profile of car 42.
                    if (segments.size() > 2 ) {
                        if ("bearbeiten".equals(segments.get(2))) {
                            intent = MainActivity.intentToThenGoto(this, MainActivity.GotoTarget.ACTIVITY_SETTINGS_FRAGMENT_MY_CARS_EDIT);
                            extraArgs.putString("CarsEditFragment.car_id", id);
                        }
                    } else if ("neu".equals(id)) {
                        intent = MainActivity.intentToThenGoto(this, MainActivity.GotoTarget.ACTIVITY_SETTINGS_FRAGMENT_CREATE_CAR);
                    } else {
                        intent = MainActivity.intentToThenGoto(this, MainActivity.GotoTarget.ACTIVITY_MAIN_CAR_PROFILE);
                        extraArgs.putString("CarsEditFragment.car_id", id);
                    }
                    break;
                case "conversations":
                    intent = MainActivity.intentToThenGoto(this, MainActivity.GotoTarget.ACTIVITY_MAIN_TAB_MAILBOX);
                    extraArgs.putString("chat_id", id);
                    break;
                case "meine-anfragen":
                    intent = MainActivity.intentToThenGoto(this, MainActivity.GotoTarget.ACTIVITY_MAIN_TAB_COCKPIT);
                    extraArgs.putString("thing_url", Api.getInstance().getUrlForRequest(id));
                    extraArgs.putString("thing_id", id);
                    extraArgs.putString("thing_type", "request");
                    break;
                case "meine-angebote":
                    intent = MainActivity.intentToThenGoto(this, MainActivity.GotoTarget.ACTIVITY_MAIN_TAB_COCKPIT);
                    extraArgs.putString("thing_url", Api.getInstance().getUrlForOffer(id));
                    extraArgs.putString("thing_id", id);
                    extraArgs.putString("thing_type", "offer");
                    break;
                case "meine-schluesselerlebnisse":
                    intent = MainActivity.intentToThenGoto(this, MainActivity.GotoTarget.ACTIVITY_MAIN_TAB_COCKPIT);
                    extraArgs.putString("thing_url", Api.getInstance().getUrlForRental(id));
                    extraArgs.putString("thing_id", id);
                    extraArgs.putString("thing_type", "rental");
                    break;
                case "nutzer":
                    intent = MainActivity.intentToThenGoto(this, MainActivity.GotoTarget.ACTIVITY_MAIN_USER_PROFILE);
                    // The profile receives a placeholder user built from the id alone.
                    extraArgs.putParcelable("ProfileFragment.user", UserHelper.generateDummyUser(id));
                    break;
                case "account":
                    // Only the keyword "bearbeiten" is handled here; any other account path leads
                    // to the fallback.
                    if ("bearbeiten".equals(id)) {
                        intent = MainActivity.intentToThenGoto(this, MainActivity.GotoTarget.ACTIVITY_SETTINGS_FRAGMENT_PROFILE_EDIT);
                    }
                    break;
                default:
                    break;
            }
        }
        if (intent != null) {
            // Every target value travels inside this one bundle, which the main screen reads under
            // a single key.
            intent.putExtra("MainActivity.ARGS_GOTO_EXTRA", extraArgs);
            startActivity(intent);
        } else {
            // currently allow other apps to handle the intent
            fallback();
        }
    }

    private void fallback() {
        // Rebuilds a view intent for the same URI and asks the package manager which activities
        // can handle it. It skips entries from this app, which would route the link back here. The
        // intent is pinned to the first other package in the returned list. If no other app
        // matches, nothing is started and the link is dropped.
        Intent intent = new Intent(Intent.ACTION_VIEW, getIntent().getData());
        List<ResolveInfo> possibleActivities = getPackageManager().queryIntentActivities(intent, 0);

        String myPackage = getApplicationContext().getPackageName();

        for (ResolveInfo info : possibleActivities) {
            if (!info.activityInfo.packageName.equals(myPackage)) {
                intent.setPackage(info.activityInfo.packageName);
                startActivity(intent);
                break;
            }
        }
    }

}
