/*
 * Callback carrying the position of a clicked notification entry.
 */
package com.jalteren.app.Callbacks;

public interface OnNotificationsClick {
    void onClick(int position);
}
