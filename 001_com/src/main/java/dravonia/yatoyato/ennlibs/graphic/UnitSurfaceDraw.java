/*
 * Draws a unit as a circle with one Paint and as a text string with a second Paint. It keeps the
 * pixel bounds of the current text cached, so repeated draws need not measure it again. Every
 * change of text or text size refreshes the bounds, and drawText sets new text and then draws it
 * through drawCacheText.
 */
package dravonia.yatoyato.ennlibs.graphic;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;

public class UnitSurfaceDraw {

	private static final String TAG = UnitSurfaceDraw.class.getSimpleName();

	private Paint mPaint;

	private Paint mTextPaint;
	private Rect mTextBounds;
	private String mText;

	public UnitSurfaceDraw() {
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTextBounds = new Rect();
		// Starts as an empty string so bounds can be measured before any text is set; text must
		// never be null because its length is read.
		mText = "";
	}

	public void drawCircle(Canvas canvas, PointF pointInUnit, float radius) {
        // The canvas clip is intersected with this square and restored after the circle is drawn.
        canvas.save();
        canvas.clipRect(pointInUnit.x - radius, pointInUnit.y - radius, pointInUnit.x + radius, pointInUnit.y + radius);
		canvas.drawCircle(pointInUnit.x, pointInUnit.y, radius, mPaint);
		canvas.restore();
	}

	public void drawText(Canvas canvas, PointF pointInUnit, String text) {
		mText = text;
		updateTextBounds();
		drawCacheText(canvas, pointInUnit);
	}

	public void drawCacheText(Canvas canvas, PointF pointInUnit) {
        canvas.save();
        canvas.clipRect(
                pointInUnit.x - mTextBounds.right / 2,
                pointInUnit.y - mTextBounds.top / 2,
                pointInUnit.x + mTextBounds.right / 2,
                pointInUnit.y + mTextBounds.top / 2
                );
		// Centres the text on the point: with bounds right 40 and top -12 at (100, 50), the
		// baseline starts at (80, 56), since top is negative above the baseline; the halves use
		// integer division.
		canvas.drawText(
				mText,
				pointInUnit.x - mTextBounds.right / 2,
				pointInUnit.y - mTextBounds.top / 2,
				mTextPaint);
		canvas.restore();
	}

	public void updateTextBounds() {
		mTextPaint.getTextBounds(mText, 0, mText.length(), mTextBounds);
	}

	public int getColor() {
		return mPaint.getColor();
	}

	public int getTextColor() {
		return mTextPaint.getColor();
	}

	public float getTextSize() {
		return mTextPaint.getTextSize();
	}

	public String getText() {
		return mText;
	}

	public void setColor(int color) {
		mPaint.setColor(color);
	}

	public void setTextColor(int textColor) {
		mTextPaint.setColor(textColor);
	}

	public void setTextSize(float textSize) {
		mTextPaint.setTextSize(textSize);
		updateTextBounds();
	}

	public void setText(String text) {
		mText = text;
		updateTextBounds();
	}
}
