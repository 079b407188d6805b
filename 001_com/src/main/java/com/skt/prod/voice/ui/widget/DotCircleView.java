/*
 * Draws a dashed, anti-aliased white ring centred in the view. onMeasure asks for 300 by 300
 * pixels within the parent's limits and keeps the smaller resulting side in size; onDraw then
 * rebuilds the paint and geometry from size and the current view bounds, and draws one circle.
 */
package com.skt.prod.voice.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class DotCircleView extends View {

    private static int paintColor = 0xFFFFFFFF;
    private static float strokeWidth = 2;
    /**
     * Subtracted from half the square's side so that the 2-pixel stroke, which is centred on the
     * circle's path, stays inside the square.
     */
    private static float radiusOffset = 2;

    private DashPathEffect dashEffect;

    private Paint paint;
    private RectF bounds;

    private float radius;
    private float centerX;
    private float centerY;

    private int size = 0;

    public DotCircleView(Context context)
    {
        super(context);

        // Dashes of 3 pixels with gaps of 7, and the pattern shifted by 1 pixel at the start of
        // the path.
        dashEffect = new DashPathEffect(new float[] { 3f, 7f }, 1f);

        initAttributes(null, 0);
    }

    public DotCircleView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        dashEffect = new DashPathEffect(new float[] { 3f, 7f }, 1f);

        initAttributes(attrs, 0);
    }

    public DotCircleView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        dashEffect = new DashPathEffect(new float[] { 3f, 7f }, 1f);

        initAttributes(attrs, defStyle);
    }

    private void initAttributes(AttributeSet attrs, int defStyle)
    {
    }

    private void prepareDrawing()
    {
        paint = new Paint();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(paintColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setPathEffect(dashEffect);
        paint.setStrokeWidth(strokeWidth);

        bounds = new RectF();
        bounds.set(0, 0, size, size);

        // Centres the size-by-size square in the view: for a 400 by 300 view, size is 300 and the
        // square moves 50 pixels right and 0 down. Integer division drops the half pixel when the
        // difference is odd.
        bounds.offset((getWidth() - size) / 2, (getHeight() - size) / 2);

        centerX = bounds.centerX();
        centerY = bounds.centerY();

        // With size 300, the radius is 300 / 2 - 2 = 148.
        radius = bounds.width() / 2 - radiusOffset;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int availableWidth = 300;
        int availableHeight = 300;

        int width = resolveSize(availableWidth, widthMeasureSpec);
        int height = resolveSize(availableHeight, heightMeasureSpec);

        // Taking the smaller side keeps the ring circular when the measured width and height
        // differ.
        size = Math.min(width, height);

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        prepareDrawing();

        canvas.drawCircle(centerX, centerY, radius, paint);
    }
}
