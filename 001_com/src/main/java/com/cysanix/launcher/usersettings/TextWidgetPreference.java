/*
 * Preference that shows a string in its layout's preference_widget_text view and lets callers
 * change it at any time. onBindView writes the stored text and keeps a reference to the view.
 * Later setWidgetText calls therefore update the screen at once; before the first bind they only
 * store the text.
 */
package com.cysanix.launcher.usersettings;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.cysanix.launcher.R;

public class TextWidgetPreference extends Preference{
    private String widgetText;
    private TextView widgetTextView;

    public TextWidgetPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        TextView widgetView = (TextView) view.findViewById(R.id.preference_widget_text);
        // There is no null check here, so the bound layout must contain preference_widget_text.
        widgetView.setText(widgetText);
        widgetTextView = widgetView;
    }

    public void setWidgetText(int resid) {
        // Resolves the string resource once, so the text stays fixed until setWidgetText is called
        // again.
        this.widgetText = this.getContext().getResources().getString(resid);
        if(widgetTextView != null) {
            widgetTextView.setText(this.widgetText);
        }
    }

    public void setWidgetText(String widgetText) {
        this.widgetText = widgetText;
        if(widgetTextView != null) {
            widgetTextView.setText(this.widgetText);
        }
    }
}
