package com.jalteren.app.Models;

/**
 * A family member with the profile fields, which the information screen reads by turning it into
 * a ProfileResponse.
 */
public class FamilyModel extends ProfileResponse {
    private String slug;
    private String family_member_type;
    private boolean primary;
    private boolean secondary;

    public String getSlug() {
        return slug;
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
