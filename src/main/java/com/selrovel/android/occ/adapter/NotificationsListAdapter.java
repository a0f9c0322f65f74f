/*
 * Shows interaction notifications in a list with sticky section headers that group rows by result
 * type. Each item wraps a UserInteraction with its result type and a count. getView fills a row
 * with the other party's name, picture and a type-specific description. getHeaderView builds a
 * header reading "count + type word". getHeaderId returns the type's ordinal, so neighbouring
 * items of the same type share one header. Both row and header views are recycled through view
 * holders stored as view tags.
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
import com.selrovel.android.occ.util.DataUtils;
import com.squareup.picasso.Picasso;

import de.torralix.occ.models.Message;
import de.torralix.occ.models.Offer;
import de.torralix.occ.models.Rental;
import de.torralix.occ.models.Request;
import de.torralix.occ.models.User;
import de.torralix.occ.models.UserInteraction;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class NotificationsListAdapter extends ArrayAdapter<NotificationsListAdapter.NotificationWithHeaderInfo> implements StickyListHeadersAdapter {
    protected int resRowId;
    private final int resHeaderId;

    private LayoutInflater mInflater;


    /**
     * The row layout is passed to ArrayAdapter but also kept in resRowId, because getView inflates
     * the row itself and never uses the superclass's own view creation.
     */
    public NotificationsListAdapter(Context context, int rowLayout, int headerLayout) {
        super(context, rowLayout);
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        resRowId = rowLayout;
        resHeaderId = headerLayout;
    }

    public static class NotificationWithHeaderInfo {
        public final UserInteraction interaction;
        /**
         * Chooses both the header group and the class that interaction.thing is cast to in
         * bindData, so it must match the real type of thing.
         */
        private final ResultType resultType;
        /**
         * Shown as the number in the header and picks the singular word when it equals 1.
         */
        private final int resultCount;

        public NotificationWithHeaderInfo(final UserInteraction interaction, ResultType resultType, int resultCount) {
            this.interaction = interaction;
            this.resultType = resultType;
            this.resultCount = resultCount;
        }
    }

    public static enum ResultType {
        REQUEST,
        RENTAL,
        OFFER,
        MESSAGE
    }

    private static class HeaderViewHolder {
        public final TextView txt_title;

        public HeaderViewHolder(View headerView) {
            txt_title = (TextView) headerView.findViewById(R.id.txt_title);
        }
    }

    private static class ViewHolder {
        public final ImageView img;
        public final TextView txt_nick;
        public final TextView txt_description;

        public ViewHolder(View rowView) {
            img = (ImageView) rowView.findViewById(R.id.img);
            txt_nick = (TextView) rowView.findViewById(R.id.txt_nick);
            txt_description = (TextView) rowView.findViewById(R.id.txt_description);
        }
    }

    /**
     * A recycled convertView already carries its ViewHolder as a tag, so findViewById runs only
     * once per inflated row.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(resRowId, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        bindData(holder, position);


        return convertView;
    }

    /**
     * Every field is set on each call, because a recycled holder still shows the previous row's
     * data otherwise.
     */
    protected void bindData(ViewHolder holder, int position) {
        final NotificationWithHeaderInfo interaction = getItem(position);
        User user = interaction.interaction.partner;

        // The role tells which side of the interaction the current user is on: when it is
        // "partner", the counterpart shown is the initiator; in every other case it is the
        // partner.
        if (interaction.interaction.role.equals("partner")) {
            user = interaction.interaction.initiator;
        }

        if(user.name != null)
            holder.txt_nick.setText(user.name);
        else
            holder.txt_nick.setText("");

        // Without a picture the image is set to transparent, so a recycled row does not keep the
        // old photo.
        if(user.picture != null)
            Picasso.with(getContext()).load(user.picture.url).into(holder.img);
        else
            holder.img.setImageResource(android.R.color.transparent);

        // The description is cleared first, so a row whose dates or message are null ends up blank
        // instead of showing stale text.
        holder.txt_description.setText("");

        switch (interaction.resultType) {
            case RENTAL:
                final Rental item = (Rental) interaction.interaction.thing;
                // The date range is shown only when both ends exist, with "from" on the first line
                // and "until" on the second.
                if (item.from != null && item.until != null) {
                    holder.txt_description.setText(DataUtils.dateTimeHeaderFormat(getContext(), item.from)+"\n"+(DataUtils.dateTimeHeaderFormat(getContext(), item.until)));
                }
                break;
            case REQUEST:
                final Request item2 = (Request) interaction.interaction.thing;
                if (item2.from != null && item2.until != null) {
                    holder.txt_description.setText(DataUtils.dateTimeHeaderFormat(getContext(), item2.from)+"\n"+(DataUtils.dateTimeHeaderFormat(getContext(), item2.until)));
                }
                break;
            case OFFER:
                final Offer item3 = (Offer) interaction.interaction.thing;
                if (item3.from != null && item3.until != null) {
                    holder.txt_description.setText(DataUtils.dateTimeHeaderFormat(getContext(), item3.from)+"\n"+(DataUtils.dateTimeHeaderFormat(getContext(), item3.until)));
                }
                break;
            case MESSAGE:
                final Message item4 = (Message) interaction.interaction.thing;
                if (item4.message != null) {
                    holder.txt_description.setText(item4.message);
                }
                break;
        }


    }

    @Override
    public View getHeaderView(int i, View convertView, ViewGroup viewGroup) {
        HeaderViewHolder headerHolder;

        // reuse views
        if (convertView == null) {
            convertView = mInflater.inflate(resHeaderId, viewGroup, false);

            // configure view holder
            headerHolder = new HeaderViewHolder(convertView);
            convertView.setTag(headerHolder);
        } else {
            headerHolder = (HeaderViewHolder) convertView.getTag();
        }

        bindHeaderData(headerHolder, i);

        return convertView;
    }

    /**
     * Reads the item at the given position and pairs its count with a singular or plural word. For
     * example, RENTAL with count 1 gives "1 BUCHUNG", and count 3 gives "3 BUCHUNGEN".
     */
    protected void bindHeaderData(HeaderViewHolder headerHolder, int position) {
        final NotificationWithHeaderInfo interaction = getItem(position);

        String title = "";

        switch (interaction.resultType) {
            case RENTAL:
                title = "BUCHUNGEN";
                if (interaction.resultCount == 1)
                    title = "BUCHUNG";
                break;
            case REQUEST:
                title = "ANFRAGEN";
                if (interaction.resultCount == 1)
                    title = "ANFRAGE";
                break;
            case OFFER:
                title = "ANGEBOTE";
                if (interaction.resultCount == 1)
                    title = "ANGEBOT";
                break;
            case MESSAGE:
                title = "NACHRICHTEN";
                if (interaction.resultCount == 1)
                    title = "NACHRICHT";
                break;
        }

        final String txt_title = interaction.resultCount + " " + title;
        headerHolder.txt_title.setText(txt_title);

    }

    @Override
    public long getHeaderId(int i) {
        // Returning the enum ordinal gives every result type a fixed header id, so rows of the
        // same type fall under one header.
        return getItem(i).resultType.ordinal();
    }
}
