/*
 * RecyclerView whose getAdapter casts to DataAdapter so callers get the typed adapter directly;
 * attaching any other adapter type makes getAdapter throw ClassCastException.
 */
package com.Belnofen.WoodenLetter.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.Belnofen.WoodenLetter.adapter.DataAdapter;

public class MyRecyclerView extends RecyclerView {
    public MyRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public DataAdapter getAdapter() {
        return (DataAdapter) super.getAdapter();
    }

}
