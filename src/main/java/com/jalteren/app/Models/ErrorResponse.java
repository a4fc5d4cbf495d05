/*
 * Holds the errors array of an error body as a raw Gson JsonArray, null until set.
 */
package com.jalteren.app.Models;

import com.google.gson.JsonArray;

import java.io.Serializable;

public class ErrorResponse implements Serializable {

    private JsonArray errors;

    public ErrorResponse() {
    }

    public JsonArray getErrors() {
        return errors;
    }

    public void setErrors(JsonArray errors) {
        this.errors = errors;
    }
}
