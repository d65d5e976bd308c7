/*
 * Shows the authentication success screen. Tapping submit posts a MessageEvent with code 1040 and
 * then picks the next screen from flags on AccountInfo.current. Only one combination of flags
 * leads to jumpToBodyCheck, which opens WillingNucleusActivity once the camera, audio, network and
 * storage permissions are all held, and otherwise requests them through EasyPermissions. Every
 * other combination opens MainActivity. This screen finishes after starting the next one, but
 * stays open while permissions are being requested.
 */
package com.talnevel.dzgplus.ui.bodyCheck;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talnevel.baselib.common.event.MessageEvent;
import com.talnevel.dzgplus.data.cache.AccountInfo;
import com.talnevel.dzgplus.ui.base.UenBaseActivity;
import com.talnevel.dzgplus.ui.main.MainActivity;
import com.talnevel.dzgplus.ui.webview.WillingNucleusActivity;
import com.talnevel.klehb.R;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.anko.internals.AnkoInternals;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public final class FaceAuthSuccessActivity extends UenBaseActivity {
    private HashMap viewCache;

    @Override
    protected void parseIntent() {
        TextView textView = (TextView) getCachedView(R.id.tvTitleBarCenter);
        textView.setText("认证成功");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_face_auth_success;
    }

    @Override
    protected void init() {
        ((Button) getCachedView(R.id.btn_submit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FaceAuthSuccessActivity activity = FaceAuthSuccessActivity.this;
                EventBus.getDefault().post(new MessageEvent(1040));
                // Face verification is only required when video, deposit mark, unpaid deposit and pending face auth all apply
                if (!Intrinsics.areEqual(AccountInfo.current.getVideoSwitch(), "1")) {
                    AnkoInternals.internalStartActivity(activity, MainActivity.class, new Pair[0]);
                    activity.finish();
                } else if (!Intrinsics.areEqual(AccountInfo.current.getDepositMark(), "1")) {
                    AnkoInternals.internalStartActivity(activity, MainActivity.class, new Pair[0]);
                    activity.finish();
                } else if (!Intrinsics.areEqual(AccountInfo.current.getDepositStatus(), "0")) {
                    AnkoInternals.internalStartActivity(activity, MainActivity.class, new Pair[0]);
                    activity.finish();
                } else if (Intrinsics.areEqual(AccountInfo.current.getFaceAuthFlag(), "0")) {
                    activity.jumpToBodyCheck();
                } else {
                    AnkoInternals.internalStartActivity(activity, MainActivity.class, new Pair[0]);
                    activity.finish();
                }
            }
        });
    }

    /**
     * Request code 1001 ties this method to EasyPermissions. Once every permission requested under
     * that code is granted, the library calls this method again, which now finds them held and
     * proceeds.
     */
    @AfterPermissionGranted(1001)
    private final void jumpToBodyCheck() {
        if (EasyPermissions.hasPermissions((Context) this, "android.permission.CAMERA", "android.permission.RECORD_AUDIO", "android.permission.ACCESS_NETWORK_STATE", "android.permission.INTERNET", "android.permission.WRITE_EXTERNAL_STORAGE")) {
            AnkoInternals.internalStartActivity(this, WillingNucleusActivity.class, new Pair[0]);
            finish();
            return;
        }
        // The screen is left open while the system permission dialog is shown, so the result can
        // come back to this activity.
        EasyPermissions.requestPermissions(this, getString(R.string.rationale_camera_storage), 1001, "android.permission.CAMERA", "android.permission.RECORD_AUDIO", "android.permission.ACCESS_NETWORK_STATE", "android.permission.INTERNET", "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    @Override
    public void onRequestPermissionsResult(int i, String[] strArr, int[] iArr) {
        super.onRequestPermissionsResult(i, strArr, iArr);
        // Forwarding the result to EasyPermissions is what lets it find and re-run the
        // @AfterPermissionGranted(1001) method.
        EasyPermissions.onRequestPermissionsResult(i, strArr, iArr, this);
    }

    @Override
    public View getCachedView(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view != null) {
            return view;
        }
        View findViewById = findViewById(i);
        this.viewCache.put(Integer.valueOf(i), findViewById);
        return findViewById;
    }
}
