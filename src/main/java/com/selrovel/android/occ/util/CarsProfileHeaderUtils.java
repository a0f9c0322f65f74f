package com.selrovel.android.occ.util;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.selrovel.android.occ.CarHandler;
import com.selrovel.android.occ.R;
import com.selrovel.android.occ.activity.GalleryActivity;
import com.selrovel.android.occ.fragment.ToolbarFragment;
import com.selrovel.android.occ.ui.ImagePagerAdapter;
import com.viewpagerindicator.CirclePageIndicator;

import de.torralix.occ.models.Car;
import de.torralix.occ.models.Picture;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Fills and updates the car profile header. Every method does nothing while the fragment has no
 * view.
 */
public class CarsProfileHeaderUtils {
    /**
     * renders the data of the car profile into the view
     *
     * @param fragment                  the car profile fragment
     * @param car                       the associated car entity
     * @param onCarOwnerClickListener   the listener for clicks on the car owner's picture, may be null
     */
    public static void render(final ToolbarFragment fragment, final Car car, View.OnClickListener onCarOwnerClickListener) {

        View view = fragment.getView();

        if(view != null) {
            final ViewPager viewPager = (ViewPager) view.findViewById(R.id.imgPager);
            final CirclePageIndicator indicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
            final TextView txtCarIntro = (TextView) view.findViewById(R.id.txtCarIntro);
            final TextView txtCarTitle = (TextView) view.findViewById(R.id.txtCarTitle);

            final ImageView imageCarOwner = (ImageView) view.findViewById(R.id.imgUserPic);
            final RatingBar ratingBar = (RatingBar) view.findViewById(R.id.carRating);
            final TextView ratingCount = (TextView) view.findViewById(R.id.txtRatingCount);

            final LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
            // A RatingBar's progress drawable has three layers: 0 is the background, 1 the
            // secondary progress and 2 the filled stars. Only the filled stars get the active
            // color.
            stars.getDrawable(2).setColorFilter(ContextCompat.getColor(fragment.getContext(), R.color.rating_active), PorterDuff.Mode.SRC_ATOP);
            stars.getDrawable(1).setColorFilter(ContextCompat.getColor(fragment.getContext(), R.color.rating_inactive), PorterDuff.Mode.SRC_ATOP);
            stars.getDrawable(0).setColorFilter(ContextCompat.getColor(fragment.getContext(), R.color.rating_inactive), PorterDuff.Mode.SRC_ATOP);

            final CarHandler carHandler = new CarHandler(car);

            //add the toolbar with button (if applicable)
            CarProfileUtil.addToolbar(fragment, carHandler);

            /*************************************************
             * ImagePagerAdapter initialisieren
             *************************************************/
            final List<Picture> allPictures = new ArrayList<>();

            if(car.pictures != null) {
                // The pictures are copied so that the placeholder added below does not change
                // car.pictures.
                allPictures.addAll(car.pictures);
            }

            int fallback = ImageUtils.carTypeToPlaceholder(car.carType);
            ImagePagerAdapter imagePagerAdapter = new ImagePagerAdapter(fragment.getActivity(), allPictures, fallback, fallback);

            // The gallery opens only for real pictures. This is checked before the placeholder
            // page is added.
            if (!allPictures.isEmpty()) {
                imagePagerAdapter.setClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        List<String> allUrls = new ArrayList<>(allPictures.size());
                        for (Picture pic : allPictures) allUrls.add(pic.url);
                        // The clicked page's tag is cast to Integer, so pages without an Integer
                        // tag fail here.
                        Intent intent = GalleryActivity.intentTo(fragment.getActivity(), (Integer) v.getTag(), allUrls);
                        fragment.getActivity().startActivity(intent);
                    }
                });
            }

            if (allPictures.isEmpty()) {
                // An empty Picture gives the pager a single page for a car without pictures, and
                // the indicator is hidden below.
                allPictures.add(new Picture());
            }

            // if only one picture exists hide indicator
            if (allPictures.size() == 1) {
                indicator.setVisibility(View.INVISIBLE);
            } else {
                indicator.setVisibility(View.VISIBLE);
            }
            viewPager.setAdapter(imagePagerAdapter);

            indicator.setViewPager(viewPager);
            viewPager.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Keeps parent views from taking over horizontal swipes. Returning false lets
                    // the pager handle the event itself.
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    return false;
                }
            });

            //generate and display title
            txtCarIntro.setText(carHandler.generateTitleSpanned());
            //display second line with the car model
            txtCarTitle.setText(carHandler.getModel());

            //load car owners picture into header
            ImageUtils.loadUserImageInto(fragment.getContext(), imageCarOwner, car.user, ImageUtils.ImageSize.IMAGE_MEDIUM);
            if (onCarOwnerClickListener != null) {
                imageCarOwner.setOnClickListener(onCarOwnerClickListener);
            }

            //set the rating accordingly
            int ratings = car.ratingsCount == null ? 0 : car.ratingsCount;
            // The formula maps a rating of -1 to zero stars and 1 to all stars. For example, 0.5
            // with 5 stars gives (1.5 / 2) * 5 = 3.75. With no ratings, 0 is shown.
            ratingBar.setRating(car.rating == null || ratings == 0 ? 0 : ((1 + car.rating.floatValue()) / 2) * ratingBar.getNumStars());
            ratingCount.setText(String.format(Locale.getDefault(), "(%d)", ratings));
        }
    }

    /**
     * either shows the given total price rounded up, or, if newPrice is null or negative,
     * the rounded price per day of the car
     *
     * @param fragment the car profile fragment to get strings from
     * @param newPrice the new price to display, null or negative to show the price per day
     * @param car      the car to take the price per day from
     */

    public static void changePrice(ToolbarFragment fragment, Float newPrice, Car car) {
        View view = fragment.getView();

        if(view != null) {
            TextView txtHeadline = (TextView) view.findViewById(R.id.txtPrice_headline);
            TextView txtPrice = (TextView) view.findViewById(R.id.txtPrice);

            // A null or negative price falls back to the rounded price per day, under the inexact
            // headline.
            if(newPrice == null || newPrice < 0 ) {
                txtHeadline.setText(fragment.getString(R.string.car_profile_price_inexact));
                txtPrice.setText(new CarHandler(car).getPricingPerDay_rounded());
            } else {
                txtHeadline.setText(fragment.getContext().getString(R.string.car_profile_price_exact));
                // The total is rounded up, so 12.01 is shown as "13 €".
                txtPrice.setText(String.format(Locale.getDefault(), "%d €", (int) Math.ceil(newPrice)));
            }
        }
    }

    public static void setPriceVisible(ToolbarFragment fragment, boolean isPriceVisible) {
        View view = fragment.getView();

        if (view != null) {
            final View priceTag = view.findViewById(R.id.priceTag);

            if (priceTag != null) {
                priceTag.setVisibility(isPriceVisible ? View.VISIBLE : View.GONE);
            }
        }
    }
}
