/*
 * Applies a drag move to a DataAdapter's item list and tells the adapter which item moved, so the
 * list view animates the reorder.
 */
package com.Belnofen.WoodenLetter.feature;

import com.Belnofen.WoodenLetter.adapter.DataAdapter;
import com.Belnofen.WoodenLetter.view.OnItemMoveListener;

import java.util.List;

public class ListReorderAdapter implements OnItemMoveListener
{
    List items;
    DataAdapter adapter;

    public ListReorderAdapter(DataAdapter adapter)
    {
        this.adapter = adapter;
        // Holds the list returned by getItems at construction, so moves edit that list.
        items = adapter.getItems();
    }

    @Override
    public void onItemMove(int fromPosition,
                           int toPosition)
    {
        // Removes first, then inserts at the target index, which shifts the items in between:
        // [A,B,C,D] moving from 0 to 2 gives [B,C,A,D].
        items.add(toPosition, items.remove(fromPosition));
        adapter.notifyItemMoved(fromPosition, toPosition);
    }
}
