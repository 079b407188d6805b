/*
 * Builds a vertical popup of text buttons, one per added label, and reports taps by position.
 * Labels are collected with addItem and the listener is set, then show builds a new PopupWindow,
 * lays the buttons out at half the screen width and places the popup under the status bar. dismiss
 * closes the popup that show made most recently. The context must be an Activity, because show
 * casts it to read the display width.
 */
package com.cysanix.launcher.oneshot.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cysanix.launcher.R;
import com.cysanix.launcher.oneshot.helper.DisplayUnits;

import java.util.ArrayList;

public class QuickActionMenu {

    private PopupWindow popupWindow;

    private ArrayList<QuickActionItem> items = new ArrayList<>();

    private ItemClickListener itemClickListener;

    private int textColor;

    private int textSize;

    private Context context;

    private int padding;
    
    private int margin;

    /**
     * Turns a click into the item's position by reading the Integer tag that show gives each
     * TextView, so it works only on views built by show. onClick is final, so subclasses deal only
     * with indices.
     */
    public abstract static class ItemClickListener implements View.OnClickListener {

        @Override
        public final void onClick(View v) {
            onItemClick((Integer) v.getTag());
        }

        public abstract void onItemClick(int index);
    }

    public QuickActionMenu(Context context) {
        this.context = context;

        this.textSize = DisplayUnits.dpToSp(context, 15);
        this.padding = (int) DisplayUnits.dpToPx(context, 10);
        this.margin = (int) DisplayUnits.dpToPx(context, 5);

        this.textColor = ViewUtils.getResourceColor(this.context, R.color.oneshot_actionbar_text_color);
    }

    public void addItem(String text) {
        items.add(new QuickActionItem(text));
    }

    public void setQuickActionItemListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void show(View parentView) {
        popupWindow = new PopupWindow(parentView);

        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);

        container.setGravity(Gravity.CENTER);

        LayoutParams containerParam = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        containerParam.weight = 1.0f;
        container.setLayoutParams(containerParam);

        int index = 0;
        // Each item is half the display width, e.g. 540 px on a 1080 px screen; this cast fails
        // for a context that is not an Activity.
        int width = DisplayUnits.getDisplayWidth((Activity) context) / 2;
        int margin = (int)DisplayUnits.dpToPx(context, 5);
        for (QuickActionItem item : items) {
            TextView textView = new TextView(context);
            // Tags run 0, 1, 2 and so on in addItem order, which is the index ItemClickListener
            // passes on.
            textView.setTag(index++);
            textView.setText(item.text);
            textView.setTextSize(textSize);
            textView.setTextColor(this.textColor);
            ViewUtils.setBackGroundDrawable(textView, ViewUtils.getDrawable(parentView.getContext(), R.drawable.actionbar_textview_button));

            // Only a listener set before show is attached; one set later takes effect on the next
            // show.
            if (itemClickListener != null) {
                textView.setOnClickListener(itemClickListener);
            }

            LayoutParams textParams = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            textParams.setMargins(0, margin, 0, margin);
            textView.setPadding(this.padding, this.padding, this.padding, this.padding);
            container.addView(textView, textParams);
        }

        // Unspecified specs let the container measure its natural size, which is needed because
        // its measured width is read below as the x position.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        container.measure(widthMeasureSpec, heightMeasureSpec);

        // set popup background
        Drawable dr = ViewUtils.getDrawable(context, R.drawable.oneshot_more_popup_bg);
        popupWindow.setBackgroundDrawable(dr);

        // setting window location
        int[] location = new int[2];

        parentView.getLocationOnScreen(location);

        // The popup's x offset equals its own measured width, so two 540 px items plus padding
        // open it that far from the left edge. y is the status bar height, so the popup starts
        // just below the bar.
        int x = container.getMeasuredWidth();
        int y = DisplayUnits.getStatusBarHeight(context);

        popupWindow.setContentView(container);
        popupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(parentView, Gravity.NO_GRAVITY, x, y);
    }

    /**
     * Does nothing before the first show. Each show replaces the field, so only the latest popup
     * is closed.
     */
    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    class QuickActionItem {
        private final String text;

        public QuickActionItem(String text) {
            this.text = text;
        }
    }

}
