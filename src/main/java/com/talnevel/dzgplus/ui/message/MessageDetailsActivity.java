/*
 * Shows one message's content and time, taken from the launching intent in loadContent, and
 * returns the message's position and id to the caller with RESULT_OK when the screen closes. The
 * on-screen back handler and the system back key build the same result.
 */
package com.talnevel.dzgplus.ui.message;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.talnevel.dzgplus.ui.base.UenBaseActivity;
import com.talnevel.klehb.R;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.HashMap;

public final class MessageDetailsActivity extends UenBaseActivity {

    public static final Companion companion = new Companion(null);

    /**
     * Starts at -1, the same default the intent read uses, so a caller that passed no position
     * gets -1 back.
     */
    private int position = -1;

    private String content;

    private String time;

    private String msgId;

    private HashMap _$_findViewCache;

    @Override
    protected int getLayoutId() {
        return R.layout.user_activity_message_details;
    }

    @Override
    protected void init() {

    }

    @Override
    protected void loadContent() {
        TextView tvTitleBarCenter = (TextView) findViewCached(R.id.tvTitleBarCenter);
        if (tvTitleBarCenter != null) {
            tvTitleBarCenter.setText("消息详情");
        }
        Intent intent = getIntent();
        if (intent != null) {
            // A missing string extra leaves its field null, and that null is what the text views
            // receive and the back handlers return.
            content = intent.getStringExtra("content");
            time = intent.getStringExtra("time");
            position = intent.getIntExtra("position", -1);
            msgId = intent.getStringExtra("msgid");
        }
        TextView tvMessageContent = (TextView) findViewCached(R.id.tvMessageContent);
        tvMessageContent.setText(content);

        TextView tvMessageTime = (TextView) findViewCached(R.id.tvMessageTime);
        tvMessageTime.setText(time);
    }

    // Hands the message position and id back to the caller
    @Override
    public void back(View view) {
        Intent intent = new Intent();
        intent.putExtra("position", position);
        intent.putExtra("msgid", msgId);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("position", position);
        intent.putExtra("msgid", msgId);
        setResult(RESULT_OK, intent);
        // setResult comes before super.onBackPressed so the result is already in place when the
        // activity closes.
        super.onBackPressed();
    }

    // Looks views up once and keeps them by id
    @Override
    public View findViewCached(int id) {
        if (_$_findViewCache == null) {
            _$_findViewCache = new HashMap();
        }
        // A view that is not found is stored as null, which reads as a miss, so that id is
        // searched again on the next call.
        View view = (View) _$_findViewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            _$_findViewCache.put(id, view);
        }
        return view;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
