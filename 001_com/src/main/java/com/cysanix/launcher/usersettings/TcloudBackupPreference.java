/*
 * Preference whose enabled state follows whether LauncherBackupManager reports an SD card, and
 * which can show text in a preference_widget_text view. onCreateView enables or disables it by SD
 * card state alone. onDependencyChanged also disables it when its dependency asks. setWidgetText
 * only stores the text, so the text appears on the next bind.
 */
package com.cysanix.launcher.usersettings;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cysanix.launcher.R;
import com.cysanix.launcher.backup.LauncherBackupManager;

public class TcloudBackupPreference extends Preference {
    private String widgetText;

    public TcloudBackupPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {

        boolean enable = new LauncherBackupManager(getContext()).isSDCardEnable();

        if(enable) {
            setEnabled(true);
        } else {
            setEnabled(false);
        }

        return super.onCreateView(parent);
    }

    @Override
    public void onDependencyChanged(Preference dependency, boolean disableDependent) {
        boolean enable = new LauncherBackupManager(getContext()).isSDCardEnable();

        if(enable) {
            // Enabled only when a card is present and the dependency does not disable it. For
            // example, a card present with disableDependent true gives a disabled preference.
            setEnabled(disableDependent ? false : true);
        } else {
            setEnabled(false);
        }

        super.onDependencyChanged(dependency, disableDependent);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        TextView widgetView = (TextView) view.findViewById(R.id.preference_widget_text);
        // Layouts without the widget text view are skipped, so the stored text is simply not
        // shown.
        if (widgetView != null) {
            widgetView.setText(widgetText);
        }
    }

    public void setWidgetText(String widgetText) {
        this.widgetText = widgetText;
    }
}
