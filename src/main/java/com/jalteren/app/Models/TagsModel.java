/*
 * Gson-shaped holder for the tag list. Each Result pairs an id, which FileResponse.File.tag holds
 * as text, with a name, and both can be set.
 */
package com.jalteren.app.Models;

import java.io.Serializable;
import java.util.List;

/**
 * The file tags.
 */
public class TagsModel implements Serializable {
    private List<Result> results;

    public List<Result> getResults() {
        return results;
    }

    public static class Result implements Serializable {
        /**
         * An Integer, so a tag without an id in the JSON stays null.
         */
        private Integer id;
        private String name;

        public Integer getId() {
            return id;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
