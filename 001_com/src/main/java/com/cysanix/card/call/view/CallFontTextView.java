/*
 * Provides a TextView whose typeface comes from the font manager. The typeface is applied in one
 * of three ways: through the XML fontName attribute, which only acts when it equals "SKPGo_M.mp3"
 * ignoring case; through a constructor argument; or later through setFont.
 */
package com.cysanix.card.call.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.cysanix.card.R;
import com.cysanix.cfw.old.CFWManagerFactory;
import com.cysanix.cfw.old.IFontManager;
import com.cysanix.cfw.old.IFontManager.Fonts;

public class CallFontTextView extends TextView {
    public CallFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.cv10_fontTextViewAttribute);
        String fontName = typedArray.getString(R.styleable.cv10_fontTextViewAttribute_fontName);
        typedArray.recycle();
        // Any other or missing fontName keeps the default TextView typeface.
        if (fontName != null && fontName.equalsIgnoreCase("SKPGo_M.mp3")) {
            setTypeface(((IFontManager) CFWManagerFactory.getManager(8)).getFont(Fonts.SKP_GO_M));
        }
    }

    public CallFontTextView(Context context, Fonts font) {
        super(context);
        setTypeface(((IFontManager) CFWManagerFactory.getManager(8)).getFont(font));
    }

    public void setFont(Fonts font) {
        // manager type 8 is the font manager
        IFontManager fontManager = (IFontManager) CFWManagerFactory.getManager(8);
        setTypeface(fontManager.getFont(font));
    }
}
