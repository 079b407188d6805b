package com.cysanix.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cysanix.card.fortuneint.network.DreamSearchTask;
import com.cysanix.card.huffpostcard.loader.RssFeedLoader;
import com.cysanix.card.weather.c.DebugConfig;
import com.cysanix.cardviewer.server.CardServer;
import com.cysanix.cardviewer.server.CardViewerServer;
import com.cysanix.cardviewer.server.FeedServer;
import com.cysanix.cardviewer.server.FortuneServer;
import com.cysanix.cardviewer.server.WeatherServer;
import com.cysanix.cfw.internal.GlobalSettingManager;
import com.lanritro.hs.airlog.agent.AirLogAgent;
import com.lanritro.hs.airlog.server.AirLogServer;
import com.skt.prod.voice.server.AuthServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import server.category.CategoryServer;
import server.home.HomeServer;
import server.search.SearchServer;
import server.syrup.SyrupServer;
import server.tcloud.TCloudServer;
import stubs.store.StoreServer;

/**
 * The start command: runs the app under Robolectric as the Android host would and shows its
 * screen. Not a test (surefire's default includes skip the name); run it with
 * {@code mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false}.
 *
 * By default the home intent starts (MAIN + HOME, the Launcher). Properties choose another start,
 * as {@code am start} / {@code am broadcast} would:
 * -Dstart.activity=class name, -Dstart.action=intent action (an activity that handles it),
 * -Dstart.broadcast=broadcast action (sent to this app's package), -Dstart.extra.NAME=VALUE (string extras),
 * -Dstart.menu=true (then presses the menu key). It prints the texts of the visible views of
 * every window and writes target/start.png (1080 x 1920).
 *
 * The device itself is a stand-in: the standard apps that the default home layout names
 * (res/xml/default_workspace) are installed in Robolectric's package manager first, with a
 * label made from their package name. So are the servers the app talks to: the replacements in
 * stubs/java start on 127.0.0.1 in this process, with a little content (see startServers).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	private static final int WIDTH = 1080;
	private static final int HEIGHT = 1920;

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		installDeviceApps(app);
		startServers();

		String activityName = System.getProperty("start.activity");
		String action = System.getProperty("start.action");
		String broadcast = System.getProperty("start.broadcast");

		Activity activity;
		if (broadcast != null) {
			// Addressed to this app, as am broadcast -p does: the system gives manifest receivers
			// no implicit broadcasts.
			Intent intent = withExtras(new Intent(broadcast)).setPackage(app.getPackageName());
			System.out.println("am broadcast -a " + broadcast + " -p " + app.getPackageName());
			app.sendBroadcast(intent);
			settle();
			Intent service;
			while ((service = shadowOf(app).getNextStartedService()) != null) {
				System.out.println("service started: " + service);
			}
			Intent started = shadowOf(app).getNextStartedActivity();
			if (started == null) {
				System.out.println("(no activity started)");
				return;
			}
			activity = startActivity(app, started);
		} else if (activityName != null) {
			Intent intent = withExtras(new Intent().setComponent(new ComponentName(app, activityName)));
			activity = startActivity(app, intent);
		} else {
			Intent intent = new Intent(action != null ? action : Intent.ACTION_MAIN);
			if (action == null) {
				intent.addCategory(Intent.CATEGORY_HOME);
			}
			activity = startActivity(app, withExtras(intent));
		}
		settle();
		// An activity that hands on to another and finishes (as DefaultHomeActivity does) leaves
		// the screen to the one it started.
		Intent next;
		while (activity.isFinishing() && (next = shadowOf(activity).getNextStartedActivity()) != null) {
			activity = startActivity(app, next);
			settle();
		}
		if (Boolean.getBoolean("start.menu")) {
			activity.onKeyDown(android.view.KeyEvent.KEYCODE_MENU,
					new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_MENU));
			activity.onKeyUp(android.view.KeyEvent.KEYCODE_MENU,
					new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_MENU));
			settle();
		}

		System.out.println("== " + activity.getClass().getName());
		Bitmap screen = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(screen);
		for (View root : windowRoots(activity)) {
			layOut(root);
			printTexts(root);
			root.draw(canvas);
		}
		File out = new File(System.getProperty("build.dir", "target"), "start.png");
		try (FileOutputStream stream = new FileOutputStream(out)) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		System.out.println("screen: " + out.getAbsolutePath());
	}

	/**
	 * Starts the server replacements that the starts talk to, each with a little content, and
	 * points the app at them: each system property the command line left unset, the AirLog address
	 * and the card framework's global settings. The smart page's server is not started, as nothing
	 * starts the smart page; the store's server holds its own catalogue.
	 */
	private static void startServers() throws Exception {
		HomeServer home = new HomeServer();
		int notice = home.addNotice("Welcome to your new home", "Long-press an empty spot to edit the home screen.",
				System.currentTimeMillis());
		home.putImage("welcome.png", png(48, 48, 0xff3f7fbf));
		home.putImage("banner.png", png(1080, 360, 0xffbf7f3f));
		home.setTicker("Welcome to your new home", "Tips for your home screen", "Notice", home.url() + "/notice/view/" + notice,
				home.imageUrl("welcome.png"));
		home.addBanner("Tips", home.imageUrl("banner.png"), "Notice", home.url() + "/notice/view/" + notice, "");
		home.setRecommendation("Planet", "com.example.planet", home.imageUrl("welcome.png"), "market://details?id=com.example.planet");
		point("launcher.server.url", home.url());
		point(StoreServer.PROPERTY, new StoreServer().getBaseUrl());
		SearchServer search = new SearchServer();
		search.start();
		point("search.server.url", search.url());
		point("search.trends.url", search.trendsUrl());
		point("search.suggest.url", search.suggestUrl());
		CategoryServer category = new CategoryServer(0);
		category.start();
		point("com.cysanix.launcher.category.url", category.url());
		point("tcloud.server.url", new TCloudServer().url());
		point("syrup.server.url", new SyrupServer().url());
		AuthServer auth = new AuthServer();
		point("voice.server.url", auth.url());
		point("voice.weather.url", new com.skt.prod.voice.server.WeatherServer().url());
		com.skt.prod.voice.server.CardServer voice = new com.skt.prod.voice.server.CardServer(auth);
		point("aicloud.card.host", voice.host());
		point("aicloud.card.port", String.valueOf(voice.port()));
		AirLogServer airLog = new AirLogServer();
		airLog.start();
		AirLogAgent.setServerUrl(airLog.getUrl());
		com.lanritro.hs.airlogsv.sdk.AirLog.setServerUrl(airLog.getUrl());

		CardViewerServer viewer = new CardViewerServer();
		viewer.addCategory(new JSONObject().put("idx", 1).put("title", "Daily").put("title_en", "Daily"));
		viewer.addCatalogueBox(1, new JSONObject().put("box_type", "1").put("title", "New").put("title_en", "New").put("app_list", new JSONArray()
				.put(new JSONObject().put("package_name", "com.example.card.clock").put("version_code", "1").put("title", "World clock").put("title_en", "World clock"))
				.put(new JSONObject().put("package_name", "com.example.card.memo").put("version_code", "1").put("title", "Memo").put("title_en", "Memo"))));
		FeedServer feeds = new FeedServer();
		long now = System.currentTimeMillis();
		feeds.addItem("/section/front-page/feed", "City opens three new parks", "http://news.example/parks", now - 7200000);
		feeds.addItem("/section/front-page/feed", "Trains run late after the storm", "http://news.example/trains", now - 3600000);
		feeds.addItem("/section/front-page/feed", "Local team wins the cup", "http://news.example/cup", now);
		feeds.addItem("/section/opinion/feed", "Why we should walk more", "http://news.example/walk", now);
		WeatherServer weather = new WeatherServer();
		weather.addPlace("Seoul", "Korea", 37.56, 126.97, 1, 18, new int[][] { { 1, 21, 12 }, { 2, 19, 11 }, { 4, 16, 10 } });
		weather.addPlace("Busan", "Korea", 35.18, 129.07, 2, 20, new int[][] { { 2, 22, 15 }, { 1, 23, 16 }, { 1, 22, 14 } });
		weather.addPlace("New York", "United States", 40.71, -74.01, 4, 12, new int[][] { { 4, 14, 8 }, { 2, 17, 9 }, { 1, 19, 10 } });
		FortuneServer fortune = new FortuneServer();
		fortune.addFortune("A calm day;", "Good news arrives by evening;");
		fortune.addFortune("A day for new plans;", "Start what you have put off, and ask a friend for help;");
		fortune.addFortune("Take it slowly;", "Check twice before you spend, and rest early;");
		fortune.addDream("Flying", "7", "Your hopes rise and a wish comes true.");
		GlobalSettingManager settings = GlobalSettingManager.getInstance();
		settings.setValue("dev_http_server_url", viewer.getBaseUrl());
		settings.setValue("dev_http_downloadable_server_url", new CardServer().getBaseUrl() + CardServer.PATH_DOWNLOADABLE_CARDS);
		settings.setValue(RssFeedLoader.SETTING_SERVER_URL, feeds.url(""));
		settings.setValue(DebugConfig.SETTING_SERVER_URL, weather.getBaseUrl());
		settings.setValue(DreamSearchTask.SETTING_SERVER_URL, fortune.getBaseUrl());
	}

	/** Sets the system property unless the command line gave it. */
	private static void point(String name, String value) {
		if (System.getProperty(name) == null) {
			System.setProperty(name, value);
		}
	}

	/** A plain PNG of one colour. */
	private static byte[] png(int width, int height, int color) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/**
	 * Starts the activity that intent resolves to, as the system would.
	 */
	private static Activity startActivity(Application app, Intent intent) throws Exception {
		ComponentName component = intent.getComponent();
		if (component == null) {
			ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
			if (info == null) {
				throw new IllegalArgumentException("No activity handles " + intent);
			}
			component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
			intent.setComponent(component);
		}
		System.out.println("am start -n " + component.flattenToShortString());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(component.getClassName());
		return Robolectric.buildActivity(type, intent).setup().visible().get();
	}

	private static Intent withExtras(Intent intent) {
		for (String name : System.getProperties().stringPropertyNames()) {
			if (name.startsWith("start.extra.")) {
				intent.putExtra(name.substring("start.extra.".length()), System.getProperty(name));
			}
		}
		return intent;
	}

	/**
	 * Lets the main thread run what background work posts to it, for up to two seconds.
	 */
	private static void settle() throws InterruptedException {
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The device's standard apps that the default home layout names.
	 */
	public static void installDeviceApps(Application app) throws Exception {
		PackageManager pm = app.getPackageManager();
		XmlResourceParser parser = app.getResources().getXml(R.xml.default_workspace);
		AttributeSet attrs = Xml.asAttributeSet(parser);
		int type;
		while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
			if (type != XmlPullParser.START_TAG || !"favorite".equals(parser.getName())) {
				continue;
			}
			TypedArray a = app.obtainStyledAttributes(attrs, R.styleable.Favorite);
			String packageName = a.getString(R.styleable.Favorite_packageName);
			String className = a.getString(R.styleable.Favorite_className);
			a.recycle();
			if (packageName != null && className != null) {
				installApp(pm, new ComponentName(packageName, className), labelOf(packageName));
			}
		}
		parser.close();
	}

	static void installApp(PackageManager pm, ComponentName component, String label) {
		ActivityInfo info = new ActivityInfo();
		info.packageName = component.getPackageName();
		info.name = component.getClassName();
		info.nonLocalizedLabel = label;
		info.exported = true;
		info.applicationInfo = new android.content.pm.ApplicationInfo();
		info.applicationInfo.packageName = component.getPackageName();
		info.applicationInfo.flags = android.content.pm.ApplicationInfo.FLAG_SYSTEM;
		info.applicationInfo.nonLocalizedLabel = label;
		shadowOf(pm).addOrUpdateActivity(info);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(pm).addIntentFilterForActivity(component, filter);
	}

	private static String labelOf(String packageName) {
		String last = packageName.substring(packageName.lastIndexOf('.') + 1).replaceAll("[0-9]", "");
		return Character.toUpperCase(last.charAt(0)) + last.substring(1);
	}

	/**
	 * The root views of all windows (the activity's first, then dialogs and popups).
	 */
	@SuppressWarnings("unchecked")
	private static List<View> windowRoots(Activity activity) throws Exception {
		List<View> roots = new ArrayList<View>();
		roots.add(activity.getWindow().getDecorView());
		Class<?> global = Class.forName("android.view.WindowManagerGlobal");
		Object instance = global.getMethod("getInstance").invoke(null);
		Field views = global.getDeclaredField("mViews");
		views.setAccessible(true);
		for (View v : (List<View>) views.get(instance)) {
			if (!roots.contains(v) && v.getVisibility() == View.VISIBLE) {
				roots.add(v);
			}
		}
		return roots;
	}

	private static void layOut(View root) {
		if (root.getWidth() == WIDTH && root.getHeight() == HEIGHT && !root.isLayoutRequested()) {
			return;
		}
		ViewGroup.LayoutParams lp = root.getLayoutParams();
		int w = lp != null && lp.width > 0 ? lp.width : WIDTH;
		int h = lp != null && lp.height > 0 ? lp.height : HEIGHT;
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
	}

	private static void printTexts(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Only what is on the screen: a page scrolled aside shows nothing.
		if (v instanceof TextView && v.getGlobalVisibleRect(new Rect())) {
			CharSequence text = ((TextView) v).getText();
			if (text != null && text.toString().trim().length() > 0) {
				System.out.println("  " + text.toString().replace('\n', ' '));
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) v;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
