package com.jalteren.app.Models;

import java.io.Serializable;

/**
 * Terms of use signed or not.
 */
public class SignedModel implements Serializable {
    private boolean signed;

    public boolean isSigned() {
        return signed;
    }

    public void setSigned(boolean signed) {
        this.signed = signed;
    }
}
