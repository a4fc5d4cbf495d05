/*
 * Read-only holder for the profile fields as Gson fills them from the server. FamilyModel extends
 * it, so a family member carries the same fields and can be shown through the same getters.
 */
package com.jalteren.app.Models;

import java.io.Serializable;

/**
 * The profile shown on the information screen.
 */
public class ProfileResponse implements Serializable {
    private String full_name;
    private String email;
    private String phone;
    private String cin;
    private String ipp;
    private String birthday;
    private String gender;
    private String city;
    private String address;
    private String family_status;
    /**
     * An Integer rather than an int, so a profile with no third-party payment type stays null
     * instead of reading as 0. Callers must check for null before unboxing it.
     */
    private Integer third_party_payment_type;
    private String third_party_payment_number;

    public String getFull_name() {
        return full_name;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getCin() {
        return cin;
    }

    public String getIpp() {
        return ipp;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getGender() {
        return gender;
    }

    public String getCity() {
        return city;
    }

    public String getAddress() {
        return address;
    }

    public String getFamily_status() {
        return family_status;
    }

    public Integer getThird_party_payment_type() {
        return third_party_payment_type;
    }

    public String getThird_party_payment_number() {
        return third_party_payment_number;
    }
}
