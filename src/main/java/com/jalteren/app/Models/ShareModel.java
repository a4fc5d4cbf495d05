package com.jalteren.app.Models;

import com.google.gson.JsonArray;

import java.io.Serializable;

/**
 * Files shared with one email, optionally with an SMS number; patient_id names the owner.
 */
public class ShareModel implements Serializable {
    private String email;
    private String sms;
    private String patient_id;
    private JsonArray files;

    public void setEmail(String email) {
        this.email = email;
    }

    public void setSms(String sms) {
        this.sms = sms;
    }

    public void setPatient_id(String patient_id) {
        this.patient_id = patient_id;
    }

    public void setFiles(JsonArray files) {
        this.files = files;
    }
}
