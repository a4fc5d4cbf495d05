/*
 * Serializable holder for five free-text emergency details: blood group, rhesus factor, medical
 * problems, chronic diseases and allergy. It carries no logic or validation; the no-argument
 * constructor leaves every field null, and each value changes only through its own setter, so
 * callers must handle null for any detail never set.
 */
package com.jalteren.app.Models;

import java.io.Serializable;

public class EmergencyModel implements Serializable {
    private String blood_group;
    private String blood_rhesus;
    private String medical_problems;
    private String chronic_diseases;
    private String allergy;


    public EmergencyModel() {
    }

    public String getBlood_group() {
        return blood_group;
    }

    public void setBlood_group(String blood_group) {
        this.blood_group = blood_group;
    }

    public String getBlood_rhesus() {
        return blood_rhesus;
    }

    public void setBlood_rhesus(String blood_rhesus) {
        this.blood_rhesus = blood_rhesus;
    }

    public String getAllergy() {
        return allergy;
    }

    public void setAllergy(String allergy) {
        this.allergy = allergy;
    }

    public String getChronic_diseases() {
        return chronic_diseases;
    }

    public void setChronic_diseases(String chronic_diseases) {
        this.chronic_diseases = chronic_diseases;
    }

    public String getMedical_problems() {
        return medical_problems;
    }

    public void setMedical_problems(String medical_problems) {
        this.medical_problems = medical_problems;
    }
}
