/*
 * Process-wide static slots for image data as raw bytes, Base64 text or a Bitmap; each starts
 * null.
 */
package com.talnevel.camera;

import android.graphics.Bitmap;

public class CameraResult {

    public static byte[] bytes = null;
    public static String base64 = null;
    public static Bitmap bitmap = null;
}
