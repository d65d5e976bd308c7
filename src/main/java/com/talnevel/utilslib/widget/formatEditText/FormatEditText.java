/*
 * EditText that reads its formatType attribute once at construction; for the three known types it
 * attaches a TextFormat watcher, which groups the text as it changes. The single-argument
 * constructor skips init, so a view built in code gets no formatting.
 */
package com.talnevel.utilslib.widget.formatEditText;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.EditText;

import com.talnevel.utilslib.R;

/**
 * 按类型（app:formatType：bankCard 银行卡、idCard 身份证、phone 手机号）分段显示输入的 EditText；
 * 分段由 TextFormat 完成。未给类型时不分段。
 */
public class FormatEditText extends EditText {

    public FormatEditText(Context context) {
        super(context);
    }

    public FormatEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public FormatEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.FormatEditText);
        String type = array.getString(R.styleable.FormatEditText_formatType);
        array.recycle();
        // getString returns null when the attribute is absent, and a null or unknown type attaches
        // no watcher.
        if (TextFormat.BANKCARD.equals(type) || TextFormat.IDCARD.equals(type) || TextFormat.PHONE.equals(type)) {
            addTextChangedListener(new TextFormat(type, this));
        }
    }
}
