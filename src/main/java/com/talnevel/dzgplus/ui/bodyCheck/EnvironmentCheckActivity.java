/*
 * Runs the environment check that comes before the liveness step. init makes sure the
 * CollectInfoInstance singleton exists and wires an EnvironmentCheckPresenter to this callback,
 * and onResume places the preview in llCheckContainer without mirroring. When the presenter
 * reports a result, the captured face is stored as bytes in the singleton and BodyCheckActivity is
 * started with request code 101. That child's RESULT_OK or 99 is passed straight on as this
 * screen's own result, so the caller sees one outcome for both steps.
 */
package com.talnevel.dzgplus.ui.bodyCheck;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.socks.library.KLog;
import com.talnevel.bodychecklib.common.util.BitmapUtils;
import com.talnevel.bodychecklib.facefr.core.check.EnvironmentCheckCallback;
import com.talnevel.bodychecklib.facefr.core.check.EnvironmentCheckPresenter;
import com.talnevel.bodychecklib.facefr.core.check.EnvironmentCheckPresenterImpl;
import com.talnevel.bodychecklib.facefr.core.collect.CollectInfoInstance;
import com.talnevel.dzgplus.ui.base.UenBaseActivity;
import com.talnevel.klehb.R;

import kotlin.Pair;

import org.jetbrains.anko.internals.AnkoInternals;

import java.util.HashMap;

public final class EnvironmentCheckActivity extends UenBaseActivity implements EnvironmentCheckCallback {
    private Bitmap capturedBitmap;
    private HashMap viewCache;

    private EnvironmentCheckPresenter checkPresenter;

    @Override
    protected void parseIntent() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_environment_check;
    }

    @Override
    protected void init() {
        KLog.d("FaceAuthActivity", "EnvironmentCheckActivity:init");
        TextView textView = (TextView) getCachedView(R.id.tvTitleBarCenter);
        if (textView != null) {
            textView.setText("人脸验证");
        }
        // The singleton must exist before any check runs, because both onCheckResult here and
        // onBodyCheckSuccess in BodyCheckActivity write into it.
        if (CollectInfoInstance.getInstance() == null) {
            CollectInfoInstance.init((Context) this);
        }
        this.checkPresenter = (EnvironmentCheckPresenter) new EnvironmentCheckPresenterImpl((Context) this);
        EnvironmentCheckPresenter environmentCheckPresenter = this.checkPresenter;
        if (environmentCheckPresenter != null) {
            environmentCheckPresenter.setCallback(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The container is set on every resume, after onPause has paused the presenter.
        EnvironmentCheckPresenter environmentCheckPresenter = this.checkPresenter;
        if (environmentCheckPresenter != null) {
            environmentCheckPresenter.setContainer((LinearLayout) getCachedView(R.id.llCheckContainer));
        }
        EnvironmentCheckPresenter environmentCheckPresenter2 = this.checkPresenter;
        if (environmentCheckPresenter2 != null) {
            environmentCheckPresenter2.setPreviewMirror(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        EnvironmentCheckPresenter environmentCheckPresenter = this.checkPresenter;
        if (environmentCheckPresenter != null) {
            environmentCheckPresenter.pause();
        }
    }

    @Override
    public void onCheckResult(int i) {
        // The result code i is not read. BodyCheckActivity is started whatever its value, and even
        // when no bitmap was captured.
        EnvironmentCheckPresenter environmentCheckPresenter = this.checkPresenter;
        this.capturedBitmap = environmentCheckPresenter != null ? environmentCheckPresenter.getCapturedBitmap() : null;
        if (this.capturedBitmap != null) {
            // The bytes are taken before the bitmap is recycled, because a recycled bitmap's
            // pixels can no longer be read.
            byte[] byteArray = BitmapUtils.toByteArray(this.capturedBitmap);
            if (CollectInfoInstance.getInstance() != null) {
                CollectInfoInstance instance = CollectInfoInstance.getInstance();
                instance.setFaceBytes(byteArray);
            }
            Bitmap bitmap = this.capturedBitmap;
            Boolean bool = null;
            if (bitmap != null) {
                bool = Boolean.valueOf(bitmap.isRecycled());
            }
            if (!bool.booleanValue()) {
                // Recycling frees the pixel memory right away. Clearing the field keeps later code
                // from touching the recycled bitmap.
                Bitmap bitmap2 = this.capturedBitmap;
                if (bitmap2 != null) {
                    bitmap2.recycle();
                }
                this.capturedBitmap = null;
            }
        }
        KLog.d("FaceAuthActivity", "BodyCheckActivity:startActivityForResult");
        AnkoInternals.internalStartActivityForResult(this, BodyCheckActivity.class, 101, new Pair[0]);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 101 with RESULT_OK or 99 is relayed. Any other result, such as
        // RESULT_CANCELED when the user backs out of BodyCheckActivity, leaves this screen open.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        } else if (requestCode == 101 && resultCode == 99) {
            setResult(99);
            finish();
        }
    }

    @Override
    public void finish() {
        // The presenter is stopped and then released after the activity starts closing, so it is
        // freed whichever result path ends this screen.
        super.finish();
        EnvironmentCheckPresenter environmentCheckPresenter = this.checkPresenter;
        if (environmentCheckPresenter != null) {
            environmentCheckPresenter.pause();
        }
        EnvironmentCheckPresenter environmentCheckPresenter2 = this.checkPresenter;
        if (environmentCheckPresenter2 != null) {
            environmentCheckPresenter2.release();
        }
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
