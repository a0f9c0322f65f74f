/*
 * Renders car search-result rows: getView reuses or inflates a row and caches its child views in a
 * ViewHolder, and bindData fills them from the item's Car through a CarHandler. Labels differ for
 * cars with a company and cars without one. The shared isExactPrice flag switches every row's
 * price tag between exact and per-day style. The owner image opens a profile through one cached
 * listener shared by all rows, and each row stores its owner User in that image's tag so the
 * listener knows which profile to open.
 */
package com.selrovel.android.occ.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrovel.android.occ.CarHandler;
import com.selrovel.android.occ.R;
import com.selrovel.android.occ.activity.MainActivity;
import com.selrovel.android.occ.fragment.ProfileFragment;
import com.selrovel.android.occ.util.DataUtils;
import com.selrovel.android.occ.util.ImageUtils;

import de.torralix.occ.models.Car;
import de.torralix.occ.models.EnumDistanceMax;
import de.torralix.occ.models.User;

import java.util.Calendar;
import java.util.Locale;

public class CarResultsAdapter extends ArrayAdapter<CarResultsAdapter.CarWithHeaderInfo> {
    private LayoutInflater mInflater;
    private Context mContext;
    protected int resRowId;
    /**
     * Sets the price style for every row bound from now on; rows already on screen keep their old
     * style until getView binds them again.
     */
    private boolean isExactPrice;
    /**
     * Built lazily by profileClicked() or replaced by setProfileClickedListener; one instance
     * serves all rows.
     */
    private View.OnClickListener profileClicked;

    public CarResultsAdapter(Context context, int resource) {
        super(context, resource);

        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        resRowId = resource;
        this.isExactPrice = false;
    }

    /**
     * Kind of result a header describes, held in CarWithHeaderInfo.headerResultType.
     */
    public enum ResultType {
        HIT, SUGGESTION;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;

        ViewHolder holder;

        // A null convertView means there is no row to recycle. A new row is inflated with parent
        // for its layout params but not attached, since the list adds it itself, and it is tagged
        // with its holder so later recycling skips findViewById.
        if (rowView == null) {
            rowView = mInflater.inflate(resRowId, parent, false);
            holder = new ViewHolder(rowView);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        bindData(holder, position);

        return rowView;
    }

    protected void bindData(ViewHolder holder, int position) {
        CarWithHeaderInfo car = getItem(position);

        CarHandler carHandler = new CarHandler(car.car);

        // With a company set, the nick view shows getModel() and the model view shows
        // getUsername(). Otherwise the nick view reads as the possessive of the username followed
        // by the nick in quotes, so nick X gives <possessive> "X", and the model view shows year
        // and model.
        if (car.car.company != null) {
            holder.txtCarNick.setText(carHandler.getModel());
            holder.txtCarModel.setText(carHandler.getUsername());
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append(DataUtils.toPossessive(carHandler.getUsername()));
            sb.append(" \"");
            sb.append(carHandler.getNick());
            sb.append("\"");
            holder.txtCarNick.setText(sb.toString());
            holder.txtCarModel.setText(carHandler.getYearAndModel());
        }
        // A count of 12 shows as "(12)". A null count hides both the text and the icon with GONE
        // so they take no space. Both branches set every value because rows are recycled.
        if (car.car.ratingsCount != null) {
            holder.txtCarRatingsCount.setText(String.format(Locale.getDefault(), "(%d)", car.car.ratingsCount));
            holder.txtCarRatingsCount.setVisibility(View.VISIBLE);
            holder.imgRatingsCount.setVisibility(View.VISIBLE);
        } else {
            holder.txtCarRatingsCount.setText("");
            holder.txtCarRatingsCount.setVisibility(View.GONE);
            holder.imgRatingsCount.setVisibility(View.GONE);
        }

        // An empty distance hides the label and icon with INVISIBLE, which keeps their space so
        // the row layout does not shift; the distance text is set in both branches.
        if (carHandler.getDistance().isEmpty()) {
            holder.txtDistanceLabel.setVisibility(View.INVISIBLE);
            holder.imageView_dinstance.setVisibility(View.INVISIBLE);
            holder.txtDistance.setText(carHandler.getDistance());
        } else {
            holder.txtDistanceLabel.setVisibility(View.VISIBLE);
            holder.imageView_dinstance.setVisibility(View.VISIBLE);
            holder.txtDistance.setText(carHandler.getDistance());
        }

        // Exact mode shows getPricing() with an empty subline; otherwise the rounded daily price
        // and the per-day label are shown on a different tag background.
        if (this.isExactPrice) {
            holder.priceTag.setBackgroundResource(R.drawable.pricetag_exact);
            holder.txtPrice.setText(carHandler.getPricing());
            holder.txtPrice_subline.setText("");
        } else {
            holder.priceTag.setBackgroundResource(R.drawable.pricetag_daily);
            holder.txtPrice.setText(carHandler.getPricingPerDay_rounded());
            holder.txtPrice_subline.setText(R.string.carfinder_pricelabel_perday);
        }

        // Images
        ImageUtils.loadCarImageInto(getContext(), holder.imgCar, car.car, ImageUtils.ImageSize.IMAGE_CARFINDER);
        ImageUtils.loadUserImageInto(getContext(), holder.imgUser, car.car.user, ImageUtils.ImageSize.IMAGE_MEDIUM);

        // profile button
        holder.imgUser.setTag(car.car.user);
        // The same cached listener goes on every row; the tag set just above tells it which user
        // to open.
        holder.imgUser.setOnClickListener(profileClicked());
    }

    /**
     * Pairs a Car with optional header values; the constructor sets only car, so all header fields
     * stay null until assigned directly.
     */
    public static class CarWithHeaderInfo {
        public Car car;

        // for header in list
        public Integer headerHitCount;
        public EnumDistanceMax headerDistance;
        public Calendar headerDateFrom;
        public Calendar headerDateUntil;
        public ResultType headerResultType;

        public CarWithHeaderInfo(Car car) {
            super();
            this.car = car;
        }

    }

    /**
     * Holds the row's child views, looked up once per inflated row and reused on every rebinding.
     */
    private static class ViewHolder {
        public final TextView txtCarNick;
        public final TextView txtCarRatingsCount;
        public final ImageView imgRatingsCount;
        public final TextView txtCarModel;
        public final TextView txtDistance;
        public final ViewGroup priceTag;
        public final TextView txtPrice;
        public final TextView txtPrice_subline;
        public final ImageView imgCar;
        public final ImageView imgUser;
        public final TextView txtDistanceLabel;
        public final ImageView imageView_dinstance;

        public ViewHolder(View rowView) {
            this.txtCarNick = (TextView) rowView.findViewById(R.id.txtCarNick);
            this.txtCarRatingsCount = (TextView) rowView.findViewById(R.id.txtCarRatingsCount);
            this.imgRatingsCount = (ImageView) rowView.findViewById(R.id.imgRatingsCount);
            this.txtCarModel = (TextView) rowView.findViewById(R.id.txtCarModel);
            this.txtDistance = (TextView) rowView.findViewById(R.id.txtDistance);
            this.priceTag = (ViewGroup) rowView.findViewById(R.id.priceTag);
            this.txtPrice = (TextView) rowView.findViewById(R.id.txtPrice);
            this.txtPrice_subline = (TextView) rowView.findViewById(R.id.txtPrice_subline);
            this.imgCar = (ImageView) rowView.findViewById(R.id.imgCar);
            this.imgUser = (ImageView) rowView.findViewById(R.id.imgUser);
            this.txtDistanceLabel = (TextView) rowView.findViewById(R.id.txtDistanceLabel);
            this.imageView_dinstance = (ImageView) rowView.findViewById(R.id.imageView_distance);
        }
    }

    // **********************************************************************
    // custom

    public void setIsExactPrice(boolean isExactPrice) {
        this.isExactPrice = isExactPrice;
    }

    /**
     * Builds the default listener on the first call and returns the cached one afterwards; after
     * setProfileClickedListener(null), the next call builds it anew.
     */
    protected View.OnClickListener profileClicked() {
        if (this.profileClicked == null) {
            this.profileClicked = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Reads the User that bindData put in the tag. The click opens the profile
                    // only when the context is a MainActivity; otherwise nothing happens.
                    final User user = (User) v.getTag();

                    ProfileFragment gotoFragment = ProfileFragment.newInstance(user);

                    if (mContext instanceof MainActivity) {
                        ((MainActivity) mContext).switchTo(gotoFragment, true);
                    }
                }
            };
        }

        return this.profileClicked;
    }

    /**
     * set the ClickListener.
     *
     * @param listener Listener to set
     */
    public void setProfileClickedListener(View.OnClickListener listener) {
        // Affects rows bound after this call; rows already bound keep the listener they were
        // given.
        this.profileClicked = listener;
    }
}
