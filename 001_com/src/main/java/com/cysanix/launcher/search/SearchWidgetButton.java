/*
 * Button layout that tints its parent's background and its icon with the point color filter while
 * not pressed and clears the tint while pressed. The filter comes from the app resource manager
 * when the view is built, and setPointColorFilter can replace it. The parent must be a
 * RelativeLayout, and the first child must be an ImageView.
 */
package com.cysanix.launcher.search;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cysanix.launcher.LauncherApp;

public class SearchWidgetButton extends LinearLayout {
    private ImageView icon;
    private ColorFilter pointColorFilter;
    
    public SearchWidgetButton(Context context) {
        this(context, null);
    }
    
    public SearchWidgetButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public SearchWidgetButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        pointColorFilter = LauncherApp.getInstance().getResourceManager().getPointColorFilter();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children exist only after inflation ends, so the icon is looked up here.
        icon = (ImageView)getChildAt(0);
    }
    
    @Override
    protected void drawableStateChanged() {
        // Works on the parent's background, not its own, so the whole parent area changes with
        // this button's pressed state.
        final Drawable background = ((RelativeLayout)getParent()).getBackground();
        final Drawable img = icon.getDrawable();
        
        if (isPressed()) {
            if (background != null) {
                background.setColorFilter(null);
            }

            if (img != null) {
                img.setColorFilter(null);
            }
        } else {
            if (background != null) {
                background.setColorFilter(pointColorFilter);
            }

            if (img != null) {
                img.setColorFilter(pointColorFilter);
            }
        }

        // Passing the drawable state on also lets selector drawables follow the pressed state.
        if (background != null && background.isStateful()) {
            background.setState(getDrawableState());
        }
        
        if (img != null && img.isStateful()) {
            img.setState(getDrawableState());
        }
        
        super.drawableStateChanged();
    }
    
    /**
     * 포인트 영역의 색상을 변경한다.
     * @param pointColorFilter 포인트 영역의 색.
     */
    public void setPointColorFilter(ColorFilter pointColorFilter) {
        // Nothing is redrawn here; the new filter is applied on the next drawable state change.
        this.pointColorFilter = pointColorFilter;
    }
}
