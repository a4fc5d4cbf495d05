/*
 * Single no-argument callback signalling that some operation has finished.
 */
package com.jalteren.app.Callbacks;

public interface OnDone {
    void onDone();
}
