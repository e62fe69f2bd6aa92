/*
 * Gives one-layout list adapters a shared holder that caches child views it has looked up and
 * passes row clicks and long clicks, with the row position, to an optional ItemClickListener.
 * createHolder inflates the layout given to the constructor. onBindViewHolder casts each holder to
 * GenericHolder and calls bindItem, which subclasses override to fill the row.
 */
package com.Belnofen.WoodenLetter.adapter;

import android.app.Activity;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * This adapter uses one layout for every row. Subclasses bind rows through GenericHolder's
 * findView, setText and setImageResource.
 */
public abstract class GenericAdapter<T> extends DataAdapter<T, RecyclerView.ViewHolder> {
    protected LayoutInflater inflater;
    private int layoutResId;
    private ItemClickListener itemClickListener;

    protected GenericAdapter(Activity activity, List<T> items, @LayoutRes int layoutResId) {
        super(items);
        this.inflater = activity.getLayoutInflater();
        this.layoutResId = layoutResId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder builds GenericHolder; a subclass whose createHolder
        // returns another holder type would fail here.
        onBindViewHolder((GenericHolder) holder, position);
    }

    public void onBindViewHolder(GenericHolder holder, int position) {
        bindItem(holder, position);
    }

    /**
     * Empty by default; subclasses override it to fill a row.
     */
    public void bindItem(GenericHolder holder, int position) {
    }

    public GenericHolder createHolder(ViewGroup parent, int viewType) {
        return new GenericHolder(inflater.inflate(layoutResId, parent, false));
    }

    public class GenericHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        /**
         * Caches child views by id, so findView searches the item view once per id.
         */
        private SparseArray<View> views;

        public GenericHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            onHolderCreated(this);
            views = new SparseArray<>();
        }

        /**
         * The result is cast to whatever view type the caller assigns it to, so an id of the wrong
         * view type fails at the caller. An id that is not found stores null and is searched again
         * on the next call.
         */
        public <T extends View> T findView(int viewId) {
            View view = views.get(viewId);
            if (view == null) {
                view = itemView.findViewById(viewId);
                views.put(viewId, view);
            }
            return (T) view;
        }

        /**
         * Returns the holder so calls can be chained, for example
         * setText(...).setImageResource(...).
         */
        public GenericHolder setImageResource(int viewId, int resId) {
            ImageView view = findView(viewId);
            view.setImageResource(resId);
            return this;
        }

        public GenericHolder setText(int viewId, CharSequence text) {
            TextView view = findView(viewId);
            view.setText(text);
            return this;
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null)
                itemClickListener.onItemClick(GenericAdapter.this, items,
                        itemView, getAdapterPosition());
        }

        @Override
        public boolean onLongClick(View v) {
            if (itemClickListener != null)
                itemClickListener.onItemLongClick(GenericAdapter.this, items,
                        itemView, getAdapterPosition());
            // Returning false does not mark the long press as handled.
            return false;
        }
    }

    /**
     * Hook for subclasses, called from the GenericHolder constructor for each new holder.
     */
    void onHolderCreated(GenericHolder holder) {
    }

    /**
     * Overloads DataAdapter.setListener; this one takes row click callbacks, not change callbacks.
     */
    public void setListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface ItemClickListener<T> {
        void onItemClick(GenericAdapter adapter, List<T> dataList, View view, int position);

        void onItemLongClick(GenericAdapter adapter, List<T> dataList, View view, int position);
    }
}
