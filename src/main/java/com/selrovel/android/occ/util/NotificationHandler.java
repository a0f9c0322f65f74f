/*
 * Turns each incoming notification broadcast into one posted notification whose tap opens
 * MainActivity at a screen chosen from the event extras. onReceive reads the event text, thing id,
 * thing type and notification identifier, then builds the notification. It then hands off to one
 * process method, which writes the goto target and its argument bundle into the launch intent and,
 * for some events, adds an action button. The two static counters are shared by every call:
 * requestCode gives each PendingIntent a distinct code, and mNotificationId gives each
 * notification a new id. The context field must be set before the process methods run, since two
 * of them build intents with it.
 */
package com.selrovel.android.occ.util;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.selrovel.android.occ.R;
import com.selrovel.android.occ.activity.MainActivity;

import de.torralix.occ.Api;
import de.torralix.occ.models.BaseModel;

/**
 * Receives "de.torralix.occ.NOTIFICATION" broadcasts and posts one notification per event. Tapping
 * it opens MainActivity at a target chosen from the event identifier.
 */
public class NotificationHandler extends BroadcastReceiver {

    /**
     * Prefixes onReceive uses to route events; "car.followed" and the system identifiers are
     * matched exactly instead.
     */
    public static final String PREFIX_REQUEST = "request.";
    public static final String PREFIX_OFFER = "offer.";
    public static final String PREFIX_RENTAL = "rental.";
    public static final String PREFIX_MESSAGE = "message.";
    public static final String PREFIX_PLATFORM_FRIENDSHIP = "platform_friendship.";

    /**
     * Incremented after each PendingIntent. Distinct codes keep FLAG_UPDATE_CURRENT from replacing
     * the extras of an earlier notification's intent when the target intents compare equal. Being
     * static, it carries on across receiver instances while the process lives.
     */
    private static int requestCode = 0;
    /**
     * Incremented per notification, so each notify call posts a new entry instead of replacing the
     * previous one.
     */
    private static int mNotificationId = 0;
    /**
     * Set at the start of onReceive and read by processSystemNotification and processRentalThing.
     */
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        // Must be stored before dispatch, because the process methods read this field rather than
        // a parameter.
        this.context = context;
        // Broadcasts without extras or with any other action are ignored.
        if (extras != null && intent.getAction().equals("de.torralix.occ.NOTIFICATION")) {
            Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
            // Null when the extra is absent; here it is only logged, and processByThingType reads
            // it again itself.
            de.torralix.occ.models.BaseModel.ThingType thingType = (de.torralix.occ.models.BaseModel.ThingType) extras.get("event_thing_type");
            String messageBody = extras.getString("event");
            String thingId = extras.getString("event_thing_id");
            String notificationIdentifier = extras.getString("event_notification_identifier");
            // Without an identifier nothing is posted, which also lets every process method switch
            // on the identifier without a null check.
            if (notificationIdentifier != null) {
                Log.d(this.getClass().getSimpleName(), String.format("Event %s for %s(%s): %s", notificationIdentifier, thingType, thingId, messageBody));

                // BigTextStyle shows the full event text when expanded; auto-cancel removes the
                // notification once it is tapped.
                NotificationCompat.Builder notificationBuilder =
                        new NotificationCompat.Builder(context)
                                .setLargeIcon(largeIcon)
                                .setSmallIcon(R.drawable.ic_notification)
                                .setContentTitle(context.getResources().getString(R.string.app_name))
                                .setContentText(messageBody)
                                .setStyle(new NotificationCompat.BigTextStyle()
                                        .bigText(messageBody))
                                .setAutoCancel(true);

                Intent launchIntent = new Intent(context, MainActivity.class);
                // The exact system identifiers are tested first, then the prefixes, then the exact
                // "car.followed"; anything else falls back to routing by thing type. Example:
                // "rental.needs_rating" matches the rental prefix and opens the cockpit with the
                // rating URL.
                if (isSystemNotification(notificationIdentifier)) {
                    processSystemNotification(launchIntent, extras, notificationBuilder);
                } else if (notificationIdentifier.startsWith(PREFIX_REQUEST)) {
                    processRequestThing(launchIntent, extras);
                } else if (notificationIdentifier.startsWith(PREFIX_OFFER)) {
                    processOfferThing(launchIntent, extras);
                } else if (notificationIdentifier.startsWith(PREFIX_RENTAL)) {
                    processRentalThing(launchIntent, extras, notificationBuilder);
                } else if (notificationIdentifier.startsWith(PREFIX_MESSAGE)) {
                    processMessageThing(launchIntent, extras);
                } else if (notificationIdentifier.startsWith(PREFIX_PLATFORM_FRIENDSHIP)) {
                    processPlatformFriendshipThing(launchIntent);
                }else if (notificationIdentifier.equals("car.followed")) {
                    processCarThing(launchIntent, extras);
                } else {
                    processByThingType(launchIntent, extras);
                }
                // Activities above a running MainActivity are cleared, and that instance receives
                // the intent through onNewIntent instead of being recreated.
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Created after dispatch, so an action PendingIntent built by a process method
                // takes the lower request code and this one the next. Example: with requestCode at
                // 4, the "car.deactivated" action gets 4 and the tap intent gets 5.
                PendingIntent resultPendingIntent =
                        PendingIntent.getActivity(
                                context,
                                requestCode++,
                                launchIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT
                        );

                notificationBuilder.setContentIntent(resultPendingIntent);

                NotificationManagerCompat mNotificationManager =
                        NotificationManagerCompat.from(context);
                mNotificationManager.notify(mNotificationId++, notificationBuilder.build());
            }
        }
    }

    /**
     * Every system event opens the mailbox at its notifications tab; only "car.deactivated" adds
     * anything more.
     */
    private void processSystemNotification(Intent launchIntent, Bundle extras, NotificationCompat.Builder notificationBuilder) {
        String notificationIdentifier = extras.getString("event_notification_identifier");

        Bundle tabArgs = new Bundle();
        tabArgs.putString("mailbox_fragment.active_tab", "tab_notifications");
        launchIntent.putExtra("MainActivity.ARGS_GOTO", MainActivity.GotoTarget.ACTIVITY_MAIN_TAB_MAILBOX);
        launchIntent.putExtra("MainActivity.ARGS_GOTO_EXTRA", tabArgs);

        switch (notificationIdentifier) {
            // Adds an action button whose intent carries the event's thing id as the car id and
            // the action "CarsProfile.activate". Other system identifiers keep only the mailbox
            // target.
            case "car.deactivated":
                Bundle tabArgsProfile = new Bundle();
                tabArgsProfile.putString("CarsEditFragment.car_id", extras.getString("event_thing_id"));
                Intent publicCarProfileIntent = MainActivity.intentToThenGoto(context, MainActivity.GotoTarget.ACTIVITY_MAIN_CAR_PROFILE);
                publicCarProfileIntent.putExtra("MainActivity.ARGS_GOTO_EXTRA", tabArgsProfile);
                publicCarProfileIntent.setAction("CarsProfile.activate");
                // Stores requestCode's value before the increment below, which is the request code
                // this PendingIntent uses.
                publicCarProfileIntent.putExtra("MainActivity.NOTIFICATION_ID", requestCode);
                PendingIntent pendingIntent = PendingIntent.getActivity(
                        context,
                        requestCode++,
                        publicCarProfileIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
                notificationBuilder.addAction(
                        R.drawable.icon_30_hub_system,
                        "Jetzt aktivieren",
                        pendingIntent
                );
                break;
            default:
                break;
        }
    }

    /**
     * Every request event goes to the cockpit tab with the thing id (empty when missing) and type
     * "request". Only the listed identifiers also get a request URL; the others open without one.
     */
    private void processRequestThing(Intent launchIntent, Bundle extras) {
        String thingId = extras.getString("event_thing_id", "");
        String notificationIdentifier = extras.getString("event_notification_identifier");
        Bundle tabArgs = new Bundle();
        tabArgs.putString("thing_id", thingId);
        tabArgs.putString("thing_type", "request");
        switch (notificationIdentifier) {
            case "request.created":
            case "request.is_about_to_expire":
            case "request.not_answered_yet":
            case "request.renewal":
            case "request.renewal_rejected":
                tabArgs.putString("thing_url", Api.getInstance().getUrlForRequest(thingId));
                break;
        }
        launchIntent.putExtra("MainActivity.ARGS_GOTO", MainActivity.GotoTarget.ACTIVITY_MAIN_TAB_COCKPIT);
        launchIntent.putExtra("MainActivity.ARGS_GOTO_EXTRA", tabArgs);
    }

    /**
     * Works like processRequestThing, but for offers; "offer.expired" and unlisted offer
     * identifiers get no URL.
     */
    private void processOfferThing(Intent launchIntent, Bundle extras) {
        String thingId = extras.getString("event_thing_id", "");
        String notificationIdentifier = extras.getString("event_notification_identifier");
        Bundle tabArgs = new Bundle();
        tabArgs.putString("thing_id", thingId);
        tabArgs.putString("thing_type", "offer");
        switch (notificationIdentifier) {
            case "offer.created":
            case "offer.is_about_to_expire":
            case "offer.not_answered_yet":
            case "offer.renewal":
            case "offer.renewal_rejected":
            case "offer.correction":
            case "offer.renewal_correction":
                tabArgs.putString("thing_url", Api.getInstance().getUrlForOffer(thingId));
                break;
            case "offer.expired":
                break;
        }
        launchIntent.putExtra("MainActivity.ARGS_GOTO", MainActivity.GotoTarget.ACTIVITY_MAIN_TAB_COCKPIT);
        launchIntent.putExtra("MainActivity.ARGS_GOTO_EXTRA", tabArgs);
    }

    /**
     * Unlike the request and offer handlers, the goto target is written only inside the matched
     * cases. So "rental.redeemed" and unlisted rental identifiers leave the launch intent without
     * any goto extras.
     */
    private void processRentalThing(Intent launchIntent, Bundle extras, NotificationCompat.Builder notificationBuilder) {
        String thingId = extras.getString("event_thing_id", "");
        String notificationIdentifier = extras.getString("event_notification_identifier");
        Bundle tabArgs = new Bundle();
        tabArgs.putString("thing_id", thingId);
        tabArgs.putString("thing_type", "rental");
        switch (notificationIdentifier) {
            case "rental.is_about_to_begin":
            case "rental.is_about_to_begin_shortly":
            case "rental.created":
                tabArgs.putString("thing_url", Api.getInstance().getUrlForRental(thingId));
                launchIntent.putExtra("MainActivity.ARGS_GOTO", MainActivity.GotoTarget.ACTIVITY_MAIN_TAB_COCKPIT);
                launchIntent.putExtra("MainActivity.ARGS_GOTO_EXTRA", tabArgs);
                break;
            case "rental.is_about_to_end":
            case "rental.renewed":
            case "rental.is_about_to_end_shortly":
            case "rental.cancelled":
                tabArgs.putString("thing_url", Api.getInstance().getUrlForRental(thingId));
                launchIntent.putExtra("MainActivity.ARGS_GOTO", MainActivity.GotoTarget.ACTIVITY_MAIN_TAB_COCKPIT);
                launchIntent.putExtra("MainActivity.ARGS_GOTO_EXTRA", tabArgs);
                break;
            // Points at the rating page for the rental rather than the rental page.
            case "rental.needs_rating":
                tabArgs.putString("thing_url", Api.getInstance().getUrlForNewRentalRating(thingId));
                launchIntent.putExtra("MainActivity.ARGS_GOTO", MainActivity.GotoTarget.ACTIVITY_MAIN_TAB_COCKPIT);
                launchIntent.putExtra("MainActivity.ARGS_GOTO_EXTRA", tabArgs);
                break;
            // Opens the rental like the cases above and adds a second action that goes to the
            // cockpit with the support URL for the same rental.
            case "rental.not_started_yet": 
                tabArgs.putString("thing_url", Api.getInstance().getUrlForRental(thingId));
                launchIntent.putExtra("MainActivity.ARGS_GOTO", MainActivity.GotoTarget.ACTIVITY_MAIN_TAB_COCKPIT);
                launchIntent.putExtra("MainActivity.ARGS_GOTO_EXTRA", tabArgs);

                Bundle customerServiceArgs = new Bundle();
                customerServiceArgs.putString("thing_id", thingId);
                customerServiceArgs.putString("thing_type", "rental");
                customerServiceArgs.putString("thing_url", Api.getInstance().getUrlForSupport());

                Intent customerServiceIntent = MainActivity.intentToThenGoto(context, MainActivity.GotoTarget.ACTIVITY_MAIN_TAB_COCKPIT);
                customerServiceIntent.putExtra("MainActivity.ARGS_GOTO_EXTRA", customerServiceArgs);
                // As in processSystemNotification, this is the request code the PendingIntent
                // below takes.
                customerServiceIntent.putExtra("MainActivity.NOTIFICATION_ID", requestCode);

                PendingIntent pendingIntent = PendingIntent.getActivity(
                        context,
                        requestCode++,
                        customerServiceIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
                notificationBuilder.addAction(
                        R.drawable.icon_30_hub_notifications,
                        "Kundenservice",
                        pendingIntent
                );
                break;
            case "rental.redeemed":
                break;
        }
    }

    /**
     * Opens the mailbox with the chat id; no active_tab is passed, unlike the system events.
     */
    private void processMessageThing(Intent launchIntent, Bundle extras) {
        String thingId = extras.getString("event_thing_id", "");
        Bundle tabArgs = new Bundle();
        tabArgs.putString("chat_id", thingId);
        launchIntent.putExtra("MainActivity.ARGS_GOTO", MainActivity.GotoTarget.ACTIVITY_MAIN_TAB_MAILBOX);
        launchIntent.putExtra("MainActivity.ARGS_GOTO_EXTRA", tabArgs);
    }

    private void processPlatformFriendshipThing(Intent launchIntent) {
        launchIntent.putExtra("MainActivity.ARGS_GOTO", MainActivity.GotoTarget.ACTIVITY_MAIN_TAB_FRIENDS);
    }

    /**
     * Only called for "car.followed"; it opens a user profile for a User that carries just the
     * event thing id as its token.
     */
    private void processCarThing(Intent launchIntent, Bundle extras) {
        String notificationIdentifier = extras.getString("event_notification_identifier", "");
        switch (notificationIdentifier) {
            case "car.followed":
                Bundle extraBundle = new Bundle();
                extraBundle.putParcelable("ProfileFragment.user", UserHelper.generateDummyUser(extras.getString("event_thing_id")));
                launchIntent.putExtra("MainActivity.ARGS_GOTO", MainActivity.GotoTarget.ACTIVITY_MAIN_USER_PROFILE);
                launchIntent.putExtra("MainActivity.ARGS_GOTO_EXTRA", extraBundle);
                break;
        }
    }

    /**
     * Fallback for identifiers that no other branch matched. With no thing type, or a type not
     * listed, the launch intent keeps no goto target.
     */
    private void processByThingType(Intent launchIntent, Bundle extras) {
        de.torralix.occ.models.BaseModel.ThingType thingType = (de.torralix.occ.models.BaseModel.ThingType) extras.get("event_thing_type");
        String thingId = extras.getString("event_thing_id", "");
        if (thingType == null) {
            return;
        }
        switch (thingType) {
            case CAR:
                launchIntent.putExtra("MainActivity.ARGS_GOTO", MainActivity.GotoTarget.ACTIVITY_SETTINGS_FRAGMENT_MY_CARS);
                break;
            case USER:
                launchIntent.putExtra("MainActivity.ARGS_GOTO", MainActivity.GotoTarget.ACTIVITY_SETTINGS_FRAGMENT_PROFILE);
                break;
            // USER and USER_RATING both open the profile settings, but only USER_RATING also
            // passes a User whose token is the thing id.
            case USER_RATING:
                Bundle tabArgs = new Bundle();
                tabArgs.putParcelable("ProfileFragment.user", UserHelper.generateDummyUser(thingId));
                launchIntent.putExtra("MainActivity.ARGS_GOTO", MainActivity.GotoTarget.ACTIVITY_SETTINGS_FRAGMENT_PROFILE);
                launchIntent.putExtra("MainActivity.ARGS_GOTO_EXTRA", tabArgs);
                break;
            case CMS_DOCUMENT:
                launchIntent.putExtra("MainActivity.ARGS_GOTO", MainActivity.GotoTarget.ACTIVITY_MAIN_TAB_NEWS);
                break;
            case SECONDARY_DRIVER_INVITATION:
                launchIntent.putExtra("MainActivity.ARGS_GOTO", MainActivity.GotoTarget.ACTIVITY_MAIN_TAB_COCKPIT);
                break;
        }
    }

    /**
     * Exact matches only: "car.deactivated" counts as a system identifier, while "car.followed"
     * does not.
     */
    private boolean isSystemNotification(String notificationIdentifier) {
        return notificationIdentifier.equals("user.missing_picture")
                || notificationIdentifier.equals("user.missing_driver_license_data")
                || notificationIdentifier.equals("user.missing_identity_data")
                || notificationIdentifier.equals("car.missing_picture")
                || notificationIdentifier.equals("car.deactivated")
                || notificationIdentifier.equals("user.pending_conflicts_present")
                || notificationIdentifier.equals("document");
    }
}
