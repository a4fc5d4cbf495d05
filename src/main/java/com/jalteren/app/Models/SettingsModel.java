/*
 * Immutable holder for a settings row's display name, which is set once in the constructor.
 */
package com.jalteren.app.Models;

/**
 * One settings row.
 */
public class SettingsModel {
    private String name;

    public SettingsModel(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
