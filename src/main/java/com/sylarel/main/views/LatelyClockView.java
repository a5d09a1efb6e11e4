/*
 * Vertical container that inflates its countdown layout into itself when it is built from XML.
 */
package com.sylarel.main.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.sylarel.R;

/**
 * 首页最近闹钟的倒计时：时 分 秒
 */
public class LatelyClockView extends LinearLayout {

    public LatelyClockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Passing this as the root attaches the layout's children directly.
        inflate(context, R.layout.lately_clock_view, this);
    }
}
