/*
 * Serializable pair of switches for the face-ID and code login options.
 */
package com.jalteren.app.Models;

import java.io.Serializable;

public class LoginSettings implements Serializable {
    /**
     * Both flags start true, so a new instance enables both login modes until a setter turns one
     * off.
     */
    private boolean login_with_face_id_enabled=true;
    private boolean login_with_code_enabled=true;

    public LoginSettings() {
    }

    public boolean isLogin_with_face_id_enabled() {
        return login_with_face_id_enabled;
    }

    public void setLogin_with_face_id_enabled(boolean login_with_face_id_enabled) {
        this.login_with_face_id_enabled = login_with_face_id_enabled;
    }

    public boolean isLogin_with_code_enabled() {
        return login_with_code_enabled;
    }

    public void setLogin_with_code_enabled(boolean login_with_code_enabled) {
        this.login_with_code_enabled = login_with_code_enabled;
    }
}
