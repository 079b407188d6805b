/*
 * A view that draws a fixed grid of color cells, keeps one cell highlighted as selected and
 * reports taps to an OnColorClickListener; the nested dialog fragment lets the user pick a custom
 * color with two HSVColorPicker views. Cells live in a SparseArray keyed by grid index. onDraw and
 * indexAt both map an index to a rectangle from the same columnCount, rowCount, orientation and
 * padding, so any change to that math must be made in both. Taps go from onTouchEvent through a
 * GestureDetector to TapListener, which uses indexAt to find the cell, updates selectedIndex and
 * calls the listener.
 */
package com.cysanix.launcher.theme;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysanix.launcher.R;
import com.cysanix.launcher.Utilities;
import com.cysanix.launcher.widget.DialogActionListener;

public class ColorPalette extends View {
	public static final int VERTICAL = 0;
	public static final int HORIZONTAL = 1;
	
	public static final int COLUMN_COUNT = 9;
	public static final int ROW_COUNT = 2;
	public static final int DEFAULT_PALETTE_COLOR = 0xffffffff;

	/**
	 * One grid entry. color is the value reported on tap and matched by setSelectionColor,
	 * bgDrawable is drawn under fgDrawable, and select says whether tapping the cell may make it
	 * the selected one.
	 */
	public static class ColorCell {
		public int color;
		public Drawable fgDrawable; 
		public Drawable bgDrawable;
		public boolean select; 
		
		public ColorCell() {
			select = true;
		}
	}
	
	private OnColorClickListener colorClickListener;
	
	private Drawable selectedDrawable;
	private GestureDetector gestureDetector;
	/**
	 * Index of the highlighted cell, or -1 for none. It starts at 0, so cell 0 shows
	 * selectedDrawable until a selection call changes it.
	 */
	private int selectedIndex;
	/**
	 * Scratch rectangle reused by onDraw and indexAt so no Rect is allocated per cell.
	 */
	private Rect cellRect = new Rect();
	private SparseArray<ColorCell> cells = new SparseArray<ColorCell>();
	private Handler handler = new Handler();
	/**
	 * Both counts divide the content size in onDraw and indexAt, so they must be positive.
	 */
	private int columnCount = COLUMN_COUNT;
	private int rowCount = ROW_COUNT;
	private int orientation = HORIZONTAL;
	
	public ColorPalette(Context context) {
		this(context, null);
	}

	public ColorPalette(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ColorPalette(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setClickable(true);
		initialize();
	}

	private void initialize() {
		Resources res = getResources();
		selectedDrawable = res.getDrawable(R.drawable.colorbox_selete);
		gestureDetector = new GestureDetector(getContext(),
				new TapListener(), handler);
	}

	/**
	 * Set the selected drawable.
	 */
	public void setSelectedDrawable(Drawable drawable) {
		selectedDrawable = drawable;
		invalidate();
	}

	/**
	 * Redraws but keeps the stored cells and selectedIndex. Cells at indices of columnCount times
	 * rowCount or more stay stored but are neither drawn nor hit.
	 */
	public void setColumnAndRow(int columnCount, int rowCount) {
		this.columnCount = columnCount;
		this.rowCount = rowCount;
		invalidate();
	}
	
	public void setOrientation(int o) {
		orientation = o;
		invalidate();
	}

	/**
	 * Storing or removing a cell does not redraw; call invalidate afterward for the change to
	 * show.
	 */
	public void setColor(int index, ColorCell color) {
		cells.put(index, color);
	}
	
	public void clearColor(int index) {
		cells.remove(index);
	}
	
	/**
	 * Selects the lowest index whose color matches exactly, ignoring the select flag. With no
	 * match, selectedIndex becomes -1 and no cell is highlighted.
	 */
	public void setSelectionColor(int color) {
		int index = -1;
		for (int i=0; i<columnCount*rowCount; i++) {
			ColorCell cellcolor = cells.get(i);
			if (cellcolor != null) {
				if (cellcolor.color == color) {
					index = i;
					break;
				}
			}
		}

		selectedIndex = index;
		invalidate();
	}
	
	
	/**
	 * Leaves the selection unchanged when the index has no cell or its cell has select set to
	 * false.
	 */
	public void setSelectionIndex(int index) {
		ColorCell color = cells.get(index);
		if (color != null && color.select) {
			selectedIndex = index;
			invalidate();
		}
	}
	
	private void drawDrawable(Canvas canvas, Rect bounds, Drawable drawable) {
		drawFittedDrawable(canvas, bounds, drawable, null);
	}
	
	/**
	 * Sizes the drawable from the background's intrinsic size, else from its own, else as a square
	 * of the bounds' shorter side. It shrinks the drawable to fit while keeping its aspect ratio,
	 * never enlarges it, and centers it. bounds is narrowed in place, so the caller's next draw
	 * with the same Rect fits inside this one. Example: bounds of 100x80 and a 120x60 drawable
	 * give scale min(0.833, 1.333), so the drawable is drawn at 100x50, 15 pixels below the top.
	 */
	private void drawFittedDrawable(final Canvas canvas, Rect bounds, Drawable drawable, Drawable background) {
		if (drawable != null) {
			int width = 0;
			int height = 0;

			if (background != null) {
				width = background.getIntrinsicWidth();
				height = background.getIntrinsicHeight();
			}
			
			if (width <= 0 || height <= 0) {
				width = drawable.getIntrinsicWidth();
				height = drawable.getIntrinsicHeight();
			}

			if (width <=0 || height <= 0) {
				width = Math.min(bounds.width(), bounds.height());
				height = width;
			}
			
			// Clamp
			float scale = Math.min((float) bounds.width() / width, (float) bounds.height() / height);

			if (scale < 1.0f) {
				width = (int) (scale * (float) width + 0.5f);
				height = (int) (scale * (float) height + 0.5f);
			}

			int centeredLeft = bounds.left + (bounds.width() - width)/2;
			int centeredTop  = bounds.top + (bounds.height() - height)/2;

			bounds.left = centeredLeft;
			bounds.top = centeredTop;
			bounds.right = bounds.left + width;
			bounds.bottom = bounds.top + height;
			drawable.setBounds(bounds);
			drawable.draw(canvas);
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Cell sizes use integer division, so leftover pixels stay empty at the right and bottom:
		// 300 pixels across 9 columns gives 33-pixel cells and 3 unused pixels.
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		int rectWidth = width / columnCount;
		int rectHeight = height / rowCount;
		Rect rect = cellRect;

		// Horizontal fills the grid row by row and vertical fills it column by column. With 9
		// columns and 2 rows, index 10 is column 1 of row 1 when horizontal, but column 5 of row 0
		// when vertical.
		if (this.orientation == HORIZONTAL) {
			for (int i=0; i<columnCount*rowCount; i++) {
				int x = getPaddingLeft() + i % columnCount * rectWidth;
				int y = getPaddingTop() + i / columnCount * rectHeight;
				rect.left = x;
				rect.top = y;
				rect.right = rect.left + rectWidth;
				rect.bottom = rect.top + rectHeight;
	
				ColorCell cellcolor = cells.get(i);
				
				if (cellcolor != null) {
					// The background is sized to the foreground's intrinsic size. Because rect
					// shrinks in place, the foreground and then the selection marker are fitted
					// inside the area the background took; without a cell, the marker uses the
					// full cell.
					drawFittedDrawable(canvas, rect,
							cellcolor.bgDrawable, cellcolor.fgDrawable);
					drawDrawable(canvas, rect, cellcolor.fgDrawable);
				}
	
				if (selectedIndex == i) {
					drawDrawable(canvas, rect, selectedDrawable);
				}
			}
		}
		else {
			for (int i=0; i<columnCount*rowCount; i++) {
				int x = getPaddingLeft() + i / rowCount * rectWidth;
				int y = getPaddingTop() + i % rowCount * rectHeight;
				rect.left = x;
				rect.top = y;
				rect.right = rect.left + rectWidth;
				rect.bottom = rect.top + rectHeight;
	
				ColorCell cellcolor = cells.get(i);
					
				if (cellcolor != null) {
					drawFittedDrawable(canvas, rect,
							cellcolor.bgDrawable, cellcolor.fgDrawable);
					drawDrawable(canvas, rect, cellcolor.fgDrawable);
				}
				
				if (selectedIndex == i) {
					drawDrawable(canvas, rect, selectedDrawable);
				}
			}			
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result;
		// When enabled, every event is consumed and fed to the gesture detector, which must see
		// the whole down-to-up sequence to recognize a tap. When disabled, events are left for
		// other views.
		if (isEnabled()) {
			gestureDetector.onTouchEvent(event);
			result = true;
		}
		else {
			result = false;
		}
		return result;
	}
	
	/**
	 * Mirrors the layout math of onDraw and returns the first cell whose rectangle contains the
	 * point. It returns -1 for padding and for leftover pixels outside every cell.
	 */
	private int indexAt(int x, int y) {
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		int rectWidth = width / columnCount;
		int rectHeight = height / rowCount;
		Rect rect = cellRect;

		if (this.orientation == HORIZONTAL) {
			for (int i=0; i<columnCount*rowCount; i++) {
				int left = getPaddingLeft() + (i % columnCount) * rectWidth;
				int top = getPaddingTop() + (i / columnCount) * rectHeight;
		
				left += (rectWidth - rectWidth)/2;
				top += (rectHeight - rectHeight)/2;

				rect.left = left;
				rect.top = top;
				rect.right = rect.left + rectWidth;
				rect.bottom = rect.top + rectHeight;
				
				if (rect.contains(x, y)) {
					return i;
				}
			}
		} else {
			for (int i=0; i<columnCount*rowCount; i++) {
				int left = getPaddingLeft() + (i / rowCount) * rectWidth;
				int top = getPaddingTop() + (i % rowCount) * rectHeight;
		
				left += (rectWidth - rectWidth)/2;
				top += (rectHeight - rectHeight)/2;

				rect.left = left;
				rect.top = top;
				rect.right = rect.left + rectWidth;
				rect.bottom = rect.top + rectHeight;
				
				if (rect.contains(x, y)) {
					return i;
				}
			}
		}

		return -1;
	}

	public interface OnColorClickListener {
		public void onColorClick(int which, int color);
	}

	private class TapListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// A tap on an empty grid slot only redraws. A tap on a cell whose select is false
			// still reports its color to the listener but leaves the selection where it was.
			int which = indexAt((int) e.getX(), (int) e.getY());
			if (which > -1) {
				if (cells.get(which) != null) {
					ColorCell cellcolor = cells.get(which);
					int color = cellcolor.color;
					if (cellcolor.select) {
						ColorPalette.this.selectedIndex = which;
					}
					if (colorClickListener != null) {
						colorClickListener.onColorClick(which, color);
					}
				}
	
				invalidate();
			}
			return true;
		}
	}



	public void setOnColorClickListener(OnColorClickListener l) {
		colorClickListener = l;
	}
	
	/**
	 * Color chooser dialog whose host activity must implement DialogActionListener, since both
	 * buttons cast getActivity() to it. OK passes the chosen color in a Bundle under the key
	 * "color".
	 */
	public static class ColorPickerDialogFragment extends DialogFragment {
		/**
		 * layers[0] holds the current color and layers[1] the overlay drawn on top of it;
		 * rgbBuffer is scratch space for createGradient.
		 */
		private Drawable layers[] = new Drawable[2];
		private int rgbBuffer[] = new int[3];
		
		public static ColorPickerDialogFragment newInstance(int initColor) {
			ColorPickerDialogFragment fragment = new ColorPickerDialogFragment();
			Bundle args = new Bundle();
			args.putInt("color", initColor);
			fragment.setArguments(args);
			return fragment;
		}
		
		public Dialog onCreateDialog(Bundle b) {
			Dialog dialog = new Dialog(getActivity());
			
			ViewGroup rootview = (ViewGroup)getActivity().getLayoutInflater().inflate(R.layout.dialog_default, null);
			dialog.setContentView(rootview);
			TextView title = (TextView)rootview.findViewById(R.id.title);

			title.setText(R.string.setting_theme_select_color);
			
			FrameLayout content = (FrameLayout)rootview.findViewById(R.id.content);
			
			ViewGroup grp = (ViewGroup)getActivity().getLayoutInflater().inflate(R.layout.theme_setting_colorpicker, content, false);
			content.addView(grp);
			
			final HSVColorPicker hscp = (HSVColorPicker)grp.findViewById(R.id.colorpicker_hs);
			final HSVColorPicker vcp = (HSVColorPicker)grp.findViewById(R.id.colorpicker_v);
			final ImageView preview = (ImageView)grp.findViewById(R.id.color_preview);
			
			// type 0: hue/saturation picker, type 1: value picker
			hscp.setPointerResource(R.drawable.select_circle);
			hscp.setType(0);
			vcp.setPointerResource(R.drawable.select_square);
			vcp.setType(1);
			vcp.setForegroundResource(R.drawable.popup_brightness);
			
			// An argument of 0 counts as no initial color: the pickers then keep their own initial
			// state, while the preview starts with this preset value.
			int color = 0xffff0000;
			{
				int c = getArguments().getInt("color");
				if (c != 0) {
					color = c;
					hscp.setColor(c);
					vcp.setColor(color);
				}
			}
			
			// The value picker's background is a gradient for the current hue and saturation, and
			// it is rebuilt whenever those change below.
			vcp.setBackgroundDrawable(createGradient(hscp.getHue(), hscp.getSaturation()));
			
			layers[0] = new ColorDrawable(color);
			layers[1] = getResources().getDrawable(R.drawable.colorbox_et);
			
			preview.setImageDrawable(new LayerDrawable(layers));
			
			// Each change builds a new LayerDrawable from the updated layers array, so the preview
			// shows the new layers[0].
			hscp.setOnColorSelectedListener(new HSVColorPicker.OnColorSelectedListener() {
				public void onSelected(int color) {
					layers[0] = new ColorDrawable(color);
					
					// Hue and saturation changes are pushed into the value picker, and value
					// changes are pushed back into the hue/saturation picker, so the two pickers
					// stay on one color.
					vcp.setHS(hscp.getHue(), hscp.getSaturation());
					
					vcp.setBackgroundDrawable(createGradient(hscp.getHue(), hscp.getSaturation()));
					preview.setImageDrawable(new LayerDrawable(layers));
				}
			});
			
			vcp.setOnColorSelectedListener(new HSVColorPicker.OnColorSelectedListener() {
				public void onSelected(int color) {
					hscp.setV(vcp.getValue());
					layers[0] = new ColorDrawable(color);
					
					preview.setImageDrawable(new LayerDrawable(layers));
				}
			});
			
			FrameLayout cancel = (FrameLayout)rootview.findViewById(R.id.btn_preference_cancel);
			FrameLayout ok = (FrameLayout)rootview.findViewById(R.id.btn_preference_ok);
			
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((DialogActionListener)getActivity()).doNegativeClick(null, null);
					dismiss();
				}
			});
			
			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle b = new Bundle();
					// The result is the value picker's color, not the preview's.
					b.putInt("color", vcp.getColor());
					((DialogActionListener)getActivity()).doPositiveClick(null, b);
					dismiss();
				}
			});
			
			return dialog;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			super.onCancel(dialog);
		}
		
		/**
		 * Builds 101 colors by calling hsv2rgb with h, s and each step from 0 to 100, laid out
		 * from bottom to top so step 0 is at the bottom. Each buffer entry is packed as an 8-bit
		 * channel of an opaque color, so an entry above 255 would spill into the next channel.
		 */
		private Drawable createGradient(int h, int s) {
			int colors[] = new int[101];
			for (int i=0; i<=100; i++) {
				Utilities.hsv2rgb(h, s, i, rgbBuffer);
				colors[i] = 0xff000000 | (rgbBuffer[0]<<16) | (rgbBuffer[1]<<8) | (rgbBuffer[2]);
			}
			GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
			gd.setGradientType(GradientDrawable.LINEAR_GRADIENT);
			return gd;
		}
	}

}
