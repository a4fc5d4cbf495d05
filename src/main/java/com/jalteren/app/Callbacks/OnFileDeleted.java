/*
 * Callback invoked with no data when a file deletion succeeds.
 */
package com.jalteren.app.Callbacks;

public interface OnFileDeleted {
    void onSuccess();
}
