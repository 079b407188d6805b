/*
 * Holds a centre point together with a moving angle, speed, acceleration and friction, and steps
 * the point along the angle through VectorCalculator.
 */
package dravonia.yatoyato.ennlibs.graphic;

import android.graphics.PointF;

import dravonia.yatoyato.ennlibs.graphic.physics.VectorCalculator;

public class UnitSurfaceMove {
	private static final String TAG = UnitSurfaceMove.class.getSimpleName();

	private float mMovingAngle = 0f;
	private float mSpeed = 0f;
	private float mAcceleration = 0f;
	private float mFriction = 0f;

	private PointF mCenterPoint;

	public UnitSurfaceMove() {
        mCenterPoint = new PointF();
    }

	public UnitSurfaceMove(PointF centerPoint) {
		mCenterPoint = centerPoint;
	}

	public UnitSurfaceMove(PointF centerPoint, float movingAngle, float speed, float acceleration, float friction) {
		mCenterPoint = centerPoint;
		mMovingAngle = movingAngle;
		mSpeed = speed;
		mAcceleration = acceleration;
		mFriction = friction;
	}

	public void move() {
		// Friction is subtracted from acceleration on each step while the unit moves, so braking
		// grows: speed 10 with friction 1 gives speeds 9, 7, 4, 0. Acceleration is then reset to
		// 0, so a unit at speed 0 cannot start from a positive acceleration alone.
		mAcceleration = (mSpeed > 0f) ? (mAcceleration - mFriction) : 0f;
		mSpeed = Math.max(mSpeed + mAcceleration, 0f);
		move(mMovingAngle, mSpeed);
	}

	/**
	 * Uses the given angle and speed only for this step; the stored values are left unchanged.
	 */
	public void move(float movingAngle, float speed) {
        VectorCalculator.computeMovementPoint(mCenterPoint, movingAngle, speed);
	}

	/**
	 * Returns the held point itself, so changes to it move the unit.
	 */
	public PointF getCenterPoint() {
		return mCenterPoint;
	}

	public float getMovingAngle() {
		return mMovingAngle;
	}

	public float getSpeed() {
		return mSpeed;
	}

	public float getAcceleration() {
		return mAcceleration;
	}

	public float getFriction() {
		return mFriction;
	}

	public void setCenterPointX(float x) {
		mCenterPoint.x = x;
	}

	public void setCenterPointY(float y) {
		mCenterPoint.y = y;
	}

	public void setMovingAngle(float movingAngle) {
		mMovingAngle = movingAngle;
	}

	public void setSpeed(float speed) {
		mSpeed = speed;
	}

	public void setAcceleration(float acceleration) {
		mAcceleration = acceleration;
	}

	public void setFriction(float friction) {
		mFriction = friction;
	}

}
