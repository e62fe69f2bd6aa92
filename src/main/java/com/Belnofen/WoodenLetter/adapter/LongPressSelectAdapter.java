/*
 * Adds long-press multi-selection to a DataAdapter. While selection is enabled, a long press
 * creates the selected-position list if needed and toggles that row. While the list exists, plain
 * clicks toggle rows instead of calling onNormalClick. Binding shows a mask over selected rows,
 * and removeAt shifts the stored positions so they keep pointing at the same items. endSelection
 * drops the list and refreshes the rows that were selected. LongPressListener hears about the
 * start, each add and remove, and the end.
 */
package com.Belnofen.WoodenLetter.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.Belnofen.WoodenLetter.BaseActivity;
import com.Belnofen.WoodenLetter.util.AppUtil;
import com.Belnofen.WoodenLetter.util.ScreenUtil;
import com.song.woodbox.R;

import java.util.ArrayList;
import java.util.List;

public abstract class LongPressSelectAdapter<T, VH extends LongPressSelectAdapter.LongPressHolder> extends DataAdapter<T, VH> {
    /**
     * Positions of selected rows in the order they were selected. null means the adapter is not in
     * selection mode; an empty list keeps the mode on.
     */
    private ArrayList<Integer> selected;
    private LongPressListener longPressListener;
    private boolean selectionEnabled = true;
    /**
     * Mask height measured from the first row bound in selection mode; -1 means it has not been
     * measured yet.
     */
    private int cachedHeight = -1;

    public LongPressSelectAdapter(List list) {
        super(list);
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public abstract VH createHolder(ViewGroup parent, int viewType);

    @Override
    public void onBindViewHolder(VH holder, int position) {
        bindHolder(holder, position);
    }

    public class LongPressHolder extends RecyclerView.ViewHolder {
        View selectedMask;

        public LongPressHolder(View view) {
            super(view);
            selectedMask = view.findViewById(R.id.recyclerViewItemSelectedMask);
            view.setOnLongClickListener(LongPressHolder.this::onRowLongClick);
            view.setOnClickListener(LongPressHolder.this::onRowClick);
        }

        private void onRowClick(View v) {
            if (selected != null && isSelectionMode()) {
                toggleSelection(this);
                return;
            }
            onNormalClick();
        }

        protected void onNormalClick() {
        }

        /**
         * Returning true consumes the long press so it does not also count as a click. With
         * selection disabled the press is passed on.
         */
        private boolean onRowLongClick(View v) {
            if (selectionEnabled) {
                toggleSelection(this);
                return true;
            }
            return false;
        }
    }

    public static class LongPressListener {
        public void onSelectionStarted(LongPressSelectAdapter adapter, int position) {

        }

        public void onItemAdded(LongPressSelectAdapter adapter, int position) {

        }

        public void onItemRemoved(LongPressSelectAdapter adapter, int position) {

        }

        public void onSelectionEnded(LongPressSelectAdapter adapter) {

        }
    }

    private void toggleSelection(RecyclerView.ViewHolder holder) {
        int position = holder.getAdapterPosition();
        // A row being removed has no position (-1) and is not selected.
        if (position == RecyclerView.NO_POSITION) return;

        // The first toggle creates the list and reports onSelectionStarted with the pressed
        // position before the row is added.
        if (selected == null) {
            selected = new ArrayList<>();
            if (longPressListener != null) {
                longPressListener.onSelectionStarted(this, position);
            }
        }

        if (!selected.contains(position)) {
            selected.add(position);
            if (longPressListener != null) {
                longPressListener.onItemAdded(this, position);
            }
        } else {
            // Tapping a row that is already selected removes it. The list stays even when it
            // becomes empty, so selection mode continues.
            deselectPosition(position);
        }
        notifyItemChanged(position);
    }

    public void deselectPosition(int position) {
        if (position == RecyclerView.NO_POSITION) return;
        int whichDeselected;
        // indexOf finds where the position value is stored, and remove(int) drops that slot.
        // Calling remove with the position as an int would remove by index instead of by value.
        if ((whichDeselected = selected.indexOf(position)) != -1) {
            BaseActivity.logDebug(new Object[]{whichDeselected});
            selected.remove(whichDeselected);
        }
        notifyItemChanged(position);
        // onItemRemoved fires even when the position was not selected.
        if (longPressListener != null) {
            longPressListener.onItemRemoved(this, position);
        }
    }

    @Override
    public void removeAt(int position) {
        // The removed row leaves the selection, and selected rows after it move up one.
        if (selected != null) {
            // The Integer cast picks remove(Object), which removes the value rather than the
            // element at that index. For selected [1, 4], removeAt(2) gives [1, 3], and
            // removeAt(1) gives [4] and then [3].
            selected.remove((Integer) position);
            for (int i = 0; i < selected.size(); i++)
                if (selected.get(i) > position) selected.set(i, selected.get(i) - 1);
        }
        super.removeAt(position);
    }

    public void bindHolder(VH holder, int position) {
        if (selectionEnabled && selected != null) {
            // The row is measured once with no size limits, and its height less 10 dp is kept for
            // every mask, so all rows share the first measured row's value.
            if (cachedHeight == -1) {
                final int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                final int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                holder.itemView.measure(widthSpec, heightSpec);

                final int padding = ScreenUtil.dp2px(AppUtil.getContext(), 10);
                cachedHeight = holder.itemView.getMeasuredHeight() - padding;
            }

            holder.selectedMask.setMinimumHeight(cachedHeight);

            if (selected.contains(position)) {
                holder.selectedMask.setVisibility(View.VISIBLE);
            } else {
                holder.selectedMask.setVisibility(View.GONE);
            }
        } else if (holder.selectedMask != null) {
            holder.selectedMask.setVisibility(View.GONE);
            holder.selectedMask.setMinimumHeight(0);
        }
    }

    public void setListener(LongPressListener longPressListener) {
        this.longPressListener = longPressListener;
    }

    public void setSelectionEnabled(boolean selectionEnabled) {
        this.selectionEnabled = selectionEnabled;
        // Rebinds all rows so masks appear or disappear at once.
        notifyDataSetChanged();
    }

    public void startSelection() {
        selected = new ArrayList<>();
        setSelectionEnabled(true);
        // Reports -1 as the position because no row started this selection; a listener must be set
        // before this is called.
        longPressListener.onSelectionStarted(this, -1);
    }

    public boolean isSelectionMode() {
        return selected != null;
    }

    public void endSelection() {
        longPressListener.onSelectionEnded(this);
        // The copy lets selected be set to null before the rows rebind, so bindHolder hides their
        // masks. Positions at or beyond the current list size are skipped.
        ArrayList<Integer> selectedCopy = (ArrayList<Integer>) selected.clone();
        selected.clear();
        selected = null;
        for (int position : selectedCopy) {
            if (items.size() > position) {
                notifyItemChanged(position);
            }
        }
        selectedCopy.clear();
    }

    public List<T> getSelectedItems() {
        List<T> selectedItems = new ArrayList<>();
        // Items come back in the order the rows were selected, not in list order.
        for (int position : selected) {
            selectedItems.add(items.get(position));
        }
        return selectedItems;
    }

    /**
     * Keeps selection mode on with an empty list; only endSelection leaves the mode.
     */
    public void clearSelection() {
        if (selected != null) {
            selected.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    public boolean hasSelection() {
        if (selected == null) return false;
        return selected.size() != 0;
    }
}
