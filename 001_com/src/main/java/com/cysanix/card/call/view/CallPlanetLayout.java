/*
 * Draws a static background of five concentric rings around the point (55dp, 22dp). Each ring is a
 * darker circle plus a lighter circle 1dp further out, with radii of 80, 148, 245, 335 and 435dp.
 * All sizes are converted with the display density.
 */
package com.cysanix.card.call.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CallPlanetLayout extends View {

    private Paint paint = new Paint();
    private int centerX;
    private int centerY;
    private float density;

    public CallPlanetLayout(Context context) {
        super(context);
        init();
    }

    public CallPlanetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CallPlanetLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // The rings are drawn on a hardware layer.
        setLayerType(LAYER_TYPE_HARDWARE, null);
        density = getContext().getResources().getDisplayMetrics().density;
        // The centre is stored in whole pixels, truncated. At density 2 it is (110, 44).
        centerX = (int) (55 * density);
        centerY = (int) (22 * density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final float dp = density;
        final int cx = centerX;
        final int cy = centerY;

        // The stroke width is 1dp, so each darker circle and its lighter neighbour 1dp out touch
        // to form a two-tone line.
        paint.setStrokeWidth(getContext().getResources().getDisplayMetrics().density);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setColor(0xff3C3C3C);
        float rad = 80 * dp;
        canvas.drawCircle(cx, cy, rad, paint);
        paint.setColor(0xff5F5F5F);
        canvas.drawCircle(cx, cy, rad + dp, paint);

        paint.setColor(0xff353535);
        rad = 148 * dp;
        canvas.drawCircle(cx, cy, rad, paint);
        paint.setColor(0xff5A5A5A);
        canvas.drawCircle(cx, cy, rad + dp, paint);

        paint.setColor(0xff2C2C2C);
        rad = 245 * dp;
        canvas.drawCircle(cx, cy, rad, paint);
        paint.setColor(0xff484848);
        canvas.drawCircle(cx, cy, rad + dp, paint);

        paint.setColor(0xff282828);
        rad = 335 * dp;
        canvas.drawCircle(cx, cy, rad, paint);
        paint.setColor(0xff404040);
        canvas.drawCircle(cx, cy, rad + dp, paint);

        paint.setColor(0xff2A2A2A);
        rad = 435 * dp;
        canvas.drawCircle(cx, cy, rad, paint);
        paint.setColor(0xff404040);
        canvas.drawCircle(cx, cy, rad + dp, paint);
    }
}
