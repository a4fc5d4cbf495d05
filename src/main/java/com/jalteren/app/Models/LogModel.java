/*
 * Gson-shaped holder for the activity journal. results lists the entries, and each entry gives the
 * file's title, a timestamp string, the file owner's display name, the action and the actor's
 * display name, all read-only and kept as the server sent them.
 */
package com.jalteren.app.Models;

import java.io.Serializable;
import java.util.List;

/**
 * The activity journal: what was done to which file, when and by whom.
 */
public class LogModel implements Serializable {
    private List<Result> results;

    public List<Result> getResults() {
        return results;
    }

    public static class Result implements Serializable {
        private String file__title;
        /**
         * Raw server text; no parsing happens in this class.
         */
        private String timestamp;
        private String file_owner__display_name;
        private String action;
        private String acted_by__display_name;

        public String getFile__title() {
            return file__title;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public String getFile_owner__display_name() {
            return file_owner__display_name;
        }

        public String getAction() {
            return action;
        }

        public String getActed_by__display_name() {
            return acted_by__display_name;
        }
    }
}
