/*
 * Turns user interactions from the notification stream into items that the system message list can
 * show and open. fromUserInteraction picks the item type: CMS documents become ItemWeb, which
 * shows HTML content in a fragment, and everything else becomes ItemText. ItemText maps a
 * notification identifier to a title, preview, icon and a SystemMessageTarget. When an item is
 * tapped, gotoTarget runs that target against MainActivity, either redirecting to a settings
 * screen or opening a web view.
 */
package com.selrovel.android.occ.model;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Html;

import com.selrovel.android.occ.R;
import com.selrovel.android.occ.activity.MainActivity;
import com.selrovel.android.occ.activity.WebviewActivity;
import com.selrovel.android.occ.fragment.mailbox.NotificationWebviewFragment;

import de.torralix.occ.Api;
import de.torralix.occ.models.BaseModel;
import de.torralix.occ.models.Car;
import de.torralix.occ.models.CmsDocument;
import de.torralix.occ.models.User;
import de.torralix.occ.models.UserInteraction;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SystemMessageWrapper {

    /**
     * Deferred navigation action, built when the item is created and run only when the user opens
     * the item.
     */
    public interface SystemMessageTarget {
        void execute(MainActivity activity);
    }

    public static class MainActivityGotoTarget implements SystemMessageTarget {
        private final MainActivity.GotoTarget gotoTarget;
        private final Bundle bundleExtras;

        /**
         * No extras are needed for this target, so the bundle is passed on as null.
         */
        public MainActivityGotoTarget(MainActivity.GotoTarget gotoTarget) {
            this(gotoTarget, null);
        }

        public MainActivityGotoTarget(MainActivity.GotoTarget gotoTarget, Bundle bundleExtras) {
            this.gotoTarget = gotoTarget;
            this.bundleExtras = bundleExtras;
        }

        @Override
        public void execute(MainActivity activity) {
            // MainActivity decides whether and how to redirect to the target screen, using the
            // extras if present.
            activity.maybeRedirectToTarget(gotoTarget, bundleExtras);
        }
    }

    public static class WebviewActivityTarget implements SystemMessageTarget {
        private final String url;

        public WebviewActivityTarget(String url) {
            this.url = url;
        }

        @Override
        public void execute(MainActivity activity) {
            // Opens the URL captured when the item was built, in a separate WebviewActivity.
            Intent intent = WebviewActivity.intentTo(activity, url);
            activity.startActivity(intent);
        }
    }

    public static Item fromUserInteraction(Context ctx, UserInteraction ui) {
        Item result;
        // Only CMS documents get the HTML item; cars, users and any other thing types go through
        // identifier-based text mapping.
        if (ui.thingType.equals(BaseModel.ThingType.CMS_DOCUMENT)) {
            result = new ItemWeb(ui);
        } else {
            result = new ItemText(ctx, ui);
        }
        return result;
    }

    /**
     * A wrapper for an item which will be shown in the system message section
     */
    public static class Item {
        public Integer id;
        public String title, preview;
        public boolean seenInStream;
        /**
         * Stays null for unknown identifiers and for ItemWeb, which overrides gotoTarget.
         */
        public SystemMessageTarget target;

        public Item(UserInteraction ui) {
            this.seenInStream = ui.seenInStream;
            this.id = ui.id;
        }

        public void gotoTarget(@NonNull MainActivity activity) {
            // A null target makes opening the item a no-op.
            if (target != null) {
                target.execute(activity);
            }
        }
    }

    public static class ItemText extends Item {
        public int imageRes;

        public ItemText(Context ctx, UserInteraction ui) {
            super(ui);
            // Casts ui.thing according to thingType: a car supplies its nickUrl as the variable
            // parameter, and a user supplies its gender for choosing the icon.
            if (ui.thingType.equals(BaseModel.ThingType.CAR)) {
                Car car = (Car) ui.thing;
                String v = car.nickUrl;
                processInteraction(ctx, ui.notificationIdentifier, v, null);
            } else if (ui.thingType.equals(BaseModel.ThingType.USER)) {
                User user = (User) ui.thing;
                Integer v = user.gender;
                processInteraction(ctx, ui.notificationIdentifier, null, v);
            } else {
                processInteraction(ctx, ui.notificationIdentifier, null, null);
            }
        }

        public void processInteraction(Context ctx,
                                       String identifier,
                                       String variableParam,
                                       Integer gender) {
            // Switches on the identifier string; each known case sets the title and preview from
            // string resources, an icon, and a navigation target.
            switch (identifier) {
                case "user.missing_picture":
                    this.title = ctx.getString(R.string.notification_title_user_missing_picture);
                    this.preview = ctx.getString(R.string.notification_text_user_missing_picture);
                    // Only gender 1 picks the male icon; any other value, including null, picks
                    // the female one.
                    if (gender != null && gender == 1) {
                        imageRes = R.drawable.ic_notification_image_male;
                    } else {
                        imageRes = R.drawable.ic_notification_image_female;
                    }
                    this.target = new MainActivityGotoTarget(MainActivity.GotoTarget.ACTIVITY_SETTINGS_FRAGMENT_PROFILE_EDIT);
                    break;
                case "user.missing_driver_license_data":
                    this.title = ctx.getString(R.string.notification_title_user_missing_driver_license_data);
                    this.preview = ctx.getString(R.string.notification_text_user_missing_driver_license_data);
                    imageRes = R.drawable.ic_notification_license;
                    this.target = new MainActivityGotoTarget(MainActivity.GotoTarget.ACTIVITY_SETTINGS_FRAGMENT_PROFILE_EDIT_DRIVERS_LICENSE);
                    break;
                case "user.missing_identity_data":
                    this.title = ctx.getString(R.string.notification_title_user_missing_identity_data);
                    this.preview = ctx.getString(R.string.notification_text_user_missing_identity_data);
                    imageRes = R.drawable.ic_notification_identity;
                    this.target = new MainActivityGotoTarget(MainActivity.GotoTarget.ACTIVITY_SETTINGS_FRAGMENT_PROFILE_EDIT_ID_CARD);
                    break;
                case "car.missing_picture": {
                    Bundle b = new Bundle();
                    // The car's nickUrl is stored under this key so the edit screen opened by the
                    // target knows which car to show.
                    b.putString("CarsEditFragment.car_id", variableParam);
                    this.title = ctx.getString(R.string.notification_title_car_missing_picture);
                    this.preview = ctx.getString(R.string.notification_text_car_missing_picture);
                    imageRes = R.drawable.ic_notification_camera;
                    this.target = new MainActivityGotoTarget(
                            MainActivity.GotoTarget.ACTIVITY_SETTINGS_FRAGMENT_MY_CARS_EDIT_PHOTO,
                            b);
                    break;
                }
                case "car.deactivated": {
                    Bundle b = new Bundle();
                    b.putString("CarsEditFragment.car_id", variableParam);
                    this.title = ctx.getString(R.string.notification_title_car_deactivated);
                    this.preview = ctx.getString(R.string.notification_text_car_deactivated);
                    imageRes = R.drawable.ic_notification_carprofile_inactive;
                    this.target = new MainActivityGotoTarget(MainActivity.GotoTarget.ACTIVITY_SETTINGS_FRAGMENT_MY_CARS_EDIT, b);
                    break;
                }
                case "user.pending_conflicts_present":
                    this.title = ctx.getString(R.string.notification_title_user_pending_conflicts_present);
                    this.preview = ctx.getString(R.string.notification_text_user_pending_conflicts_present);
                    imageRes = R.drawable.ic_notification_hint;
                    // The conflict URL is fetched from the API singleton when the item is built,
                    // not when it is tapped.
                    this.target = new WebviewActivityTarget(Api.getInstance().getUrlForConflictsResolvation());
                    break;
                // Unknown identifiers show the raw identifier and a "/" preview. No image (0) and
                // no target are set, so tapping does nothing.
                default:
                    this.title = identifier;
                    this.preview = "/";
                    imageRes = 0;
                    break;
            }
        }
    }

    public static class ItemWeb extends Item {
        public String htmlContent;
        public String targetUrl;

        @SuppressWarnings("unused")
        public String imageUrl;

        public ItemWeb(UserInteraction ui) {
            super(ui);
            processInteraction(ui);
        }

        /**
         * ui.thing must be a CmsDocument; the preview is derived from the body HTML.
         */
        public void processInteraction(UserInteraction ui) {
            CmsDocument cmsDoc = (CmsDocument) ui.thing;
            this.title = cmsDoc.title;
            this.htmlContent = cmsDoc.body;
            this.targetUrl = cmsDoc.targetUrl;
            this.preview = makePreviewFromHtml(this.htmlContent);
        }

        @Override
        public void gotoTarget(@NonNull MainActivity activity) {
            NotificationWebviewFragment nf = NotificationWebviewFragment.newInstance(
                    title,
                    htmlContent,
                    this.targetUrl);
            activity.switchTo(nf, true);
        }

        private String makePreviewFromHtml(String html) {
            // The capture is non-greedy and uses (.|\n) because '.' alone does not match newlines,
            // so a body spanning several lines is still captured. Matching is case-sensitive, so
            // an uppercase BODY tag falls through to the whole-document branch.
            Pattern p = Pattern.compile("<body[^>]*>((.|\\n)*?)</body>");
            Matcher m = p.matcher(html);
            String previewText;
            if (m.find()) {
                String g = m.group(1);
                // Html.fromHtml drops the markup and keeps only the text of the body content.
                previewText = Html.fromHtml(g).toString();
            } else {
                previewText = Html.fromHtml(html).toString();
            }
            // Line breaks become spaces so the preview fits on one line; trim then removes leading
            // and trailing whitespace.
            previewText = previewText.replaceAll("[\n\r]", " ");
            previewText = previewText.trim();
            return previewText;
        }
    }
}
