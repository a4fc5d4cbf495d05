/*
 * Callback delivering a FileResponse.File that has just been added.
 */
package com.jalteren.app.Callbacks;

import com.jalteren.app.Models.FileResponse;

public interface OnNewFileAdded {
    void update(FileResponse.File file);
}
