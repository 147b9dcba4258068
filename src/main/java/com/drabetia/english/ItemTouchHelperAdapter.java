/*
 * Callbacks for moving an item between positions or dismissing one.
 */
package com.drabetia.english;

public interface ItemTouchHelperAdapter {

    public void onItemMove(int fromPosition, int toPosition);

    public void onItemDismiss(int position);

}
