/*
 * Gson-shaped holder for a list of doctors. The outer object carries results, and each Result
 * holds one doctor's slug, names, email, phone and speciality id; every field except the slug has
 * a setter.
 */
package com.jalteren.app.Models;

import java.io.Serializable;
import java.util.List;

/**
 * The favourite doctors; speciality is the id of a Speciality.Result.
 */
public class DoctorModel implements Serializable {
    private List<Result> results;

    public List<Result> getResults() {
        return results;
    }

    /**
     * slug has no setter, so a Result edited in the app keeps the server's identifier while its
     * other fields change.
     */
    public static class Result implements Serializable {
        private String slug;
        private String first_name;
        private String last_name;
        private String email;
        private String phone;
        /**
         * This is a primitive int, so a doctor whose JSON has no speciality reads as 0 rather than
         * null.
         */
        private int speciality;

        public String getSlug() {
            return slug;
        }

        public String getFirst_name() {
            return first_name;
        }

        public void setFirst_name(String first_name) {
            this.first_name = first_name;
        }

        public String getLast_name() {
            return last_name;
        }

        public void setLast_name(String last_name) {
            this.last_name = last_name;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public int getSpeciality() {
            return speciality;
        }

        public void setSpeciality(int speciality) {
            this.speciality = speciality;
        }
    }
}
