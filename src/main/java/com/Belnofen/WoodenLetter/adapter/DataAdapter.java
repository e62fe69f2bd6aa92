/*
 * Holds a RecyclerView adapter's rows in a list and turns each change into the matching
 * RecyclerView notification. Subclasses supply the view holders and the binding. add, removeItem,
 * removeAt and clear also report to an optional ChangeListener, while setItems and addAll only
 * notify the view.
 */
package com.Belnofen.WoodenLetter.adapter;

import android.support.v7.widget.RecyclerView;

import com.Belnofen.WoodenLetter.feature.PairListBuilder;

import java.util.List;

public abstract class DataAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected List<T> items;
    private ChangeListener listener;

    /**
     * The builder's rows are cast to List<T> without a check, so a wrong element type only fails
     * later, when a row is used.
     */
    public DataAdapter(PairListBuilder builder) {
        items = (List<T>) builder.getRows();
    }

    /**
     * The list is stored by reference, so every change made below also changes the caller's list.
     */
    public DataAdapter(List<T> list) {
        items = list;
    }

    public List<T> getItems() {
        return items;
    }

    public void setListener(ChangeListener listener) {
        this.listener = listener;
    }

    public void add(T model) {
        items.add(model);
        notifyItemInserted(items.size() - 1);
        if (listener != null) listener.onChanged(this);
    }

    public void setItems(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public int removeItem(T item) {
        // Every equal item is removed and reported; -1 means none was in the list.
        int position = -1;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).equals(item)) {
                position = i;
                // Stepping i back keeps the scan on the element that shifted into this slot. For
                // [a, b, a] and item a, index 0 is removed and notified, the list becomes [b, a],
                // then index 1 is removed and notified, and 1 is returned.
                items.remove(i--);
                notifyItemRemoved(position);
            }
        }
        if (listener != null) listener.onChanged(this);
        return position;
    }

    public T getItem(int position) {
        return items.get(position);
    }

    public void clear() {
        if (items != null) items.clear();
        notifyDataSetChanged();
        if (listener != null) listener.onChanged(this);
    }

    public void addAll(List<T> results) {
        items.addAll(results);
        notifyDataSetChanged();
    }

    public void removeAt(int position) {
        items.remove(position);
        notifyItemRemoved(position);
        if (listener != null) listener.onChanged(this);
    }

    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    /**
     * The base method is empty, so a subclass overrides only what it needs. It is called after
     * add, removeItem, removeAt and clear.
     */
    public static abstract class ChangeListener {
        public void onChanged(DataAdapter dataAdapter) {

        }
    }
}
