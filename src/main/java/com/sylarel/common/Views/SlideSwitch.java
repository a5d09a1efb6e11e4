/*
 * Two-state switch drawn as a pill with a round knob: a completed touch flips the state, redraws
 * and tells the listener. setStatus changes the state from code and reports fromUser false, while
 * taps report true, so listeners can tell the two apart.
 */
package com.sylarel.common.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.sylarel.R;

/**
 * 开关控件：点击切换状态；自定义闹钟用红色按钮
 */
public class SlideSwitch extends View {

    private boolean state;
    private boolean redButton;
    private OnChangedListener listener;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF rect = new RectF();

    public SlideSwitch(Context context) {
        super(context);
    }

    public SlideSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnChangedListener {
        void onChanged(SlideSwitch view, boolean on, boolean fromUser);
    }

    public void setOnChangedListener(OnChangedListener listener) {
        this.listener = listener;
    }

    public boolean getState() {
        return state;
    }

    public void setStatus(boolean on) {
        changeState(on, false);
    }

    public void setRedButton(boolean red) {
        redButton = red;
        invalidate();
    }

    /**
     * The listener fires even when on equals the current state.
     */
    private void changeState(boolean on, boolean fromUser) {
        state = on;
        invalidate();
        if (listener != null) {
            listener.onChanged(this, on, fromUser);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true below keeps the gesture so the UP event arrives. The flip happens only on
        // UP, wherever the finger is released.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        changeState(!state, true);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float height = getHeight();
        float width = getWidth();
        rect.set(0, 0, width, height);
        paint.setColor(getResources().getColor(state ? R.color.app_green : R.color.switch_off_color));
        canvas.drawRoundRect(rect, height / 2, height / 2, paint);
        paint.setColor(getResources().getColor(redButton ? R.color.red : R.color.white));
        // The knob sits 2 px inside the track. For example, at 100x40 it has radius 18, and its
        // centre is at x 20 when off and x 80 when on.
        float radius = height / 2 - 2;
        canvas.drawCircle(state ? width - height / 2 : height / 2, height / 2, radius, paint);
    }
}
