/*
 * Process-wide session state held in static fields: the auth token, username, selected family and
 * its slug, patient ID, profile image string, initialization ID and signed-in flag. Any class can
 * read or change them, and the values last only as long as the process, since nothing here
 * persists them.
 */
package com.jalteren.app.Models;

public class UserModel {
    private static String token;
    public static String username;

    private static FamilyModel familyModel;
    /**
     * Kept in step by setFamilyModel, but setFamilySlug can also set it on its own without
     * touching familyModel.
     */
    private static String familySlug;


    private static String patientId;
    /**
     * Starts with a fixed encoded string, so getBase64Image returns non-null unless
     * setBase64Image(null) is called.
     */
    private static String base64Image="iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAYAAAAf8/9hAAAACXBIWXMAAAsTAAALEwEAmpwYAAAAAXNSR0IArs4c6QAAAARnQU1BAACxjwv8YQUAAAEhSURBVHgBpZM/TsMwFMa/7yWiqpAQHdgYMoDUAYmOjPQEzcDAyg24QZsbwC3SLT0BHCEDQwakemRAqAsK/ZMYO1FR2oE26W+wbMvfe5+fn4ktLrp3t6AMNOgT8MpdHZOMlzkDlYSqep7rief5p267NTTTR/yH4Gn1PQ+UimZ/AUrx0YtZ9rAXOl6li74NInZZZt5XXOTtuceFW9Dr3nsu9RRN0OyLI3qIhmhmvlDrGtY3EchA6t19y4Gpv+BAxERRaAoRWwcTNIS5CUDNCA1ZgoHz9fmmOmdXHdOSN3XE5urP02QcFkXMWvORbc8a8jhLrQZw7DD7SH5Ozi/HzNz2Lic2c5YuHjY+UxXb2g7yEYnrdY8UL5XnE9KJ3pPwtXr+F0fcXvkHHJzqAAAAAElFTkSuQmCC";

    private static String initialization_id;

    private static boolean signed = false;

    public static boolean isSigned() {
        return signed;
    }

    public static void setSigned(boolean signed) {
        UserModel.signed = signed;
    }

    public static void setFamilySlug(String familySlug) {
        UserModel.familySlug = familySlug;
    }

    public static String getUsername() {
        return username;
    }

    public static void setUsername(String username) {
        UserModel.username = username;
    }

    public static String getFamilySlug() {
        return familySlug;
    }

    public static FamilyModel getFamilyModel() {
        return familyModel;
    }

    public static void setFamilyModel(FamilyModel familyModel) {
        UserModel.familyModel = familyModel;
        // Passing null clears the slug too; a non-null model has its slug copied at this moment
        // only, so later changes to the model do not reach familySlug.
        if (familyModel != null)
            UserModel.familySlug = familyModel.getSlug();
        else
            UserModel.familySlug = null;
    }

    public static String getToken() {
        return token;
    }

    public static void setToken(String token) {
        UserModel.token = token;
    }

    public static String getBearer() {
        // Built by string concatenation, so before setToken is called it yields "Token null".
        return "Token " + token;
    }

    public static String getPatientId() {
        return patientId;
    }

    public static void setPatientId(String patientId) {
        UserModel.patientId = patientId;
    }

    public static String getBase64Image() {
        return base64Image;
    }

    public static void setBase64Image(String base64Image) {
        UserModel.base64Image = base64Image;
    }

    public static String getInitialization_id() {
        return initialization_id;
    }

    public static void setInitialization_id(String initialization_id) {
        UserModel.initialization_id = initialization_id;
    }
}
