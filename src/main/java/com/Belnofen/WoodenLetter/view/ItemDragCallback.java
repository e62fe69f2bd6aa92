package com.Belnofen.WoodenLetter.view;

import android.support.v7.widget.RecyclerView;

public class ItemDragCallback extends android.support.v7.widget.a.a_2.a_3 {
    OnItemMoveListener listener;
    public ItemDragCallback(OnItemMoveListener listener) {
        super();
        this.listener=listener;
    }

    @Override
    public int a(RecyclerView recyclerView, RecyclerView.x viewHolder) {
        return b(2, 15);
    }

    @Override
    public boolean b(RecyclerView recyclerView, RecyclerView.x viewHolder, RecyclerView.x target) {
        // Every move is passed to the listener and accepted; the listener must be non-null since
        // it is not checked.
        listener.onItemMove(viewHolder.getAdapterPosition(),target.getAdapterPosition());
        return true;
    }

    @Override
    public void a(RecyclerView.x viewHolder, int direction) {

    }

    @Override
    public boolean b() {
        return false;
    }

    @Override
    public boolean a() {
        return true;
    }
}
