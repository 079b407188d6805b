/*
 * Scrolls the single vertical linear layout built by AppsTitleVerticalPagedView and finds views
 * inside it: section headers by their title tag, and icons inside grids by tag or by item id. The
 * scroll calls are posted to run later rather than done at once.
 */
package com.cysanix.launcher.allapps;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.cysanix.launcher.CellLayout;
import com.cysanix.launcher.ItemInfo;
import com.cysanix.launcher.ShortcutAndWidgetContainer;

public class AppsTitleVerticalScrollView extends ScrollView {

    public AppsTitleVerticalScrollView(Context context) {
        super(context);
        init();
    }

    public AppsTitleVerticalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AppsTitleVerticalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {

    }

    View findView(Object tag) {
        // The first child must be a ViewGroup; the paged view always places its sections layout
        // there.
        ViewGroup root = (ViewGroup) getChildAt(0);
        for (int i = 0; i < root.getChildCount(); i++) {
            View v = root.getChildAt(i);
            // An empty string tag always returns the first child.
            if (tag instanceof String && TextUtils.isEmpty((String) tag)) {
                return root.getChildAt(0);
            } else if (v instanceof AppsTitleVerticalHeaderLayout) {
                if (tag.equals(v.getTag())) {
                    return v;
                }
            } else if (v instanceof CellLayout) {
                CellLayout cell = (CellLayout) v;
                ShortcutAndWidgetContainer container = cell.getShortcutsAndWidgets();

                for (int j = 0; j < container.getChildCount(); j++) {
                    View icon = container.getChildAt(j);
                    // An icon matches when its tag equals the target, or when both are ItemInfo
                    // objects with the same id.
                    if (tag.equals(icon.getTag()) || tag instanceof ItemInfo && icon.getTag() instanceof ItemInfo
                            && ((ItemInfo) tag).id == ((ItemInfo) icon.getTag()).id) {
                        return icon;
                    }
                }
            }
        }

        // Null means no header or icon matched; an empty list also gives null.
        return null;
    }

    void scrollToSection(String section) {
        final View target = findView(section);

        if (null != target) {
            post(new Runnable() {

                @Override
                public void run() {
                    // Headers are direct children of the scrolled layout, so their top is already
                    // in this view's coordinates.
                    scrollTo(target.getLeft(), target.getTop());

                }

            });
        }
    }

    void scrollToItem(ItemInfo item) {
        final View target = findView(item);

        if (null != target) {
            post(new Runnable() {

                @Override
                public void run() {
                    Rect r = new Rect();
                    // Icons are nested inside a grid's container, so the empty rect at the icon's
                    // origin is converted into this view's coordinates to get its top.
                    offsetDescendantRectToMyCoords(target, r);
                    scrollTo(0, r.top);
                }

            });
        }
    }
}
