/*
 * Callback reporting the list position of a newly chosen language.
 */
package com.jalteren.app.Callbacks;

public interface OnLanguageChangeListener {
    void onChanged(int position);
}
