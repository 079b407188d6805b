/*
 * Draws a circle with cached text at a center point, can advance itself before drawing, tests
 * overlap with other circles through CircleCalculator, and grows or shrinks its radius together
 * with its text size. The center PointF given to the constructor is both handed to the superclass
 * and kept here as the same object, so the setters and getCenterPoint all work on that one
 * instance.
 */
package dravonia.yatoyato.ennlibs.bounceball;

import android.graphics.Canvas;
import android.graphics.PointF;

import dravonia.yatoyato.ennlibs.graphic.UnitSurface;
import dravonia.yatoyato.ennlibs.graphic.physics.CircleCalculator;

/**
 * Super primitive of UnitSurface, and ball circle for bounce
 * events.
 */
public class BallUnit extends UnitSurface {
    /**
     * Constants
     */
    private static final String TAG = BallUnit.class.getSimpleName();

    /**
     * Members
     */
    private PointF mCenterPoint;
    private float mRadius;

    public BallUnit() {
        this(new PointF(), 0);
    }

    public BallUnit(float x, float y, float radius) {
        this(new PointF(x, y), radius);
    }

    /**
     * The two shorter constructors end here; the default one starts at the origin with radius 0.
     */
    public BallUnit(PointF center, float radius) {
        super(center);
        mCenterPoint = center;
        mRadius = radius;
    }

    public void draw(Canvas canvas) {
        drawCircle(canvas, mCenterPoint, mRadius);
        drawCacheText(canvas, mCenterPoint);
    }

    /**
     * Calls the inherited move() before draw, so the circle is drawn at the position reached after
     * this step.
     */
    public void drawMoving(Canvas canvas) {
        move();
        draw(canvas);
    }

    public boolean isIntersect(float x, float y, float radius) {
        return CircleCalculator.isIntersect(
                mCenterPoint.x,
                mCenterPoint.y,
                mRadius,
                x,
                y,
                radius);
    }

    public boolean isIntersect(PointF point, float radius) {
        return CircleCalculator.isIntersect(
                mCenterPoint.x,
                mCenterPoint.y,
                mRadius,
                point.x,
                point.y,
                radius);
    }

    public boolean isIntersect(BallUnit unit) {
        return isIntersect(unit.mCenterPoint, unit.mRadius);
    }

    /**
     * Radius and text size change by the same amount, so the label scales with the circle.
     */
    public void increaseSize(float amount) {
        mRadius += amount;
        setTextSize(getTextSize() + amount);
    }

    /**
     * Both values are floored at zero: radius 3 decreased by 5 gives 0, not -2.
     */
    public void decreaseSize(float amount) {
        float newRadius = mRadius - amount;
        float newTextSize = getTextSize() - amount;
        mRadius = (newRadius > 0) ? newRadius : 0;
        setTextSize((newTextSize > 0) ? newTextSize : 0);
    }

    /**
     * Returns the live object, so changing its fields moves this ball.
     */
    public PointF getCenterPoint() {
        return mCenterPoint;
    }

    public float getCenterPointX() {
        return mCenterPoint.x;
    }

    public float getCenterPointY() {
        return mCenterPoint.y;
    }

    public float getRadius() {
        return mRadius;
    }

    public void setCenterPointX(float x) {
        mCenterPoint.x = x;
    }

    public void setCenterPointY(float y) {
        mCenterPoint.y = y;
    }

    public void setRadius(float radius) {
        mRadius = radius;
    }
}
