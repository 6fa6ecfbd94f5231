/*
 * Stand-in for the drag-and-drop grid library's base adapter (the library is not served): a live
 * list of items with stable ids that the grid reorders.
 */
package org.askerov.dynamicgid;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The columnCount argument is ignored here, while the library's adapter stores it and reports it
 * from getColumnCount.
 */
public abstract class BaseDynamicGridAdapter extends BaseAdapter {

    private final Context context;
    private final List<Object> items = new ArrayList<>();
    private final Map<Object, Long> ids = new HashMap<>();
    private long nextId;

    protected BaseDynamicGridAdapter(Context context, int columnCount) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /**
     * The live list, in the order the grid shows it.
     */
    public List<?> getItems() {
        return items;
    }

    public void set(List<?> newItems) {
        items.clear();
        ids.clear();
        for (Object item : newItems) {
            items.add(item);
            ids.put(item, nextId++);
        }
        notifyDataSetChanged();
    }

    /**
     * Moves the item at one position to another; the items between shift by one.
     */
    public void reorderItems(int from, int to) {
        if (from == to || from < 0 || to < 0 || from >= items.size() || to >= items.size()) {
            return;
        }
        items.add(to, items.remove(from));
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
        Long id = ids.get(items.get(position));
        return id == null ? position : id;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
