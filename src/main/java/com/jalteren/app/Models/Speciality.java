/*
 * Gson-shaped holder for the speciality list. Each Result pairs the numeric id that
 * DoctorModel.Result.speciality stores with the name to show.
 */
package com.jalteren.app.Models;

import java.io.Serializable;
import java.util.List;

/**
 * The doctors' specialities.
 */
public class Speciality implements Serializable {
    private List<Result> results;

    public List<Result> getResults() {
        return results;
    }

    public static class Result implements Serializable {
        private int id;
        private String name;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
