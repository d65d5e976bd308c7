/*
 * Shows a fixed success screen after a face check. The title is set once, and tapping the submit
 * button posts a MessageEvent with code 1040 on the default EventBus and then closes the screen.
 */
package com.talnevel.dzgplus.ui.bodyCheck;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talnevel.baselib.common.event.MessageEvent;
import com.talnevel.dzgplus.ui.base.UenBaseActivity;
import com.talnevel.klehb.R;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

public final class BaiDuVoiceSuccessActivity extends UenBaseActivity {
    private HashMap viewCache;

    @Override
    protected void parseIntent() {
        TextView textView = (TextView) getCachedView(R.id.tvTitleBarCenter);
        textView.setText("人脸核验");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_baidu_success;
    }

    @Override
    protected void init() {
        ((Button) getCachedView(R.id.btn_submit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new MessageEvent(1040));
                BaiDuVoiceSuccessActivity.this.finish();
            }
        });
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
