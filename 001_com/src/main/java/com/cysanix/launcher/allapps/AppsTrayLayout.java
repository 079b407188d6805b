/*
 * Shows a horizontal tray of apps the user has picked, with Done and Cancel buttons and an
 * empty-state message. Callers send picks through notifyAppInfo, which toggles an app in or out of
 * the tray and can fly its icon in from a given rectangle. The selectedApps list and the
 * contentLayout children stay in the same order, one view per app. Done and Cancel go to a
 * UserActionListener, and what Done does depends on the modes reported by the TrayModeProvider.
 * Each click is guarded by the shared TrayActionLock, so only one tray action runs at a time.
 */
package com.cysanix.launcher.allapps;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cysanix.launcher.AppInfo;
import com.cysanix.launcher.DragLayer;
import com.cysanix.launcher.Launcher;
import com.cysanix.launcher.LauncherApp;
import com.cysanix.launcher.R;
import com.cysanix.launcher.Utilities;
import com.cysanix.launcher.util.ResourceManager;

import java.util.ArrayList;

public class AppsTrayLayout extends LinearLayout {
    private Context context;

    private TextView title;
    private HorizontalScrollView contentScroll;
    private LinearLayout contentLayout;

    private ImageView doneButton;
    private ImageView cancelButton;

    private LinearLayout emptyTextLayout;

    /**
     * Decides what Done does. It has to be set through setAdater before Done is pressed with a
     * non-empty selection, because the click handler reads its modes at that moment.
     */
    private TrayModeProvider adapter;

    /**
     * Holds the picked apps in the same order as the icon views in contentLayout. notifyAppInfo
     * removes a view by its index in this list, so the two must always change together.
     */
    private ArrayList<AppInfo> selectedApps;
    private UserActionListener userActionListener;

    /**
     * Both interpolators are passed to DragLayer.animateView for the fly-in animation in
     * notifyAppInfo.
     */
    private Interpolator decelerateInterpolator = new DecelerateInterpolator();
    private Interpolator linearInterpolator = new LinearInterpolator();

    /**
     * Handles Done, Cancel and taps on tray icons. A click is dropped when no listener is set or
     * when the shared TrayActionLock is already held. Otherwise the lock is released after the
     * action.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (userActionListener == null) {
                return;
            }
            if (TrayActionLock.getInstance().tryAcquire()) {
                // Done with nothing picked acts like Cancel. In folder add mode the tray keeps its
                // icons after done. In move and delete mode the tray is cleared right after done
                // returns. In any other mode Done does nothing.
                if (v.getId() == doneButton.getId()) {
                    if (selectedApps.isEmpty()) {
                        userActionListener.cancel();
                        setEmptyShow(true);
                    } else if (adapter.isFolderAddMode()) {
                        if (1 > selectedApps.size()) {
                            TrayActionLock.getInstance().release();
                            return;
                        }
                        userActionListener.done(selectedApps);
                    } else if (adapter.isMoveMode() || adapter.isDeleteMode()) {
                        userActionListener.done(selectedApps);
                        setEmptyShow(true);
                    }
                } else if (v.getId() == cancelButton.getId()) {
                    // Cancel notifies the listener first and then clears the tray.
                    userActionListener.cancel();
                    setEmptyShow(true);
                } else {
                    // Any other view using this listener is a tray icon, and its tag holds its
                    // AppInfo. That app is already selected, so notifyAppInfo removes it from the
                    // tray.
                    notifyAppInfo((AppInfo)v.getTag(), null);
                }
                TrayActionLock.getInstance().release();
            }

        }
    };

    public AppsTrayLayout(Context context) {
        super(context);
        initViews(context);
    }

    public AppsTrayLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public AppsTrayLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;

        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setBackgroundColor(0xffe5e5e5);
        setOrientation(LinearLayout.VERTICAL);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View trayLayout = inflater.inflate(R.layout.tray_layout, this, true);

        title = (TextView) trayLayout.findViewById(R.id.tray_title);
        contentLayout = (LinearLayout) trayLayout.findViewById(R.id.tray_content);
        // A fully transparent divider, tray_item_gap_size in both directions, is drawn only
        // between icons. It acts as a fixed gap without any per-icon margins.
        contentLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        int gapWidth = getResources().getDimensionPixelSize(R.dimen.tray_item_gap_size);
        ShapeDrawable drawable = new ShapeDrawable(new RectShape());
        drawable.setAlpha(0);
        drawable.setIntrinsicHeight(gapWidth);
        drawable.setIntrinsicWidth(gapWidth);
        contentLayout.setDividerDrawable(drawable);
        contentScroll = (HorizontalScrollView) trayLayout.findViewById(R.id.tray_content_scrollview);

        doneButton = (ImageView) trayLayout.findViewById(R.id.tray_done);
        doneButton.setOnClickListener(clickListener);

        cancelButton = (ImageView) trayLayout.findViewById(R.id.tray_cancel);
        cancelButton.setOnClickListener(clickListener);

        emptyTextLayout = (LinearLayout) trayLayout.findViewById(R.id.tray_empty_text);
        // The empty message is drawn into a bitmap by Utilities.createTextBitmap and shown as an
        // image, centred vertically.
        ImageView emptymsg = new ImageView(context);
        emptymsg.setImageBitmap(Utilities.createTextBitmap(getContext().getResources().getString(R.string.tray_empty_message), Typeface.DEFAULT, getContext().getResources().getDimensionPixelSize(R.dimen.tray_empty_msg_text_size), 0xffa8a3a3, false));
        LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        emptyTextLayout.addView(emptymsg, params);

        selectedApps = new ArrayList<AppInfo>();
    }

    public void setTitle(String category) {
        title.setText(category);
    }

    public void setAdater(TrayModeProvider adapter) {
        this.adapter = adapter;
    }

    /**
     * Toggles appInfo in the tray, matching by id rather than by object. A match is removed.
     * Otherwise the app is added, unless 30 are already picked, in which case a toast is shown and
     * nothing changes. When startBounds is not null, the new icon flies in from that rectangle,
     * and the rectangle itself is shifted in place.
     */
    public void notifyAppInfo(final AppInfo appInfo, final Rect startBounds) {
        AppInfo found = null;
        for (AppInfo info : selectedApps) {
            if (info.id == appInfo.id) {
                found = info;
                break;
            }
        }
        if (found != null) {
            ((Launcher) getContext()).getDragLayer();
            // The app's index in selectedApps is also its child index in contentLayout. This holds
            // because both are appended and removed together.
            contentLayout.removeViewAt(selectedApps.indexOf(found));
            selectedApps.remove(found);
            // Removing the last pick switches back to the empty message.
            if (selectedApps.size() == 0) {
                setEmptyShow(true);
            }
        } else {
            // The empty message has to give way to the scroll view before the first icon is added.
            if (emptyTextLayout.getVisibility() == View.VISIBLE) {
                setEmptyShow(false);
            }
            // This add is the only way the list grows, so its size never goes past 30.
            if (30 == selectedApps.size()) {  // maximum 30  app icons on tray
                Toast.makeText(context, getResources().getString(R.string.tray_max_sel_count), Toast.LENGTH_SHORT).show();
            }  else {
                selectedApps.add(appInfo);
                final ImageView iconView = createIconView(appInfo);

                contentLayout.addView(iconView, new LinearLayout.LayoutParams(
                        getResources().getDimensionPixelSize(R.dimen.tray_item_size),
                        getResources().getDimensionPixelSize(R.dimen.tray_item_size)));

                // The new icon's position and size are known only after layout, so the scroll and
                // the animation run in a global layout listener. The listener removes itself on
                // its first call, so it runs once.
                if (iconView.getViewTreeObserver().isAlive()) {
                    iconView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        public void onGlobalLayout() {
                            DragLayer dragLayer = ((Launcher) getContext()).getDragLayer();
                            if (iconView.getViewTreeObserver().isAlive()) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                    iconView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                } else {
                                    iconView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                }
                            }

                            // Scrolls the tray so the new icon is fully visible before it animates
                            // into place.
                            contentScroll.requestChildRectangleOnScreen(contentLayout, new Rect(iconView.getLeft(), iconView.getTop(), iconView.getRight(), iconView.getBottom()), true);

                            Rect from = new Rect();
                            // from receives the icon's rectangle in drag-layer coordinates. The
                            // flight runs only when a start rectangle was given and this mapping
                            // succeeds; otherwise the icon just fades in where it is.
                            if (startBounds != null && Utilities.descendantRectToAncestorRect(dragLayer, iconView, from)) {
                                // The real icon stays hidden and half transparent while a copy
                                // flies from startBounds to from. The end callback restores it to
                                // full alpha and makes it visible.
                                iconView.setVisibility(View.INVISIBLE);
                                iconView.setAlpha(0.5f);
                                int mIconSize= (int) getContext().getResources().getDimension(R.dimen.app_icon_size);
                                // Centres startBounds on the target. Horizontally it moves by half
                                // the width difference, and vertically by half the gap between
                                // app_icon_size and the tray icon height. For example, a start 120
                                // wide and a target 80 wide give offsetX (120-80)/2 = 20.
                                int offsetX = (startBounds.width() - from.width()) / 2;
                                int offsetY = (mIconSize - from.height()) / 2;
                                startBounds.offset(offsetX, offsetY);
                                dragLayer.animateView(dragLayer.addUserAnimationView(iconView), startBounds, from, 1f, 1f, 1f, 1f, 1f, getContext().getResources().getInteger(android.R.integer.config_shortAnimTime), decelerateInterpolator, linearInterpolator,
                                        new Runnable() {
                                            public void run() {
                                                iconView.setAlpha(1f);
                                                iconView.setVisibility(View.VISIBLE);
                                            }
                                        }, 0, null);
                            } else {
                                iconView.startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));
                            }
                        }
                    });
                }
            }
        }
    }

    public void setUserActionLisetner(UserActionListener userActionListener) {
        this.userActionListener = userActionListener;
    }

    public UserActionListener getUserActionLisetner() {
        return this.userActionListener;
    }

    /**
     * true clears every icon and the selection and shows the empty message. false only swaps
     * visibility and keeps the data as it is.
     */
    public void setEmptyShow(boolean empty) {
        if (empty) {
            contentScroll.setVisibility(View.GONE);
            contentLayout.removeAllViews();
            selectedApps.clear();
            emptyTextLayout.setVisibility(View.VISIBLE);
        } else {
            contentScroll.setVisibility(View.VISIBLE);
            emptyTextLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the selection and hides the whole tray without calling the listener.
     */
    public void onBackPressed() {
        setEmptyShow(true);
        this.setVisibility(View.GONE);
    }

    private ImageView createIconView(AppInfo appInfo) {
        ImageView view = new ImageView(getContext());
        // The tag carries the AppInfo back to the click listener when the icon is tapped.
        view.setTag(appInfo);
        view.setImageBitmap(appInfo.getIconBitmap());
        view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(createSelectionDrawable());
        } else {
            view.setBackgroundDrawable(createSelectionDrawable());
        }

        view.setOnClickListener(clickListener);

        return view;
    }

    Drawable createSelectionDrawable() {
        ResourceManager rm = LauncherApp.getInstance().getResourceManager();
        // A home color of 0 means none is set, so the point color is used instead.
        int focusColor = rm.getHomeColor() != 0 ? rm.getHomeColor() : rm.getPointColor();

        StateListDrawable d = new StateListDrawable();

        // StateListDrawable uses the first state set that matches. The pressed state therefore has
        // to be added before the plain enabled state, or the highlight would never show.
        d.addState(PRESSED_ENABLED_STATE_SET, new ColorDrawable(focusColor));
        d.addState(ENABLED_STATE_SET, new ColorDrawable(Color.TRANSPARENT));

        return d;
    }

    /**
     * Counts icon views, which always matches the number of selected apps.
     */
    public boolean isEmpty() {
        return contentLayout.getChildCount() == 0;
    }

    /**
     * done receives the tray's own selectedApps list. In move and delete mode that list is cleared
     * right after done returns, so a receiver that keeps the apps has to copy them first.
     */
    public interface UserActionListener {
        public void done(ArrayList<AppInfo> selectedApps);
        public void cancel();
    }
}
