// Stand-in for Google Maps' com.google.android.gms.maps.GoogleMap, drawn without map tiles: the map is
// a plain layer inside its MapView on which every marker is an ImageView of its icon, placed where
// the Projection of the current camera puts it. The map keeps its markers, camera, settings and
// listeners:
// - moveCamera/animateCamera set the camera at once (an animation takes no time here); the camera
//   change listener, and an animation's callback, then run on the main thread, after the call.
// - a click on a marker's view goes to the marker click listener; unless that consumes it, the
//   marker's info window opens. showInfoWindow asks the InfoWindowAdapter for the window's view
//   (getInfoWindow, else getInfoContents; with neither, no window opens) and shows it above the
//   marker; a click on it goes to the info window click listener.
// - a click elsewhere on the map closes the info window and goes to the map click listener with
//   the point under the touch (the map's centre for a click without a touch).
// Until the view is laid out, the screen's size stands in for the view's size.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.LinkedHashMap;
import java.util.Map;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;

    private final Context context;
    private final FrameLayout surface;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final Map<Marker, ImageView> markers = new LinkedHashMap<>();
    private final Marker.Owner markerOwner = new Marker.Owner() {
        @Override
        public void onMarkerChanged(Marker marker) {
            ImageView view = markers.get(marker);
            if (view != null) {
                view.setImageDrawable(marker.getIcon().toDrawable(context));
                placeViews();
            }
        }

        @Override
        public void onMarkerRemoved(Marker marker) {
            ImageView view = markers.remove(marker);
            if (view != null) {
                surface.removeView(view);
            }
            if (marker.equals(infoWindowMarker)) {
                hideInfoWindow();
            }
        }

        @Override
        public void onShowInfoWindow(Marker marker) {
            showInfoWindow(marker);
        }
    };

    private int nextMarkerId;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private Marker infoWindowMarker;
    private View infoWindow;
    private int windowsOpened;
    private float lastTouchX = -1;
    private float lastTouchY = -1;

    private OnMarkerClickListener onMarkerClickListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private OnCameraChangeListener onCameraChangeListener;
    private OnMapClickListener onMapClickListener;
    private InfoWindowAdapter infoWindowAdapter;

    /** Draws the map into container (a MapView), below the container's other children. */
    GoogleMap(ViewGroup container) {
        this.context = container.getContext();
        this.surface = new FrameLayout(context);
        showIn(container);
        surface.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                return false;
            }
        });
        surface.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Point point = lastTouchX < 0 ? new Point(width() / 2, height() / 2)
                        : new Point(Math.round(lastTouchX), Math.round(lastTouchY));
                lastTouchX = -1;
                lastTouchY = -1;
                hideInfoWindow();
                if (onMapClickListener != null) {
                    onMapClickListener.onMapClick(getProjection().fromScreenLocation(point));
                }
            }
        });
        surface.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
                    // Placing the views changes their positions, which must not happen inside a layout pass.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            placeViews();
                        }
                    });
                }
            }
        });
    }

    /** Moves the map, with its markers and info window, into container (a new MapView of the same map). */
    void showIn(ViewGroup container) {
        if (surface.getParent() instanceof ViewGroup) {
            ((ViewGroup) surface.getParent()).removeView(surface);
        }
        container.addView(surface, 0, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker("m" + nextMarkerId++, options, markerOwner);
        ImageView view = new ImageView(context);
        view.setImageDrawable(marker.getIcon().toDrawable(context));
        view.setTag(marker);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker)) {
                    showInfoWindow(marker);
                }
            }
        });
        markers.put(marker, view);
        surface.addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (infoWindow != null) {
            infoWindow.bringToFront();
        }
        placeViews();
        return marker;
    }

    public void clear() {
        hideInfoWindow();
        for (ImageView view : markers.values()) {
            surface.removeView(view);
        }
        markers.clear();
    }

    public void moveCamera(CameraUpdate update) {
        animateCamera(update, 0, null);
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, 0, null);
    }

    public void animateCamera(CameraUpdate update, int durationMs, final CancelableCallback callback) {
        camera = update.resolve(width(), height(), density(), MIN_ZOOM, MAX_ZOOM);
        placeViews();
        final CameraPosition position = camera;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (onCameraChangeListener != null) {
                    onCameraChangeListener.onCameraChange(position);
                }
                if (callback != null) {
                    callback.onFinish();
                }
            }
        });
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public float getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    public Projection getProjection() {
        return new Projection(camera, width(), height(), density());
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    /** The stand-in map shows no my-location dot; the setting is kept only. */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        onCameraChangeListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    private void showInfoWindow(final Marker marker) {
        if (!markers.containsKey(marker)) {
            return;
        }
        hideInfoWindow();
        int opened = windowsOpened;
        View window = null;
        if (infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoWindow(marker);
            if (window == null) {
                window = infoWindowAdapter.getInfoContents(marker);
            }
        }
        // A call from inside the adapter has opened a window, with the view asked for last: one
        // window at a time, so that one stays.
        if (window == null || windowsOpened != opened) {
            return;
        }
        if (window.getParent() instanceof ViewGroup) {
            ((ViewGroup) window.getParent()).removeView(window);
        }
        window.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onInfoWindowClickListener != null) {
                    onInfoWindowClickListener.onInfoWindowClick(marker);
                }
            }
        });
        infoWindowMarker = marker;
        infoWindow = window;
        windowsOpened++;
        surface.addView(window, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        placeViews();
    }

    private void hideInfoWindow() {
        if (infoWindow != null) {
            surface.removeView(infoWindow);
        }
        infoWindow = null;
        infoWindowMarker = null;
    }

    /** Puts each marker's anchor point, and the info window's bottom centre, on the marker's position. */
    private void placeViews() {
        Projection projection = getProjection();
        for (Map.Entry<Marker, ImageView> entry : markers.entrySet()) {
            Marker marker = entry.getKey();
            ImageView view = entry.getValue();
            Point point = projection.toScreenLocation(marker.getPosition());
            view.setX(point.x - marker.getAnchorU() * drawableWidth(view));
            view.setY(point.y - marker.getAnchorV() * drawableHeight(view));
        }
        if (infoWindow != null) {
            ImageView markerView = markers.get(infoWindowMarker);
            infoWindow.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            infoWindow.setX(markerView.getX() + drawableWidth(markerView) / 2f - infoWindow.getMeasuredWidth() / 2f);
            infoWindow.setY(markerView.getY() - infoWindow.getMeasuredHeight());
        }
    }

    private static int drawableWidth(ImageView view) {
        return view.getDrawable() != null ? Math.max(view.getDrawable().getIntrinsicWidth(), 0) : 0;
    }

    private static int drawableHeight(ImageView view) {
        return view.getDrawable() != null ? Math.max(view.getDrawable().getIntrinsicHeight(), 0) : 0;
    }

    private int width() {
        return surface.getWidth() > 0 ? surface.getWidth() : displayMetrics().widthPixels;
    }

    private int height() {
        return surface.getHeight() > 0 ? surface.getHeight() : displayMetrics().heightPixels;
    }

    private float density() {
        return displayMetrics().density;
    }

    private DisplayMetrics displayMetrics() {
        return context.getResources().getDisplayMetrics();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }
}
