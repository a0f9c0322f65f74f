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
    private final OccServer server;
    private int toastsSeen;
    private Dialog dialogSeen;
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
            stack.pop().pause().stop().destroy();
        }
        server.stop();
    }

    public Activity activity() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    // ---------------------------------------------------------------- steps

    public void tap(String idName) {
        View view = view(idName);
        if (!view.performClick()) {
            view.callOnClick();
        }
        settle();
    }

    public void type(String idName, String text) {
        TextView field = (TextView) view(idName);
        field.requestFocus();
        field.setText(text);
        settle();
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
        Dialog dialog = ShadowDialog.getLatestDialog();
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
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.onBackPressed();
        } else {
            activity().onBackPressed();
        }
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
            File target = new File(output.getPath());
            target.getParentFile().mkdirs();
            Files.copy(picture.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } else {
            data.putExtra("data", BitmapFactory.decodeFile(picture.getPath()));
        }
        answer(request, Activity.RESULT_OK, data);
    }

    /** The gallery app: answers with a content URI whose DATA column is the picture's path. */
    public void gallery(File picture) {
        ShadowActivity.IntentForResult request = pendingRequest();
        answer(request, Activity.RESULT_OK, new Intent().setData(Gallery.uriOf(picture)));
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

    /** The push service: delivers the platform's notification broadcast. */
    public void push(Bundle extras) {
        Intent intent = new Intent("de.torralix.occ.NOTIFICATION");
        intent.setPackage(PACKAGE);
        intent.putExtras(extras);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        settle();
    }

    /** Taps the latest notification the app posted, as the user would in the status bar. */
    public void tapNotification() throws Exception {
        android.app.NotificationManager manager = (android.app.NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        List<android.app.Notification> all = shadowOf(manager).getAllNotifications();
        if (all.isEmpty()) {
            throw new IllegalStateException("no notification");
        }
        all.get(all.size() - 1).contentIntent.send();
        settle();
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
        }
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        if (toasts.size() > toastsSeen) {
            s.append("toast: ").append(toastText(toasts.get(toasts.size() - 1))).append('\n');
        }
        toastsSeen = toasts.size();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            s.append("dialog: ").append(texts(dialog.getWindow().getDecorView())).append('\n');
        }
        return s.toString();
    }

    /** Every visible text on the screen (or in the open dialog), in order. */
    public List<String> texts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<String> all = texts(root());
        if (dialog != null && dialog.isShowing()) {
            all.addAll(texts(dialog.getWindow().getDecorView()));
        }
        return all;
    }

    public String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public Dialog openDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    // ---------------------------------------------------------------- the host's running of activities

    /** Runs what is due on the main thread and waits for the stand-in server's answers to arrive there. */
    public void settle() {
        long quietSince = System.currentTimeMillis();
        long deadline = quietSince + 10000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            boolean moved = followActivities();
            if (moved || server.busy()) {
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

    private boolean followActivities() {
        boolean moved = false;
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            ComponentName component = next.getComponent();
            if (component != null && component.getPackageName().equals(PACKAGE)) {
                launch(next);
            } else {
                outside.add(describeIntent(next));
            }
            moved = true;
        }
        while (!stack.isEmpty() && stack.peek().get().isFinishing()) {
            ActivityController<? extends Activity> done = stack.pop();
            Activity finished = done.get();
            done.pause().stop().destroy();
            if (!stack.isEmpty()) {
                Activity caller = stack.peek().get();
                ShadowActivity.IntentForResult request = shadowOf(caller).peekNextStartedActivityForResult();
                if (request != null && request.intent.getComponent() != null
                        && request.intent.getComponent().getClassName().equals(finished.getClass().getName())) {
                    shadowOf(caller).getNextStartedActivityForResult();
                    shadowOf(caller).receiveResult(request.intent, shadowOf(finished).getResultCode(),
                            shadowOf(finished).getResultIntent());
                }
                stack.peek().restart().resume();
            }
            moved = true;
        }
        return moved;
    }

    private void launch(Intent intent) {
        if (!stack.isEmpty()) {
            Activity top = stack.peek().get();
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0
                    && top.getClass().getName().equals(intent.getComponent().getClassName())) {
                stack.peek().newIntent(intent);
                return;
            }
            if ((intent.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK)) != 0) {
                while (!stack.isEmpty()) {
                    stack.pop().pause().stop().destroy();
                }
            } else {
                stack.peek().pause().stop();
            }
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            stack.push(Robolectric.buildActivity(type, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private ShadowActivity.IntentForResult pendingRequest() {
        ShadowActivity.IntentForResult request = shadowOf(activity()).getNextStartedActivityForResult();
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
        return shown.getAction() + (shown.getData() != null ? " " + shown.getData() : "")
                + (shown.getComponent() != null ? " " + shown.getComponent().getShortClassName() : "");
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
        Dialog dialog = ShadowDialog.getLatestDialog();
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
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = visible(group.getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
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
        if (type.isInstance(view) && view.getVisibility() == View.VISIBLE) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View withText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equalsIgnoreCase(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = withText(group.getChildAt(i), text);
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

    /** The gallery app's pictures: a content URI whose DATA column holds the picture's file path. */
    public static class Gallery extends ContentProvider {
        static final String AUTHORITY = "host.gallery";

        static Uri uriOf(File picture) {
            return new Uri.Builder().scheme("content").authority(AUTHORITY).appendPath("images")
                    .appendQueryParameter("path", picture.getAbsolutePath()).build();
        }

        @Override
        public boolean onCreate() {
            return true;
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
