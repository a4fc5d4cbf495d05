package com.jalteren.app.Models;

import java.io.Serializable;

/**
 * Body of a server reply whose fields no screen reads.
 */
public class FaceResponse implements Serializable {
}
