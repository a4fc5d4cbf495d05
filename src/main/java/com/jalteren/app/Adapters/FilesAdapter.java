/*
 * Backs the searchable file list, where each row shows a file's title, creation date, tags, owner
 * name and owner-role color, plus a share-mode checkbox and, for user uploads, a delete icon. Rows
 * are read from itemListFiltered, which starts as the same list as models and is replaced by the
 * Filter's results. Filtering, setModels, checkbox changes and deletes each end with
 * notifyDataSetChanged. Tapping a row opens the file viewer; both that and delete do nothing while
 * the hosting DashboardActivity is in share mode.
 */
package com.jalteren.app.Adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.jalteren.app.Models.FileResponse;
import com.jalteren.app.R;
import com.jalteren.app.Utils.Logger;
import com.jalteren.app.Utils.Util;
import com.jalteren.app.ui.dashboard.DashboardActivity;
import com.jalteren.app.ui.files.DeleteDialog;
import com.jalteren.app.ui.files.FileViewerActivity;
import com.jalteren.app.ui.files.FilesFragment;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class FilesAdapter extends BaseAdapter implements Filterable {

    /**
     * Class attributes
     */
    private List<FileResponse.File> models;
    private Activity activity;
    private View rowView;
    private FilesFragment filesFragment;
    /**
     * These are the filter mode switches. searchByTag takes precedence over searchByUser, and the
     * setters do not re-run a filter by themselves.
     */
    private boolean searchByTag = false;
    private boolean showCheckBoxView = false;
    private List<FileResponse.File> itemListFiltered;
    private boolean searchByUser = false;

    public FilesAdapter(Activity activity, List<FileResponse.File> models, FilesFragment filesFragment) {
        this.filesFragment = filesFragment;
        this.models = models;
        this.itemListFiltered = models;
        this.activity = activity;
    }

    /**
     * Toggles the checkbox column for all rows by redrawing them; the checked state itself is kept
     * on each file model.
     */
    public void showCheckBoxList(boolean isShow) {
        Logger.e("Show visible field " + isShow);
        showCheckBoxView = isShow;
        notifyDataSetChanged();
    }


    /**
     * Refills the models list in place instead of replacing it, so while itemListFiltered still
     * points at that list the visible rows change too. Once a filter has installed its own result
     * list, the new models appear only after the next filtering pass.
     */
    public void setModels(List<FileResponse.File> models) {
        Logger.e("Models.size  " + models.size());
        this.models.clear();
        this.models.addAll(models);
        notifyDataSetChanged();
    }

    public void setSearchByTag(boolean searchByTag) {
        this.searchByTag = searchByTag;
    }

    public void setSearchByUser(boolean searchByUser) {
        this.searchByUser = searchByUser;
    }

    @Override
    public int getCount() {
        return itemListFiltered.size();
    }

    @Override
    public Object getItem(int pos) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater layoutInflater = activity.getLayoutInflater();
        rowView = layoutInflater.inflate(R.layout.file_listview_item, null, true);


        TextView title = rowView.findViewById(R.id.title);
        TextView date = rowView.findViewById(R.id.date);
        TextView tags = rowView.findViewById(R.id.tags);
        TextView username = rowView.findViewById(R.id.username);
        RelativeLayout deleteFileIconLayout = rowView.findViewById(R.id.deleteFileIcon);
        AppCompatCheckBox checkBox = rowView.findViewById(R.id.checkBox);


        if (showCheckBoxView) {
            rowView.findViewById(R.id.checkBoxContainer).setVisibility(View.VISIBLE);
        } else {
            rowView.findViewById(R.id.checkBoxContainer).setVisibility(View.GONE);
        }

        title.setText(itemListFiltered.get(position).getTitle());
        date.setText("" + Util.convertToHummanDate(itemListFiltered.get(position).getCreated_at()));

        // The checked state is restored from the model before the listener is attached, so
        // restoring it neither writes back nor triggers another redraw.
        if (itemListFiltered.get(position).isSelectedForShare()) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }
        tags.setText(itemListFiltered.get(position).getTagString());

        checkBox.setOnCheckedChangeListener((compoundButton, isSelected) -> {

            // The selection is stored on the file object, which models and any filtered list
            // share, so it survives refiltering.
            itemListFiltered.get(position).setSelectedForShare(isSelected);
            notifyDataSetChanged();
        });


        // Only files whose source is USER, ignoring case, get a visible, clickable delete icon;
        // for the rest the icon keeps its layout visibility. getSource must not be null here.
        if (itemListFiltered.get(position).getSource().equalsIgnoreCase(("USER"))) {

            deleteFileIconLayout.setVisibility(View.VISIBLE);
            ImageView iconImage = rowView.findViewById(R.id.deleteFileIconImage);
            iconImage.setColorFilter(activity.getResources().getColor(R.color.main_text_color));

            deleteFileIconLayout.setOnClickListener(View_ -> {

                // The cast fails unless the hosting activity is a DashboardActivity; in share mode
                // the tap is ignored.
                if (((DashboardActivity) activity).shareMode) return;
                DeleteDialog deleteDialog = new DeleteDialog(itemListFiltered.get(position), () -> {
                    // Removes the file from the displayed list and from models, so it stays gone
                    // once a filter is cleared.
                    FileResponse.File deleted = itemListFiltered.remove(position);
                    models.remove(deleted);
                    notifyDataSetChanged();
                    // Runs in the DeleteDialog callback after the removal: it hides the fragment's
                    // loader and confirms with a toast.
                    filesFragment.showLoader(false);
                    Toast.makeText(activity, R.string.file_deleted_text, Toast.LENGTH_SHORT).show();
                }, filesFragment);
                deleteDialog.show(filesFragment.getParentFragmentManager(), "delete_dialog");
            });
        }
        username.setText(itemListFiltered.get(position).getOwner_name());

        rowView.findViewById(R.id.itemClicker).setOnClickListener(view_ -> {

            if (((DashboardActivity) activity).shareMode) return;
            // The fragment flag is set before the viewer starts. The file travels as Gson JSON
            // under the "json" extra, and the result comes back to the activity under request code
            // 1001.
            filesFragment.FileViewerActivityOpenned = true;
            Intent intent = new Intent(activity, FileViewerActivity.class);
            intent.putExtra("json", new Gson().toJson(itemListFiltered.get(position)));
            activity.startActivityForResult(intent, 1001);


        });

        View ownerColor = rowView.findViewById(R.id.ownerColor);

        // The owner role picks the color marker: 2_secondary uses the family current user
        // drawable, 1_primary the green rounded one, and anything else the yellow one. A null role
        // would throw here.
        if (itemListFiltered.get(position).getOwner_role().equals("2_secondary")) {
            ownerColor.setBackground(activity.getResources().getDrawable(R.drawable.family_current_user));
        } else if (itemListFiltered.get(position).getOwner_role().equals("1_primary")) {
            ownerColor.setBackground(activity.getResources().getDrawable(R.drawable.green_button_rounded));
        } else {
            ownerColor.setBackground(activity.getResources().getDrawable(R.drawable.yellow_button_rounded));
        }

        return rowView;
    }

    /**
     * Returns the adapter's own filtered list, not a copy, so changes a caller makes to it show in
     * the rows after the next notifyDataSetChanged.
     */
    public List<FileResponse.File> getItemListFiltered() {
        return itemListFiltered;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults filterResults = new FilterResults();

                // An empty or null query hands back models itself, so clearing a search restores
                // the full list and later in-place updates to models show directly.
                if (charSequence == null || charSequence.length() == 0) {
                    filterResults.count = models.size();
                    filterResults.values = models;
                } else {
                    List<FileResponse.File> resultData = new ArrayList<>();

                    // Example: with query " Scan " and both modes off, the trimmed lowercase
                    // "scan" is a substring of "ct scan results", so that file matches. User mode
                    // needs the whole owner name to equal the trimmed query, ignoring case. Tag
                    // mode compares the untrimmed query with the whole tag string, ignoring case,
                    // so " blood" does not match "blood".
                    for (FileResponse.File fileData : models) {
                        if (searchByTag != true) {
                            if (searchByUser) {
                                if (fileData.getOwner_name() != null && fileData.getOwner_name().equalsIgnoreCase(charSequence.toString().trim().toLowerCase())) {
                                    resultData.add(fileData);
                                }
                            } else {
                                if (fileData.getTitle().toLowerCase().contains(charSequence.toString().toLowerCase().trim())) {
                                    resultData.add(fileData);
                                }
                            }

                        } else {
                            if (fileData.getTagString() != null && fileData.getTagString().equalsIgnoreCase(charSequence.toString().toLowerCase())) {
                                resultData.add(fileData);
                            }
                        }
                    }

                    filterResults.count = resultData.size();
                    filterResults.values = resultData;
                }

                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {

                itemListFiltered = new ArrayList<>();
                itemListFiltered = (List<FileResponse.File>) filterResults.values;

                // In share mode the select-all row is made INVISIBLE, which keeps its space, when
                // nothing matches, and is shown again otherwise.
                if (((DashboardActivity) activity).shareMode) {
                    if (itemListFiltered.size() == 0) {
                        filesFragment.llSelectAllCheckBoxLayout.setVisibility(View.INVISIBLE);
                    } else {
                        filesFragment.llSelectAllCheckBoxLayout.setVisibility(View.VISIBLE);

                    }
                }

                notifyDataSetChanged();
            }
        };
    }
}
