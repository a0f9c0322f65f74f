package com.selrovel.android.occ.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrovel.android.occ.R;
import com.selrovel.android.occ.util.ImageUtils;

import de.torralix.occ.models.UserPartner;

/**
 * List of chat partners with the last message and an unread highlight.
 */
public class ChatsResultsAdapter extends ArrayAdapter<UserPartner> {
    private LayoutInflater mInflater;
    protected int resRowId;
    private View.OnClickListener profileButtonListener;

    public ChatsResultsAdapter(Context context, int resource) {
        super(context, resource);

        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        resRowId = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;

        ViewHolder holder;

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
        UserPartner user = getItem(position);

        if (user.name != null) {
            holder.txt_nick.setText(user.name);

        }

        if (user.lastMessage != null) {
            holder.txt_description.setText(user.lastMessage);
        }

        // The listener finds the clicked partner through the tag set on the image. A null listener
        // leaves the image without a click handler.
        holder.img.setOnClickListener(profileButtonListener);
        holder.img.setTag(user);

        // images
        ImageUtils.loadUserImageInto(getContext(), holder.img, user,
                ImageUtils.ImageSize.IMAGE_MEDIUM);

        // unread messages count
        if (user.newInStreamCount > 0) {
            holder.background.setBackgroundResource(R.drawable.selector_bluelight_to_yellow);
        } else {
            holder.background.setBackgroundResource(R.drawable.selector_white_to_yellow);
        }
    }

    private static class ViewHolder {
        public final LinearLayout background;
        public final ImageView img;
        public final TextView txt_nick;
        public final TextView txt_description;

        public ViewHolder(View rowView) {
            this.background = (LinearLayout) rowView.findViewById(R.id.background);
            this.img = (ImageView) rowView.findViewById(R.id.img);
            this.txt_nick = (TextView) rowView.findViewById(R.id.txt_nick);
            this.txt_description = (TextView) rowView.findViewById(R.id.txt_description);
        }
    }

    // **********************************************************************
    // custom

    /**
     * set the ClickListener.
     *
     * @param listener Listener to set
     */
    public void setProfileButtonListener(View.OnClickListener listener) {
        this.profileButtonListener = listener;
    }

    /**
     * Returns the partner's token, not a numeric id.
     */
    public String getUserID(int position) {
        UserPartner user = getItem(position);
        return user.token;
    }

    public String getPartnerName(int position) {
        UserPartner user = getItem(position);
        return user.name;
    }
}
