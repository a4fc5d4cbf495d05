/*
 * Request body for the token registration call that FCMService and FirebaseWorker send through
 * Controller.getApi().fcmRegistration; both callers set only registration_id.
 */
package com.jalteren.app.FirebaseMessages;

import java.io.Serializable;

public class FCMRegistrationModel implements Serializable {
    private String registration_id;
    /**
     * Defaults to "FCM", so neither sender has to set the type.
     */
    private String cloud_message_type="FCM";

    public FCMRegistrationModel() {
    }

    public String getRegistration_id() {
        return registration_id;
    }

    public void setRegistration_id(String registration_id) {
        this.registration_id = registration_id;
    }

    public String getCloud_message_type() {
        return cloud_message_type;
    }

    public void setCloud_message_type(String cloud_message_type) {
        this.cloud_message_type = cloud_message_type;
    }
}
