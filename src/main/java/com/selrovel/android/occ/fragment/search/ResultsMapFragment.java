/*
 * Shows car search results as clustered markers on a Google map. When the map is ready, the
 * fragment builds a ClusterManager with a custom renderer, adds the results the activity already
 * holds, and frames them with the camera. After that, every camera change asks the API for cars
 * inside the visible box and adds only cars not already shown, keyed by nickUrl. Marker clicks run
 * a grow or shrink animation and fill a custom info window whose photo loads through Picasso. The
 * fields mItemsInCluster, mLastClickedItem and markerTarget carry state between these callbacks,
 * and the click and camera handlers are only registered inside onMapReady.
 */
package com.selrovel.android.occ.fragment.search;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;
import com.selrovel.android.occ.R;
import com.selrovel.android.occ.activity.MainActivity;
import com.selrovel.android.occ.fragment.mycar.CarsListFragment;
import com.selrovel.android.occ.model.CarFilter;
import com.selrovel.android.occ.model.CarMapResult;
import com.selrovel.android.occ.ui.RoundedCornersTransformation;
import com.selrovel.android.occ.util.AndroidApiUtils;
import com.selrovel.android.occ.util.DataUtils;
import com.selrovel.android.occ.util.FragmentActivity_Interface;
import com.selrovel.android.occ.util.callbacks.CUCallback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import de.torralix.occ.Api;
import de.torralix.occ.models.Car;
import de.torralix.occ.models.CarSearch;

import java.util.HashMap;
import java.util.Map;

/**
 * The fragment is its own OnMapReadyCallback. Marker, info-window and cluster events reach it
 * through the ClusterManager, while camera and map clicks come straight from GoogleMap.
 */
public class ResultsMapFragment extends SupportMapFragment implements OnMapReadyCallback, GoogleMap.InfoWindowAdapter,
        GoogleMap.OnCameraChangeListener, ClusterManager.OnClusterClickListener<CarMapResult>,
        ClusterManager.OnClusterItemClickListener<CarMapResult>,
        ClusterManager.OnClusterItemInfoWindowClickListener<CarMapResult>, GoogleMap.OnMapClickListener {

    /**
     * Null until onMapReady runs. onCameraChange and the click handlers only fire after that,
     * because they are registered there.
     */
    private ClusterManager<CarMapResult> clusterManager;
    /**
     * Built for the same map and ClusterManager. It holds the item-to-Marker lookup used for the
     * selection animations.
     */
    private CarRenderer mRenderer;

    /**
     * Maps each car's nickUrl to its cluster item. A car arriving a second time, from the first
     * result list or from a later map request, is skipped rather than added to the ClusterManager
     * twice.
     */
    private Map<String, CarMapResult> mItemsInCluster;

    /**
     * The item whose marker is currently enlarged and whose info window getInfoWindow renders. It
     * is null when nothing is selected.
     */
    private CarMapResult mLastClickedItem;

    /**
     * Keeps a strong reference to the current Picasso image target so the load can deliver its
     * bitmap. It also remembers which marker that bitmap belongs to, so the rebuilt info window
     * can reuse it.
     */
    private MarkerTarget markerTarget;
    private GoogleMap mMap;
    /**
     * The margin in pixels kept around the markers when the camera fits a set of them.
     */
    private int cameraPadding;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The margin is a third larger than a selected marker, so an enlarged marker at the edge
        // of the box stays on screen. For example, an active size of 60 px gives 79.8, which
        // truncates to 79.
        cameraPadding = (int) (getResources().getDimensionPixelSize(R.dimen.marker_size_active) * 1.33);
    }

    /**
     * Resets the map, wires every listener, then loads the initial results and moves the camera.
     * The cluster setup must come before the listener calls, because the map hands marker and
     * info-window events to the ClusterManager.
     */
    @Override
    public void onMapReady(final GoogleMap googleMap) {
        mMap = googleMap;
        // Clears any markers left on the map before new cluster items are added.
        googleMap.clear();

        googleMap.getUiSettings().setMapToolbarEnabled(false);

        this.mItemsInCluster = new HashMap<>();
        this.clusterManager = new ClusterManager<>(getActivity(), googleMap);
        this.mRenderer = new CarRenderer(getActivity(), googleMap, this.clusterManager);
        this.clusterManager.setRenderer(mRenderer);

        // Marker clicks go to the ClusterManager, which decides whether a cluster or a single item
        // was hit and calls onClusterClick or onClusterItemClick.
        googleMap.setOnMarkerClickListener(this.clusterManager);
        googleMap.setOnInfoWindowClickListener(this.clusterManager);
        // The MarkerManager routes info-window requests to the collection that owns the marker.
        // That collection's adapter is set to this fragment just below.
        googleMap.setInfoWindowAdapter(this.clusterManager.getMarkerManager());
        googleMap.setOnCameraChangeListener(this);
        googleMap.setOnMapClickListener(this);

        this.clusterManager.setOnClusterClickListener(this);
        this.clusterManager.setOnClusterItemClickListener(this);
        this.clusterManager.setOnClusterItemInfoWindowClickListener(this);

        // Only markers for single cars use getInfoWindow here. Cluster markers belong to a
        // different collection.
        clusterManager.getMarkerCollection().setOnInfoWindowAdapter(this);

        // The results already fetched by the activity are shown at once, before any map-bounds
        // request completes.
        final CarSearch search = ((MainActivity) getActivity()).getResults();
        final Point screenSize = AndroidApiUtils.getScreenSize(getActivity());
        // The height available for the map is the screen height minus the toolbar, tab bar and hub
        // bar. For example, 1920 - 168 - 144 - 120 = 1488 px, and that figure is passed as the
        // height for the camera fit.
        int adjustedHeight = screenSize.y - getResources().getDimensionPixelSize(R.dimen.toolbar_height) - getResources().getDimensionPixelSize(R.dimen.tabbar_height)
                - getResources().getDimensionPixelSize(R.dimen.hub_bar_height);
        // An absent or empty result list falls through to the fixed country-wide view, because
        // LatLngBounds.Builder.build() cannot build bounds from zero points.
        if (search != null && search.results != null && !search.results.isEmpty()) {
            LatLngBounds.Builder zoomBuilder = new LatLngBounds.Builder();

            for (Car car : search.results) {
                CarMapResult mapResult = new CarMapResult(car);
                zoomBuilder.include(mapResult.carLocation.getLocation());
                // Every car's location still widens the camera box, but a car whose nickUrl has
                // been seen before is not added again.
                if (!this.mItemsInCluster.containsKey(mapResult.nickUrl)) {
                    this.mItemsInCluster.put(mapResult.nickUrl, mapResult);
                    this.clusterManager.addItem(mapResult);
                }
            }

            // Items added to a ClusterManager appear on the map only after cluster() runs.
            clusterManager.cluster();

            //zoom to show all markers
            // This form takes an explicit width and height, so it does not depend on the map view
            // having been laid out yet.
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(zoomBuilder.build(), screenSize.x,
                    adjustedHeight, this.cameraPadding);
            googleMap.animateCamera(cu);
        } else {
            //zoom to show all Germany
            LatLng germanyNE = new LatLng(54.96512, 14.84606);
            // This fallback uses a fixed 40 px margin instead of cameraPadding, since no markers
            // need room at the edge.
            LatLng germanySW = new LatLng(47.02534, 6.10094);
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(new LatLngBounds(germanySW, germanyNE), screenSize.x,
                    adjustedHeight, 40);
            googleMap.animateCamera(cameraUpdate);
        }
    }

    /**
     * Builds the whole info-window view for the selected car. Returning null hands the window back
     * to the map's default handling. The map draws the returned view as a still image, so the view
     * cannot update itself later and must be rebuilt when the photo arrives.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        // With no selected item there is nothing to show, and the default window is used instead.
        if (mLastClickedItem == null) return null;

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.map_popup, null);

        final ImageView imgCar = (ImageView) view.findViewById(R.id.imgCar);
        final TextView txtUsername = (TextView) view.findViewById(R.id.txtUsername);
        final TextView txtCarRatingsCount = (TextView) view.findViewById(R.id.txtCarRatingsCount);
        final TextView txtCarNick = (TextView) view.findViewById(R.id.txtCarNick);
        final TextView txtCarModel = (TextView) view.findViewById(R.id.txtCarModel);

        final CarMapResult car = mLastClickedItem;

        if (car.primaryPicture != null) {
            // This is the second call for the same marker, made by MarkerTarget once the photo has
            // loaded, so the cached bitmap is placed straight into the view.
            if (markerTarget != null && markerTarget.getMarker().getId().equals(marker.getId()) && markerTarget.isCompleted()) {
                if (markerTarget.bitmap != null) {
                    imgCar.setImageBitmap(markerTarget.bitmap);
                }
            } else {
                // A new target for this marker starts a fresh load. If an earlier load failed,
                // isCompleted stayed false and the load is simply tried again here. When the load
                // finishes, the target calls showInfoWindow, which calls this method again.
                markerTarget = new MarkerTarget(marker);
                Picasso.with(getActivity())
                        .load(car.primaryPicture.url)
                        .resizeDimen(R.dimen.map_popup_pic_width, R.dimen.map_popup_pic_height)
                        .centerCrop()
                        .transform(new RoundedCornersTransformation(getResources().getDimensionPixelSize(R.dimen.map_popup_corner_radius), 0, true, false, false, true))
                        .into(markerTarget);
            }
        }

        if (car.user != null) {
            // Each text field is filled only when its data is present. Otherwise the field keeps
            // whatever text the layout defines.
            txtUsername.setText(DataUtils.toPossessive(car.user.name));
        }

        if (car.ratingsCount != null) {
            txtCarRatingsCount.setText("(" + car.ratingsCount + ")");
        }

        if (car.nick != null) {
            txtCarNick.setText("\"" + car.nick + "\"");
        }

        if (car.carModel != null) {
            txtCarModel.setText(car.carModel.name);
        }

        return view;
    }

    /**
     * Never reached for these markers, because getInfoWindow supplies the full window. Returning
     * null from both methods gives the map's default window.
     */
    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    /**
     * The ClusterManager must hear about each camera move so it can re-cluster for the new zoom.
     * Each move also starts a new request for cars in the visible area.
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        this.clusterManager.onCameraChange(cameraPosition);
        // One API call is made for every camera change event, including the camera moves triggered
        // by the fragment itself.
        requestMapResults();
    }

    /**
     * Tapping empty map closes the current selection. mLastClickedItem is cleared only when the
     * renderer still has a marker for that item.
     */
    @Override
    public void onMapClick(LatLng latLng) {
        if (mLastClickedItem != null) {
            Marker openMarker = this.mRenderer.getMarker(this.mLastClickedItem);
            if (openMarker != null) {
                this.mRenderer.deselectMarker(openMarker, mLastClickedItem);
                mLastClickedItem = null;
            }
        }
    }

    /**
     * Fetches cars inside the visible map area, using the parent ResultsFragment's filter, and
     * merges them into the clusters. Nothing happens before the map is ready, or when the filter
     * produces no parameters.
     */
    private void requestMapResults() {
        if (mMap != null) {
            // This cast requires the fragment to be hosted inside a ResultsFragment.
            CarFilter currentFilter = ((ResultsFragment) getParentFragment()).getCurrentFilter();
            de.torralix.occ.Api.ParamsForGetCarsBuilder params = currentFilter.createParams();

            if (params != null) {
                // The visible region's corners become the search box. They are narrowed to float
                // because the parameter builder takes floats.
                LatLngBounds visibleRect = mMap.getProjection().getVisibleRegion().latLngBounds;
                params.setBoundingBoxNeLat((float) visibleRect.northeast.latitude);
                params.setBoundingBoxNeLng((float) visibleRect.northeast.longitude);
                params.setBoundingBoxSwLat((float) visibleRect.southwest.latitude);
                params.setBoundingBoxSwLng((float) visibleRect.southwest.longitude);
                params.setMapMode(true);

                // Results arrive asynchronously, so several requests from fast camera moves can
                // finish in any order. The nickUrl check below keeps the merge from adding a car
                // twice.
                Api.getInstance().getCars(getActivity(), params, new CUCallback<CarSearch>(getContext()) {
                    @Override
                    public void success(CarSearch carSearch) {
                        for (Car car : carSearch.results) {
                            CarMapResult mapResult = new CarMapResult(car);
                            if (!mItemsInCluster.containsKey(mapResult.nickUrl)) {
                                mItemsInCluster.put(mapResult.nickUrl, mapResult);
                                clusterManager.addItem(mapResult);
                            }
                        }
                        // Re-clusters once per response, after all the new items have been added.
                        clusterManager.cluster();
                    }
                });
            }
        }
    }

    /**
     * Returning true consumes the click, so the map does not run its default centering for a
     * cluster marker.
     */
    @Override
    public boolean onClusterClick(Cluster<CarMapResult> cluster) {
        if (mMap != null) {
            // At maximum zoom the cars cannot be separated any further, so the cluster's cars open
            // as a list instead.
            if (mMap.getCameraPosition().zoom >= mMap.getMaxZoomLevel()) {
                CarsListFragment gotoFragment = CarsListFragment.newInstance(cluster.getItems());

                if (getActivity() instanceof FragmentActivity_Interface) {
                    ((FragmentActivity_Interface) getActivity()).switchTo(gotoFragment, true);
                }
            } else {
                LatLngBounds.Builder zoomBuilder = new LatLngBounds.Builder();

                for (CarMapResult item : cluster.getItems()) {
                    zoomBuilder.include(item.carLocation.getLocation());
                }

                // Otherwise the camera fits the cluster's cars with the same margin used for the
                // initial view. This form has no explicit size, so it relies on the map view
                // already being laid out, which it is by the time a marker can be clicked.
                mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(zoomBuilder.build(), cameraPadding));
            }
        }
        return true;
    }

    /**
     * Shrinks the previously selected marker and grows the new one. Clicking the same marker
     * again, detected by matching marker IDs, skips both animations. mLastClickedItem is always
     * updated before getInfoWindow runs.
     */
    @Override
    public boolean onClusterItemClick(CarMapResult carMapResult) {
        final Marker oldMarker = this.mRenderer.getMarker(mLastClickedItem);
        final CarMapResult oldItem = this.mLastClickedItem;

        final Marker newMarker = this.mRenderer.getMarker(carMapResult);

        this.mLastClickedItem = carMapResult;
        // The swap also runs when either marker is missing. In that case the two markers cannot be
        // compared, so the click is treated as a new selection.
        if (oldMarker == null || newMarker == null || !oldMarker.getId().equals(newMarker.getId())) {
            if (oldItem != null) {
                this.mRenderer.deselectMarker(oldMarker, oldItem);
            }
            this.mRenderer.selectMarker(newMarker, carMapResult);
        }
        // Returning false lets the map's default handling continue, which opens the info window
        // through getInfoWindow.
        return false;
    }

    /**
     * Tapping a car's info window opens that car's profile, identified by its nickUrl.
     */
    @Override
    public void onClusterItemInfoWindowClick(CarMapResult result) {
        CarsProfileFragment gotoFragment = CarsProfileFragment.newInstance(result.nickUrl);

        if (getActivity() instanceof FragmentActivity_Interface) {
            ((FragmentActivity_Interface) getActivity()).switchTo(gotoFragment, true);
        }
    }

    /**
     * Draws clusters as a count badge and single cars as a type-specific icon, and animates the
     * selection state. Each drawing task uses its own IconGenerator and inflated view, because
     * every icon is made by changing a shared view and then taking a bitmap snapshot of it.
     */
    public class CarRenderer extends DefaultClusterRenderer<CarMapResult> {
        private IconGenerator mIconClusterGenerator;
        private IconGenerator mIconItemGenerator;

        /**
         * Generator 1 serves the grow animation and generator 2 the shrink animation. A shrink on
         * one marker and a grow on another can therefore run together without changing each
         * other's views.
         */
        private IconGenerator mIconAnimation1;
        private IconGenerator mIconAnimation2;

        private View itemView1, itemView2;
        private ImageView imgNormal, imgSelected;
        private ImageView imgNormal1, imgSelected1;
        private ImageView imgNormal2, imgSelected2;

        private TextView mClusterBadge;

        /**
         * Each flag is true while its animation runs. A second select or deselect request during
         * that time is ignored.
         */
        private boolean isGrowing = false;
        private boolean isShrinking = false;

        public CarRenderer(Context context, GoogleMap map, ClusterManager<CarMapResult> clusterManager) {
            super(context, map, clusterManager);

            initIconClusterGenerator();
            initIconItemGenerator();
            initIconAnimationGenerator();
        }

        /**
         * Inflates two separate copies of the marker layout, one per animation direction. Each
         * copy gets its own references to the normal and selected image views.
         */
        private void initIconAnimationGenerator() {
            final LayoutInflater inflater = LayoutInflater.from(getActivity());
            this.mIconAnimation1 = new IconGenerator(getActivity().getApplicationContext());
            this.mIconAnimation2 = new IconGenerator(getActivity().getApplicationContext());

            // 1 = growing
            itemView1 = inflater.inflate(R.layout.map_item, null);
            imgNormal1 = (ImageView) itemView1.findViewById(R.id.imgNormal);
            imgSelected1 = (ImageView) itemView1.findViewById(R.id.imgSelected);
            this.mIconAnimation1.setContentView(itemView1);
            this.mIconAnimation1.setBackground(null);

            // 2 = shrinking
            itemView2 = inflater.inflate(R.layout.map_item, null);
            imgNormal2 = (ImageView) itemView2.findViewById(R.id.imgNormal);
            imgSelected2 = (ImageView) itemView2.findViewById(R.id.imgSelected);
            this.mIconAnimation2.setContentView(itemView2);
            this.mIconAnimation2.setBackground(null);
        }

        private void initIconItemGenerator() {
            this.mIconItemGenerator = new IconGenerator(getActivity().getApplicationContext());
            final View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.map_item, null);
            imgNormal = (ImageView) itemView.findViewById(R.id.imgNormal);
            imgSelected = (ImageView) itemView.findViewById(R.id.imgSelected);
            this.mIconItemGenerator.setContentView(itemView);
            this.mIconItemGenerator.setBackground(null);
        }

        private void initIconClusterGenerator() {
            this.mIconClusterGenerator = new IconGenerator(getActivity().getApplicationContext());
            final View clusterView = LayoutInflater.from(getActivity()).inflate(R.layout.map_cluster, null);
            this.mClusterBadge = (TextView) clusterView.findViewById(R.id.txtBadge);
            this.mIconClusterGenerator.setContentView(clusterView);
            this.mIconClusterGenerator.setBackground(null);
        }

        /**
         * The single badge view is reused for every cluster. The text must be set right before
         * makeIcon, because the snapshot captures whatever the view shows at that moment.
         */
        @Override
        protected void onBeforeClusterRendered(Cluster<CarMapResult> cluster, MarkerOptions markerOptions) {
            this.mClusterBadge.setText(cluster.getSize() + "");
            final Bitmap icon = this.mIconClusterGenerator.makeIcon();
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon));
        }

        @Override
        protected void onBeforeClusterItemRendered(CarMapResult item, MarkerOptions markerOptions) {
            setCarTypeImage(imgNormal, imgSelected, item);

            final Bitmap icon = this.mIconItemGenerator.makeIcon();
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon));
        }

        /**
         * Sets the inactive and active drawables for the item's car type. If the item or its type
         * is null, the views keep the images from the last item drawn, because the views are
         * shared.
         */
        public void setCarTypeImage(ImageView imgInactive, ImageView imgActive, CarMapResult item) {
            if (item == null || item.carType == null) return;
            switch (item.carType) {
                case COMPACT_CAR:
                    imgInactive.setImageResource(R.drawable.map_marker_kleinwagen_inactive);
                    imgActive.setImageResource(R.drawable.map_marker_kleinwagen_active);
                    break;
                case LIMOUSINE:
                    imgInactive.setImageResource(R.drawable.map_marker_limousine_inactive);
                    imgActive.setImageResource(R.drawable.map_marker_limousine_active);
                    break;
                case STATION_WAGON:
                    imgInactive.setImageResource(R.drawable.map_marker_kombi_inactive);
                    imgActive.setImageResource(R.drawable.map_marker_kombi_active);
                    break;
                case TRANSPORTER:
                    imgInactive.setImageResource(R.drawable.map_marker_transporter_inactive);
                    imgActive.setImageResource(R.drawable.map_marker_transporter_active);
                    break;
                case VAN:
                    imgInactive.setImageResource(R.drawable.map_marker_van_inactive);
                    imgActive.setImageResource(R.drawable.map_marker_van_active);
                    break;
                case SUV:
                    imgInactive.setImageResource(R.drawable.map_marker_suv_inactive);
                    imgActive.setImageResource(R.drawable.map_marker_suv_active);
                    break;
                case CONVERTIBLE:
                    imgInactive.setImageResource(R.drawable.map_marker_cabrio_inactive);
                    imgActive.setImageResource(R.drawable.map_marker_cabrio_active);
                    break;
                case VINTAGE_CAR:
                    imgInactive.setImageResource(R.drawable.map_marker_oldtimer_inactive);
                    imgActive.setImageResource(R.drawable.map_marker_oldtimer_active);
                    break;
                case SPORTSCAR:
                    imgInactive.setImageResource(R.drawable.map_marker_sportwagen_inactive);
                    imgActive.setImageResource(R.drawable.map_marker_sportwagen_active);
                    break;
                case RECREATIONAL_VEHICLE:
                    imgInactive.setImageResource(R.drawable.map_marker_wohnwagen_inactive);
                    imgActive.setImageResource(R.drawable.map_marker_wohnwagen_active);
                    break;
                case SCOOTER:
                    imgInactive.setImageResource(R.drawable.map_marker_roller_inactive);
                    imgActive.setImageResource(R.drawable.map_marker_roller_active);
                    break;
                case OTHER:
                    imgInactive.setImageResource(R.drawable.map_marker_other_inactive);
                    imgActive.setImageResource(R.drawable.map_marker_other_active);
                    break;
            }
        }

        /**
         * Any group of two or more cars is drawn as a cluster. A lone car always gets its own
         * marker.
         */
        @Override
        protected boolean shouldRenderAsCluster(Cluster<CarMapResult> cluster) {
            return cluster.getSize() > 1 ? true : false;
        }

        /**
         * Animates a marker from the inactive to the active size over 400 ms with a bounce. It
         * cross-fades the normal image out and the selected image in, and opens the info window
         * when the animation ends.
         */
        public void selectMarker(Marker marker, CarMapResult item) {

            if (isGrowing) return;

            final int startValue = getResources().getDimensionPixelSize(R.dimen.marker_size_inactive);
            final int endValue = getResources().getDimensionPixelSize(R.dimen.marker_size_active);
            ValueAnimator fadeAndGrow = ValueAnimator.ofInt(startValue, endValue);
            fadeAndGrow.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    isGrowing = true;
                    mRenderer.setCarTypeImage(mRenderer.imgNormal1, mRenderer.imgSelected1, item);
                    mRenderer.imgNormal1.setVisibility(View.VISIBLE);
                    mRenderer.imgSelected1.setAlpha(0f);
                    mRenderer.imgSelected1.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    isGrowing = false;
                    mRenderer.imgNormal1.setVisibility(View.GONE);
                    mRenderer.imgSelected1.setVisibility(View.VISIBLE);
                    marker.showInfoWindow();
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            fadeAndGrow.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    // p is the progress between the two sizes. For example, with a start of 40 px,
                    // an end of 60 px and a current value of 50 px, p = 10 / 20 = 0.5. If both
                    // sizes were equal, p would be NaN and the check below would skip the alpha
                    // change.
                    float p = (((int) valueAnimator.getAnimatedValue()) - startValue) / (float) (endValue - startValue);
                    if (p >= 0 && p <= 1) {
                        mRenderer.imgSelected1.setAlpha(p);
                        mRenderer.imgNormal1.setAlpha(1 - p);
                    }
                    // The view's width follows the animated value, and a new bitmap is rendered
                    // and set as the marker icon on every frame.
                    mRenderer.itemView1.getLayoutParams().width = (int) valueAnimator.getAnimatedValue();
                    mRenderer.itemView1.requestLayout();

                    Bitmap bitmap = mRenderer.mIconAnimation1.makeIcon();
                    if (marker != null) {
                        marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
                    }
                }
            });

            fadeAndGrow.setInterpolator(new BounceInterpolator());
            fadeAndGrow.setDuration(400);
            fadeAndGrow.start();
        }

        /**
         * This mirrors selectMarker. It shrinks from the active to the inactive size while fading
         * the selected image out, and leaves the normal image showing at the end.
         */
        public void deselectMarker(Marker marker, CarMapResult item) {
            if (isShrinking) return;

            final int startValue = getResources().getDimensionPixelSize(R.dimen.marker_size_active);
            final int endValue = getResources().getDimensionPixelSize(R.dimen.marker_size_inactive);
            ValueAnimator fadeAndShrink = ValueAnimator.ofInt(startValue, endValue);
            fadeAndShrink.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    isShrinking = true;
                    mRenderer.setCarTypeImage(mRenderer.imgNormal2, mRenderer.imgSelected2, item);
                    // The normal image starts fully transparent and fades in as p rises.
                    mRenderer.imgNormal2.setAlpha(0f);
                    mRenderer.imgNormal2.setVisibility(View.VISIBLE);
                    mRenderer.imgSelected2.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    isShrinking = false;
                    mRenderer.imgNormal2.setVisibility(View.VISIBLE);
                    mRenderer.imgSelected2.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            fadeAndShrink.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    // startValue is now the larger size, so the divisor is negative. p still runs
                    // from 0 at the start to 1 at the end.
                    float p = (((int) valueAnimator.getAnimatedValue()) - startValue) / (float) (endValue - startValue);
                    if (p >= 0 && p <= 1) {
                        mRenderer.imgSelected2.setAlpha(1 - p);
                        mRenderer.imgNormal2.setAlpha(p);
                    }
                    mRenderer.itemView2.getLayoutParams().width = (int) valueAnimator.getAnimatedValue();
                    mRenderer.itemView2.requestLayout();

                    Bitmap bitmap = mRenderer.mIconAnimation2.makeIcon();
                    if (marker != null) {
                        marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
                    }
                }
            });

            fadeAndShrink.setInterpolator(new BounceInterpolator());
            fadeAndShrink.setDuration(400);
            fadeAndShrink.start();
        }
    }

    /**
     * A Picasso target tied to one marker. It keeps the loaded bitmap so getInfoWindow can place
     * it when the window is rebuilt.
     */
    public class MarkerTarget implements Target {

        private Bitmap bitmap;
        private boolean isCompleted = false;
        private Marker marker;

        public MarkerTarget(Marker marker) {
            this.marker = marker;
        }

        /**
         * Stores the bitmap, marks the load complete, and reopens the info window. Reopening makes
         * getInfoWindow run again and take the cached bitmap.
         */
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            if (this.marker != null) {
                this.bitmap = bitmap;
                this.isCompleted = true;
                this.marker.showInfoWindow();
            }
        }

        /**
         * On failure isCompleted stays false, so the next info-window build starts a new load.
         */
        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }

        public boolean isCompleted() {
            return this.isCompleted;
        }

        public Marker getMarker() {
            return this.marker;
        }
    }
}
