package com.jalteren.app.Models;

import java.io.Serializable;

/**
 * A family member. It carries the profile fields too, which the information screen reads by
 * turning it into a ProfileResponse.
 */
public class FamilyModel implements Serializable {
    private String slug;
    private String full_name;
    private String family_member_type;
    private String email;
    private String phone;
    private String cin;
    private String ipp;
    private String birthday;
    private String gender;
    private String city;
    private String address;
    private String family_status;
    private Integer third_party_payment_type;
    private String third_party_payment_number;
    private boolean primary;
    private boolean secondary;

    public String getSlug() {
        return slug;
    }

    public String getFull_name() {
        return full_name;
    }

    public String getFamily_member_type() {
        return family_member_type;
    }

    public boolean isPrimary() {
        return primary;
    }

    public void setPrimary(boolean primary) {
        this.primary = primary;
    }

    public boolean isSecondary() {
        return secondary;
    }

    public void setSecondary(boolean secondary) {
        this.secondary = secondary;
    }
}
