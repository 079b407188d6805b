package com.skt.prod.voice.ui.view.manager;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.skt.prod.voice.ui.util.ImageUtils;
import com.skt.prod.voice.ui.view.ClockView;
import com.skt.prod.voice.ui.view.ControlView;
import com.skt.prod.voice.ui.view.CountView;
import com.skt.prod.voice.ui.view.HelpView;
import com.skt.prod.voice.ui.view.HolidayView;
import com.skt.prod.voice.ui.view.IntroduceView;
import com.skt.prod.voice.ui.view.ListenView;
import com.skt.prod.voice.ui.view.NbestView;
import com.skt.prod.voice.ui.view.ReadyView;
import com.skt.prod.voice.ui.view.SubView;
import com.skt.prod.voice.ui.view.WeatherView;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Map;

/**
 * The overlay window of the voice UI: a root added to the window manager, whose body shows one
 * screen at a time. Help and popups lie over the body; audio levels add shadow circles.
 */
public class ViewManager {
	private final Context context;
	private final WindowManager windowManager;
	private final Map<ViewType, SubView> views = new EnumMap<ViewType, SubView>(ViewType.class);
	private final ArrayList<View> shadows = new ArrayList<View>();
	private LinearLayout rootView;
	private FrameLayout body;
	private View bodyView;
	private HelpView helpView;
	private View popupView;

	public ViewManager(Context context) {
		this.context = context;
		this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}

	public void createNormalView(LinearLayout root) {
		rootView = root;
		body = new FrameLayout(context);
		rootView.addView(body, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
				Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.CENTER;
		windowManager.addView(rootView, params);
	}

	public View getRootView() {
		return rootView;
	}

	public void setBackgroundBlurImage() {
		if (rootView == null) return;
		try {
			Drawable wallpaper = WallpaperManager.getInstance(context).getDrawable();
			if (wallpaper != null) {
				Bitmap blur = ImageUtils.ImageBlur(context, ImageUtils.Drawable2Bitmap(wallpaper));
				if (blur != null) rootView.setBackground(new BitmapDrawable(context.getResources(), blur));
			}
		} catch (RuntimeException | LinkageError e) {
			// no wallpaper service here: a plain background
			rootView.setBackgroundColor(0xFF1B1740);
		}
	}

	public SubView create(ViewType type) {
		SubView old = views.remove(type);
		if (old != null) old.release();
		SubView view;
		switch (type) {
			case Listen: view = new ListenView(context); break;
			case Ready: view = new ReadyView(context); break;
			case Introduce: view = new IntroduceView(context); break;
			case Weather: view = new WeatherView(context); break;
			case Clock: view = new ClockView(context); break;
			case Holiday: view = new HolidayView(context); break;
			case Count: view = new CountView(context); break;
			case Nbest: view = new NbestView(context); break;
			case Control: view = new ControlView(context); break;
			default: view = new HelpView(context); break;
		}
		views.put(type, view);
		return view;
	}

	public SubView get(ViewType type) {
		return views.get(type);
	}

	/** Shows the view as the body; false when there is no window or it is already shown. */
	public boolean changeBodyView(View view) {
		if (body == null || view == null || view == bodyView) return false;
		body.removeAllViews();
		helpView = null;
		body.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		bodyView = view;
		return true;
	}

	public View getBodyView() {
		return bodyView;
	}

	/**
	 * The back key goes to the help page when it is open (closing it), else to the shown screen
	 * when it is of this type.
	 */
	public boolean handleBackkeyEvent(ViewType type) {
		if (type == ViewType.Help) {
			if (helpView == null) return false;
			body.removeView(helpView.getView());
			helpView = null;
			return true;
		}
		SubView view = views.get(type);
		return view != null && view.getView() == bodyView && view.handleBackkeyEvent();
	}

	public void addHelpView(final View.OnClickListener micListener) {
		if (body == null || helpView != null) return;
		helpView = new HelpView(context);
		helpView.init();
		helpView.setMicListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleBackkeyEvent(ViewType.Help);
				micListener.onClick(v);
			}
		});
		helpView.setHelpListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleBackkeyEvent(ViewType.Help);
			}
		});
		body.addView(helpView.getView());
	}

	public void addPopupView(String title, String msg) {
		if (rootView == null) return;
		TextView popup = new TextView(context);
		popup.setText(msg == null || msg.length() == 0 ? title : title + "\n" + msg);
		popup.setTextColor(0xFFFFFFFF);
		popup.setTextSize(20);
		popup.setGravity(Gravity.CENTER);
		if (popupView != null) body.removeView(popupView);
		popupView = popup;
		body.addView(popup);
	}

	/** One shadow circle per audio level, sized by the level. */
	public void createShadowView(Handler handler, final int level) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (body == null) return;
				View shadow = new View(context);
				GradientDrawable circle = new GradientDrawable();
				circle.setShape(GradientDrawable.OVAL);
				circle.setColor(0x33856DFF);
				shadow.setBackground(circle);
				int size = 100 + Math.max(0, level) * 4;
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
				body.addView(shadow, lp);
				shadows.add(shadow);
			}
		});
	}

	public void removeShadowViewList() {
		for (View shadow : shadows) {
			if (body != null) body.removeView(shadow);
		}
		shadows.clear();
	}

	public void stopLoading() {
		for (SubView view : views.values()) view.stopLoading();
	}

	/** Ends every screen; on destroy the window goes as well. */
	public void release(boolean isDestroy) {
		for (SubView view : views.values()) view.release();
		views.clear();
		removeShadowViewList();
		if (isDestroy && rootView != null) {
			try {
				windowManager.removeView(rootView);
			} catch (IllegalArgumentException e) {
				// not attached
			}
			rootView = null;
			body = null;
			bodyView = null;
			helpView = null;
		}
	}
}
