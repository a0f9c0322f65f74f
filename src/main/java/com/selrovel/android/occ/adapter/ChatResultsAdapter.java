/*
 * Lays out a chat as message bubbles grouped under sticky day headers. Each ChatWithHeaderInfo
 * works out at construction whether the current user sent the message. bindData uses that result
 * to place the bubble right or left, with matching background, padding and text colour. For
 * StickyListHeadersAdapter, getHeaderId maps every message to midnight of its day, so messages of
 * one day share a header, and getHeaderView fills that header with the day of the item at the
 * given position.
 */
package com.selrovel.android.occ.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrovel.android.occ.R;
import com.selrovel.android.occ.util.DataUtils;

import de.torralix.occ.Api;
import de.torralix.occ.models.UserInteraction;

import java.util.Calendar;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class ChatResultsAdapter extends ArrayAdapter<ChatResultsAdapter.ChatWithHeaderInfo>
        implements StickyListHeadersAdapter {
    private LayoutInflater mInflater;
    protected int resRowId;
    private final int resHeaderId;
    private final Context context;
    /**
     * Side paddings in pixels, converted once from 5dp and 100dp using the screen density; at
     * density 2.0 they come to 10 and 200 px.
     */
    private final int paddingStartMessageBody;
    private final int paddingEndMessageBody;

    public ChatResultsAdapter(Context context, int resource, int resHeaderId) {
        super(context, resource);

        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        resRowId = resource;
        this.resHeaderId = resHeaderId;
        this.context = context;

        float paddingStartInDp = 5;
        float paddingEndInDp = 100;
        final Resources resources = context.getResources();
        final float scale = resources.getDisplayMetrics().density;

        paddingStartMessageBody = (int) (paddingStartInDp * scale);
        paddingEndMessageBody = (int) (paddingEndInDp * scale);
    }

    public enum ResultType {
        OWN, PARTNER;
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

    /**
     * Own messages get the wide padding on the left, which pushes the bubble right, and partner
     * messages get it on the right. The gravities are fixed LEFT and RIGHT, so the layout does not
     * mirror for right-to-left locales, and the annotation silences the lint warning about that.
     */
    @SuppressLint("RtlHardcoded")
    protected void bindData(ViewHolder holder, int position) {
        ChatWithHeaderInfo interaction = getItem(position);

        if (interaction.resultType == ResultType.OWN) {
            holder.ll_container.setGravity(Gravity.RIGHT);
            holder.ll_container2.setGravity(Gravity.RIGHT);
            holder.ll_container2.setBackgroundResource(R.drawable.chat_right_message);
            holder.ll_container.setPadding(paddingEndMessageBody, 0, paddingStartMessageBody, 0);
            holder.txt_message.setTextColor(context.getResources().getColor(R.color.white));
            holder.txt_date.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            holder.ll_container.setGravity(Gravity.LEFT);
            holder.ll_container2.setGravity(Gravity.LEFT);
            holder.ll_container2.setBackgroundResource(R.drawable.chat_left_message);
            holder.ll_container.setPadding(paddingStartMessageBody, 0, paddingEndMessageBody, 0);
            holder.txt_message.setTextColor(context.getResources().getColor(R.color.blue));
            holder.txt_date.setTextColor(context.getResources().getColor(R.color.blue));
        }

        // A null message or time leaves that view untouched, so it keeps the text of the row
        // previously bound to it.
        if (interaction.message != null) {
            holder.txt_message.setText(interaction.message);
        }

        if (interaction.time != null) {
            holder.txt_date.setText(DataUtils.dateTimeFormat(context, interaction.time));
        }
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;

        HeaderViewHolder headerHolder;

        if (rowView == null) {
            rowView = mInflater.inflate(resHeaderId, parent, false);
            headerHolder = new HeaderViewHolder(rowView);
            rowView.setTag(headerHolder);
        } else {
            headerHolder = (HeaderViewHolder) rowView.getTag();
        }

        bindHeaderData(headerHolder, position);

        return rowView;
    }

    /**
     * Shows the extended day format of the item at position; every item in a header group has the
     * same day, so any of them yields the same date.
     */
    protected void bindHeaderData(HeaderViewHolder headerHolder, int position) {
        ChatWithHeaderInfo headerInfo = getItem(position);

        if (headerInfo.time != null) {
            headerHolder.txt_date.setText(DataUtils.dateDayFormatExtended(context, headerInfo.time));
        }
    }

    @Override
    public long getHeaderId(int i) {
        // Clones before truncating so the stored Calendar keeps its time, and time must be
        // non-null. Fields are zeroed in the calendar's own time zone, so 09:10 and 21:45 on the
        // same day give the same millis and therefore one header.
        Calendar ithInteractionTimeCalendar = (Calendar) getItem(i).time.clone();
        ithInteractionTimeCalendar.set(Calendar.HOUR_OF_DAY, 0);
        ithInteractionTimeCalendar.set(Calendar.MINUTE, 0);
        ithInteractionTimeCalendar.set(Calendar.SECOND, 0);
        ithInteractionTimeCalendar.set(Calendar.MILLISECOND, 0);

        return ithInteractionTimeCalendar.getTimeInMillis();
    }

    /**
     * Holds the time, text and sender side of one interaction, with the side decided once at
     * construction rather than on each bind.
     */
    public static class ChatWithHeaderInfo {
        private final Calendar time;
        private final String message;
        private final ResultType resultType;

        public ChatWithHeaderInfo(UserInteraction interaction) {
            super();
            this.time = interaction.createdAt;
            this.message = interaction.message;
            // A current user must exist and the initiator token must be non-null, since equals is
            // called on it; a match marks the message OWN, and anything else PARTNER.
            final String currentUserToken = Api.getInstance().getCurrentUser().token;
            if (interaction.initiator.token.equals(currentUserToken)) {
                this.resultType = ResultType.OWN;
            } else {
                this.resultType = ResultType.PARTNER;
            }
        }
    }

    private static class ViewHolder {
        public final LinearLayout ll_container;
        public final LinearLayout ll_container2;
        public final TextView txt_message;
        public final TextView txt_date;

        public ViewHolder(View rowView) {
            this.ll_container = (LinearLayout) rowView.findViewById(R.id.ll_container);
            this.ll_container2 = (LinearLayout) rowView.findViewById(R.id.ll_container2);
            this.txt_message = (TextView) rowView.findViewById(R.id.txt_message);
            this.txt_date = (TextView) rowView.findViewById(R.id.txt_date);
        }
    }

    private static class HeaderViewHolder {
        public final TextView txt_date;

        public HeaderViewHolder(View rowView) {
            this.txt_date = (TextView) rowView.findViewById(R.id.txt_date);
        }
    }
}
