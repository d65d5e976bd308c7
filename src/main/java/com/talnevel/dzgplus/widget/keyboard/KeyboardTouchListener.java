/*
 * Shows the secure keyboard for the touched EditText when the finger lifts, or only rebinds the
 * keyboard when that field is already the current one.
 */
package com.talnevel.dzgplus.widget.keyboard;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

public class KeyboardTouchListener implements View.OnTouchListener {


    private SecureKeyboard keyboardUtil;
    private int keyboardType = 1;
    private int scrollTo = -1;

    public KeyboardTouchListener(SecureKeyboard keyboardUtil, int keyboardType, int scrollTo) {
        this.keyboardUtil = keyboardUtil;
        this.keyboardType = keyboardType;
        this.scrollTo = scrollTo;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // A field with a different view id, or no current field at all, needs the keyboard
            // shown afresh with this listener's type and scroll target. The cast means this
            // listener must only be attached to EditText views.
            if (keyboardUtil != null && keyboardUtil.getCurrentEditText() != null && v.getId() != keyboardUtil.getCurrentEditText().getId()){
                keyboardUtil.showFor((EditText) v, keyboardType, scrollTo);
            }else if (keyboardUtil != null && keyboardUtil.getCurrentEditText() == null){
                keyboardUtil.showFor((EditText) v, keyboardType, scrollTo);
            }else if (keyboardUtil != null){
                // The id matches the current field, so the keyboard is only pointed at this view
                // instance and is not reopened.
                keyboardUtil.setEditText((EditText) v);
            }
        }
        // Returning false leaves the event unconsumed, so the EditText still gets its own touch
        // handling.
        return false;
    }

}
