/*
 * Applies name, tag and member filters through the adapter's Filter and sorts the file list in
 * place. Each search method sets the adapter's two mode flags so that at most one of tag or user
 * is on, then filters by the given text. The sorts reorder the list shared with the adapter and
 * notify it.
 */
package com.jalteren.app.ui.files;

import com.jalteren.app.Adapters.FilesAdapter;
import com.jalteren.app.Models.FileResponse;

import java.util.Collections;
import java.util.List;

public class SearchWorker {
    private FilesAdapter adapter;
    private List<FileResponse.File> models;

    public SearchWorker(FilesAdapter adapter, List<FileResponse.File> models) {
        this.adapter = adapter;
        this.models = models;
    }

    public void searchByName(String name) {
        adapter.setSearchByTag(false);
        adapter.setSearchByUser(false);
        adapter.getFilter().filter(name);
    }

    public void searchByTag(String name) {
        adapter.setSearchByTag(true);
        adapter.setSearchByUser(false);
        adapter.getFilter().filter(name);
    }

    public void searchByUser(String name) {
        adapter.setSearchByUser(true);
        adapter.setSearchByTag(false);
        adapter.getFilter().filter(name);
    }

    public void sortByAlphabet() {
        // Ascending by title, ignoring case.
        Collections.sort(models, (t, t1) -> t.getTitle().compareToIgnoreCase(t1.getTitle()));
        adapter.notifyDataSetChanged();
    }

    public void sortByDate() {
        // Ascending by getLongDate, smallest value first.
        Collections.sort(models, (t, t1) -> Long.compare(t.getLongDate(), t1.getLongDate()));
        adapter.notifyDataSetChanged();
    }

    public void sortByTag() {
        // Files without a tag name come last.
        Collections.sort(models, (t, t1) -> {
            // When either name is null, Boolean.compare puts the null one after: non-null against
            // null gives compare(false, true) = -1, and two nulls compare equal.
            if (t.getTagString() == null || t1.getTagString() == null)
                return Boolean.compare(t.getTagString() == null, t1.getTagString() == null);
            return t.getTagString().compareToIgnoreCase(t1.getTagString());
        });
        adapter.notifyDataSetChanged();
    }
}
