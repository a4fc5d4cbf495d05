/*
 * Callback carrying the position of a clicked drawer item.
 */
package com.jalteren.app.Callbacks;

public interface OnDrawerClickListener {
    void onClick(int position);
}
