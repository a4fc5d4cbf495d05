/*
 * Shows the user's files in a list with a loader, a name search field, a sort spinner with tag and
 * family-member filters, and a share mode with select-all. onViewCreated finds the views, wires
 * the icons and starts fetchFiles. A successful response waits on Util.loadTags, then
 * populateFiles builds the FilesAdapter and SearchWorker over one shared file list, and
 * setAdapterForSpinner fills the spinners and requests family members. Until that first fetch
 * succeeds, searchWorker and filesAdapter are null, so handlers that can fire earlier test for
 * null. Every filter and sort goes through SearchWorker, which drives the adapter's filter and
 * reorders the shared list.
 */
package com.jalteren.app.ui.files;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;

import com.jalteren.app.Adapters.FilesAdapter;
import com.jalteren.app.Api.Controller;
import com.jalteren.app.Models.FamilyModel;
import com.jalteren.app.Models.FileResponse;
import com.jalteren.app.Models.TagsModel;
import com.jalteren.app.Models.UserModel;
import com.jalteren.app.R;
import com.jalteren.app.Utils.Logger;
import com.jalteren.app.Utils.Util;
import com.jalteren.app.ui.dashboard.DashboardActivity;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FilesFragment extends Fragment {

    private Activity activity;
    private View rootView;
    private EditText etInputTextField;
    private AppCompatSpinner spinnerSort;
    private AppCompatSpinner spinnerTagList;
    private AppCompatSpinner spinnerUserList;
    private ImageView searchIcon;
    private ImageView sortIcon;
    private ImageView shareIcon;
    /**
     * Full list from the last successful fetch. The same reference goes to FilesAdapter and
     * SearchWorker, so sorting it reorders the list the adapter was given, and selectAllFiles
     * marks files on it.
     */
    private List<FileResponse.File> fileModels;
    private ProgressBar progressBar;
    private ListView fileList;
    /**
     * Null until the first successful fetch; the share branch of the icon listener and the
     * select-all checkbox rely on it being set.
     */
    public FilesAdapter filesAdapter;
    public AddFileDialog addFileDialog;
    /**
     * Spinner labels for tags: index 0 is the all-tags string, and index p above 0 is the name of
     * Util.getTags() entry p-1.
     */
    private List<String> tagList;
    /**
     * Full names of family members in response order, so a member-spinner position indexes
     * straight into it; it is empty rather than null after a response with no body.
     */
    private List<String> familyModelList;
    private RelativeLayout searchIconLayout;
    public LinearLayout llSelectAllCheckBoxLayout;
    private AppCompatCheckBox selectAllCheckBox;
    private SearchWorker searchWorker;
    private EditText searchField;
    public boolean FileViewerActivityOpenned = false;
    private boolean searchByTagSelected = false;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_files, container, false);
        activity = getActivity();
        progressBar = rootView.findViewById(R.id.loader);

        return rootView;
    }

    /**
     * GONE rather than INVISIBLE, so the hidden loader takes no space in the layout.
     */
    public void showLoader(boolean show) {
        if (show) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Requests the family's files when UserModel has a family slug and otherwise all of the user's
     * files; on success it rebuilds the list, adapter, search worker and spinners. It is called on
     * view creation, from the add-file dialog's callback and on request code 1001, so each call
     * replaces the adapter and SearchWorker.
     */
    private void fetchFiles() {
        showLoader(true);

        Callback<FileResponse> responseCallback = new Callback<FileResponse>() {
            @Override
            public void onResponse(Call<FileResponse> call, Response<FileResponse> response) {
                // The loader is hidden for any response and shown again only for a 200 while tags
                // load, so other status codes leave the old list, or none, in place.
                showLoader(false);
                if (response.code() == 200) {
                    showLoader(true);
                    // The list and spinners are built in the callback given to Util.loadTags
                    // because populateFiles and setAdapterForSpinner both read Util.getTags() for
                    // tag names.
                    Util.loadTags(() -> {
                        populateFiles(response);
                        setAdapterForSpinner();
                        showLoader(false);
                    });

                }
            }

            @Override
            public void onFailure(Call<FileResponse> call, Throwable t) {
                showLoader(false);
            }
        };


        if (UserModel.getFamilySlug() != null)
            Controller.getApi().getFamilyFiles(UserModel.getBearer(), UserModel.getFamilySlug()).enqueue(responseCallback);
        else
            Controller.getApi().getAllFiles(UserModel.getBearer()).enqueue(responseCallback);
        // Looked up after the request is queued; Retrofit on Android delivers the callback on the
        // main thread after this method returns, so fileList is set before populateFiles uses it.
        fileList = rootView.findViewById(R.id.fileList);
    }

    private void populateFiles(Response<FileResponse> response) {
        // Populate list view with file models
        Logger.e("populate after tags");

        fileModels = response.body().getResults();

        if (fileModels == null) {
            fileModels = new ArrayList<>();
        }

        try {
            if (Util.getTags() != null) {
                FileResponse.File model;
                TagsModel.Result tagModel;

                // Gives each file the display name of its tag: the file's tag string is parsed as
                // an integer id and matched against every tag id, e.g. tag "3" and a tag with id 3
                // named Tax sets tagString to Tax. Tags without an id and files without a tag are
                // skipped. A tag string that is not a number throws, which the catch below
                // absorbs, leaving the remaining files without a tag name while the adapter is
                // still built.
                for (int i = 0; i < fileModels.size(); i++) {
                    model = fileModels.get(i);

                    for (int j = 0; j < Util.getTags().size(); j++) {
                        tagModel = Util.getTags().get(j);

                        if (tagModel.getId() == null)
                            continue;

                        if (model.getTag() == null)
                            continue;

                        if (tagModel.getId() == Integer.parseInt(model.getTag())) {
                            fileModels.get(i).setTagString(tagModel.getName());
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A new adapter per fetch; setItemsCanFocus lets focusable views inside the rows take
        // focus.
        filesAdapter = new FilesAdapter(activity, fileModels, FilesFragment.this);
        fileList.setAdapter(filesAdapter);
        fileList.setItemsCanFocus(true);
        // searchWorker stays null until the first successful fetch, which is why the text listener
        // and the icons check it.
        searchWorker = new SearchWorker(filesAdapter, fileModels);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((DashboardActivity) activity).shareMode = false;
        etInputTextField = rootView.findViewById(R.id.etInputTextField);
        searchIconLayout = rootView.findViewById(R.id.searchIconLayout);
        spinnerSort = rootView.findViewById(R.id.spinnerSort);
        spinnerTagList = rootView.findViewById(R.id.spinnerTagList);
        spinnerUserList = rootView.findViewById(R.id.spinnerUserList);
        // iconWorker must run after etInputTextField is found because it sets that field's hint,
        // and before fetchFiles so the icons respond while the request is pending.
        iconWorker();
        fetchFiles();

        // Set up text change listener for search functionality
        etInputTextField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke re-filters by name with surrounding spaces trimmed; typing
                // before the first fetch completes has no effect.
                if (searchWorker != null) {
                    searchWorker.searchByName(s.toString().trim());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //set default show icon as false
        ((DashboardActivity) activity).showFabButton(false);

        //set default check state as false
        selectAllCheckBox = rootView.findViewById(R.id.selectAllCheckBox);
        // Set before the listener is attached below, so it does not call selectAllFiles while
        // fileModels and filesAdapter may still be null.
        selectAllCheckBox.setChecked(false);
        rootView.findViewById(R.id.checkBoxLayout).setVisibility(View.GONE);

        //on check state change listener
        selectAllCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            selectAllFiles(isChecked);
            // Reached from taps only once the share branch has shown the row, and from setChecked
            // inside that branch, both after filesAdapter exists.
            filesAdapter.notifyDataSetChanged();
        });
    }

    /**
     * Fills the sort, tag and family-member spinners. It runs after every successful fetch, so
     * listeners and adapters are replaced each time and a fresh family-member request is sent.
     * Sort options come from sort_array_user when there is no family slug and from sort_array
     * otherwise.
     */
    private void setAdapterForSpinner() {
        // Set up sorting options in the spinner
        ArrayAdapter adapter;
        if (UserModel.getFamilySlug() == null) {
            adapter = ArrayAdapter.createFromResource(activity, R.array.sort_array_user, android.R.layout.simple_spinner_item);
        } else {
            adapter = ArrayAdapter.createFromResource(activity, R.array.sort_array, android.R.layout.simple_spinner_item);
        }
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerSort.setAdapter(adapter);
        spinnerSort.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Handle sorting option selection
                searchWorker.searchByTag("");
                searchWorker.searchByUser("");
                if (position == 2) {
                    searchWorker.sortByAlphabet();
                    spinnerTagList.setVisibility(View.GONE);
                    spinnerUserList.setVisibility(View.GONE);
                }
                if (position == 1) {
                    searchWorker.sortByDate();
                    spinnerTagList.setVisibility(View.GONE);
                    spinnerUserList.setVisibility(View.GONE);
                }
                if (position == 0) {
                    spinnerTagList.setVisibility(View.VISIBLE);
                    spinnerTagList.setSelection(0);
                    spinnerUserList.setVisibility(View.GONE);
                    searchWorker.searchByTag("");
                    searchWorker.searchByUser("");
                }
                if (position == 3) {
                    spinnerTagList.setVisibility(View.GONE);
                    spinnerUserList.setVisibility(View.VISIBLE);
                    spinnerUserList.setSelection(0);
                    // The first member is filtered once the family-members response below has
                    // filled familyModelList.
                    if (familyModelList != null && !familyModelList.isEmpty())
                        searchWorker.searchByUser(familyModelList.get(0));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing
            }
        });
        // Starts on the first option, the tag-filter view.
        spinnerSort.setSelection(0);

        tagList = new ArrayList<>();
        List<TagsModel.Result> tagLists = Util.getTags();

        tagList.add(activity.getResources().getString(R.string.all_tags_default));

        for (int i = 0; i < tagLists.size(); i++) {
            tagList.add(tagLists.get(i).getName());
        }

        ArrayAdapter<CharSequence> tagListAdapter = new ArrayAdapter(activity, android.R.layout.simple_spinner_item, tagList);
        tagListAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerTagList.setAdapter(tagListAdapter);
        spinnerTagList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Logger.e("Search tag: " + tagList.get(position));

                // Position 0 is the all-tags label: it clears both filters and puts the sort
                // spinner back on its first option; any other position filters by that tag's name.
                if (position == 0) {
                    searchWorker.searchByTag("");
                    searchWorker.searchByUser("");
                    spinnerSort.setSelection(0);
                } else {
                    searchWorker.searchByTag(tagList.get(position));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        Controller.getApi().getFamilyMembers(UserModel.getBearer()).enqueue(new Callback<List<FamilyModel>>() {
            @Override
            public void onResponse(Call<List<FamilyModel>> call, Response<List<FamilyModel>> response) {
                // Reset before the body check, so a response without a body leaves an empty list,
                // the sort listener skips the member filter, and the member spinner keeps its
                // previous adapter, if any.
                familyModelList = new ArrayList<>();

                List<FamilyModel> familyModels = response.body();
                // Error responses carry no body
                if (familyModels == null) {
                    return;
                }
                for (int i = 0; i < familyModels.size(); i++) {
                    familyModelList.add(familyModels.get(i).getFull_name());
                }

                ArrayAdapter<CharSequence> tempAdapter = new ArrayAdapter(activity, android.R.layout.simple_spinner_item, familyModelList);
                tempAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerUserList.setAdapter(tempAdapter);

                spinnerUserList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Positions match familyModelList because the spinner's adapter was built
                        // from that list.
                        searchWorker.searchByUser(familyModelList.get(position));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }

            @Override
            public void onFailure(Call<List<FamilyModel>> call, Throwable t) {

            }
        });
    }

    /**
     * Finds the icon views, attaches the shared click handler to search, sort and share, and
     * starts in search mode, with the search icon colored as enabled and the search hint set.
     */
    private void iconWorker() {
        searchIcon = rootView.findViewById(R.id.searchIcon);
        sortIcon = rootView.findViewById(R.id.sortIcon);
        shareIcon = rootView.findViewById(R.id.shareIcon);
        llSelectAllCheckBoxLayout = rootView.findViewById(R.id.checkBoxLayout);

        clickListener(searchIcon);
        clickListener(sortIcon);
        clickListener(shareIcon);
        searchIcon.setColorFilter(getResources().getColor(R.color.file_icons_enable_state));
        etInputTextField.setHint(getResources().getString(R.string.files_fragment_search_hint));
    }

    /**
     * Greys both the search and sort icons so the clicked one can be recolored; the share icon
     * keeps its own state.
     */
    private void refreshIcons() {
        searchIcon.setColorFilter(getResources().getColor(R.color.file_icons_disable_state));
        sortIcon.setColorFilter(getResources().getColor(R.color.file_icons_disable_state));
    }

    /**
     * One handler for the three icons, choosing its branch by comparing the clicked view's id.
     * Search shows the text field and hides all spinners. Sort shows the sort spinner reset to its
     * first option with the tag spinner at all tags, matching position 0 of the sort listener.
     * Share toggles the checkbox list.
     */
    private void clickListener(View v) {
        v.setOnClickListener(view -> {
            if (v.getId() == searchIcon.getId()) {
                refreshIcons();
                searchIcon.setColorFilter(getResources().getColor(R.color.file_icons_enable_state));
                spinnerSort.setVisibility(View.GONE);
                etInputTextField.setVisibility(View.VISIBLE);
                searchIconLayout.setVisibility(View.VISIBLE);
                spinnerTagList.setVisibility(View.GONE);
                spinnerUserList.setVisibility(View.GONE);
                etInputTextField.setHint(activity.getResources().getString(R.string.files_fragment_search_hint));
                // Switching views clears any tag or user filter; the null guard is needed because
                // the icons work before the first fetch.
                if (searchWorker != null) {
                    searchWorker.searchByTag("");
                    searchWorker.searchByUser("");
                }
            }

            if (v.getId() == sortIcon.getId()) {
                refreshIcons();
                spinnerSort.setVisibility(View.VISIBLE);
                etInputTextField.setVisibility(View.GONE);
                searchIconLayout.setVisibility(View.GONE);
                sortIcon.setColorFilter(getResources().getColor(R.color.file_icons_enable_state));
                spinnerTagList.setVisibility(View.GONE);
                spinnerUserList.setVisibility(View.GONE);
                if (searchWorker != null) {
                    searchWorker.searchByTag("");
                    searchWorker.searchByUser("");
                }
                spinnerSort.setSelection(0);
                spinnerTagList.setVisibility(View.VISIBLE);
                spinnerTagList.setSelection(0);
                spinnerUserList.setVisibility(View.GONE);
            }

            // Share mode needs the loaded list.
            if (v.getId() == shareIcon.getId() && filesAdapter != null) {
                // The branch follows the activity's shareMode flag, which this class only sets to
                // false on view creation. The off branch hides the select-all row, the share
                // button and the row checkboxes; the on branch shows them with select-all
                // unchecked.
                if (((DashboardActivity) activity).shareMode) {
                    llSelectAllCheckBoxLayout.setVisibility(View.GONE);
                    ((DashboardActivity) activity).showFabShare(false);
                    shareIcon.setColorFilter(getResources().getColor(R.color.file_icons_disable_state));
                    selectAllCheckBox.setChecked(false);
                    filesAdapter.showCheckBoxList(false);
                } else {
                    llSelectAllCheckBoxLayout.setVisibility(View.VISIBLE);
                    selectAllCheckBox.setChecked(false);
                    // INVISIBLE rather than GONE: when the filter leaves no files, the row keeps
                    // its space but cannot be used.
                    if (filesAdapter.getItemListFiltered().size() == 0) {
                        llSelectAllCheckBoxLayout.setVisibility(View.INVISIBLE);
                    }
                    shareIcon.setColorFilter(getResources().getColor(R.color.file_icons_enable_state));
                    ((DashboardActivity) activity).showFabShare(true);
                    filesAdapter.showCheckBoxList(true);
                }
            }

        });
    }

    /**
     * Sets the share flag on every fetched file, including files the current filter hides, since
     * it walks fileModels rather than the adapter's filtered list.
     */
    private void selectAllFiles(boolean s) {
        for (FileResponse.File model : fileModels) {
            if (s) {
                model.setSelectedForShare(true);
            } else {
                model.setSelectedForShare(false);
            }
        }
    }

    public List<FileResponse.File> getFileModels() {
        return fileModels;
    }

    /**
     * Forwards every result to the open add-file dialog, if any, so it can handle its own
     * requests; request code 1001 also reloads the list.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.e("onActivityResult : " + requestCode + " " + resultCode);
        if (addFileDialog != null) {
            addFileDialog.onActivityResult(requestCode, resultCode, data);
        }
        if (requestCode == 1001){
            fetchFiles();
        }

    }

    /**
     * Each call replaces any earlier dialog. The field keeps it so onActivityResult can reach it,
     * and its callback reloads the list.
     */
    public void callAddFileDialog() {
        addFileDialog = new AddFileDialog(file -> {
            fetchFiles();
        }, false);
        addFileDialog.show(getParentFragmentManager(), "dialog_tag");
    }
}
