/*
 * Shows a preference row whose bound layout may contain a menu image button, and forwards taps on
 * that button to a registered MenuClickListener. The button is looked up each time the row is
 * bound, and the listener field is read only at tap time, so setOnMenuClickListener takes effect
 * whether it is called before or after binding.
 */
package com.cysanix.launcher.usersettings;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cysanix.launcher.R;

public class MenuPreference extends Preference {
    private MenuClickListener menuClickListener;
    private ImageView menuImageView;

    public MenuPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
      }

      @Override
      protected View onCreateView(ViewGroup parent)  {
          
        return super.onCreateView(parent);
      }

      @Override
      protected void onBindView(View view) {
          super.onBindView(view);
          // The row layout need not contain this view; when it is absent, no click handler is
          // attached and taps go nowhere.
          menuImageView = (ImageView)view.findViewById(R.id.preference_widget_btn_menu_imageview);
          if(menuImageView != null) {
              menuImageView.setOnClickListener(new View.OnClickListener() {
                  
                  @Override
                  public void onClick(View v) {
                      if(menuClickListener != null) {
                          menuClickListener.onMenuClick(v);
                      }
                  }
              });
          }
      }


    /**
     * Set callback handler when Menu Clicked
     */
    public void setOnMenuClickListener(MenuClickListener menuClickListener) {
        this.menuClickListener = menuClickListener;
    }

    public static interface MenuClickListener {
        public void onMenuClick(View v);
    }
}
