// Stand-in for DynamicGrid's org.askerov.dynamicgrid.BaseDynamicGridAdapter: a BaseAdapter over a list
// of items with stable ids (an item keeps its id, and equal items share one, while it is in the list),
// which DynamicGridView can reorder. Subclasses supply getView. The column count is the grid's
// (android:numColumns); the one given here is not used.
package org.askerov.dynamicgrid;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class BaseDynamicGridAdapter extends BaseAdapter {
    public static final int INVALID_ID = -1;

    private final Context context;
    private final List<Object> items = new ArrayList<>();
    private final HashMap<Object, Integer> idOfItem = new HashMap<>();
    private int nextId = 0;

    protected BaseDynamicGridAdapter(Context context, int columnCount) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void add(Object item) {
        addStableId(item);
        items.add(item);
        notifyDataSetChanged();
    }

    public void add(int position, Object item) {
        addStableId(item);
        items.add(position, item);
        notifyDataSetChanged();
    }

    public void remove(Object item) {
        if (items.remove(item)) {
            if (!items.contains(item)) {
                idOfItem.remove(item);
            }
            notifyDataSetChanged();
        }
    }

    /** Replaces all items with those of the list. */
    public void set(List<?> list) {
        items.clear();
        idOfItem.clear();
        for (Object item : list) {
            addStableId(item);
            items.add(item);
        }
        notifyDataSetChanged();
    }

    /** Moves the item at originalPosition to newPosition; the items in between shift by one. */
    public void reorderItems(int originalPosition, int newPosition) {
        if (originalPosition == newPosition) {
            return;
        }
        items.add(newPosition, items.remove(originalPosition));
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        if (position < 0 || position >= items.size()) {
            return INVALID_ID;
        }
        Integer id = idOfItem.get(items.get(position));
        return id != null ? id : INVALID_ID;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    private void addStableId(Object item) {
        if (!idOfItem.containsKey(item)) {
            idOfItem.put(item, nextId++);
        }
    }
}
