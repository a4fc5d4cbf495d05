package com.jalteren.app.Models;

import java.io.Serializable;

/**
 * An emergency contact; the slug addresses an existing one on the server.
 */
public class EmergencyContact implements Serializable {
    private String slug;
    private String full_name;
    private String phone;

    public String getSlug() {
        return slug;
    }

    public String getFull_name() {
        return full_name;
    }

    public void setFull_name(String full_name) {
        this.full_name = full_name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
