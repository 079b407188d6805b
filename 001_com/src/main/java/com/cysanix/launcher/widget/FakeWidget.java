/*
 * A placeholder frame that stands in for a home widget. Its content is built once, the first time
 * a theme is applied, and tapping it asks the hosting Launcher to pick an app widget. widgetType
 * 59 or 61 picks the title text. Only type 61 accepts a previous widget's name and a dimmed icon
 * through the two setters, and those setters do nothing until the theme call has built the views.
 */
package com.cysanix.launcher.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysanix.launcher.Launcher;
import com.cysanix.launcher.R;

public class FakeWidget extends FrameLayout implements ThemeListener{
	private TextView titleView;
	private ImageView iconView;
	private ImageView plusIconView;

	private int widgetType;

	public FakeWidget(Context context, int widgetType) {
		super(context);

		this.widgetType = widgetType;
	}

	@Override
	public boolean onApplyThemeResource(Context context, int themeId) {
		// Returns false without rebuilding once content exists, so repeated theme calls never
		// stack a second layout.
		if(this.getChildCount() > 0) {
			return false;
		}

		// Inflated without attaching so the child views can be found and set up first; the layout
		// is added to this frame at the end.
		FrameLayout l = (FrameLayout) LayoutInflater.from(getContext()).inflate(R.layout.homewidget_fake_layout, this, false);

		titleView = (TextView) l.findViewById(R.id.homewidget_fake_layout_text);
		iconView = (ImageView) l.findViewById(R.id.homewidget_fake_layout_icon);
		plusIconView = (ImageView) l.findViewById(R.id.homewidget_fake_layout_icon_plus);

		// Any type other than 59 or 61 keeps the layout's own title text.
		if(widgetType == 59) {
			titleView.setText(R.string.homewidget_fake_import_other_launcher_text);
		}else if (widgetType == 61){
			titleView.setText(R.string.homewidget_fake_backup_text);
		}

		this.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				Context context = FakeWidget.this.getContext();
				// The pick request is made only when the view's context is a Launcher; otherwise
				// the tap does nothing.
				if(context instanceof Launcher) {
					((Launcher) context).pickAppWidgetForFakeWidget(v);
				}
			}
		});

		FakeWidget.this.addView(l);

		return true;
	}

	public void setFakeWidgetTitle(String appName) {
		// Does nothing before onApplyThemeResource has built the views, or for any type other than
		// 61.
		if(titleView!=null && widgetType == 61) {
			String title =  getContext().getResources().getString(R.string.homewidget_fake_backup_text_with_previous_widget_name, appName);
			titleView.setText(title);
		}
	}

	public void setFakeWidgetIcon(Drawable drawable) {
		if(iconView!=null && widgetType == 61) {
			// Alpha 100 out of 255 dims the icon. It is set on the passed drawable itself, and the
			// plus image is shown along with it.
			drawable.setAlpha(100);
			plusIconView.setImageResource(R.drawable.widget_icon_plus);
			iconView.setImageDrawable(drawable);
			iconView.setVisibility(View.VISIBLE);
		}
	}
}
