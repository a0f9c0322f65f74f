/*
 * Lists damages as rows showing each damage's kind and first position. Rows are reused through a
 * view holder tagged on each inflated view, and ToStringWrapper turns the damage values into
 * display text.
 */
package com.selrovel.android.occ.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selrovel.android.occ.R;
import com.selrovel.android.occ.ToStringWrapper;

import de.torralix.occ.models.Damage;

public class DamageAdapter extends ArrayAdapter<Damage> {

    private LayoutInflater mInflater;
    protected int resRowId;

    public DamageAdapter(Context context, int resource) {
        super(context, resource);

        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        resRowId = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = createView(convertView, parent);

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
     * A null item leaves the recycled views as they were. Only the first entry of positions is
     * shown, and a null or empty list shows "-".
     */
    protected void bindData(ViewHolder holder, int position) {
        Damage damage = getItem(position);

        if (damage != null) {
            holder.txtTitle.setText(ToStringWrapper.DAMAGE_KIND.apply(damage.kind));

            if (damage.positions != null && damage.positions.size() > 0) {
                holder.txtPosition.setText(ToStringWrapper.DAMAGE_POSITION.apply(damage.positions.get(0)));
            } else {
                holder.txtPosition.setText("-");
            }
        }
    }

    /**
     * Holds the title and position views, looked up once per inflated row.
     */
    private static class ViewHolder {
        public final TextView txtTitle;
        public final TextView txtPosition;

        public ViewHolder(View rowView) {
            this.txtTitle = (TextView) rowView.findViewById(R.id.txtTitle);
            this.txtPosition = (TextView) rowView.findViewById(R.id.txtPosition);
        }
    }
}
