/*
 * Serializable wrapper for a single language string, null until set.
 */
package com.jalteren.app.Models;

import java.io.Serializable;

public class ServerLang implements Serializable {

    String language;

    public ServerLang() {
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
