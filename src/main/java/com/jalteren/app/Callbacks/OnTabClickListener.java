/*
 * Callback carrying the position of a clicked tab.
 */
package com.jalteren.app.Callbacks;

public interface OnTabClickListener {
    void onClick(int position);
}
