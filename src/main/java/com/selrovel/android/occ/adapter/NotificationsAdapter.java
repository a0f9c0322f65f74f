package com.selrovel.android.occ.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrovel.android.occ.R;
import com.selrovel.android.occ.model.SystemMessageWrapper;
import com.squareup.picasso.Picasso;

public class NotificationsAdapter extends ArrayAdapter<SystemMessageWrapper.Item> {

    private LayoutInflater mInflater;


    public NotificationsAdapter(Context context) {
        // getView is overridden, so ArrayAdapter never inflates the layout id passed here; -1 only
        // fills the constructor argument.
        super(context, -1);
        mInflater = LayoutInflater.from(context);
    }


    /**
     * Creates and binds a item-list-view
     * @param position The raw position of the item in the adapter
     * @param convertView The view to reuse - might be null
     * @param parent The parent of the view
     * @return The new created view
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = createView(position, convertView, parent);
        SystemMessageWrapper.Item item = getItem(position);
        // The cast holds because createView tags every inflated row with a ViewHolderItem. Any
        // convertView handed back must be a row this adapter created.
        bindDataItem((ViewHolderItem)rowView.getTag(), item);

        return rowView;
    }


    /**
     * Creates the list-view and caches the references
     * @param position The raw position of the item in the adapter
     * @param convertView The view to reuse - might be null
     * @param parent The parent of the view
     * @return The new created view
     */
    protected View createView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        SystemMessageWrapper.Item item = getItem(position);

        // reuse views
        if (rowView == null) {
            rowView = mInflater.inflate(R.layout.row_notification, parent, false);

            // configure view holder
            rowView.setTag(new ViewHolderItem(rowView));
        }

        // The background is set on every call, not only on inflate, because a recycled row still
        // carries the previous item's background.
        if (item.seenInStream) {
            rowView.setBackgroundResource(R.drawable.selector_white_to_yellow);
        } else {
            rowView.setBackgroundResource(R.drawable.selector_bluelight_to_yellow);
        }

        return rowView;
    }


    /**
     * Binds the data to the given views
     * @param holder Holds the reference to the already created views
     */
    protected void bindDataItem(ViewHolderItem holder, @NonNull SystemMessageWrapper.Item item) {
        holder.txtTitle.setText(item.title);
        holder.txtPreview.setText(item.preview);

        Picasso.with(getContext()).cancelRequest(holder.image);
        if (item instanceof SystemMessageWrapper.ItemText) {
            holder.image.setImageResource(((SystemMessageWrapper.ItemText) item).imageRes);
        } else if (item instanceof SystemMessageWrapper.ItemWeb) {
            SystemMessageWrapper.ItemWeb webItem = (SystemMessageWrapper.ItemWeb) item;

            if (webItem.imageUrl != null) {
                Picasso.with(getContext())
                        .load(webItem.imageUrl)
                        .into(holder.image);
            } else {
                // A web item without an image URL falls back to the info icon.
                holder.image.setImageResource(R.drawable.ic_notification_info);
            }
        } else {
            // Resource id 0 clears the image, so a recycled row does not keep the previous item's
            // picture.
            holder.image.setImageResource(0);
        }

        // Both branches set the line limits, because a recycled row keeps the limits of whatever
        // item it showed before.
        if (item instanceof SystemMessageWrapper.ItemWeb) {
            holder.txtTitle.setMaxLines(2);
            holder.txtPreview.setMaxLines(3);
        } else {
            holder.txtTitle.setMaxLines(Integer.MAX_VALUE);
            holder.txtPreview.setMaxLines(Integer.MAX_VALUE);
        }
    }


    /**
     * Holds a reference to the views inside the list item
     */
    private static class ViewHolderItem {
        public ImageView image;
        public TextView txtTitle;
        public TextView txtPreview;

        public ViewHolderItem(View rowView) {
            image = (ImageView) rowView.findViewById(R.id.image);
            txtTitle = (TextView) rowView.findViewById(R.id.txtTitle);
            txtPreview = (TextView) rowView.findViewById(R.id.txtPreview);
        }
    }
}
