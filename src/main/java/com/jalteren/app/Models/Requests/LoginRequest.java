package com.jalteren.app.Models.Requests;

import java.io.Serializable;

/**
 * Request body that no screen builds.
 */
public class LoginRequest implements Serializable {
}
