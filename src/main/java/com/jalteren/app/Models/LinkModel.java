package com.jalteren.app.Models;

import java.io.Serializable;

/**
 * The partner link of a family member.
 */
public class LinkModel implements Serializable {
    private String location;

    public String getLocation() {
        return location;
    }
}
