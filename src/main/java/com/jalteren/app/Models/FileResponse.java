/*
 * Holds the file list from the server. Each File carries server fields read through getters, plus
 * tagString and selectedForShare, which the app sets after loading. getLongDate turns the
 * created_at text into epoch milliseconds. DescriptionHistory lists earlier descriptions together
 * with the change date of each.
 */
package com.jalteren.app.Models;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * A list of medical files. tag holds the id of a TagsModel.Result; tagString and
 * selectedForShare are kept by the app only.
 */
public class FileResponse implements Serializable {
    private List<File> results;

    public List<File> getResults() {
        return results;
    }

    public static class File implements Serializable {
        private String slug;
        private String title;
        private String description;
        private String tag;
        /**
         * Kept as the raw server string; getLongDate parses it again on every call.
         */
        private String created_at;
        private String source;
        private String owner_name;
        private String owner_role;
        private String owner__slug;
        private List<DescriptionHistory> description_history;
        private String tagString;
        /**
         * A field absent from the JSON keeps Java's default, so every freshly parsed file starts
         * with this false.
         */
        private boolean selectedForShare;

        public String getSlug() {
            return slug;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public String getTag() {
            return tag;
        }

        public String getCreated_at() {
            return created_at;
        }

        /**
         * created_at in milliseconds, 0 when it can't be read.
         */
        public long getLongDate() {
            try {
                // SimpleDateFormat.parse(String) stops after the seconds, so a trailing fraction
                // or zone letter is ignored. The time is read in the phone's default zone, unlike
                // convertToHummanDate, which treats a trailing Z as UTC.
                return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(created_at).getTime();
            } catch (Exception e) {
                // A null or unreadable created_at ends up here, so such a file counts as time 0.
                return 0;
            }
        }

        public String getSource() {
            return source;
        }

        public String getOwner_name() {
            return owner_name;
        }

        public String getOwner_role() {
            return owner_role;
        }

        public String getOwner__slug() {
            return owner__slug;
        }

        public List<DescriptionHistory> getDescription_history() {
            return description_history;
        }

        public String getTagString() {
            return tagString;
        }

        public void setTagString(String tagString) {
            this.tagString = tagString;
        }

        public boolean isSelectedForShare() {
            return selectedForShare;
        }

        public void setSelectedForShare(boolean selectedForShare) {
            this.selectedForShare = selectedForShare;
        }

        public static class DescriptionHistory implements Serializable {
            private String old_description;
            private String date_change;

            public String getOld_description() {
                return old_description;
            }

            public String getDate_change() {
                return date_change;
            }
        }
    }
}
