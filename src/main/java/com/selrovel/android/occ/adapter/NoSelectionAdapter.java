package com.selrovel.android.occ.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

/**
 * Wraps a spinner adapter and puts a "nothing selected" row in front of its items. Position 0 is
 * that row: getItem(0) is null, so getSelectedItem() is null while nothing is chosen. Position n
 * is item n - 1 of the wrapped adapter, shown with the wrapped adapter's own views.
 */
public class NoSelectionAdapter extends BaseAdapter implements SpinnerAdapter {

    /**
     * Marks the views of the nothing-selected row, so they are never handed to the wrapped
     * adapter for reuse.
     */
    private static final Object NOTHING_SELECTED_TAG = new Object();

    private final SpinnerAdapter adapter;
    private final Context context;
    private final LayoutInflater layoutInflater;
    private final int nothingSelectedLayout;
    private final int nothingSelectedDropdownLayout;
    private String nothingSelectedString = "";

    /**
     * The dropdown shows the nothing-selected row with the same layout as the closed spinner.
     */
    public NoSelectionAdapter(SpinnerAdapter adapter, int nothingSelectedLayout, Context context) {
        this(adapter, nothingSelectedLayout, nothingSelectedLayout, context);
    }

    public NoSelectionAdapter(SpinnerAdapter adapter, int nothingSelectedLayout, int nothingSelectedDropdownLayout, Context context) {
        this.adapter = adapter;
        this.context = context;
        this.nothingSelectedLayout = nothingSelectedLayout;
        this.nothingSelectedDropdownLayout = nothingSelectedDropdownLayout;
        this.layoutInflater = LayoutInflater.from(context);

        // Changes of the wrapped adapter reach the spinner through this adapter.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        });
    }

    /**
     * The text of the nothing-selected row. Null shows an empty row.
     */
    public void setNothingSelectedString(String nothingSelectedString) {
        this.nothingSelectedString = nothingSelectedString == null ? "" : nothingSelectedString;
        notifyDataSetChanged();
    }

    public void setNothingSelectedStringResource(int resId) {
        setNothingSelectedString(context.getString(resId));
    }

    @Override
    public int getCount() {
        return adapter.getCount() + 1;
    }

    @Override
    public Object getItem(int position) {
        return position == 0 ? null : adapter.getItem(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position == 0 ? -1 : adapter.getItemId(position - 1);
    }

    @Override
    public boolean hasStableIds() {
        return adapter.hasStableIds();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position == 0) {
            return createNothingSelectedView(nothingSelectedLayout, parent);
        }
        return adapter.getView(position - 1, reusable(convertView), parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (position == 0) {
            return createNothingSelectedView(nothingSelectedDropdownLayout, parent);
        }
        return adapter.getDropDownView(position - 1, reusable(convertView), parent);
    }

    private View reusable(View convertView) {
        return convertView != null && convertView.getTag() == NOTHING_SELECTED_TAG ? null : convertView;
    }

    /**
     * The layout is either a TextView itself or holds one with the id android.R.id.text1, like
     * the layouts of an ArrayAdapter.
     */
    private View createNothingSelectedView(int layout, ViewGroup parent) {
        View view = layoutInflater.inflate(layout, parent, false);
        TextView textView = view instanceof TextView ? (TextView) view : (TextView) view.findViewById(android.R.id.text1);
        if (textView != null) {
            textView.setText(nothingSelectedString);
        }
        view.setTag(NOTHING_SELECTED_TAG);
        return view;
    }
}
