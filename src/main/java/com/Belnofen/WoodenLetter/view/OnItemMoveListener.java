/*
 * Receives the dragged item's source and destination adapter positions from ItemDragCallback.
 */
package com.Belnofen.WoodenLetter.view;

public interface OnItemMoveListener {
    void onItemMove(int src,int dest);
}
