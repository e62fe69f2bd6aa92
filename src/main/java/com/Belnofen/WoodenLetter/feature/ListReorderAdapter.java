package com.Belnofen.WoodenLetter.feature;

import com.Belnofen.WoodenLetter.adapter.DataAdapter;
import com.Belnofen.WoodenLetter.view.OnItemMoveListener;

import java.util.List;

public class ListReorderAdapter implements OnItemMoveListener
{
    List items;
    DataAdapter rows;

    public ListReorderAdapter(DataAdapter rows)
    {
        this.rows = rows;
        items = rows.getItems();
    }

    @Override
    public void onItemMove(int fromPosition,
                           int toPosition)
    {
        items.add(toPosition, items.remove(fromPosition));
        rows.notifyItemMoved(fromPosition, toPosition);
    }
}
