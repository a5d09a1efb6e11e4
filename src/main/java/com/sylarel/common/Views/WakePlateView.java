/*
 * Draws an analog clock face for an alarm time: a translucent outer disc, a darker inner disc,
 * white outlines, a centre dot and two white hands ending in dots. onMeasure derives the disc
 * diameters from the view's size, init reads the dot radii and the disc margin from dimension
 * resources, and setAlarmTime turns an hour and minute into rotation angles and redraws. onDraw
 * combines these, rotating the canvas about the centre for each hand.
 */
package com.sylarel.common.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.sylarel.R;

public class WakePlateView extends View {

    private float hourDegree;
    private float minDegree;

    /**
     * 控件宽度
     */
    private int screenWidth;
    /**
     * 控件高度
     */
    private int screenHeight;

    /**
     * 上下文对象
     */
    private Context mContext;

    //大表盘直径
    private int largePlateDiameter;
    //小表盘直径
    private int smallPlateDiameter;

    /**
     * largeRoundRadius sizes the centre dot; smallRoundRadius sizes each hand's end dot and also
     * insets the outer circle.
     */
    private int largeRoundRadius;
    private int smallRoundRadius;

    /**
     * Subtracted from the outer diameter to get the inner one.
     */
    private int largeSmallPlateMargin;

    //大表盘的颜色
    private int largePlateColor = Color.argb(33, 0, 0, 0);
    private int smallPlateColor = Color.argb(127, 0, 0, 0);
    private int whiteColor = Color.rgb(255, 255, 255);

    private Paint largePaint;
    private Paint smallPaint;
    private Paint strokePaint;
    private Paint linePaint;

    public WakePlateView(Context context) {
        super(context);
        init(context);
    }

    public WakePlateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WakePlateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context cnt) {

        largePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        smallPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        mContext = cnt;

        largeRoundRadius = mContext.getResources().getDimensionPixelOffset(R.dimen.large_round_radius);
        smallRoundRadius = mContext.getResources().getDimensionPixelOffset(R.dimen.small_round_radius);
        largeSmallPlateMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.plate_large_small_margin);

        largePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        largePaint.setColor(largePlateColor);

        smallPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        smallPaint.setColor(smallPlateColor);

        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(whiteColor);

        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setColor(whiteColor);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Integer division happens before the float conversion, so an odd diameter of 301 gives
        // 150.0. The face is centred at (radius, radius), against the top-left corner rather than
        // in the middle of a wider view.
        float radius = largePlateDiameter / 2;

        // Inset by smallRoundRadius so the minute hand's end dot, centred on this circle's top,
        // stays inside the view.
        canvas.drawCircle(radius, radius, radius - smallRoundRadius, largePaint);
        canvas.drawCircle(radius, radius, radius - smallRoundRadius, strokePaint);

        canvas.drawCircle(radius, radius, smallPlateDiameter / 2, smallPaint);
        canvas.drawCircle(radius, radius, smallPlateDiameter / 2, strokePaint);

        //连接圆点
        canvas.drawCircle(radius, radius, largeRoundRadius, linePaint);

        //画小时线
        canvas.save();
        // Hands are drawn pointing straight up from the centre, so a rotation of 0 means twelve
        // o'clock and positive angles turn them clockwise.
        canvas.rotate(hourDegree, radius, radius);
        canvas.drawLine(radius, radius, radius, radius - smallPlateDiameter / 2, linePaint);

        canvas.drawCircle(radius, radius - smallPlateDiameter / 2, smallRoundRadius, linePaint);

        canvas.restore();

        //画分钟线
        canvas.save();
        canvas.rotate(minDegree, radius, radius);
        // The minute hand runs to y = smallRoundRadius, the top of the outer circle, so it is
        // longer than the hour hand, which stops at the inner disc's edge.
        canvas.drawLine(radius, radius, radius, smallRoundRadius, linePaint);
        canvas.drawCircle(radius, smallRoundRadius, smallRoundRadius, linePaint);
        canvas.restore();

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        screenWidth = MeasureSpec.getSize(widthMeasureSpec);
        screenHeight = MeasureSpec.getSize(heightMeasureSpec);
        // The smaller side sets the face so that it fits; sizes are taken from the specs whatever
        // their mode.
        largePlateDiameter = Math.min(screenHeight, screenWidth);
        // Clamped to 0 when the margin is not smaller than the outer diameter; for example, 300
        // and 60 give an inner diameter of 240.
        smallPlateDiameter = largePlateDiameter > largeSmallPlateMargin ? largePlateDiameter - largeSmallPlateMargin : 0;
    }

    public void setAlarmTime(int hour, int min) {
        // hour % 12 maps 0-23 onto the dial, and minutes do not move the hour hand.
        // setAlarmTime(15, 30) gives 3/12*360 = 90 degrees for the hour hand and 30/60*360 = 180
        // for the minute hand.
        hourDegree = (hour % 12) / 12.f * 360;
        minDegree = (min % 60) / 60.f * 360;
        // invalidate schedules onDraw so the new angles show.
        invalidate();
    }
}
