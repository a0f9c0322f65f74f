/*
 * Shows a profile's rating summary: the total comment count, the positive/neutral/negative counts,
 * four average star bars and a list of individual ratings. initUI must run before fillFields,
 * because fillFields writes into the views and list that initUI sets up. The RecyclerView adapter
 * is built around the same list instance that fillFields later clears and refills, so the adapter
 * picks up changes once it is notified.
 */
package com.selrovel.android.occ.util.widgets;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.selrovel.android.occ.R;
import com.selrovel.android.occ.adapter.RatingsAdapter;
import com.selrovel.android.occ.util.FormUtils;

import de.torralix.occ.models.AverageDetailedRatings;
import de.torralix.occ.models.ItemizedRatingsCount;
import de.torralix.occ.models.Rating;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RatingWidget {

    private ViewGroup boxProfileRatings;
    private TextView txtRatingPositiveCount;
    private TextView txtRatingNeutralCount;
    private TextView txtRatingNegativeCount;
    private RatingBar ratReliability;
    private RatingBar ratKindness;
    private RatingBar ratCommunication;
    private RatingBar ratCleanliness;
    private TextView txtComments;
    private List<Rating> ratings;
    private RatingsAdapter ratingsAdapter;
    private Activity activity;
    private Context context;


    /**
     * The fragment must already be attached to an activity; otherwise getActivity() returns null
     * and reading its base context throws.
     */
    public RatingWidget(Fragment mF) {
        activity = mF.getActivity();
        context = activity.getBaseContext();
    }

    /**
     * Looks up all views in the inflated profile layout and wires the ratings RecyclerView to a
     * linear layout.
     */
    public void initUI(View v) {
        boxProfileRatings = (ViewGroup) v.findViewById(R.id.boxProfileRatings);
        txtRatingPositiveCount = (TextView) v.findViewById(R.id.txtRatingPositiveCount);
        txtRatingNeutralCount = (TextView) v.findViewById(R.id.txtRatingNeutralCount);
        txtRatingNegativeCount = (TextView) v.findViewById(R.id.txtRatingNegativeCount);
        ratReliability = (RatingBar) v.findViewById(R.id.ratReliability);
        ratKindness = (RatingBar) v.findViewById(R.id.ratKindness);
        ratCommunication = (RatingBar) v.findViewById(R.id.ratCommunication);
        ratCleanliness = (RatingBar) v.findViewById(R.id.ratCleanliness);
        txtComments = (TextView) v.findViewById(R.id.txtComments);

        ratings = new ArrayList<>();

        // The adapter keeps this list reference, so fillFields changes it in place instead of
        // assigning a new list.
        ratingsAdapter = new RatingsAdapter(activity, R.layout.row_profile_rating, ratings);

        RecyclerView rvRatings = (RecyclerView) v.findViewById(R.id.listProfileRatings);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);

        rvRatings.setLayoutManager(mLayoutManager);
        rvRatings.setItemAnimator(new DefaultItemAnimator());
        rvRatings.setAdapter(ratingsAdapter);
    }

    /**
     * Any argument other than the view state may be null. A null count is shown as 0, and null
     * itemized or average data leaves those views as they were.
     */
    public void fillFields(List<Rating> newRatings, Integer ratingsCount, ItemizedRatingsCount itemizedRatingsCount, AverageDetailedRatings averageDetailedRatings) {

        if (ratingsCount == null)
            ratingsCount = 0;

        // Resets to the empty state first, so a previously visible box is hidden again if this
        // call brings no ratings.
        txtComments.setText("(0)");
        boxProfileRatings.setVisibility(View.GONE);

        // The box depends on the list, not on ratingsCount. For example, an empty list with
        // ratingsCount 5 still shows "(0)" and hides the box.
        if (newRatings == null || newRatings.size() <= 0) {
            // There are no ratings
            txtComments.setText("(0)");
            boxProfileRatings.setVisibility(View.GONE);

            return;
        }

        // There are some ratings
        txtComments.setText(String.format(Locale.getDefault(), "(%d)", ratingsCount));
        boxProfileRatings.setVisibility(View.VISIBLE);

        // The header shows ratingsCount rather than the list size, so it can differ from the
        // number of rows shown below.
        if (itemizedRatingsCount != null) {
            txtRatingPositiveCount.setText(String.format(Locale.getDefault(), "%d", itemizedRatingsCount.positive));
            txtRatingNeutralCount.setText(String.format(Locale.getDefault(), "%d", itemizedRatingsCount.neutral));
            txtRatingNegativeCount.setText(String.format(Locale.getDefault(), "%d", itemizedRatingsCount.negative));
        }

        // The star bars are only rebound when averages are present; otherwise they keep the values
        // from an earlier call.
        if (averageDetailedRatings != null) {
            // There are detailed ratings
            FormUtils.bindRatingStars(averageDetailedRatings.reliability, ratReliability);
            FormUtils.bindRatingStars(averageDetailedRatings.kindness, ratKindness);
            FormUtils.bindRatingStars(averageDetailedRatings.communication, ratCommunication);
            FormUtils.bindRatingStars(averageDetailedRatings.cleanliness, ratCleanliness);
        }

        // Only unlocked ratings are shown
        ratings.clear();
        // Only unlocked entries reach the adapter. For example, 3 ratings with 1 unlocked give a
        // single row while the header still shows the full count.
        int i = 0;
        for (Rating r : newRatings) {
            if (r.unlocked) {
                ratings.add(r);
                i++;
            }
        }

        // Needed because the list was mutated in place; without it the RecyclerView keeps showing
        // stale rows.
        ratingsAdapter.notifyDataSetChanged();
    }
}
