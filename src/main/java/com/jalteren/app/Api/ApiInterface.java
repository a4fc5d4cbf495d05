/*
 * Declares the app's HTTP endpoints as a Retrofit interface: a Retrofit instance built elsewhere
 * turns each method into a Call whose reply body is converted into the named model type. The calls
 * follow the app's flows. First come login and face-based activation, which send no Authorization
 * header, apart from device registration. Then come the signed-in patient's profile,
 * notifications, emergency data, doctors and files. Many data calls come in pairs: one on
 * patients/me for the account holder, and an overload that inserts a family member id or slug into
 * the path. Authenticated calls take the header value as their first argument, so each caller
 * supplies the token string itself; nothing here stores it.
 */
package com.jalteren.app.Api;

import com.jalteren.app.FirebaseMessages.FCMRegistrationModel;
import com.jalteren.app.Models.ActivationModel;
import com.jalteren.app.Models.DoctorModel;
import com.jalteren.app.Models.EmergencyContact;
import com.jalteren.app.Models.EmergencyModel;
import com.jalteren.app.Models.FaceResponse;
import com.jalteren.app.Models.FamilyModel;
import com.jalteren.app.Models.FileResponse;
import com.jalteren.app.Models.IPPModel;
import com.jalteren.app.Models.InitializationBody;
import com.jalteren.app.Models.LinkModel;
import com.jalteren.app.Models.LogModel;
import com.jalteren.app.Models.LoginModel;
import com.jalteren.app.Models.LoginSettings;
import com.jalteren.app.Models.NotificationModel;
import com.jalteren.app.Models.ProfileResponse;
import com.jalteren.app.Models.Requests.ActivationRequest;
import com.jalteren.app.Models.Requests.FileRequest;
import com.jalteren.app.Models.Requests.LoginRequest;
import com.jalteren.app.Models.SMSModel;
import com.jalteren.app.Models.ServerLang;
import com.jalteren.app.Models.ShareModel;
import com.jalteren.app.Models.SignedModel;
import com.jalteren.app.Models.Speciality;
import com.jalteren.app.Models.TagsModel;
import com.jalteren.app.Models.ThirdModel;
import com.jalteren.app.Models.UploadFileModel;

import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HEAD;
import retrofit2.http.Header;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface ApiInterface {

    /**
     * The leading slash makes Retrofit resolve this path from the host root, dropping any path
     * part of the base URL, unlike the relative paths used everywhere else here.
     */
    @GET("/login")
    Call<List<LoginModel>> getLoginData();

    @GET("settings/")
    Call<LoginSettings> getSettings();

    /**
     * HEAD carries no body, so the Void call is answered entirely by the HTTP status of the
     * patient resource.
     */
    @HEAD("patients/{patient_id}/")
    Call<Void> checkPatientStatus(@Path("patient_id") String patientId);

    /**
     * Only the patient id in the path is sent: no body and no credentials. The reply is parsed as
     * an ActivationModel, the same type the login calls below return.
     */
    @POST("patients/{patient_id}/actions/start-initialization/")
    Call<ActivationModel> startActivation(
            @Path("patient_id") String patientId
    );

    /**
     * Void means only the status matters here; the code is then submitted through sendCode with
     * the same SMSModel body type.
     */
    @POST("patients/send-login-code/")
    Call<Void> sendCodeToEmail(
            @Body SMSModel smsModel
    );

    @POST("patients/login-with-code/")
    Call<ActivationModel> sendCode(
            @Body SMSModel smsModel
    );

    @POST("patients/login-with-login-password/")
    Call<ActivationModel> loginViaEmailOrIpp(
            @Body IPPModel ippModel
    );

    @POST
    Call<ActivationModel> initNextPhoto(
            @Url String url,
            @Body ActivationRequest request
    );

    /**
     * Posts with no body: the initialization id in the path is the only input, and the reply is
     * parsed as FaceResponse.
     */
    @POST("initializations/{initialization_id}/photos/")
    Call<FaceResponse> checkFace(
            @Path("initialization_id") String initialization_id
    );

    /**
     * Unlike the other login-stage calls this one needs the Authorization header, so it can only
     * be made once a token is available.
     */
    @POST("patients/me/devices/gcm-fcm/")
    Call<FCMRegistrationModel> fcmRegistration(
            @Header("Authorization") String token,
            @Body FCMRegistrationModel body
    );

    @POST("login-with-face-id/")
    Call<ActivationModel> login(
            @Body LoginRequest loginRequest
    );

//    Account
    @GET("patients/me/")
    Call<ProfileResponse> getProfile(
            @Header("Authorization") String authorization
    );

//    Logs
    @GET("patients/me/activity/")
    Call<LogModel> getLogs(
            @Header("Authorization") String authorization
    );

    /**
     * PUT sends the whole ServerLang object as the new language setting.
     */
    @PUT("patients/me/language/")
    Call<ServerLang> setLanguage(
            @Header("Authorization") String authorization,
            @Body ServerLang serverLang
    );

    @GET("patients/me/notifications/")
    Call<NotificationModel> getNotifications(
            @Header("Authorization") String authorization
    );

    /**
     * PATCH with no body: the notification id in the path is all the server receives. Only the
     * single updated Result is parsed back, not the whole notification list.
     */
    @PATCH("patients/me/notifications/{id}/")
    Call<NotificationModel.Result> markAsRead(
            @Header("Authorization") String authorization,
            @Path("id") int id
    );

    @PUT("patients/me/actions/sign_license/")
    Call<SignedModel> setSignStatus(
            @Header("Authorization") String authorization,
            @Body SignedModel sign
    );

//    Emergency Contacts
    @GET("patients/me/family-members/{patient_id}/contacts/")
    Call<List<EmergencyContact>> getContacts(
            @Header("Authorization") String authorization,
            @Path("patient_id") String patientId
    );

    /**
     * Contacts are listed and created under patients/me/family-members/{patient_id}, but updated
     * through patients/{patient_id}/contacts/{slug}, so the same patient id is placed into two
     * different path layouts.
     */
    @POST("patients/me/family-members/{patient_id}/contacts/")
    Call<EmergencyContact> createContact(
            @Header("Authorization") String authorization,
            @Path("patient_id") String patientId,
            @Body EmergencyContact contact
    );

    @PATCH("patients/{patient_id}/contacts/{slug}/")
    Call<EmergencyContact> updateContact(
            @Header("Authorization") String authorization,
            @Path("patient_id") String patientId,
            @Path("slug") String slug,
            @Body EmergencyContact contact
    );

//    Emergency Documents
    @GET("patients/me/med-info/")
    Call<EmergencyModel> getEmergency(
            @Header("Authorization") String authorization
    );

    /**
     * Overload for a family member: the slug is inserted before med-info, and otherwise the
     * request and reply match the account holder's version.
     */
    @GET("patients/me/family-members/{slug}/med-info/")
    Call<EmergencyModel> getEmergency(
            @Header("Authorization") String authorization,
            @Path("slug") String slug
    );

    /**
     * PATCH sends the EmergencyModel as a partial update, while createMedicalDocuments below sends
     * it with PUT to the same paths.
     */
    @PATCH("patients/me/med-info/")
    Call<EmergencyModel> updateEmergency(
            @Header("Authorization") String authorization,
            @Body EmergencyModel emergency
    );

    @PATCH("patients/me/family-members/{slug}/med-info/")
    Call<EmergencyModel> updateEmergency(
            @Header("Authorization") String authorization,
            @Path("slug") String slug,
            @Body EmergencyModel emergency
    );

    @PUT("patients/me/med-info/")
    Call<EmergencyModel> createMedicalDocuments(
            @Header("Authorization") String authorization,
            @Body EmergencyModel emergency
    );

    @PUT("patients/me/family-members/{slug}/med-info/")
    Call<EmergencyModel> createMedicalDocuments(
            @Header("Authorization") String authorization,
            @Path("slug") String slug,
            @Body EmergencyModel emergency
    );

//    Doctors
    @GET("specialities/")
    Call<Speciality> getSpecialities(
            @Header("Authorization") String authorization
    );

    @GET("tags/")
    Call<TagsModel> getTags(
            @Header("Authorization") String authorization
    );

    @GET("patients/me/favorite-doctors/")
    Call<DoctorModel> getDoctors(
            @Header("Authorization") String authorization
    );

    /**
     * Favorite doctors share one collection path: POST adds an entry, and PATCH and DELETE address
     * a single entry by its slug. The delete reply is kept as a raw ResponseBody, so no model is
     * parsed from it.
     */
    @POST("patients/me/favorite-doctors/")
    Call<DoctorModel.Result> addFavoriteDoctor(
            @Header("Authorization") String authorization,
            @Body DoctorModel.Result doctor
    );

    @PATCH("patients/me/favorite-doctors/{slug}/")
    Call<DoctorModel.Result> updateDoctor(
            @Header("Authorization") String authorization,
            @Path("slug") String slug,
            @Body DoctorModel.Result doctor
    );

    @DELETE("patients/me/favorite-doctors/{slug}/")
    Call<ResponseBody> deleteDoctor(
            @Header("Authorization") String authorization,
            @Path("slug") String slug
    );

    @GET("third-party-payment-types/")
    Call<List<ThirdModel>> getThirdPayments(
            @Header("Authorization") String authorization
    );

    @GET("patients/me/family-members")
    Call<List<FamilyModel>> getFamilyMembers(
            @Header("Authorization") String authorization
    );

    /**
     * The patient id travels as the query parameter member; for example getLink(token, "12")
     * requests aptc-link/?member=12. Retrofit leaves the parameter out when the value is null.
     */
    @GET("aptc-link/")
    Call<LinkModel> getLink(
            @Header("Authorization") String authorization,
            @Query("member") String patientId
    );

    @GET("patients/me/files/")
    Call<FileResponse> getFiles(
            @Header("Authorization") String authorization
    );

    /**
     * Returns the same FileResponse type as getFiles, but reads it from the family-files path.
     */
    @GET("patients/me/family-files/")
    Call<FileResponse> getAllFiles(
            @Header("Authorization") String authorization
    );

    /**
     * Same reply type again, but for one family member chosen by the id in the path.
     */
    @GET("patients/me/family-members/{patient_id}/files/")
    Call<FileResponse> getFamilyFiles(
            @Header("Authorization") String authorization,
            @Path("patient_id") String patientId
    );

    @POST("patients/me/file-shares/")
    Call<JSONObject> shareAllFiles(
            @Header("Authorization") String authorization,
            @Body ShareModel share
    );

    @POST("patients/logout/")
    Call<String> logout(
            @Header("Authorization") String authorization
    );

    /**
     * The two deleteFile overloads differ only in the family member segment placed before files.
     */
    @DELETE("patients/me/files/{file_id}/")
    Call<String> deleteFile(
            @Header("Authorization") String authorization,
            @Path("file_id") String fileid
    );

    @DELETE("patients/me/family-members/{patient_id}/files/{file_id}/")
    Call<String> deleteFile(
            @Header("Authorization") String authorization,
            @Path("patient_id") String patientId,
            @Path("file_id") String fileid
    );

    /**
     * updateFileInfo and updateFile hit the same PATCH path with different bodies. The first sends
     * a FileRequest and expects a String reply; the second sends an UploadFileModel and parses the
     * updated File back.
     */
    @PATCH("patients/me/files/{file_id}/")
    Call<String> updateFileInfo(
            @Header("Authorization") String authorization,
            @Path("file_id") String fileID,
            @Body FileRequest fileRequest
    );

    /**
     * Reads from the top-level files/ path rather than from under patients/me. ResponseBody leaves
     * the bytes unparsed, so the caller can stream them or save them.
     */
    @GET("files/{file_id}/")
    Call<ResponseBody> getFileContent(
            @Header("Authorization") String authorization,
            @Path("file_id") String fileID
    );

    @PATCH("patients/me/files/{file_id}/")
    Call<FileResponse.File> updateFile(
            @Header("Authorization") String authorization,
            @Path("file_id") String fileid,
            @Body UploadFileModel uploadFile
    );

    @GET("patients/me/files/{file_id}/")
    Call<FileResponse.File> getFileInformation(
            @Header("Authorization") String authorization,
            @Path("file_id") String fileid
    );

    @GET("patients/me/family-members/{patient_id}/files/{file_id}/")
    Call<FileResponse.File> getFileInformation(
            @Header("Authorization") String authorization,
            @Path("patient_id") String patientId,
            @Path("file_id") String fileid
    );

    @PATCH("patients/me/family-members/{patient_id}/files/{file_id}/")
    Call<FileResponse.File> updateFile(
            @Header("Authorization") String authorization,
            @Path("patient_id") String patientId,
            @Path("file_id") String fileid,
            @Body UploadFileModel uploadFile
    );

    /**
     * The account holder's upload posts the UploadFileModel to the files collection, and the reply
     * is the created File. uploadFamilyFile does the same under a family member's path.
     */
    @POST("patients/me/files/")
    Call<FileResponse.File> uploadFile(
            @Header("Authorization") String authorization,
            @Body UploadFileModel uploadFile
    );

    @POST("patients/me/family-members/{patient_id}/files/")
    Call<FileResponse.File> uploadFamilyFile(
            @Header("Authorization") String authorization,
            @Path("patient_id") String patientId,
            @Body UploadFileModel uploadFile
    );

    /**
     * The token goes in the query string, with no header and no body; for example
     * startInitialization("t1") posts to patients/start-initialization/?token=t1.
     */
    @POST("patients/start-initialization/")
    Call<InitializationBody> startInitialization(
            @Query("token") String token
    );

}
