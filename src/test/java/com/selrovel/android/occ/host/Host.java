package com.selrovel.android.occ.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.selrovel.android.occ.R;
import com.selrovel.android.occ.activity.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import de.torralix.occ.ApiSetting;

import occserver.OccServer;

/**
 * The host's part, for the tests and the start command: what Android does (starting the activities the app asks
 * for, handing results back, delivering a push broadcast, other apps answering: camera, gallery, account picker)
 * and what the user's fingers do (tap, type, pick a row, choose a menu item, answer a dialog, press back, wait).
 * No app logic lives here. After each step {@link #describe()} tells what is on screen.
 */
public class Host {

    private static final String PACKAGE = "com.selrovel.android.occ";

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final List<String> outside = new ArrayList<>();
    private Intent lastOutside;
    private final OccServer server;
    private int toastsSeen;
    private Dialog dialogSeen;
    private ShadowActivity.PermissionsRequest answeredPermission;
    private final java.util.Map<Activity, ShadowActivity.IntentForResult> resultRequests = new java.util.HashMap<>();
    /** The answer to the last form sent from a web page, and the load that put it into the WebView. */
    private String pageAnswer;
    private org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL pageAnswerLoad;
    /** The address of the page each WebView shows, as the host's script engine keeps it (see runPageScript). */
    private final java.util.Map<android.webkit.WebView, String> pageUrls = new java.util.WeakHashMap<>();
    /** The notifications the app posted, in the order it posted them. */
    private final List<android.app.Notification> posted = new ArrayList<>();
    public PrintStream out = System.out;

    private Host(OccServer server) {
        this.server = server;
    }

    /**
     * For tests: starts the stand-in server on a free port, points the SDK at it (so that test runs may go side by
     * side) and launches the launcher activity.
     */
    public static Host start() {
        return startWith(SplashActivity.class, null);
    }

    /** The start command: the stand-in server listens where the app's setting occ_base_url points. */
    public static Host startOnSetting() {
        URI base = URI.create(RuntimeEnvironment.getApplication().getString(R.string.occ_base_url));
        return launch(server(base.getPort()), SplashActivity.class, null);
    }

    /** For tests: starts the server on a free port and the given activity of the app, as a link or another app would. */
    public static Host startWith(Class<? extends Activity> activity, Intent intent) {
        OccServer server = server(0);
        ApiSetting.pointAt(server.getBaseUrl());
        return launch(server, activity, intent);
    }

    private static OccServer server(int port) {
        try {
            return OccServer.start(port);
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server did not start on port " + port, e);
        }
    }

    private static Host launch(OccServer server, Class<? extends Activity> activity, Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        Host host = new Host(server);
        Robolectric.setupContentProvider(Gallery.class, Gallery.AUTHORITY);
        Robolectric.setupContentProvider(MediaFiles.class, MediaStore.AUTHORITY);
        HostGeocoder.forget();
        Intent start = intent != null ? intent : new Intent(Intent.ACTION_MAIN);
        start.setComponent(new ComponentName(app, activity));
        host.launch(start);
        host.settle();
        return host;
    }

    public OccServer server() {
        return server;
    }

    public void stop() {
        while (!stack.isEmpty()) {
            end(stack.pop());
        }
        server.stop();
        // The app's process ends: Picasso's process-wide instance (kept by Robolectric from test to test) goes with
        // it, so that its unfinished loads do not hold up the next test's settling.
        try {
            java.lang.reflect.Field singleton = com.squareup.picasso.Picasso.class.getDeclaredField("singleton");
            singleton.setAccessible(true);
            com.squareup.picasso.Picasso picasso = (com.squareup.picasso.Picasso) singleton.get(null);
            singleton.set(null, null);
            if (picasso != null) {
                picasso.shutdown();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public Activity activity() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    // ---------------------------------------------------------------- steps

    public void tap(String idName) {
        View view = view(idName);
        if (!view.isEnabled()) {
            throw new IllegalStateException(idName + " is not enabled");
        }
        if (!view.performClick()) {
            view.callOnClick();
        }
        settle();
    }

    /** Logs in from the onboarding screen with e-mail and password, as the user types them. */
    public void logIn(String email, String password) {
        tap("btnLogin");
        type("edtEmail", email);
        type("edtPassword", password);
        tap("btnLogin");
    }

    public void type(String idName, String text) {
        TextView field = (TextView) view(idName);
        field.requestFocus();
        field.setText(text);
        settle();
    }

    /** Taps the day that many days from today (negative: before) in the month calendar shown. */
    public void calendarDay(int daysAhead) {
        row("calendar_gridview", calendarPosition(daysAhead));
    }

    /** The position of the day that many days from today (negative: before) in the month calendar shown. */
    public int calendarPosition(int daysAhead) {
        java.util.Calendar day = java.util.Calendar.getInstance();
        day.add(java.util.Calendar.DAY_OF_MONTH, daysAhead);
        String wanted = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(day.getTime());
        android.widget.GridView grid = (android.widget.GridView) view("calendar_gridview");
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (grid.getAdapter().getItem(i).toString().startsWith(wanted)) {
                return i;
            }
        }
        throw new IllegalStateException("day " + wanted + " is not in the calendar shown");
    }

    /** Picks row {@code position} of the list (ListView, GridView, Spinner, RecyclerView) with that id. */
    public void row(String idName, int position) {
        View view = view(idName);
        if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            list.scrollToPosition(position);
            settle();
            list.findViewHolderForAdapterPosition(position).itemView.performClick();
        } else {
            AdapterView<?> list = adapterView(view);
            if (list instanceof android.widget.Spinner) {
                list.setSelection(position);
            } else {
                View row = list.getAdapter().getView(position, null, list);
                list.performItemClick(row, position, list.getAdapter().getItemId(position));
            }
        }
        settle();
    }

    /** Long-presses row {@code position} of a list (context menus, choice dialogs). */
    public void longRow(String idName, int position) {
        AdapterView<?> list = adapterView(view(idName));
        int first = list.getFirstVisiblePosition();
        View row = list.getChildAt(position - first);
        if (row == null || !row.performLongClick()) {
            AdapterView.OnItemLongClickListener listener = list.getOnItemLongClickListener();
            if (listener != null) {
                listener.onItemLongClick(list, row, position, list.getAdapter().getItemId(position));
            }
        }
        settle();
    }

    /** Chooses a menu item by id name: the toolbar's menu first, then the activity's options menu. */
    public void menu(String idName) {
        int id = id(idName);
        Toolbar toolbar = find(root(), Toolbar.class);
        if (toolbar != null && toolbar.getMenu().findItem(id) != null) {
            toolbar.getMenu().performIdentifierAction(id, 0);
        } else {
            MenuItem item = shadowOf(activity()).getOptionsMenu() != null
                    ? shadowOf(activity()).getOptionsMenu().findItem(id) : null;
            if (item == null || !shadowOf(activity()).clickMenuItem(id)) {
                throw new IllegalStateException("no menu item " + idName);
            }
        }
        settle();
    }

    /** Answers the dialog on top: "positive", "negative", "neutral", or the text of one of its buttons or rows. */
    public void dialog(String answer) {
        Dialog dialog = topDialog();
        if (dialog == null || !dialog.isShowing()) {
            throw new IllegalStateException("no dialog");
        }
        int which = "positive".equals(answer) ? android.content.DialogInterface.BUTTON_POSITIVE
                : "negative".equals(answer) ? android.content.DialogInterface.BUTTON_NEGATIVE
                : "neutral".equals(answer) ? android.content.DialogInterface.BUTTON_NEUTRAL : 0;
        View target = null;
        if (which != 0) {
            if (dialog instanceof android.support.v7.app.AlertDialog) {
                target = ((android.support.v7.app.AlertDialog) dialog).getButton(which);
            } else if (dialog instanceof android.app.AlertDialog) {
                target = ((android.app.AlertDialog) dialog).getButton(which);
            }
        } else {
            target = withText(dialog.getWindow().getDecorView(), answer);
        }
        if (target == null) {
            throw new IllegalStateException("no dialog answer " + answer);
        }
        if (!target.performClick()) {
            // A row's text may sit inside the row's own layout (a menu item): the row is the list's child.
            while (target.getParent() instanceof View && !(target.getParent() instanceof AdapterView)) {
                target = (View) target.getParent();
            }
            View parent = (View) target.getParent();
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(target);
                list.performItemClick(target, position, list.getItemIdAtPosition(position));
            }
        }
        settle();
    }

    public void back() {
        Dialog dialog = topDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.onBackPressed();
        } else {
            activity().onBackPressed();
        }
        settle();
    }

    /** The user goes to the home screen: the activity on top pauses, saves its state and stops. */
    public void home() {
        stack.peek().pause().saveInstanceState(new Bundle()).stop();
        settle();
    }

    /** Lets time pass on the device's clock. */
    public void waitMillis(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        settle();
    }

    /** The camera app: writes the picture where the app asked (EXTRA_OUTPUT) and answers OK. */
    public void camera(File picture) throws IOException {
        ShadowActivity.IntentForResult request = pendingRequest();
        Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Intent data = new Intent();
        if (output != null) {
            File target = "content".equals(output.getScheme()) ? MediaFiles.fileOf(output) : new File(output.getPath());
            target.getParentFile().mkdirs();
            Files.copy(picture.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } else {
            byte[] bytes = Files.readAllBytes(picture.toPath());
            data.putExtra("data", BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
        }
        answer(request, Activity.RESULT_OK, data);
    }

    /** The gallery app: answers with a content URI whose DATA column is the picture's path. */
    public void gallery(File picture) throws IOException {
        ShadowActivity.IntentForResult request = pendingRequest();
        // The gallery's own copy: apps may write to the path they are handed (the app resizes in place).
        File copy = File.createTempFile("gallery", picture.getName());
        Files.copy(picture.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
        answer(request, Activity.RESULT_OK, new Intent().setData(Gallery.uriOf(copy)));
    }

    /** Another app answers the pending request with the given result and extras. */
    public void result(int resultCode, Bundle extras) {
        ShadowActivity.IntentForResult request = pendingRequest();
        Intent data = new Intent();
        if (extras != null) {
            data.putExtras(extras);
        }
        answer(request, resultCode, data);
    }

    /** The Google account picker: the user chooses the device's account with that e-mail and name. */
    public void account(String email, String givenName, String familyName) {
        ShadowActivity.IntentForResult request = pendingRequest();
        Intent data = new Intent()
                .putExtra(com.google.android.gms.auth.api.signin.GoogleSignInApi.EXTRA_EMAIL, email)
                .putExtra(com.google.android.gms.auth.api.signin.GoogleSignInApi.EXTRA_GIVEN_NAME, givenName)
                .putExtra(com.google.android.gms.auth.api.signin.GoogleSignInApi.EXTRA_FAMILY_NAME, familyName);
        answer(request, Activity.RESULT_OK, data);
    }

    /**
     * The push service: delivers the platform's notification broadcast, the thing type (given by its platform name,
     * e.g. "Car") as the SDK's enum.
     */
    public void push(Bundle extras) {
        Intent intent = new Intent("de.torralix.occ.NOTIFICATION");
        intent.setPackage(PACKAGE);
        intent.putExtras(extras);
        if (extras.get("event_thing_type") instanceof String) {
            intent.putExtra("event_thing_type",
                    de.torralix.occ.models.BaseModel.ThingType.create(extras.getString("event_thing_type")));
        }
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        settle();
        for (android.app.Notification notification : notifications()) {
            if (!posted.contains(notification)) {
                posted.add(notification);
            }
        }
    }

    private static List<android.app.Notification> notifications() {
        android.app.NotificationManager manager = (android.app.NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    /** The notification the app posted last of those it shows (Robolectric lists them in no order). */
    private android.app.Notification latestNotification() {
        List<android.app.Notification> shown = notifications();
        for (int i = posted.size() - 1; i >= 0; i--) {
            if (shown.contains(posted.get(i))) {
                return posted.get(i);
            }
        }
        throw new IllegalStateException("no notification");
    }

    /** Taps the notification the app posted last, as the user would in the status bar. */
    public void tapNotification() throws Exception {
        latestNotification().contentIntent.send();
        settle();
    }

    /** Taps child {@code n} (0 first) of the view with that id, e.g. the page shown in a pager. */
    public void tapChild(String idName, int n) {
        View child = ((ViewGroup) view(idName)).getChildAt(n);
        if (child == null) {
            throw new IllegalStateException("no child " + n + " in " + idName);
        }
        if (!child.performClick()) {
            child.callOnClick();
        }
        settle();
    }

    /** Taps the button of that title on the notification posted last (a notification's action). */
    public void tapNotificationAction(String title) throws Exception {
        android.app.Notification latest = latestNotification();
        for (android.app.Notification.Action action : latest.actions == null
                ? new android.app.Notification.Action[0] : latest.actions) {
            if (title.equals(String.valueOf(action.title))) {
                action.actionIntent.send();
                settle();
                return;
            }
        }
        throw new IllegalStateException("no notification action " + title);
    }

    /** Another app (a browser, a mail) opens a link: Android starts the activity whose intent filter takes it. */
    public void open(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        android.content.pm.ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0);
        if (info == null || !PACKAGE.equals(info.activityInfo.packageName)) {
            throw new IllegalStateException("no activity of the app takes " + url);
        }
        intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
        launch(intent);
        settle();
    }

    /** The device's position: the GPS provider is on and reports a fix at this place. */
    public void location(double latitude, double longitude) {
        android.location.LocationManager manager = (android.location.LocationManager)
                RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        shadowOf(manager).simulateLocation(fix);
        settle();
    }

    /**
     * The user answers Android's permission prompt the app opened: the prompt covers the activity (paused),
     * the answer goes to the activity, which then resumes.
     */
    public void permission(boolean allow) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity()).getLastRequestedPermission();
        if (request == null || request == answeredPermission) {
            throw new IllegalStateException("no permission prompt");
        }
        answeredPermission = request;
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            if (allow) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions[i]);
            } else {
                shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(request.requestedPermissions[i]);
            }
            results[i] = allow ? android.content.pm.PackageManager.PERMISSION_GRANTED
                    : android.content.pm.PackageManager.PERMISSION_DENIED;
        }
        stack.peek().pause();
        activity().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        stack.peek().resume();
        settle();
    }

    /**
     * The user's finger sets a slider or picker: a SeekBar to a progress, a DatePicker to "yyyy-MM-dd", a
     * TimePicker to "HH:mm" (or only its hour, "HH").
     */
    public void set(String idName, String value) {
        View view = view(idName);
        if (view instanceof android.widget.SeekBar) {
            ((android.widget.SeekBar) view).setProgress(Integer.parseInt(value));
        } else if (view instanceof android.widget.DatePicker) {
            String[] ymd = value.split("-");
            ((android.widget.DatePicker) view).updateDate(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1,
                    Integer.parseInt(ymd[2]));
        } else if (view instanceof android.widget.TimePicker) {
            String[] hm = value.split(":");
            ((android.widget.TimePicker) view).setHour(Integer.parseInt(hm[0]));
            if (hm.length > 1) {
                ((android.widget.TimePicker) view).setMinute(Integer.parseInt(hm[1]));
            }
        } else {
            throw new IllegalStateException("cannot set " + idName);
        }
        settle();
    }

    /** The user's finger scrolls the list with that id until row {@code position} is at the top. */
    public void scroll(String idName, int position) {
        AdapterView<?> list = adapterView(view(idName));
        list.setSelection(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        settle();
    }

    /** The user's finger pulls the view with that id down (pull to refresh). */
    public void pull(String idName) {
        View view = view(idName);
        long t = android.os.SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 10,
                    android.view.MotionEvent.ACTION_MOVE, x, 10 + i * 60, 0));
        }
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 120, android.view.MotionEvent.ACTION_UP, x, 610, 0));
        waitMillis(1000);
    }

    /** Taps the n-th marker of the map on screen, counted from the left (0 first; from the top where level). */
    public void marker(int n) {
        List<View> markers = new ArrayList<>();
        markers(root(), markers);
        java.util.Collections.sort(markers, new java.util.Comparator<View>() {
            @Override
            public int compare(View a, View b) {
                return a.getX() != b.getX() ? Float.compare(a.getX(), b.getX()) : Float.compare(a.getY(), b.getY());
            }
        });
        if (n >= markers.size()) {
            throw new IllegalStateException("no marker " + n + " of " + markers.size());
        }
        markers.get(n).performClick();
        settle();
    }

    private static void markers(View view, List<View> found) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.getTag() instanceof com.google.android.gms.maps.model.Marker) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                markers(group.getChildAt(i), found);
            }
        }
    }

    /** Taps the map's open info window (the view the map shows above its marker). */
    public void infoWindow() {
        List<View> markers = new ArrayList<>();
        markers(root(), markers);
        if (markers.isEmpty()) {
            throw new IllegalStateException("no map");
        }
        ViewGroup surface = (ViewGroup) markers.get(0).getParent();
        for (int i = 0; i < surface.getChildCount(); i++) {
            View child = surface.getChildAt(i);
            if (!(child.getTag() instanceof com.google.android.gms.maps.model.Marker) && child.hasOnClickListeners()) {
                child.performClick();
                settle();
                return;
            }
        }
        throw new IllegalStateException("no info window open");
    }

    /** Installs an e-mail app: from now on a mailto: SENDTO finds an activity to take it. */
    public void installMailApp() {
        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        android.content.pm.ResolveInfo info = new android.content.pm.ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = "host.mail";
        info.activityInfo.name = "host.mail.Compose";
        info.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = "host.mail";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(mail, info);
    }

    /** Types into the text field of the open dialog (a dialog's field often has no id). */
    public void typeInDialog(String text) {
        Dialog dialog = openDialog();
        EditText field = dialog == null ? null : find(dialog.getWindow().getDecorView(), EditText.class);
        if (field == null) {
            throw new IllegalStateException("no text field in a dialog");
        }
        field.requestFocus();
        field.setText(text);
        settle();
    }

    /**
     * The device's geocoding service learns an address (see HostGeocoder): Android's Geocoder then finds it by
     * its name and by positions near it.
     */
    public void address(String street, String number, String postcode, String town, double lat, double lng) {
        HostGeocoder.know(street, number, postcode, town, lat, lng);
    }

    /** The place picker app answers the pending request with the place the user picked there. */
    public void place(double lat, double lng) {
        ShadowActivity.IntentForResult request = pendingRequest();
        Intent data = new Intent();
        data.putExtra(com.google.android.gms.location.places.ui.PlacePicker.EXTRA_LATITUDE, lat);
        data.putExtra(com.google.android.gms.location.places.ui.PlacePicker.EXTRA_LONGITUDE, lng);
        answer(request, Activity.RESULT_OK, data);
    }

    /** Taps the toolbar's navigation button (hamburger or back arrow). */
    public void navigation() {
        Toolbar toolbar = find(root(), Toolbar.class);
        if (toolbar == null || toolbar.getNavigationIcon() == null) {
            throw new IllegalStateException("no navigation button");
        }
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof android.widget.ImageButton
                    && ((android.widget.ImageButton) child).getDrawable() == toolbar.getNavigationIcon()) {
                child.performClick();
                settle();
                return;
            }
        }
        throw new IllegalStateException("no navigation button");
    }

    /** Taps the view {@code times} times in quick succession, before the app has answered the first tap. */
    public void tapRepeatedly(String idName, int times) {
        View view = view(idName);
        for (int i = 0; i < times; i++) {
            if (!view.performClick()) {
                view.callOnClick();
            }
        }
        settle();
    }

    /** Taps the view showing that text (a tab, a label without an id): the text itself or the nearest clickable view around it. */
    public void tapText(String text) {
        Dialog dialog = topDialog();
        View view = dialog != null && dialog.isShowing() ? withText(dialog.getWindow().getDecorView(), text) : null;
        if (view == null) {
            view = withText(root(), text);
        }
        if (view == null) {
            // A label with a count after it, e.g. "Benachrichtigungen (2)".
            view = withText(root(), text + " (", true);
        }
        if (view == null) {
            throw new IllegalStateException("no text " + text + " on " + activity().getClass().getSimpleName());
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        // Time for what the tap sets going to finish, e.g. a tab's page sliding in.
        waitMillis(1000);
    }

    /** Flips the switch beside that label (a row of a label and a switch, e.g. an equipment item). */
    public void toggle(String label) {
        View view = withText(root(), label);
        View control = view == null ? null : find((View) view.getParent(), android.widget.CompoundButton.class);
        if (control == null) {
            throw new IllegalStateException("no switch beside " + label + " on " + activity().getClass().getSimpleName());
        }
        control.performClick();
        settle();
    }

    /** The user taps a link on the web page shown: the WebView hands the address to its client, or loads it. */
    public void link(String url) {
        android.webkit.WebView web = find(root(), android.webkit.WebView.class);
        if (web == null) {
            throw new IllegalStateException("no web page on " + activity().getClass().getSimpleName());
        }
        if (web.getUrl() != null && !url.contains(":")) {
            // A link within the site ("/meine-angebote/5") goes to the page's own server.
            url = URI.create(web.getUrl()).resolve(url).toString();
        }
        follow(web, url);
        settle();
    }

    /** The WebView goes to a new address: its client may take it over, else the WebView loads it. */
    private static void follow(android.webkit.WebView web, String url) {
        android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();
        if (client == null || !client.shouldOverrideUrlLoading(web, url)) {
            web.loadUrl(url);
        }
    }

    /**
     * The WebView's script engine: a javascript: address that the app loads into the page shown runs there after the
     * page's own scripts, and the page keeps its address (Robolectric's WebView runs no script and takes it for the
     * page's address). A script that sets the location makes the WebView go there. True when it ran one.
     */
    private boolean runPageScript() {
        android.webkit.WebView web = stack.isEmpty() ? null : find(root(), android.webkit.WebView.class);
        String url = web == null ? null : web.getUrl();
        if (url == null || !url.startsWith("javascript:")) {
            if (url != null) {
                pageUrls.put(web, url);
                // The WebView keeps the pages it goes to, as Android's does (Robolectric's records none).
                android.webkit.WebHistoryItem current = web.copyBackForwardList().getCurrentItem();
                if (current == null || !url.equals(current.getUrl())) {
                    shadowOf(web).pushEntryToHistory(url);
                    pageAnswer = null;
                }
            }
            return false;
        }
        String page = pageUrls.get(web);
        org.robolectric.util.ReflectionHelpers.setField(shadowOf(web), "originalUrl", page);
        org.mozilla.javascript.Context js = org.mozilla.javascript.Context.enter();
        try {
            js.setOptimizationLevel(-1);
            org.mozilla.javascript.ScriptableObject window = js.initStandardObjects();
            org.mozilla.javascript.Scriptable location = js.newObject(window);
            location.put("href", location, page);
            window.put("location", window, location);
            window.put("window", window, window);
            String html = html(web);
            java.util.regex.Matcher scripts = java.util.regex.Pattern.compile("(?s)<script>(.*?)</script>")
                    .matcher(html == null ? "" : html);
            while (scripts.find()) {
                js.evaluateString(window, scripts.group(1), page, 1, null);
            }
            js.evaluateString(window, Uri.decode(url.substring("javascript:".length())), url, 1, null);
            Object now = window.get("location", window);
            Object href = now instanceof org.mozilla.javascript.Scriptable
                    ? ((org.mozilla.javascript.Scriptable) now).get("href", (org.mozilla.javascript.Scriptable) now) : now;
            if (page != null && !page.equals(org.mozilla.javascript.Context.toString(href))) {
                follow(web, URI.create(page).resolve(org.mozilla.javascript.Context.toString(href)).toString());
            }
        } catch (org.mozilla.javascript.RhinoException | IOException e) {
            out.println("page script: " + e.getMessage());
        } finally {
            org.mozilla.javascript.Context.exit();
        }
        return true;
    }

    /**
     * The user sends the form of the web page shown whose hidden "do" field is {@code action}, with its fields
     * filled in (keys and values alternate): the WebView posts it to the page's address with the page's cookies
     * and shows the answer.
     */
    public void form(String action, String... fields) throws IOException {
        android.webkit.WebView web = webView();
        String url = web.getUrl();
        com.squareup.okhttp.FormEncodingBuilder form = new com.squareup.okhttp.FormEncodingBuilder().add("do", action);
        for (int i = 0; i + 1 < fields.length; i += 2) {
            form.add(fields[i], fields[i + 1]);
        }
        String html = fetch(new com.squareup.okhttp.Request.Builder().url(url).post(form.build()), url);
        web.loadDataWithBaseURL(url, html, "text/html", "utf-8", url);
        pageAnswer = html;
        pageAnswerLoad = shadowOf(web).getLastLoadDataWithBaseURL();
        settle();
    }

    /** The page's script calls the app's JavaScript bridge, as the page's own buttons do (e.g. "close"). */
    public void script(String method, String parameter) throws Exception {
        Object bridge = shadowOf(webView()).getJavascriptInterface("WebViewJavascriptBridge");
        if (bridge == null) {
            throw new IllegalStateException("the web page has no bridge to the app");
        }
        java.lang.reflect.Method call = bridge.getClass().getMethod("callHandler", String.class, String.class);
        call.setAccessible(true);
        call.invoke(bridge, method, parameter);
        settle();
    }

    /** The text the WebView on screen shows (its page, as the WebView fetches it with its cookies); null without one. */
    public String page() throws IOException {
        android.webkit.WebView web = find(root(), android.webkit.WebView.class);
        String html = web == null ? null : html(web);
        if (html == null) {
            return null;
        }
        return html.replaceAll("(?s)<head>.*</head>", "").replaceAll("<option[^>]*>[^<]*</option>", "")
                .replaceAll("<[^>]*>", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&amp;", "&").replaceAll("\\s+", " ").trim();
    }

    /** The HTML of the page the WebView shows (the last form's answer, or fetched with its cookies); null without one. */
    private String html(android.webkit.WebView web) throws IOException {
        if (web.getUrl() == null) {
            return null;
        }
        if (pageAnswer != null && shadowOf(web).getLastLoadDataWithBaseURL() == pageAnswerLoad
                && web.getUrl().equals(pageAnswerLoad.baseUrl)) {
            return pageAnswer;
        }
        return web.getUrl().startsWith("http")
                ? fetch(new com.squareup.okhttp.Request.Builder().url(web.getUrl()), web.getUrl()) : null;
    }

    private android.webkit.WebView webView() {
        android.webkit.WebView web = find(root(), android.webkit.WebView.class);
        if (web == null || web.getUrl() == null) {
            throw new IllegalStateException("no web page on " + activity().getClass().getSimpleName());
        }
        return web;
    }

    private static String fetch(com.squareup.okhttp.Request.Builder request, String url) throws IOException {
        String cookie = android.webkit.CookieManager.getInstance().getCookie(url);
        if (cookie != null) {
            request.header("Cookie", cookie);
        }
        com.squareup.okhttp.Response response = new com.squareup.okhttp.OkHttpClient().newCall(request.build()).execute();
        return response.body().string();
    }

    public void screenshot(File file) throws IOException {
        View root = root();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }

    // ---------------------------------------------------------------- what is on screen

    public String describe() {
        StringBuilder s = new StringBuilder();
        Activity activity = activity();
        s.append("activity: ").append(activity == null ? "-" : activity.getClass().getSimpleName()).append('\n');
        if (activity instanceof FragmentActivity) {
            List<String> names = new ArrayList<>();
            fragments(((FragmentActivity) activity).getSupportFragmentManager().getFragments(), names);
            s.append("fragments: ").append(names).append('\n');
        }
        if (!outside.isEmpty()) {
            s.append("other apps asked: ").append(outside).append('\n');
            outside.clear();
        }
        if (activity != null) {
            s.append("texts: ").append(texts(root())).append('\n');
            try {
                String page = page();
                if (page != null) {
                    s.append("page: ").append(page).append('\n');
                }
            } catch (IOException e) {
                s.append("page: not loaded (").append(e).append(")\n");
            }
        }
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        if (toasts.size() > toastsSeen) {
            s.append("toast: ").append(toastText(toasts.get(toasts.size() - 1))).append('\n');
        }
        toastsSeen = toasts.size();
        Dialog dialog = topDialog();
        if (dialog != null && dialog.isShowing()) {
            s.append("dialog: ").append(texts(dialog.getWindow().getDecorView())).append('\n');
        }
        return s.toString();
    }

    /** Every visible text on the screen (or in the open dialog), in order. */
    public List<String> texts() {
        Dialog dialog = topDialog();
        List<String> all = texts(root());
        if (dialog != null && dialog.isShowing()) {
            all.addAll(texts(dialog.getWindow().getDecorView()));
        }
        return all;
    }

    /** The latest intent the app handed to another app (mail, share sheet, browser ...), or null. */
    public Intent lastOutside() {
        return lastOutside;
    }

    public String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public Dialog openDialog() {
        Dialog dialog = topDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    // ---------------------------------------------------------------- the host's running of activities

    /** Runs what is due on the main thread and waits for the stand-in server's answers to arrive there. */
    public void settle() {
        long quietSince = System.currentTimeMillis();
        long start = quietSince;
        long deadline = quietSince + 10000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            boolean moved = followActivities() | runPageScript();
            // A list that keeps asking Picasso again (a placeholder it cannot decode, re-laid out) keeps it busy for
            // good, so pictures hold the settling up for 1 s at most.
            boolean pictures = System.currentTimeMillis() - start < 1000 && picassoBusy();
            if (moved || server.busy() || ApiSetting.busy() || asyncTasksBusy() || pictures) {
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 150) {
                break;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /**
     * The dialog on top: of those still showing, the one whose window opened last (one that closed uncovers the
     * one below; a dialog shown again while open, as a dialog fragment does when its activity comes back, keeps its
     * place), else the latest.
     */
    private static Dialog topDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        Dialog top = null;
        for (int i = 0; i < shown.size(); i++) {
            Dialog dialog = shown.get(i);
            if (dialog.isShowing() && shown.indexOf(dialog) == i) {
                top = dialog;
            }
        }
        return top != null ? top : ShadowDialog.getLatestDialog();
    }

    /**
     * Picasso still loading a picture: a worker thread decoding (Picasso names it after the picture while it works)
     * or its dispatcher holding finished pictures back for the screen (it hands them on in batches, after a delay).
     */
    private static boolean picassoBusy() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            String name = thread.getName();
            if (name.startsWith("Picasso-") && !name.equals("Picasso-Idle") && !name.equals("Picasso-Dispatcher")
                    && !name.equals("Picasso-Stats") && !name.equals("Picasso-refQueue")) {
                return true;
            }
        }
        for (Looper looper : org.robolectric.shadows.ShadowLooper.getAllLoopers()) {
            // Picasso always keeps a message pending on its dispatcher (a cleaning every second): only work due
            // now counts, and the images it is fetching or about to hand over.
            Duration next = shadowOf(looper).getNextScheduledTaskTime();
            if (looper.getThread().getName().equals("Picasso-Dispatcher")
                    && !next.isZero() && next.toMillis() <= android.os.SystemClock.uptimeMillis()) {
                return true;
            }
        }
        try {
            java.lang.reflect.Field singleton = com.squareup.picasso.Picasso.class.getDeclaredField("singleton");
            singleton.setAccessible(true);
            Object picasso = singleton.get(null);
            if (picasso == null) {
                return false;
            }
            java.lang.reflect.Field field = com.squareup.picasso.Picasso.class.getDeclaredField("dispatcher");
            field.setAccessible(true);
            Object dispatcher = field.get(picasso);
            java.lang.reflect.Field hunters = dispatcher.getClass().getDeclaredField("hunterMap");
            java.lang.reflect.Field batch = dispatcher.getClass().getDeclaredField("batch");
            hunters.setAccessible(true);
            batch.setAccessible(true);
            return !((java.util.Map<?, ?>) hunters.get(dispatcher)).isEmpty()
                    || !((List<?>) batch.get(dispatcher)).isEmpty();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The app's AsyncTasks (the platform's pool) still working in the background. */
    private static boolean asyncTasksBusy() {
        java.util.concurrent.Executor pool = android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        if (pool instanceof java.util.concurrent.ThreadPoolExecutor) {
            java.util.concurrent.ThreadPoolExecutor tasks = (java.util.concurrent.ThreadPoolExecutor) pool;
            return tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty();
        }
        return false;
    }

    private boolean followActivities() {
        boolean moved = false;
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            ComponentName component = next.getComponent();
            if (component != null && component.getPackageName().equals(PACKAGE)) {
                // Robolectric keeps one list of requests for a result for all activities: the one for this
                // activity is taken now, so that a request the new activity makes is not mistaken for it.
                ShadowActivity.IntentForResult forResult = stack.isEmpty() ? null
                        : shadowOf(stack.peek().get()).peekNextStartedActivityForResult();
                if (forResult != null && component.equals(forResult.intent.getComponent())) {
                    shadowOf(stack.peek().get()).getNextStartedActivityForResult();
                }
                if (forResult != null && (forResult.requestCode < 0 || !component.equals(forResult.intent.getComponent()))) {
                    forResult = null;
                }
                launch(next);
                if (forResult != null) {
                    resultRequests.put(activity(), forResult);
                }
            } else {
                outside.add(describeIntent(next));
                lastOutside = next;
            }
            moved = true;
        }
        while (!stack.isEmpty() && stack.peek().get().isFinishing()) {
            ActivityController<? extends Activity> done = stack.pop();
            Activity finished = done.get();
            done.pause().stop().destroy();
            if (!stack.isEmpty()) {
                Activity caller = stack.peek().get();
                ShadowActivity.IntentForResult request = resultRequests.remove(finished);
                if (request != null) {
                    shadowOf(caller).receiveResult(request.intent, shadowOf(finished).getResultCode(),
                            shadowOf(finished).getResultIntent());
                }
                stack.peek().restart().resume();
            }
            moved = true;
        }
        return moved;
    }

    /** The launch mode the manifest gives the activity. */
    private static int launchMode(ComponentName component) {
        try {
            return RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(component, 0).launchMode;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return android.content.pm.ActivityInfo.LAUNCH_MULTIPLE;
        }
    }

    private void launch(Intent intent) {
        String target = intent.getComponent().getClassName();
        boolean singleTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0
                || launchMode(intent.getComponent()) == android.content.pm.ActivityInfo.LAUNCH_SINGLE_TOP;
        if (!stack.isEmpty()) {
            Activity top = stack.peek().get();
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                while (!stack.isEmpty()) {
                    end(stack.pop());
                }
            } else if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && inStack(target)) {
                // Android finishes the activities above the running one of that class; with SINGLE_TOP that one
                // gets the intent, otherwise it is finished too and made anew.
                while (!stack.peek().get().getClass().getName().equals(target)) {
                    end(stack.pop());
                }
                if (singleTop) {
                    stack.peek().newIntent(intent);
                    if (stack.peek().get() != top) {
                        stack.peek().restart().resume();
                    }
                    return;
                }
                end(stack.pop());
            } else if (singleTop && top.getClass().getName().equals(target)) {
                stack.peek().newIntent(intent);
                return;
            } else {
                stack.peek().pause().stop();
            }
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // Android shows the new screen (its first frame, where the toolbar builds its options menu) before any
            // answer from the network arrives; Robolectric's setup() runs what was posted in between, so the
            // server's answers wait until the screen is shown.
            server.hold(true);
            try {
                stack.push(Robolectric.buildActivity(type, intent).setup());
            } finally {
                server.hold(false);
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Finishes an activity taken off the stack: only the top one is resumed, those under it are stopped already. */
    private static void end(ActivityController<? extends Activity> controller) {
        if (controller.get().isResumed()) {
            controller.pause().stop();
        }
        controller.destroy();
    }

        private boolean inStack(String className) {
        for (ActivityController<? extends Activity> controller : stack) {
            if (controller.get().getClass().getName().equals(className)) {
                return true;
            }
        }
        return false;
    }

    private ShadowActivity.IntentForResult pendingRequest() {
        ShadowActivity.IntentForResult request = shadowOf(activity()).getNextStartedActivityForResult();
        // A permission prompt is Android's, answered by permission(), not another app's.
        while (request != null && android.content.pm.PackageManager.ACTION_REQUEST_PERMISSIONS.equals(request.intent.getAction())) {
            request = shadowOf(activity()).getNextStartedActivityForResult();
        }
        if (request == null) {
            throw new IllegalStateException("no other app was asked for a result");
        }
        return request;
    }

    private void answer(ShadowActivity.IntentForResult request, int resultCode, Intent data) {
        shadowOf(activity()).receiveResult(request.intent, resultCode, data);
        settle();
    }

    private static String describeIntent(Intent intent) {
        Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        Intent shown = inner != null ? inner : intent;
        CharSequence text = shown.getCharSequenceExtra(Intent.EXTRA_TEXT);
        String start = text == null ? null : text.toString().replaceAll("\\s+", " ").trim();
        return shown.getAction() + (shown.getData() != null ? " " + shown.getData() : "")
                + (shown.getComponent() != null ? " " + shown.getComponent().getShortClassName() : "")
                + (shown.getStringExtra(Intent.EXTRA_SUBJECT) != null ? " subject: " + shown.getStringExtra(Intent.EXTRA_SUBJECT) : "")
                + (start != null ? " text: " + (start.length() > 160 ? start.substring(0, 160) + "..." : start) : "");
    }

    // ---------------------------------------------------------------- views

    private View root() {
        return activity().getWindow().getDecorView();
    }

    private int id(String idName) {
        android.content.res.Resources res = RuntimeEnvironment.getApplication().getResources();
        int id = res.getIdentifier(idName, "id", PACKAGE);
        if (id == 0) {
            id = res.getIdentifier(idName, "id", "android");
        }
        if (id == 0) {
            throw new IllegalArgumentException("no id " + idName);
        }
        return id;
    }

    /** The view with that id: in the open dialog first, then on the screen. */
    public View view(String idName) {
        int id = id(idName);
        Dialog dialog = topDialog();
        View view = null;
        if (dialog != null && dialog.isShowing()) {
            view = visible(dialog.getWindow().getDecorView(), id);
        }
        if (view == null) {
            view = visible(root(), id);
        }
        if (view == null) {
            throw new IllegalStateException("no view " + idName + " on " + activity().getClass().getSimpleName());
        }
        return view;
    }

    private static View visible(View view, int id) {
        return first(view, v -> v.getId() == id);
    }

    /** The first view shown (visible, and not on a pager's other page) that the test accepts, depth first. */
    private static View first(View view, java.util.function.Predicate<View> test) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (test.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (offPage(group, group.getChildAt(i))) {
                    continue;
                }
                View found = first(group.getChildAt(i), test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * A page of a pager other than the one it is on (the pager keeps its neighbours beside it; its sliding to the
     * page runs as it draws, which it does not do here, so the page's own position tells).
     */
    private static boolean offPage(ViewGroup group, View child) {
        if (!(group instanceof android.support.v4.view.ViewPager)
                || !(child.getLayoutParams() instanceof android.support.v4.view.ViewPager.LayoutParams)
                || ((android.support.v4.view.ViewPager.LayoutParams) child.getLayoutParams()).isDecor) {
            return false;
        }
        int position = org.robolectric.util.ReflectionHelpers.getField(child.getLayoutParams(), "position");
        return position != ((android.support.v4.view.ViewPager) group).getCurrentItem();
    }

    private static AdapterView<?> adapterView(View view) {
        if (view instanceof AdapterView) {
            return (AdapterView<?>) view;
        }
        AdapterView<?> inner = find(view, AdapterView.class);
        if (inner == null) {
            throw new IllegalStateException("not a list: " + view);
        }
        return inner;
    }

    private static <T> T find(View view, Class<T> type) {
        return type.cast(first(view, type::isInstance));
    }

    private static View withText(View view, String text) {
        return withText(view, text, false);
    }

    private static View withText(View view, String text, boolean prefix) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        String shown = view instanceof TextView ? ((TextView) view).getText().toString() : null;
        if (shown != null && (prefix ? shown.startsWith(text) : text.equalsIgnoreCase(shown))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = withText(group.getChildAt(i), text, prefix);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText();
            if (shown.length() == 0 && view instanceof EditText && text.getHint() != null) {
                shown = "[" + text.getHint() + "]";
            }
            if (shown.length() > 0) {
                texts.add(shown.toString().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (offPage(group, group.getChildAt(i))) {
                    continue;
                }
                collect(group.getChildAt(i), texts);
            }
        }
    }

    private static void fragments(List<Fragment> list, List<String> names) {
        if (list == null) {
            return;
        }
        for (Fragment fragment : list) {
            if (fragment != null && fragment.isAdded() && fragment.isVisible()) {
                names.add(fragment.getClass().getSimpleName());
                fragments(fragment.getChildFragmentManager().getFragments(), names);
            }
        }
    }

    private static String toastText(Toast toast) {
        View view = toast.getView();
        if (view != null) {
            List<String> texts = texts(view);
            if (!texts.isEmpty()) {
                return String.join(" ", texts);
            }
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Android's media provider, as far as the platform asks it: a file to be written by another app (the camera's
     * EXTRA_OUTPUT of an app targeting an old SDK) is scanned into a content URI, which that app then writes.
     */
    public static class MediaFiles extends ReadOnlyProvider {

        static File fileOf(Uri uri) {
            return new File(uri.getQueryParameter("path"));
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            if (!"scan_file".equals(method)) {
                return null;
            }
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, new Uri.Builder().scheme("content").authority(MediaStore.AUTHORITY)
                    .appendPath("file").appendQueryParameter("path", arg).build());
            return out;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    /** The gallery app's pictures: a content URI whose DATA column holds the picture's file path. */
    public static class Gallery extends ReadOnlyProvider {
        static final String AUTHORITY = "host.gallery";

        static Uri uriOf(File picture) {
            return new Uri.Builder().scheme("content").authority(AUTHORITY).appendPath("images")
                    .appendQueryParameter("path", picture.getAbsolutePath()).build();
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[] {uri.getQueryParameter("path")});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }
    }

    /** A provider that other apps only read: nothing is inserted, deleted or updated. */
    abstract static class ReadOnlyProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
