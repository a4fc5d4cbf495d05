package com.jalteren.app.Models;

import java.io.Serializable;

/**
 * Reply to a successful login: the session token and what the app keeps of the user.
 */
public class ActivationModel implements Serializable {
    private String token;
    private String name;
    private String slug;
    private boolean signed;
    private int unread_messages;
    private String language;

    public String getToken() {
        return token;
    }

    public String getName() {
        return name;
    }

    public String getSlug() {
        return slug;
    }

    public boolean isSigned() {
        return signed;
    }

    public int getUnread_messages() {
        return unread_messages;
    }

    public String getLanguage() {
        return language;
    }
}
