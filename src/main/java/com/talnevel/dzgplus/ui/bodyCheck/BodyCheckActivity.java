/*
 * Runs the liveness check step. A BodyCheckPresenter created in init is configured on every
 * resume, is hosted in llBodyCheckContainer, and reports back through the BodyCheckCallback
 * methods this class implements. On success the images, liveness flag and session id go into the
 * shared CollectInfoInstance singleton and the screen returns RESULT_OK; on failure it returns 99.
 * Both paths call finish, which pauses and then releases the presenter.
 */
package com.talnevel.dzgplus.ui.bodyCheck;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.socks.library.KLog;
import com.talnevel.bodychecklib.common.util.StringUtils;
import com.talnevel.bodychecklib.facefr.core.check.BodyCheckCallback;
import com.talnevel.bodychecklib.facefr.core.check.BodyCheckPresenter;
import com.talnevel.bodychecklib.facefr.core.check.BodyCheckPresenterImpl;
import com.talnevel.bodychecklib.facefr.core.collect.CollectInfoInstance;
import com.talnevel.dzgplus.ui.base.UenBaseActivity;
import com.talnevel.klehb.R;

import java.util.HashMap;
import java.util.List;

public final class BodyCheckActivity extends UenBaseActivity implements BodyCheckCallback {
    private HashMap viewCache;

    /**
     * Null until init runs, and every use below checks for null, so any call made before init does
     * nothing.
     */
    private BodyCheckPresenter checkPresenter;

    @Override
    public void onBodyCheckFailed() {
        // Code 99 is the failure result that EnvironmentCheckActivity's onActivityResult passes on
        // to its own caller.
        setResult(99);
        finish();
    }

    @Override
    protected void parseIntent() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_body_check;
    }

    @Override
    protected void init() {
        KLog.d("FaceAuthActivity", "BodyCheckActivity:init");
        this.checkPresenter = (BodyCheckPresenter) new BodyCheckPresenterImpl((Context) this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The settings, the callback and the container are all reapplied on every resume, after
        // onPause has paused the presenter. The numeric values are passed to the presenter
        // unchanged.
        BodyCheckPresenter bodyCheckPresenter = this.checkPresenter;
        if (bodyCheckPresenter != null) {
            bodyCheckPresenter.setCheckType(1);
        }
        BodyCheckPresenter bodyCheckPresenter2 = this.checkPresenter;
        if (bodyCheckPresenter2 != null) {
            bodyCheckPresenter2.setActionCount(7);
        }
        BodyCheckPresenter bodyCheckPresenter3 = this.checkPresenter;
        if (bodyCheckPresenter3 != null) {
            bodyCheckPresenter3.setTimeLimit(3);
        }
        BodyCheckPresenter bodyCheckPresenter4 = this.checkPresenter;
        if (bodyCheckPresenter4 != null) {
            bodyCheckPresenter4.setLightLevel(1);
        }
        BodyCheckPresenter bodyCheckPresenter5 = this.checkPresenter;
        if (bodyCheckPresenter5 != null) {
            bodyCheckPresenter5.setSoundEnabled(true);
        }
        BodyCheckPresenter bodyCheckPresenter6 = this.checkPresenter;
        if (bodyCheckPresenter6 != null) {
            bodyCheckPresenter6.setCallback(this);
        }
        BodyCheckPresenter bodyCheckPresenter7 = this.checkPresenter;
        if (bodyCheckPresenter7 != null) {
            bodyCheckPresenter7.setContainer((LinearLayout) getCachedView(R.id.llBodyCheckContainer));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        BodyCheckPresenter bodyCheckPresenter = this.checkPresenter;
        if (bodyCheckPresenter != null) {
            bodyCheckPresenter.pause();
        }
    }

    @Override
    public void onBodyCheckSuccess(boolean liveness) {
        List list;
        BodyCheckPresenter bodyCheckPresenter = this.checkPresenter;
        // With no presenter, both the image list and sessionId stay null. hasSession is true only
        // when StringUtils.isEmpty reports the session id as non-empty.
        String sessionId = null;
        if (bodyCheckPresenter != null) {
            list = bodyCheckPresenter.getCollectedImages();
        } else {
            list = null;
        }
        BodyCheckPresenter bodyCheckPresenter2 = this.checkPresenter;
        if (bodyCheckPresenter2 != null) {
            sessionId = bodyCheckPresenter2.getSessionId();
        }
        // The shared singleton carries these results to later steps. If it was never initialised,
        // the results are dropped but RESULT_OK is still returned.
        CollectInfoInstance instance = CollectInfoInstance.getInstance();
        if (instance != null) {
            instance.setImages(list);
            instance.setLiveness(liveness);
            instance.setHasSession(!StringUtils.isEmpty(sessionId));
            instance.setSessionId(sessionId);
        }
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void finish() {
        // The presenter is paused before it is released, so it stops working before its resources
        // are freed. Both calls run after super.finish has started closing the activity.
        super.finish();
        BodyCheckPresenter bodyCheckPresenter = this.checkPresenter;
        if (bodyCheckPresenter != null) {
            bodyCheckPresenter.pause();
        }
        BodyCheckPresenter bodyCheckPresenter2 = this.checkPresenter;
        if (bodyCheckPresenter2 != null) {
            bodyCheckPresenter2.release();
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
