/*
 * Reports a favorite doctor being edited or removed, identified by list position.
 */
package com.jalteren.app.Callbacks;

import com.jalteren.app.Models.DoctorModel;

public interface OnDoctorUpdated {
    void onUpdated(DoctorModel.Result doctorModel, int position);
    void onDelete(int position);
}
