/*
 * Shows a two-part HSV color picker dialog and returns the chosen color to the caller as an int
 * extra. A hue/saturation picker and a value picker are linked through their listeners. A
 * hue/saturation change pushes the new hue and saturation into the value picker and redraws its
 * gradient. A value change pushes the value back into the hue/saturation picker. A preview image
 * shows the latest color under a stroke overlay, and OK returns the value picker's color while
 * Cancel returns RESULT_CANCELED with no data.
 */
package com.cysanix.launcher.theme;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysanix.launcher.R;
import com.cysanix.launcher.Utilities;
import com.cysanix.launcher.theme.HSVColorPicker.OnColorSelectedListener;

public class ColorPickerActivity extends Activity {
	
	/**
	 * Intent extra key used both for the incoming start color and for the returned color.
	 */
	public static final String EXTRA_COLOR = "color";
	
	/**
	 * Zero means no start color was passed, and the pickers then keep their own defaults.
	 */
	private int						initialColor	= 0;
	/**
	 * Scratch output buffer for Utilities.hsv2rgb, reused for every gradient stop.
	 */
	private int[]					rgbBuffer		= new int[3];
	/**
	 * Preview layers: index 0 is the current color and is replaced on each selection, while index
	 * 1 is the stroke drawable and is set once. A new LayerDrawable is built from this array every
	 * time the color changes.
	 */
	private Drawable[]				layers			= new Drawable[2];
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_colorpicker2);
		
		initialColor = getIntent().getIntExtra(EXTRA_COLOR, 0);
		setupViews();
	}
	
	private void setupViews() {
		TextView titleText = (TextView)findViewById(R.id.title);
		titleText.setText(R.string.setting_theme_select_color);
		
		FrameLayout layoutContent = (FrameLayout)findViewById(R.id.content);
		ViewGroup layoutColorPickerDialog = (ViewGroup)(getLayoutInflater().inflate(R.layout.theme_setting_colorpicker2, layoutContent, false));
		layoutContent.addView(layoutColorPickerDialog);
		
		final HSVColorPicker hsPicker = (HSVColorPicker) layoutColorPickerDialog.findViewById(R.id.colorpicker_hs);
		final HSVColorPicker valuePicker = (HSVColorPicker) layoutColorPickerDialog.findViewById(R.id.colorpicker_v);
		final ImageView preview = (ImageView) layoutColorPickerDialog.findViewById(R.id.color_preview);
		
		hsPicker.setPointerResource(R.drawable.memo_popup_colorchart_select_circle);
		hsPicker.setType(HSVColorPicker.TYPE_HS);
		valuePicker.setPointerResource(R.drawable.memo_popup_colorchart_select_box);
		valuePicker.setType(HSVColorPicker.TYPE_V);
		valuePicker.setForegroundResource(R.drawable.memo_popup_colorchart_stroke);
		
		// Preview color used when no start color was passed; it is not pushed into the pickers.
		int curColor = -65536;
		// Both pickers get the full color, so each places its pointer from the hue, saturation and
		// value it derives.
		if(initialColor != 0) {
			hsPicker.setColor(initialColor);
			valuePicker.setColor(initialColor);
			curColor = initialColor;
		}
		
		// Built after setColor so the gradient uses the hue and saturation taken from the start
		// color.
		valuePicker.setBackgroundDrawable(createValueGradient(hsPicker.getHue(), hsPicker.getSaturation()));

		layers[0] = new ColorDrawable(curColor);
		layers[1] = getResources().getDrawable(R.drawable.memo_popup_colorchart_stroke);
		preview.setImageDrawable(new LayerDrawable(layers));
		
		hsPicker.setOnColorSelectedListener(new OnColorSelectedListener() {
			
			@Override
			public void onSelected(int color) {
				layers[0] = new ColorDrawable(color);
				// In a value-type picker, setHS only stores hue and saturation and leaves the
				// pointer where it is. The value picker's getColor then combines the new hue and
				// saturation with its kept value.
				valuePicker.setHS(hsPicker.getHue(), hsPicker.getSaturation());
				valuePicker.setBackgroundDrawable(createValueGradient(hsPicker.getHue(), hsPicker.getSaturation()));
				preview.setImageDrawable(new LayerDrawable(layers));
			}
		});
		
		valuePicker.setOnColorSelectedListener(new OnColorSelectedListener() {
			
			@Override
			public void onSelected(int color) {
				// Keeps hsPicker's stored value in step, so its next selection computes a color
				// with this brightness.
				hsPicker.setV(valuePicker.getValue());
				layers[0] = new ColorDrawable(color);
				preview.setImageDrawable(new LayerDrawable(layers));
			}
		});
		
		View btnCancel = findViewById(R.id.btn_cancel);
		View btnOk = findViewById(R.id.btn_ok);
		btnCancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		btnOk.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// valuePicker is the picker that holds the current hue, saturation and value
				// together.
				intent.putExtra(EXTRA_COLOR, valuePicker.getColor());
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}


	/**
	 * Builds a bottom-to-top linear gradient of 101 stops, one per value 0..100 at the given hue
	 * and saturation. The bottom edge is value 0 and the top is value 100, which matches
	 * HSVColorPicker mapping its bottom edge to value 0.
	 */
	private Drawable createValueGradient(int hue, int saturation) {
		int colors[] = new int[ 101 ];
		for ( int v = 0; v <= 100; ++v ) {
			Utilities.hsv2rgb(hue, saturation, v, rgbBuffer);
			// Packs the channels read back from rgbBuffer into an opaque ARGB int; e.g. r=255,
			// g=128, b=0 gives 0xFFFF8000.
			colors[ v ] = 0xFF000000 | (rgbBuffer[0] << 16) | (rgbBuffer[1] << 8) | rgbBuffer [2]; 
		}
		
		GradientDrawable gradient = new GradientDrawable(Orientation.BOTTOM_TOP, colors);
		gradient.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		
		return gradient;
	}
}
