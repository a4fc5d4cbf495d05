package com.jalteren.app.Models;

import java.io.Serializable;

/**
 * Body of the email-code login: the email, then the same email with the code it received.
 */
public class SMSModel implements Serializable {
    private String login;
    private String code;

    public void setLogin(String login) {
        this.login = login;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
