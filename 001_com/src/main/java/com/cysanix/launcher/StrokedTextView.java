/*
 * Text view that draws its text with an outline. The text is rendered into an off-screen bitmap
 * the size of the view, and that bitmap is reused until the text or the size changes. Stroke
 * color, stroke width and fill color come from styled attributes, with defaults of black, zero and
 * white. onSizeChanged allocates the bitmap and marks it dirty; onDraw re-renders only when dirty
 * and then copies the bitmap to the screen. A view of zero size has no bitmap and uses the normal
 * text view drawing.
 */
package com.cysanix.launcher;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

public class StrokedTextView extends TextView {

    private int strokeColor;
    private float strokeWidth;
    private Bitmap buffer;
    
    private final Canvas bufferCanvas = new Canvas();
    private final Paint paint = new Paint();
    private int fillColor;
    private boolean dirty;

    public StrokedTextView(Context context) {
        super(context);
        readAttributes(context, null, 0);
    }

    public StrokedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs, 0);
    }

    public StrokedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs, defStyle);
    }
    
    private void readAttributes(Context context, AttributeSet attrs, int defStyle) {
    	TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.StrokedTextView, defStyle, 0);
        strokeColor = arr.getColor(R.styleable.StrokedTextView_strokeColor, Color.BLACK);
        strokeWidth = arr.getFloat(R.styleable.StrokedTextView_strokeWidth, 0.0f);
        fillColor = arr.getColor(R.styleable.StrokedTextView_strokeFillColor, Color.WHITE);
        arr.recycle();
        
        // Makes the first draw render into the buffer.
        dirty = true;
        
        paint.setAntiAlias(true);
        // With FILL_AND_STROKE one paint serves both passes: the stroke width widens the glyphs
        // for the outline, and width 0 gives the plain fill.
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
    }
    
    @Override
    protected void onTextChanged(CharSequence text, int start,
    		int lengthBefore, int lengthAfter) {
    	super.onTextChanged(text, start, lengthBefore, lengthAfter);
    	// A text change invalidates the cached bitmap, so the next onDraw renders it again.
    	dirty = true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    	super.onSizeChanged(w, h, oldw, oldh);
    	// Each size change creates a new bitmap; the old one is dropped, not reused.
    	if (w > 0 && h > 0) {
	    	dirty = true;
    		buffer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
	    } else {
    		buffer = null;
	    }
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
    	
    	if (buffer != null) {
    		if (dirty) {
    	        getCompoundDrawablePadding();
    	        int width = getMeasuredWidth();
    	        int height = getMeasuredHeight();
    			String text = getText().toString();
    			Rect textBounds = new Rect();
    			Paint paint = getPaint();
    			
    			int textWidth = (int)paint.measureText(text);
    			// The height of "x" is the band used below to center the baseline vertically.
    			paint.getTextBounds("x", 0, 1, textBounds);

		        bufferCanvas.setBitmap(buffer);
		        // Clears the buffer to fully transparent before each render.
		        bufferCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		        
		    	int left = getPaddingLeft();
		    	int top = getPaddingTop();
		        Drawable[] drawables = getCompoundDrawables();
		        // Each non-null compound drawable is drawn at its intrinsic size at the top-left
		        // padding corner, whichever side it was set on.
		        for (int i = 0; i < drawables.length; i++) {
		        	if (drawables[i] == null) continue;
		        	drawables[i].setBounds(left, top, left + drawables[i].getIntrinsicWidth(), top + drawables[i].getIntrinsicHeight());
		        	drawables[i].draw(bufferCanvas);
		        }
    	        
	    	    // Right-aligns the text against the right padding: width 200, padding 10 and text
	    	    // 80 give x = 110.
	    	    int x = width - getPaddingRight() - textWidth;
	    	    // Puts the baseline at half of (x height + view height): an x height of 20 and a
	    	    // view height of 100 give 60, which centers the x-height band.
	    	    int y = (textBounds.height() + height) / 2;
	    	    this.paint.setStrokeWidth(strokeWidth);
	    	    this.paint.setColor(strokeColor);
	    	    this.paint.setTextSize(getTextSize());
	    	    // Outline pass first, in the stroke color at the stroke width, then the fill pass
	    	    // on top at width 0, so the stroke shows only around the glyph edges.
	    	    bufferCanvas.drawText(text, x, y, this.paint);
	    	    this.paint.setStrokeWidth(0);
	    	    this.paint.setColor(fillColor);
	    	    bufferCanvas.drawText(text, x, y, this.paint);
	    	    
	    	    dirty = false;
    		}
    		
    		// Here paint is the field, because the local paint declared above is out of scope at
    		// this point.
    		canvas.drawBitmap(buffer, 0, 0, paint);
    	} else {
			super.onDraw(canvas);
    	}
    }
}
