// Stand-in for the camera module's AuthCameraActivity (com.talnevel.camera), absent from the tree: takes one
// photo through the system camera (MediaStore.ACTION_IMAGE_CAPTURE), and hands it back through CameraResult
// (bitmap, JPEG bytes and their base64) with RESULT_OK; without a camera app, or when cancelled, RESULT_CANCELED.
package com.talnevel.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;

public class AuthCameraActivity extends Activity {
    private static final int REQUEST_CAPTURE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        String hint = getIntent().getStringExtra("right_msg");
        if (hint != null) {
            Toast.makeText(this, hint, Toast.LENGTH_SHORT).show();
        }
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (capture.resolveActivity(getPackageManager()) == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        startActivityForResult(capture, REQUEST_CAPTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAPTURE) {
            return;
        }
        Bitmap bitmap = resultCode == RESULT_OK && data != null && data.getExtras() != null
                ? (Bitmap) data.getExtras().get("data") : null;
        if (bitmap == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        CameraResult.bitmap = bitmap;
        CameraResult.bytes = out.toByteArray();
        CameraResult.base64 = Base64.encodeToString(CameraResult.bytes, Base64.NO_WRAP);
        setResult(RESULT_OK);
        finish();
    }
}
