/*
 * A vertical action-bar button that shows a tinted icon above a label. setData loads the icon
 * through ResourceManager, sets the title and rebuilds the text colours from the home or point
 * theme colour. It also stores a badge flag, which dispatchDraw uses to paint a badge at the
 * icon's top-right corner after the children are drawn.
 */
package com.cysanix.launcher.allapps;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysanix.launcher.LauncherApp;
import com.cysanix.launcher.R;
import com.cysanix.launcher.util.ResourceManager;

public class AppsSnowActionBarItem extends LinearLayout {

    private ResourceManager resourceManager;

    private ImageView icon;
    private TextView text;

    private boolean badged = false;

    public AppsSnowActionBarItem(Context context) {
        super(context);

        initViews();
    }

    public AppsSnowActionBarItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public AppsSnowActionBarItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initViews();
    }

    private void initViews() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        LayoutInflater inflate = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflate.inflate(R.layout.snow_actionbar_item, this, true);

        icon = (ImageView) view.findViewById(R.id.item_icon);
        text = (TextView) view.findViewById(R.id.item_text);

        this.resourceManager = LauncherApp.getInstance().getResourceManager(true);
    }

    /**
     * b only sets the badge flag. Text colours are rebuilt on every call, so a theme colour change
     * is picked up the next time data is set.
     */
    public void setData(int iconRes, String title, boolean b) {
        badged = b;

        icon.setImageDrawable(resourceManager.getHomeFilteredDrawable(iconRes));
        text.setText(title);

        ColorStateList textColor = buildTextColors(R.color.apps_bar_text_color);
        text.setTextColor(textColor);
    }

    /**
     * The theme colour is the home colour, else the point colour, else white. The resource's
     * enabled and disabled colours are each multiplied by it and combined with the plain theme
     * colour into a new state list.
     */
    private ColorStateList buildTextColors(int id) {
        int homeColor = resourceManager.getHomeColor() != 0 ? resourceManager.getHomeColor()
                : resourceManager.getPointColor();

        if (homeColor == 0)
            homeColor = Color.WHITE;

        ColorStateList colors = getResources().getColorStateList(id);
        // The literal colours are fallbacks used only when the resource list has no entry for the
        // requested state.
        int originActivated = colors.getColorForState(new int[] { android.R.attr.state_enabled }, 0xFFababab);
        int originNormal = colors.getColorForState(new int[] { -android.R.attr.state_enabled }, 0x3fababab);

        originActivated = ResourceManager.getMultiplyColor(originActivated, homeColor);
        originNormal = ResourceManager.getMultiplyColor(originNormal, homeColor);

        return ResourceManager.makeColorStateList(originActivated, homeColor, homeColor, originNormal);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        // Drawn after the children so the badge lies over the icon. Its right edge meets the
        // icon's right edge at its intrinsic size: an icon right of 120 and a badge width of 24
        // give left 96 and right 120.
        if (badged) {
            Drawable d = resourceManager.getHomeFilteredDrawable(R.drawable.ic_actionmode_autofolder_badge);
            Rect iconBounds = new Rect();

            iconBounds.left = icon.getRight() - d.getIntrinsicWidth();
            iconBounds.top = icon.getTop();
            iconBounds.right = iconBounds.left + d.getIntrinsicWidth();
            iconBounds.bottom = iconBounds.top + d.getIntrinsicHeight();

            d.setBounds(iconBounds);
            d.draw(canvas);
        }
    }
}
