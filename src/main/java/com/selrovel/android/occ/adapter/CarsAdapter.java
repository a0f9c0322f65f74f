/*
 * Shows a list of Car objects: createView inflates or recycles a row and attaches a ViewHolder,
 * and bindData fills in the nick, a rounded-up daily price, the model with its plate, the car
 * image and a dimming overlay for cars whose state is not ready. The row's user image and distance
 * views are hidden on every bind.
 */
package com.selrovel.android.occ.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrovel.android.occ.R;
import com.selrovel.android.occ.util.ImageUtils;

import de.torralix.occ.models.Car;

public class CarsAdapter extends ArrayAdapter<Car> {

    private LayoutInflater mInflater;
    protected int resRowId;

    public CarsAdapter(Context context, int resource) {
        super(context, resource);

        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        resRowId = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = createView(convertView, parent);

        // The cast relies on createView having tagged the row, so convertView must be one of this
        // adapter's own rows.
        bindData((ViewHolder) rowView.getTag(), position);

        return rowView;
    }

    protected View createView(View convertView, ViewGroup parent) {
        View rowView = convertView;

        if (rowView == null) {
            rowView = mInflater.inflate(resRowId, parent, false);

            rowView.setTag(new ViewHolder(rowView));
        }

        return rowView;
    }

    /**
     * Every view it touches is set in all branches, since recycled rows still carry values from
     * the previous car.
     */
    protected void bindData(ViewHolder holder, int position) {
        // we hide non-used elements here
        holder.imgUser.setVisibility(View.GONE);
        holder.imageView_dinstance.setVisibility(View.GONE);
        holder.txtDistance.setVisibility(View.GONE);
        holder.txtDistanceLabel.setVisibility(View.GONE);

        final Car car = getItem(position);

        holder.txtCarNick.setText("\"" + car.nick + "\"");

        // Rounds the daily price up and drops the decimals in the configuration locale, so 12.3
        // becomes 13.0 and shows as "13 €". A null price hides the whole tag, while the subline
        // below is set either way.
        if (car.toPayPerDay != null) {
            float priceRaw = car.toPayPerDay.floatValue();
            double price = Math.ceil(priceRaw);
            holder.txtPrice.setText(String.format(getContext().getResources().getConfiguration().locale, "%.0f €", price));
            holder.priceTag.setVisibility(View.VISIBLE);
        } else {
            holder.priceTag.setVisibility(View.GONE);
        }
        holder.txtPrice_subline.setText(R.string.carfinder_pricelabel_perday);

        // Images
        ImageUtils.loadCarImageInto(getContext(), holder.imgCar, car, ImageUtils.ImageSize.IMAGE_ORIGINAL);

        StringBuilder sb = new StringBuilder();

        // Builds manufacturer, a space and the model, then " (plate)" when a license number
        // exists. Without a car model the text starts with that space, with neither value it is
        // empty, and carManufacturer must be set whenever carModel is.
        if (car.carModel != null) {
            sb.append(car.carModel.carManufacturer.name); // Audi
            sb.append(" ");
            sb.append(car.carModel.modelName); // A1

        }
        if (car.licenseNumber != null) {
            sb.append(" ");
            sb.append("(");
            sb.append(car.licenseNumber);
            sb.append(")");
        }

        holder.txtCarModel.setText(sb.toString());

        // hidden overlay
        if (car.state != null) {
            // Only state "ready" shows the car plain; any other state shows the overlay and halves
            // the image alpha, and a null state looks the same as ready.
            if (car.state.equals("ready")) {
                holder.imgHiddenOverlay.setVisibility(View.GONE);
                holder.imgCar.setAlpha(1f);
            } else {
                holder.imgHiddenOverlay.setVisibility(View.VISIBLE);
                holder.imgCar.setAlpha(0.5f);
            }
        } else {
            holder.imgHiddenOverlay.setVisibility(View.GONE);
            holder.imgCar.setAlpha(1f);
        }
    }

    /**
     * Caches the row's child views once per inflated row, including the overlay image.
     */
    private static class ViewHolder {
        public final TextView txtCarNick;
        public final TextView txtCarModel;
        public final ImageView imageView_dinstance;
        public final TextView txtDistance;
        public final TextView txtDistanceLabel;
        public final ViewGroup priceTag;
        public final TextView txtPrice;
        public final TextView txtPrice_subline;
        public final ImageView imgCar;
        public final ImageView imgUser;

        public final ImageView imgHiddenOverlay;

        public ViewHolder(View rowView) {
            this.txtCarNick = (TextView) rowView.findViewById(R.id.txtCarNick);
            this.txtCarModel = (TextView) rowView.findViewById(R.id.txtCarModel);
            this.imageView_dinstance = (ImageView) rowView.findViewById(R.id.imageView_distance);
            this.txtDistance = (TextView) rowView.findViewById(R.id.txtDistance);
            this.txtDistanceLabel = (TextView) rowView.findViewById(R.id.txtDistanceLabel);
            this.priceTag = (ViewGroup) rowView.findViewById(R.id.priceTag);
            this.txtPrice = (TextView) rowView.findViewById(R.id.txtPrice);
            this.txtPrice_subline = (TextView) rowView.findViewById(R.id.txtPrice_subline);
            this.imgCar = (ImageView) rowView.findViewById(R.id.imgCar);
            this.imgUser = (ImageView) rowView.findViewById(R.id.imgUser);
            this.imgHiddenOverlay = (ImageView) rowView.findViewById(R.id.imgHiddenOverlay);
        }
    }
}
