// Stand-in for easypermissions' AppSettingsDialog: an AlertDialog that sends the user to this app's system settings screen.
package pub.devrel.easypermissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.Fragment;

public class AppSettingsDialog {

    public static final int DEFAULT_SETTINGS_REQ_CODE = 16061;

    private final Activity activity;
    private final Fragment fragment;
    private final String rationale;
    private final String title;
    private final String positiveButton;
    private final String negativeButton;
    private final int requestCode;

    private AppSettingsDialog(Builder b) {
        this.activity = b.activity;
        this.fragment = b.fragment;
        this.rationale = b.rationale;
        this.title = b.title;
        this.positiveButton = b.positiveButton;
        this.negativeButton = b.negativeButton;
        this.requestCode = b.requestCode;
    }

    public void show() {
        final Context context = fragment != null ? fragment.requireContext() : activity;
        // The dialog shows straight in the caller, and Cancel only closes it with no
        // onActivityResult, unlike easypermissions, whose holder activity reports RESULT_CANCELED
        // for requestCode.
        new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle(title)
                .setMessage(rationale)
                .setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                .setData(Uri.fromParts("package", context.getPackageName(), null));
                        if (fragment != null) {
                            fragment.startActivityForResult(intent, requestCode);
                        } else {
                            activity.startActivityForResult(intent, requestCode);
                        }
                    }
                })
                .setNegativeButton(negativeButton, null)
                .show();
    }

    public static class Builder {
        private final Activity activity;
        private final Fragment fragment;
        private String rationale = "This app may not work correctly without the requested permissions. Open the app settings screen to modify app permissions.";
        private String title = "Permissions Required";
        private String positiveButton;
        private String negativeButton;
        private int requestCode = DEFAULT_SETTINGS_REQ_CODE;

        public Builder(Activity activity) {
            this.activity = activity;
            this.fragment = null;
        }

        public Builder(Fragment fragment) {
            this.activity = null;
            this.fragment = fragment;
        }

        public Builder setRationale(String rationale) {
            this.rationale = rationale;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setPositiveButton(String text) {
            this.positiveButton = text;
            return this;
        }

        public Builder setNegativeButton(String text) {
            this.negativeButton = text;
            return this;
        }

        public Builder setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public AppSettingsDialog build() {
            // An unset button text falls back to the fixed English "OK" or "Cancel" here, unlike
            // easypermissions, which uses the system's android.R.string.ok and
            // android.R.string.cancel.
            if (positiveButton == null) {
                positiveButton = "OK";
            }
            if (negativeButton == null) {
                negativeButton = "Cancel";
            }
            return new AppSettingsDialog(this);
        }
    }
}
