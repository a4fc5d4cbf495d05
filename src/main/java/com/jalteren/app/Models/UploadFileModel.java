package com.jalteren.app.Models;

import java.io.Serializable;

/**
 * A file to upload or to edit; file is a "data:...;base64," string and stays null in an edit.
 */
public class UploadFileModel implements Serializable {
    private String file;
    private String title;
    private Integer tag;
    private String description;

    public void setFile(String file) {
        this.file = file;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTag(Integer tag) {
        this.tag = tag;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
