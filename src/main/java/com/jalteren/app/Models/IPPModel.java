package com.jalteren.app.Models;

import java.io.Serializable;

/**
 * Request body that no screen builds.
 */
public class IPPModel implements Serializable {
}
