/*
 * Text view that, when inflated from XML, turns off font padding, reads the svTextAttribute
 * values, and applies an optional bold or thin font and a pixel text size scaled to the screen.
 * The three-argument setText colours the first match of a substring. The one-argument constructor
 * does none of this and leaves scaler null; that is harmless because only applyAttributes reaches
 * applyTextSize.
 */
package com.skt.prod.voice.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.skt.prod.voice.ui.R;
import com.skt.prod.voice.ui.util.FontLoader;
import com.skt.prod.voice.ui.util.ScreenScaler;

/**
 * Text view whose textSize attribute is scaled to the current screen.
 * You can add below attributes in your Text View in the layout xml file if
 * you want it bold or thin.
 * <p>
 * EX: - Thin Text
 * <SVTextView
 * android:layout_width="match_parent"
 * android:layout_height="wrap_content"
 * app:isThin="true" />
 * <p>
 * EX: - Bold Text
 * <SVTextView
 * android:layout_width="match_parent"
 * android:layout_height="wrap_content"
 * app:isBold="true" />
 */
public class SVTextView extends TextView {

    private ScreenScaler scaler;

    public SVTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scaler = new ScreenScaler(context);
        applyAttributes(context, attrs);
    }

    public SVTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaler = new ScreenScaler(context);
        applyAttributes(context, attrs);
    }

    public SVTextView(Context context) {
        super(context);
        if (isInEditMode()) {
            return;
        }
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        setIncludeFontPadding(false);

        TypedArray typedArray
                = context.obtainStyledAttributes(attrs, R.styleable.svTextAttribute);

        // Kept as a raw string; applyTextSize strips a px suffix and parses the number itself.
        String textSize = typedArray.getString(R.styleable.svTextAttribute_textSize);
        boolean isBold = typedArray.getBoolean(R.styleable.svTextAttribute_isBold, false);
        boolean isThin = typedArray.getBoolean(R.styleable.svTextAttribute_isThin, false);

        // When neither flag is set, the typeface from the theme or layout stays as it is.
        if (isBold || isThin) {
            setCustomFont(context, isBold , isThin);
        }

        applyTextSize(context, textSize);

        typedArray.recycle();
    }

    public void setCustomFont(Context context, boolean isBold, boolean isThin) {
        Typeface normalTypeface = null;
        if (isBold) {
            normalTypeface = FontLoader.getTypeface(context, "sv_roboto_bold.ttf");
        }
        // Checked after isBold, so when both flags are true the thin font wins.
        if(isThin) {
            normalTypeface = FontLoader.getTypeface(context, "sv_roboto_thin.ttf");
        }
        setTypeface(normalTypeface);
    }

    private void applyTextSize(Context context, String textSizeAttribute) {
        if (TextUtils.isEmpty(textSizeAttribute)) {
            // There are no textSize attribute
            // Use the default TextView textSize
            return;
        }

        try {
            // The string is cut at the last px: "24px" gives "24", "12.5px" gives "12.5", and "24"
            // is parsed as it is. A unit such as "24sp" fails parseFloat, is caught below, and
            // leaves the default size.
            int pxIndex = textSizeAttribute.lastIndexOf("px");
            String sizeString = textSizeAttribute;
            if (pxIndex != -1) {
                sizeString = textSizeAttribute.substring(0, pxIndex);
            }
            float textSize = Float.parseFloat(sizeString);
            // The number is scaled by ScreenScaler and applied in raw pixels, so no further
            // density conversion happens.
            setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    scaler.scaledFontPixel(textSize));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setText(String text, String changeText, int coloredResId) {
        // Null or empty text sets nothing, and the view keeps its previous text.
        if (!TextUtils.isEmpty(text)) {
            if (TextUtils.isEmpty(changeText)) {
                super.setText(text);
            } else {
                try {
                    SpannableStringBuilder ssb = new SpannableStringBuilder(text);
                    // Only the first occurrence is coloured: for "hello world" and "world", the
                    // span covers 6 to 11. If changeText is absent, indexOf gives -1, setSpan
                    // throws, and the catch shows the plain text.
                    int startIndex = text.indexOf(changeText);
                    // coloredResId is used directly as the span's colour value.
                    ssb.setSpan(new ForegroundColorSpan(coloredResId),
                            startIndex, startIndex + changeText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    super.setText(ssb);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                    super.setText(text);
                }
            }
        }
    }
}
