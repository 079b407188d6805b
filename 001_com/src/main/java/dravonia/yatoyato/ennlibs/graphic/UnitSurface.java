/*
 * Combines a UnitSurfaceMove for the position and motion of a unit with a UnitSurfaceDraw for its
 * paints and text, and forwards each call to one of them. It also keeps a list of observers.
 * Setters notify no one, so a caller changes values and then calls notifyDataSetChanged to run
 * every observer's onChanged.
 */
package dravonia.yatoyato.ennlibs.graphic;

import android.graphics.Canvas;
import android.graphics.PointF;

import java.util.LinkedList;
import java.util.List;

public class UnitSurface {

	private static final String TAG = UnitSurface.class.getSimpleName();

	/**
	 * Shared placeholder centred at (0,0); isNull recognises it by identity, not by content.
	 */
	public static final UnitSurface NULL_DATA_UNIT = new UnitSurface();

	private UnitSurfaceDraw mUnitDraw;
	private UnitSurfaceMove mUnitMove;
	private List<UnitObserver> mUnitObserverList;

	private UnitSurface() {
		this(new PointF(0f, 0f));
	}

	public UnitSurface(PointF centerPoint) {
		// The given PointF is held, not copied, so position changes made through the unit and
		// through the caller's point affect the same object.
		mUnitMove = new UnitSurfaceMove(centerPoint);
		initialize();
	}

	private void initialize() {
		mUnitDraw = new UnitSurfaceDraw();
		mUnitObserverList = new LinkedList<UnitObserver>();
	}

	public void notifyDataSetChanged() {
		// Observers run in the order added, and one added twice runs twice; adding or removing
		// observers from inside onChanged makes the LinkedList iterator throw
		// ConcurrentModificationException.
		for (UnitObserver observer : mUnitObserverList) {
			observer.onChanged();
		}
	}

	public void move() {
		mUnitMove.move();
	}

	/**
	 * Moves by the given angle and speed once without storing them, unlike move(), which first
	 * updates the stored speed.
	 */
	public void move(float movingAngle, float speed) {
		mUnitMove.move(movingAngle, speed);
	}

	public void drawCircle(Canvas canvas, PointF pointInUnit, float radius) {
		mUnitDraw.drawCircle(canvas, pointInUnit, radius);
	}

	public void drawText(Canvas canvas, PointF pointInUnit, String text) {
		mUnitDraw.drawText(canvas, pointInUnit, text);
	}

	public void drawCacheText(Canvas canvas, PointF pointInUnit) {
		mUnitDraw.drawCacheText(canvas, pointInUnit);
	}

	public boolean isNull() {
		return this == NULL_DATA_UNIT;
	}

	public void addObserver(UnitObserver unitObserver) {
		mUnitObserverList.add(unitObserver);
	}

	public void removeObserver(UnitObserver unitObserver) {
		mUnitObserverList.remove(unitObserver);
	}

	public float getMovingAngle() {
		return mUnitMove.getMovingAngle();
	}

	public float getSpeed() {
		return mUnitMove.getSpeed();
	}

	public float getAcceleration() {
		return mUnitMove.getAcceleration();
	}

	public float getFriction() {
		return mUnitMove.getFriction();
	}

	public int getColor() {
		return mUnitDraw.getColor();
	}

	public int getTextColor() {
		return mUnitDraw.getTextColor();
	}

	public float getTextSize() {
		return mUnitDraw.getTextSize();
	}

	public String getDisplayText() {
		return mUnitDraw.getText();
	}

	public void setMovingAngle(float movingAngle) {
		mUnitMove.setMovingAngle(movingAngle);
	}

	public void setSpeed(float speed) {
		mUnitMove.setSpeed(speed);
	}

	public void setAcceleration(float acceleration) {
		mUnitMove.setAcceleration(acceleration);
	}

	public void setFriction(float friction) {
		mUnitMove.setFriction(friction);
	}

	public void setColor(int color) {
		mUnitDraw.setColor(color);
	}

	public void setTextColor(int color) {
		mUnitDraw.setTextColor(color);
	}

	public void setTextSize(float textSize) {
		mUnitDraw.setTextSize(textSize);
	}

	public void setDisplayText(String text) {
		mUnitDraw.setText(text);
	}

	public interface UnitObserver {
		void onChanged();
	}
}
