/*
 * Adds checkbox-based multi-selection to a DataAdapter. While selection mode is on, every row
 * shows its checkbox and clicks toggle the row's position in the selected list; outside the mode,
 * clicks go to onNonSelectionClick. Disabled positions are drawn checked but faded and cannot be
 * selected. setSelectionMode, selectAll, clearSelection and row toggles report to an optional
 * SelectionListener, while selectPosition changes the list without telling anyone.
 */
package com.Belnofen.WoodenLetter.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;

import com.song.woodbox.R;

import java.util.ArrayList;
import java.util.List;

public abstract class SelectableAdapter<T, VH extends SelectableAdapter.SelectableHolder> extends DataAdapter<T, VH> {
    private SelectionListener selectionListener;
    /**
     * Positions of selected rows in the order they were added. The list is only cleared, never
     * replaced, so callers holding getSelectedPositions see later changes.
     */
    private ArrayList<Integer> selected = new ArrayList<>();
    private boolean selectionMode;
    private boolean clickableCheckbox;
    private List<Integer> disabledPositions = new ArrayList<>();

    public SelectableAdapter(List list) {
        super(list);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        bindHolder(holder, position);
    }

    public void bindHolder(VH holder, int position) {
        // A disabled row shows a checked box even though its position is never in selected.
        holder.checkBox.setChecked(isSelected(position) || disabledPositions.contains(position));
        holder.checkBox.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
        holder.checkBox.setAlpha(disabledPositions.contains(position) ? 0.3f : 1f);
    }

    public void setListener(SelectionListener listener) {
        this.selectionListener = listener;
    }

    @Override
    public void setItems(List list) {
        if (isSelectionMode()) exitSelectionMode();
        super.setItems(list);
    }

    public void setSelectionMode(boolean b) {
        this.selectionMode = b;
        notifyDataSetChanged();
        if (selectionListener != null) selectionListener.onSelectionModeChanged(this, b);
    }

    public boolean isSelected(int position) {
        if (selected != null) {
            return selected.contains(position);
        }
        return false;
    }

    public void setClickableCheckbox(boolean clickableCheckbox) {
        this.clickableCheckbox = clickableCheckbox;
    }

    public void selectItem(T item) {
        // indexOf matches by equals and takes the first match. No notify or listener call follows,
        // so the caller must refresh the view.
        selectPosition(items.indexOf(item));
    }

    public void setDisabledPositions(List<Integer> disabledPositions) {
        // Selected positions that become disabled are dropped first; indexOf gives their slot, so
        // remove(int) drops the right entry. The given list is then kept by reference.
        for (int position : disabledPositions) {
            if (selected.contains(position))
                selected.remove(selected.indexOf(position));
        }
        this.disabledPositions = disabledPositions;
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    public void exitSelectionMode() {
        // setSelectionMode already rebinds and reports that the mode is off; clearSelection then
        // reports an empty selection.
        setSelectionMode(false);
        clearSelection();
        notifyDataSetChanged();
    }

    public void selectPosition(int position) {
        // -1 is what indexOf gives for an absent item, so selectItem on an item not in the list
        // does nothing. A position already selected is not stored twice.
        if (!disabledPositions.contains(position) && position != -1 && !selected.contains(position)) {
            selected.add(position);
        }
    }

    public void selectAll() {
        // Does nothing outside selection mode. Inside it, the list is rebuilt as 0..n-1, so five
        // rows give [0, 1, 2, 3, 4].
        if (!selectionMode) return;
        selected.clear();
        for (int i = 0; i < items.size(); i++) {
            selected.add(i);
        }
        notifyDataSetChanged();
        if (selectionListener != null) selectionListener.onSelectionChanged(this, true);
    }

    public boolean isAllSelected() {
        // Compares counts only. The size check keeps an empty list from counting as all selected
        // when there are no rows.
        return selected.size() == getItemCount() && selected.size() != 0;
    }

    public void clearSelection() {
        if (selected != null) {
            selected.clear();
            notifyDataSetChanged();
            if (selectionListener != null) selectionListener.onSelectionChanged(this, false);
        }
    }

    public boolean hasSelection() {
        if (selected == null) return false;
        return selected.size() != 0;
    }

    public List<Integer> getSelectedPositions() {
        // Returns the live list, not a copy.
        return selected;
    }

    public int getSelectedCount() {
        return selected.size();
    }

    public List<T> getSelectedItems() {
        List<T> selectedItems = new ArrayList<>();
        for (int position : selected) {
            selectedItems.add(items.get(position));
        }
        return selectedItems;
    }

    public static abstract class SelectionListener {
        public void onSelectionModeChanged(SelectableAdapter adapter, boolean selectionMode) {
        }

        public void onItemSelected(SelectableAdapter adapter, int position) {
        }

        public void onItemDeselected(SelectableAdapter adapter, int position) {
        }

        public void onSelectionChanged(SelectableAdapter adapter, boolean hasSelection) {

        }
    }


    public abstract class SelectableHolder extends RecyclerView.ViewHolder {
        CompoundButton checkBox;

        public SelectableHolder(View view) {
            super(view);
            checkBox = (CompoundButton) view.findViewById(R.id.checkbox);
            view.setOnClickListener(SelectableHolder.this::onRowClick);
            // clickableCheckbox is read here, so only holders created after
            // setClickableCheckbox(true) react to taps on the checkbox itself.
            if (clickableCheckbox) {
                checkBox.setOnClickListener(v -> onCheckboxClick(v));
            }
        }

        private void onCheckboxClick(View view) {
            toggleSelection();
        }

        private void onRowClick(View v) {
            toggleSelection();
        }


        public void toggleSelection() {
            // position is boxed, so selected.remove(position) below removes the value, not the
            // element at that index. For selected [3, 0] and position 0, the result is [3].
            Integer position = getAdapterPosition();
            if (selectionMode) {
                // A row being removed has no position (-1) and is not selected.
                if (disabledPositions.contains(position) || position == RecyclerView.NO_POSITION) return;
                if (isSelected(position)) {
                    // The checkbox is updated directly instead of through a rebind of the row.
                    checkBox.setChecked(false);
                    selected.remove(position);
                    if (selectionListener != null) {
                        selectionListener.onItemDeselected(SelectableAdapter.this,
                                position);
                        // Only a list that has just become empty reports
                        // onSelectionChanged(false); selecting a row reports onItemSelected but no
                        // onSelectionChanged.
                        if (selected.size() == 0) {
                            selectionListener.onSelectionChanged(SelectableAdapter.this,
                                    false);
                        }
                    }
                } else {
                    checkBox.setChecked(true);
                    selected.add(position);
                    if (selectionListener != null) {
                        selectionListener.onItemSelected(SelectableAdapter.this,
                                position);
                    }
                }
            } else onNonSelectionClick();
        }

        protected void onNonSelectionClick() {

        }
    }
}
