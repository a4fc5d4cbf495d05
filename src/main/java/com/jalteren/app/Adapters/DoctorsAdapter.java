/*
 * Shows the doctor list: each row gives one doctor's full name, speciality name, email and phone,
 * with a delete icon and a clickable body. The speciality name is looked up by id in a separate
 * list. Both click paths open dialogs on the fragment's parent fragment manager, passing the
 * doctor, its position and the OnDoctorUpdated callback. Row count comes from models; getItem and
 * getItemId return fixed placeholders.
 */
package com.jalteren.app.Adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalteren.app.Callbacks.OnDoctorUpdated;
import com.jalteren.app.Models.DoctorModel;
import com.jalteren.app.Models.Speciality;
import com.jalteren.app.R;
import com.jalteren.app.ui.doctors.AddDoctorDialog;
import com.jalteren.app.ui.doctors.DeleteDoctorDialog;
import com.jalteren.app.ui.doctors.DoctorsFragment;

import java.util.List;

public class DoctorsAdapter extends BaseAdapter {

    /**
     * Class attributes
     */
    private List<DoctorModel.Result> models;
    private Activity activity;
    /**
     * Holds only the row most recently built by getView; each call overwrites it.
     */
    private View rowView;
    private DoctorsFragment fragment;
    private List<Speciality.Result> specialities;
    private OnDoctorUpdated callback;

    public DoctorsAdapter(Activity activity, List<DoctorModel.Result> models, List<Speciality.Result> specialities, DoctorsFragment doctorsFragment, OnDoctorUpdated callback) {

        this.models = models;
        this.fragment = doctorsFragment;
        this.activity = activity;
        this.specialities = specialities;
        this.callback = callback;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater layoutInflater = activity.getLayoutInflater();
        rowView = layoutInflater.inflate(R.layout.doctors_listview_item, null, true);
        TextView name = rowView.findViewById(R.id.name);
        TextView speciality = rowView.findViewById(R.id.speciality);
        TextView email = rowView.findViewById(R.id.email);
        TextView telephone = rowView.findViewById(R.id.telephone);
        // String concatenation means a missing first or last name prints as "null" instead of
        // throwing.
        name.setText("" + models.get(position).getFirst_name() + " " + models.get(position).getLast_name());

        // Linear scan of specialities by id: if several match, the last one wins, and if none
        // match, the speciality view keeps its layout text.
        for (int ix = 0; ix < specialities.size(); ix++) {
            if (specialities.get(ix).getId() == models.get(position).getSpeciality()) {
                speciality.setText(specialities.get(ix).getName());
            }
        }
        email.setText("" + activity.getResources().getString(R.string.share_dialog_email_text) + ": " + models.get(position).getEmail());
        // The phone number is appended directly after the label string, with no separator added
        // here.
        telephone.setText("" + activity.getString(R.string.doctors_telephone_text) + models.get(position).getPhone());

        RelativeLayout deleteIcon = rowView.findViewById(R.id.deleteIcon);
        deleteIcon.setOnClickListener(view -> {

            // The position is captured when the row is bound, so the dialog and the callback
            // receive the index as it was at that time.
            DeleteDoctorDialog deleteDoctorDialog = new DeleteDoctorDialog(models.get(position), position, callback);
            deleteDoctorDialog.show(fragment.getParentFragmentManager(), "doctors_delete");
        });
        rowView.findViewById(R.id.itemClick).setOnClickListener(view -> {
            AddDoctorDialog addDoctorDialog = new AddDoctorDialog(true, position, models.get(position), callback);
            addDoctorDialog.show(fragment.getParentFragmentManager(), "doctors_update");
        });

        return rowView;
    }

    @Override
    public int getCount() {
        return models.size();
    }

    @Override
    public Object getItem(int pos) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
}
