/*
 * Static helpers used from screens: version-guarded window and seek bar tweaks, screen size, and
 * builders for email, Facebook and plain-text share intents. The mail builders share one path.
 * validateSenderName normalises the sender, the $…$ placeholders in an HTML template from assets
 * are replaced, and composeEmail or composeSupportEmail starts a mailto intent or shows an error
 * when no app can take it. Store URLs and the feedback address come from the Api singleton, which
 * these methods dereference directly.
 */
package com.selrovel.android.occ.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.Display;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.Toast;

import com.facebook.widget.FacebookDialog;
import com.selrovel.android.occ.R;

import de.torralix.occ.Api;
import de.torralix.occ.models.Car;

/**
 * Collection of Android helper methods, some of which depend on an API Level.
 */
public class AndroidApiUtils {

    /**
     * Public and non-final. validateSenderName returns it in place of a missing or empty sender
     * name, so it ends up in mail bodies and subjects.
     */
    public static String ANONYMOUS_SENDER = "Ein ShareDrive Mitglied";

    /**
     * The lint suppression relies on the SDK check inside. setSplitTrack exists from Lollipop (API
     * 21) on, and older devices are left unchanged.
     */
    @SuppressLint("NewApi")
    public static void setNoSplitTrack(SeekBar bar) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            bar.setSplitTrack(false);
        }
    }

    /**
     * id is a color resource id, resolved through ContextCompat. Below Lollipop the status bar
     * keeps its color.
     */
    @SuppressLint("NewApi")
    public static void setStatusBarColor(Activity activity, int id) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, id));
        }
    }

    /**
     * Returns the current display dimension.
     */
    public static Point getScreenSize(Context context) {
        // Display.getSize reports the area available to the app, which can be smaller than the
        // physical panel.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    public static void composeSupportEmail(Context context, String[] to, String subject) {
        // ACTION_SENDTO with a bare mailto: URI limits the handlers to email apps. Recipients and
        // subject travel as extras.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        String appVersion = getAppVersion(context.getPackageManager(), context.getPackageName());
        StringBuilder body = new StringBuilder();
        // The body opens with app version, device and OS lines. When a current user is set, the
        // user's token follows as member ID; otherwise only blank lines follow.
        body.append("App version: " + appVersion + "\n");
        body.append("Device: " + Build.MANUFACTURER + " " + Build.MODEL + "\n");
        body.append("OS version: Android " + Build.VERSION.RELEASE + "\n");
        if(Api.getInstance().getCurrentUser() != null) {
            body.append("Member ID: " + Api.getInstance().getCurrentUser().token + "\n\n\n");
        } else {
            body.append("\n\n");
        }
        body.append("Hallo,\n\n\n ");
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.putExtra(Intent.EXTRA_EMAIL, to);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, body.toString());
        // The feedback event is pushed before the app lookup, so it is recorded even when no email
        // app is found.
        GoogleTagManagerUtil.pushFeedbackEvent(context, Api.getInstance().getCurrentUser());
        // resolveActivity returns null when no app handles the intent. Checking first avoids the
        // ActivityNotFoundException that startActivity would throw.
        if (emailIntent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(emailIntent);
        } else {
            MessageUtils.showErrorMessage(context, context.getString(R.string.no_email_app));
        }
    }

    /**
     * Shared sender for the template mails. Subject and body are optional, and a null to array is
     * put into the intent as it is.
     */
    public static void composeEmail(Context context, String[] to, String subject, String body) {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.putExtra(Intent.EXTRA_EMAIL, to);
        if(subject!=null) {
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        if(body!=null) {
            // The body is HTML from an asset template, and Html.fromHtml turns it into styled text
            // rather than raw markup.
            emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body));
        }
        if (emailIntent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(emailIntent);
        } else {
            MessageUtils.showErrorMessage(context, context.getString(R.string.no_email_app));
        }
    }

    /**
     * Creates a feedback Mail to the support team.
     * Anonymous users cannot use this feature.
     */
    public static void composeFeedbackEmail(Context context) {
        // Both the Api instance and a logged-in current user are required here.
        if(Api.getInstance() != null && Api.getInstance().getCurrentUser() != null) {
            // The single recipient is the feedback address held by the Api instance, and the
            // subject is fixed.
            String to[] = {Api.getInstance().getFeedbackEmail()};
            composeSupportEmail(context, to, "ShareDrive Feedback");
        } else {
            MessageUtils.showErrorMessage(context, "Du kannst nur Feedback versenden, wenn du angemeldet bist.");
        }
    }

    /**
     * Creates a Mail that provides useful information about an App.
     * @param context Current Activity
     * @param senderName Name of the sender to provide a personalized Mail
     */
    public static void composeRecommendAppEmail(Context context, @Nullable String senderName) {
        String to[] = {""};
        String userName = validateSenderName(senderName);
        String mailBody = FileUtils.loadStringFromAssetsFile(context, "RecommendMail.html");
        // String.replace works on literal text and replaces every occurrence, so the $ signs in
        // the placeholders need no escaping.
        mailBody = mailBody.replace("$name$", userName);
        mailBody = mailBody.replace("$ios$", Api.getInstance().getUrlForIosApp());
        mailBody = mailBody.replace("$android$", Api.getInstance().getUrlForAndroidApp());
        // The subject resource is formatted with the same sender name, for example the fallback
        // name when senderName is null.
        composeEmail(context, to, context.getResources().getString(R.string.email_subject_recommendapp, userName), mailBody);
    }


    /**
     * Creates a Facebook message that provides useful information about an App.
     * @param activity Current Activity
     */
    public static void composeRecommendAppFB(Activity activity) {
        // The description comes from a string resource, while the name and link are fixed.
        String description = activity.getString(R.string.facebook_recommendapp);
        // FB App is installed on device
        if (FacebookDialog.canPresentShareDialog(activity.getApplicationContext(),
                FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
            FacebookDialog.ShareDialogBuilder shareDialog = new FacebookDialog.ShareDialogBuilder(activity);
            shareDialog
                    .setName(activity.getString(R.string.app_name))
                    .setLink("https://www.sharedrive.example")
                    .setDescription(description)
                    .build()
                    .present();

        } else {
            // Without a share dialog the user only sees a toast, and nothing is shared.
            Toast.makeText(activity, R.string.facebook_carshare_nofacebookapp, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Creates a message that can be processed by all possible Apps.
     * @param context Current Activity
     */
    public static void composeRecommendAppOverIntent(Context context) {
        String appStoreUrl = "https://www.sharedrive.example";
        // The store URL is a format argument of the resource and is also appended after it,
        // separated by one space.
        String mailBodyLine = context.getResources().getString(R.string.intent_recommendapp, appStoreUrl);
        Intent msgShareIntent = new Intent(android.content.Intent.ACTION_SEND);
        msgShareIntent.setType("text/plain");
        msgShareIntent.putExtra(android.content.Intent.EXTRA_TEXT, mailBodyLine + " " + appStoreUrl);
        // createChooser shows the app picker each time, titled with a fixed label.
        context.startActivity(Intent.createChooser(msgShareIntent, "Teilen"));
    }

    /**
     * Creates a Mail with information about a car.
     * @param context Current Activity
     * @param senderName Name of the sender to provide a personalized Mail
     * @param car Car to share
     */
    public static void composeCarShareMail(Context context, @Nullable String senderName, Car car) {
        String to[] = {""};
        String userName = validateSenderName(senderName);
        // car must have carModel, user and toPayPerDay set, because each one is dereferenced here.
        String carMake = car.carModel.name;
        // carModel is given the car's nick. It fills the $nick$ placeholder and is the third
        // subject argument.
        String carModel = car.nick;
        String owner = car.user.name;
        // The daily price is read through floatValue, boxed as a Float and formatted by
        // DataUtils.formatPrice before it is used as text.
        String price = DataUtils.formatPrice(Float.valueOf(car.toPayPerDay.floatValue())).toString();
        String mailBody = FileUtils.loadStringFromAssetsFile(context, "CarShareMail.html");
        mailBody = mailBody.replace("$vorname$", userName);
        mailBody = mailBody.replace("$marke$", carMake);
        mailBody = mailBody.replace("$nick$", carModel);
        mailBody = mailBody.replace("$owner$", owner);
        mailBody = mailBody.replace("$price$", price);
        mailBody = mailBody.replace("$ios$", Api.getInstance().getUrlForIosApp());
        mailBody = mailBody.replace("$android$", Api.getInstance().getUrlForAndroidApp());
        // The subject format takes five arguments in this order: sender, make, nick, owner, price.
        composeEmail(context, to, context.getResources().getString(R.string.email_subject_carshare, userName, carMake, carModel, owner, price), mailBody);
    }

    /**
     * Creates a Facebook message with Information about a car.
     * @param activity Current Activity
     * @param car Car to share
     */

    public static void composeCarShareFB(Activity activity, Car car) {
        // The share link is a fixed base joined with the car's nickUrl.
        String link = "https://www.sharedrive.example/de/autos/" + car.nickUrl;
        String carMake = car.carModel.name;
        // Here the model name comes from carModel.modelName and the nick is kept separate, unlike
        // in the mail variant.
        String carModel = car.carModel.modelName;
        String carNick = car.nick;
        String owner = car.user.name;
        String price = DataUtils.formatPrice(Float.valueOf(car.toPayPerDay.floatValue())).toString();
        // The caption format takes make, model, nick, owner and price in that order.
        String caption = activity.getResources().getString(R.string.facebook_carshare_caption, carMake, carModel, carNick, owner, price);
        String description = activity.getString(R.string.facebook_carshare_description);
        // Without a primary picture, an empty string is passed as the picture.
        String picture = "";
        if(car.primaryPicture != null) {
            picture = car.primaryPicture.url;
        }
        // FB App is installed on device
        if (FacebookDialog.canPresentShareDialog(activity.getApplicationContext(),
                FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
            FacebookDialog.ShareDialogBuilder shareDialog = new FacebookDialog.ShareDialogBuilder(activity);
            shareDialog
                    .setName(carNick)
                    .setLink(link)
                    .setPicture(picture)
                    .setCaption(caption)
                    .setDescription(description)
                    .build()
                    .present();

        } else {
            Toast.makeText(activity, R.string.facebook_carshare_nofacebookapp, Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Creates a message with Information about a car that can be processed by all possible Apps.
     * @param activity Current Activity
     * @param car Car to share
     */
    public static void composeCarShareOverIntent(Activity activity, Car car) {
        String carMake = car.carModel.name;
        String carModel = car.carModel.modelName;
        String carNick = car.nick;
        String price = DataUtils.formatPrice(Float.valueOf(car.toPayPerDay.floatValue())).toString();
        // Only the formatted caption is sent. Unlike the other share paths, no link or owner is
        // added.
        String mailBodyLine = activity.getResources().getString(R.string.intent_carshare_caption, carMake, carModel, carNick, price);
        Intent msgShareIntent = new Intent(android.content.Intent.ACTION_SEND);
        msgShareIntent.setType("text/plain");
        msgShareIntent.putExtra(android.content.Intent.EXTRA_TEXT, mailBodyLine);
        activity.startActivity(Intent.createChooser(msgShareIntent, "Teilen"));
    }

    /**
     * Creates a Mail to refer somebody to use the app.
     * @param context Current Activity
     * @param senderName Name of the sender to provide a personalized Mail
     */
    public static void composeInviteContactMail(Activity context, @Nullable String senderName) {
        String userName = validateSenderName(senderName);
        String mailBody = FileUtils.loadStringFromAssetsFile(context, "InvitationMail.html");
        mailBody = mailBody.replace("$name$", userName);
        mailBody = mailBody.replace("$ios$", Api.getInstance().getUrlForIosApp());
        mailBody = mailBody.replace("$android$", Api.getInstance().getUrlForAndroidApp());
        // No recipients are given, so composeEmail puts a null address array into the intent.
        AndroidApiUtils.composeEmail(context, null, context.getResources().getString(R.string.email_subject_invitecontact, userName), mailBody);
    }

    /**
     * Returns the versionName of the package, or "-" when the package manager does not know the
     * name. In that case the exception is swallowed and the default is kept.
     */
    public static String getAppVersion(PackageManager manager, String packageName) {
        String version = "-";
        try {
            PackageInfo pInfo = manager.getPackageInfo(packageName, 0);
            version = pInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {}
        return version;
    }

    private static String validateSenderName(String name) {
        // Only null and the empty string are replaced; a name of spaces such as " " is returned as
        // is.
        if(name == null || name.isEmpty()) return ANONYMOUS_SENDER;
        else return name;
    }
}
