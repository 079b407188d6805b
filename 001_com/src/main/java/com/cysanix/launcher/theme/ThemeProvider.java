/*
 * Loads launcher theme resources from a separately installed theme package through a Context
 * created for that package, looking up drawables and XML resources by name. open() clears the old
 * state, creates the package Context and parses the package's themeinfo XML into the given
 * ThemeInfo and into the shared previewNames list. Most later calls (bitmaps, entries, wallpaper,
 * app map, favorites) read through that stored Context and return null, false or nothing while no
 * theme is open. queryThemes finds installed theme packages by resolving activities for an intent
 * action and builds one ThemeInfo per match. Each XML parser here walks children of a named root
 * with the same depth-bounded pull loop, and logs and stops on a parse error.
 */
package com.cysanix.launcher.theme;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;

import com.cysanix.launcher.Utilities;
import com.cysanix.launcher.util.LauncherLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * SKP theme app 로 부터 resource 를 로드해옴.
 */

public class ThemeProvider extends Theme {
	/**
	 * Intent action a theme package declares on an activity; getThemes resolves activities for
	 * this action to find installed themes.
	 */
	public static final String INTENT_ACTION_THEME = "com.cysanix.launcher.THEME";

	private ThemeController host;
	/**
	 * Context of the open theme package, set in open() and cleared in close(); every resource
	 * lookup uses its Resources and package name, and most methods treat null as "no theme open".
	 */
	private Context context;
	private ThemeInfo themeInfo;

	/**
	 * close() runs first, so a failed open leaves no state from the previous theme. If
	 * createPackageContext throws (package not installed, or host null with non-null info), the
	 * result is false and all fields stay cleared. With null info no Context is made, yet host and
	 * themeInfo are still stored and the result is true for a non-null host, so context-dependent
	 * methods then return nothing.
	 */
	@Override
	public boolean open(ThemeController host, ThemeInfo info) {
		close();

		if (info != null) {
			try {
				context = host.getContext().createPackageContext(info.packageName, 0);
				parseThemeInfo(context, info);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		this.host = host;
		this.themeInfo = info;
		return (host != null);
	}

	/**
	 * Clearing previewNames matters because parseThemeInfo only appends to it; without the clear,
	 * the previous theme's previews would stay at the front and toThemeName("preview") would keep
	 * resolving to them.
	 */
	@Override
	public void close() {
		this.host = null;
		this.themeInfo = null;
		this.context = null;
		this.previewNames.clear();
	}

	/**
	 * Applies nothing itself: returns true only when a theme Context is open and the flag has at
	 * least one of the icon, icon set or drawable target bits. A flag with only the wallpaper bit
	 * gives false.
	 */
	@Override
	public boolean applyResources(int flag) {
		return (context != null && (hasFlag(flag, ThemeController.FLAG_TARGET_ICON)
				|| hasFlag(flag, ThemeController.FLAG_TARGET_ICONSET) || hasFlag(flag,
				ThemeController.FLAG_TARGET_DRAWABLE)));
	}

	@Override
	public boolean applyWallpaper() {
		// The wallpaper drawable is the fixed WALLPAPER name; when the package lacks it and the
		// theme is multi-wallpaper, the first item name from the wallpaper XML is used instead,
		// and with neither the method returns false.
		boolean applied = false;

		if (context != null) {
			int resid = context.getResources().getIdentifier(WALLPAPER, "drawable",
					context.getPackageName());
			if (resid <= 0) {
				if (themeInfo != null && ThemeController.isMultiWallpaper(themeInfo)) {
					ArrayList<String> list = new ArrayList<String>();
					parseWallpaperList(context, list);
					if (list.size() > 0) {
						resid = context.getResources().getIdentifier(list.get(0), "drawable",
								context.getPackageName());
					}
				}

				if (resid <= 0) {
					return false;
				}
			}

			if (resid > 0) {
				WallpaperManager wm = WallpaperManager.getInstance(context);
				// A bounds-only decode fills inDensity and inTargetDensity without allocating
				// pixels; an exception here is only logged, leaving both fields at their defaults.
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				try {
					BitmapFactory.decodeResource(context.getResources(), resid, opts);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// BitmapFactory.decodeResource scales to the target density, so this path passes a
				// scaled bitmap to setBitmap; the bitmap is recycled as soon as setBitmap returns
				// and must not be used after that.
				if (opts.inDensity != opts.inTargetDensity) {
					// Density differs: decode the bitmap first and set it, instead of the raw resource
					try {
						Bitmap bm = BitmapFactory.decodeResource(context.getResources(), resid);
						wm.setBitmap(bm);
						bm.recycle();
						applied = true;
					} catch (OutOfMemoryError e) {
						LauncherLog.w("SKPTheme", "Failed to decode resource", e);
						applied = false;
					} catch (IOException e) {
						LauncherLog.w("SKPTheme", "Failed to decode resource", e);
						applied = false;
					} catch (RuntimeException e) {
						LauncherLog.w("SKPTheme", "Failed to decode resource", e);
						applied = false;
					}
				}
				// Reached when the densities match or the decoded path failed; setResource hands
				// over the resource id directly, and an IOException here leaves the result false.
				if (!applied) {
					try {
						wm.setResource(resid);
						applied = true;

					} catch (IOException e) {
						e.printStackTrace();

					}
				}
			}
		}

		return applied;
	}

	@Override
	public int getSize(int width) {
		// The width argument is not used; the result is 1 for every width.
		return 1;
	}

	@Override
	public Bitmap getBitmap(int rotation, String filename, int width, int height) {
		InputStream stream = null;
		Bitmap source = null;

		if (context == null)
			return null;

		// Aliases such as "preview" or "home_wallpaper" are mapped through toThemeName first; a
		// preview alias with no matching preview name yields null here.
		final String name = toThemeName(filename);
		if (name == null) {
			return null;
		}

		// check exist?
		final int resid = context.getResources().getIdentifier(name, "drawable",
				context.getPackageName());
		if (resid <= 0) {
			return null;
		}

		// A non-positive width or height means no target size: the drawable is decoded at its own
		// density, with one retry after an OutOfMemoryError, and the result may still be null.
		if (width <= 0 || height <= 0) {
			boolean retry = false;
			try {
				source = BitmapFactory.decodeResource(context.getResources(), resid);
			} catch (OutOfMemoryError e) {
				LauncherLog.w("SKPTheme", "Failed to decode bitmap " + e.getCause() + " " + e.getMessage());
				source = null;
				retry = true;
			}
			// try once more after running out of memory
			if (retry && source == null) {
				try {
					source = BitmapFactory.decodeResource(context.getResources(), resid);
				} catch (OutOfMemoryError e) {
					LauncherLog.w("SKPTheme", "Failed to decode bitmap " + e.getCause() + " " + e.getMessage());
				}
			}
			return source;

		}

		// open resource
		try {
			// The raw stream yields the stored file bytes, so the sized path below decodes without
			// resource density scaling.
			stream = context.getResources().openRawResource(resid);
		} catch (Resources.NotFoundException e) {
			LauncherLog.e("SKPTheme", "getBitmap name=" + name + " resid=" + resid);
			LauncherLog.w("SKPTheme", "Failed to openRawResource " + e.getCause() + " " + e.getMessage());
			stream = null;
		} catch (Exception e) {
			LauncherLog.e("SKPTheme", (null!=e)
				?e.getMessage():"Unknown exception SKPTheme - getBitmap()");
				stream = null;
		}

		if (stream == null)
			return null;

		// decode resource
		if (width > 0 && height > 0) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;

			BitmapFactory.decodeStream(stream, null, options);
			if (options.mCancel || options.outWidth == -1 || options.outHeight == -1) {
				try {
					stream.close();
				} catch (IOException e) {
					LauncherLog.w("SKPTheme", "Failed to close input stream " + e.getCause() + " " + e.getMessage());
				}
				return null;
			}

			// The sample size comes from Utilities.computeSampleSize using the decoded bounds and
			// the requested width and height; then the full decode is switched on.
			options.inSampleSize = Utilities.computeSampleSize(options, width, height);
			options.inJustDecodeBounds = false;
			try {
				stream.close();
			} catch (IOException e) {
				LauncherLog.w("SKPTheme", "Failed to openRawResource " + e.getCause() + " " + e.getMessage() + Arrays.toString(e.getStackTrace()));
			}

			// The bounds pass has consumed the stream, so it is closed and the resource opened
			// again for the second, pixel-producing pass.
			try {
				stream = context.getResources().openRawResource(resid);
			} catch (Resources.NotFoundException me) {
				LauncherLog.e("SKPTheme", "getBitmap: step2 name=" + name + " resid=" + resid);
				stream = null;
			}
			if(stream == null){
				//cannot read images from RawResource.
				LauncherLog.e("SKPTheme", "getBitmap: step2 : InputStream is a null="+ name);
				return null;
			}
			// The requested rotation is passed to Utilities.decodeStream together with the sampled
			// options.
			source = Utilities.decodeStream(rotation, stream, options);
		} else {
			source = Utilities.decodeStream(rotation, stream, null);
		}
		// The stream is closed on every path that reaches here, whether or not decoding produced a
		// bitmap.
		try {
			stream.close();
		} catch (IOException e) {
			LauncherLog.w("SKPTheme", "Failed to close input stream " + e.getCause() + " " + e.getMessage() + Arrays.toString(e.getStackTrace()));
		}

		return source;
	}

	@Override
	public void getThemes(ArrayList<ThemeInfo> themes) {
		// Themes found here are tagged with the THEME_TYPE_SKP type constant.
		queryThemes(themes, INTENT_ACTION_THEME, ThemeController.THEME_TYPE_SKP);
	}

	/**
	 * Scans for a list of themes of the requested type.
	 * 
	 * @param themes
	 *            List of themes to add the themes to.
	 * @param intentAction
	 *            The intent to use for querying activities.
	 * @param themeType
	 *            Type of the themes to be added to the list.
	 */
	protected void queryThemes(ArrayList<ThemeInfo> themes, String intentAction, int themeType) {
		// Needs host, which only open() stores; before open or after close host is null.
		PackageManager pm = host.getContext().getPackageManager();
		Context pi_ctx = null;
		// Query all the themes.
		List<ResolveInfo> entries = pm.queryIntentActivities(new Intent(intentAction), 0);
		if (entries.size() == 0)
			return;
		// Snapshot of the open theme's previews, because parseThemeInfo below appends each scanned
		// package's previews to the same shared list.
		final ArrayList<String> openPreviews = new ArrayList<String>(previewNames);

		// Process the list of available themes and add it to the list of
		// themes.
		for (ResolveInfo entry : entries) {
			// Ignore applications that can't be found
			try {
				pi_ctx = host.getContext().createPackageContext(entry.activityInfo.packageName, 0);
			} catch (Exception e) {
				e.printStackTrace();
				pi_ctx = null;
			}
			if (pi_ctx == null) {
				continue;
			}

			ThemeInfo themeInfo = new ThemeInfo();
			// Preview names appended while parsing are dropped, keeping those of the open theme.
			parseThemeInfo(pi_ctx, themeInfo);
			previewNames.clear();
			previewNames.addAll(openPreviews);

			// These fields overwrite whatever parseThemeInfo set. liveback is 1 when the package
			// has an XML resource named liveback. time is the APK file's last-modified time, which
			// File.lastModified reports as 0 if the file cannot be read. One ThemeInfo is added
			// per resolved activity, so a package declaring the action on two activities appears
			// twice.
			themeInfo.type = themeType;
			themeInfo.packageName = entry.activityInfo.packageName;
			themeInfo.fullPath = entry.activityInfo.applicationInfo.sourceDir;
			themeInfo.liveback = (byte) ((hasLiveBack(pi_ctx)) ? 1 : 0);
			themeInfo.time = (new File(themeInfo.fullPath)).lastModified();

			themes.add(themeInfo);
		}
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////
	// Appmap

	@Override
	public void getEntries(ArrayList<String> entries, int flag) {
		// Appends the resource names the open theme supplies for the flagged targets to the
		// caller's list, which is not cleared first; nothing is added when no theme is open.
		if (context == null) {
			return;
		}

		// Previews are added first, so the contains check in the icon step also skips icons whose
		// names match a preview.
		if (hasFlag(flag, ThemeController.FLAG_TARGET_PREVIEW)) {
			// preview 추가 (앞서 themeinfo.xml 을 parsing 해 놓음)
			for (String preview : previewNames) {
				entries.add(preview);
			}
		}

		// Icon names are the values of the app map (class name to drawable name). Several classes
		// may share one drawable; the contains check keeps each name once, and names with no
		// matching drawable in the package are dropped.
		if (hasFlag(flag, ThemeController.FLAG_TARGET_ICON)
				|| hasFlag(flag, ThemeController.FLAG_TARGET_ICONSET)) {
			final HashMap<String, String> appmap = new HashMap<String, String>();
			final Context pi_ctx = context;

			parseAppMap(pi_ctx, appmap);
			Collection<String> appicons = appmap.values();
			for (String icon : appicons) {
				if (entries.contains(icon)) {
					continue;
				}
				int resid = pi_ctx.getResources().getIdentifier(icon, "drawable",
						pi_ctx.getPackageName());
				if (resid > 0) {
					entries.add(icon);
				}
			}
		}

		// Only a themeType of exactly "MultiWallpaper" lists every item name from the wallpaper
		// XML; any other theme adds the fixed WALLPAPER name without checking that the drawable
		// exists.
		if (hasFlag(flag, ThemeController.FLAG_TARGET_WALLPAPER)) {
			if (themeInfo != null && themeInfo.themeType != null
					&& themeInfo.themeType.equals("MultiWallpaper")) {
				parseWallpaperList(context, entries);
			} else {
				entries.add(WALLPAPER);
			}
		}
	}

	@Override
	public boolean existEntry(String filename) {
		// Uses the same name mapping as getBitmap, so "preview2" is true only if a second preview
		// name exists and its drawable is in the package.
		if (context != null) {
			final String name = toThemeName(filename);
			if (name != null) {
				final int resid = context.getResources().getIdentifier(name, "drawable",
						context.getPackageName());
				if (resid > 0) {
					return true;
				}
			}
		}
		return false;
	}

	public static final String XML_LIVEBACK = "liveback";

	/**
	 * Only the presence of the liveback XML resource is tested; its contents are never read.
	 */
	private boolean hasLiveBack(Context context) {
		int resid = context.getResources().getIdentifier(XML_LIVEBACK, "xml",
				context.getPackageName());
		return (resid > 0);
	}

	/**
	 * Name of the XML resource holding theme metadata; its root element must be TAG_THEMEINFO and
	 * the other TAG_ constants below name its child elements.
	 */
	public static final String XML_THEMEINFO = "themeinfo";
	public static final String TAG_THEMEINFO = "themeInfo";
	public static final String TAG_VERSIONNAME = "versionName";
	public static final String TAG_VERSIONCODE = "versionCode";
	public static final String TAG_THEMENAME = "themeName";
	public static final String TAG_THEMEPOINTCOLOR = "themePointColor";
	public static final String TAG_THEMETYPE = "themeType";
	public static final String TAG_THEMEPREVIW = "themePreview";
	public static final String TAG_THEMEDESCRIPTION = "themeDescription";
	public static final String TAG_THEMEALLAPPSOPACITY = "themeAllAppsOpacity";
	public static final String TAG_THEMEPAGEDIVIDEROPACITY = "themePageDividerOpacity";
	public static final String TAG_THEMESHORTCUTSTYLE = "themeShortcutStyle";
	public static final String TAG_THEMEAPPICONBGSTYLE = "themeAppIconBgStyle";
	public static final String TAG_THEMEAPPICONGRAVITY = "themeAppIconGravity";
	public static final String TAG_THEMEAPPICONSCALE = "themeAppIconScale";
	public static final String TAG_HOMEMENUBGCOLOR = "homeMenuBgColor";
	public static final String TAG_HOMEMENUITEMCOLORNORMAL = "homeMenuItemColorNormal";
	public static final String TAG_HOMEMENUITEMCOLORPRESS = "homeMenuItemColorPress";

	/**
	 * Ordered drawable names taken from the themePreview element; indexes 0, 1 and 2 back the
	 * "preview", "preview2" and "preview3" aliases. It belongs to the open theme, and queryThemes
	 * restores it after each scan.
	 */
	private ArrayList<String> previewNames = new ArrayList<String>();

	/**
	 * A package without the themeinfo XML leaves themeinfo untouched. On a parse error the fields
	 * set so far are kept and the rest of the document is skipped. Preview names go to
	 * previewNames, not to themeinfo.
	 */
	private void parseThemeInfo(Context context, final ThemeInfo themeinfo) {
		int resid = context.getResources().getIdentifier(XML_THEMEINFO, "xml",
				context.getPackageName());
		if (resid > 0) {
			XmlResourceParser parser = null;
			try {
				parser = context.getResources().getXml(resid);
				Utilities.beginDocument(parser, TAG_THEMEINFO);
				// Depth of the root element: the loop ends at the root's own END_TAG or
				// END_DOCUMENT, while END_TAGs of deeper elements let it continue.
				final int depth = parser.getDepth();
				int type = 0;
				String text = null;

				while ((type = parser.next()) != XmlPullParser.END_DOCUMENT
						&& (type != XmlPullParser.END_TAG || parser.getDepth() > depth)) {
					if (type != XmlPullParser.START_TAG) {
						continue;
					}

					final String name = parser.getName();
					if (TAG_VERSIONNAME.equals(name)) {
						// For value tags the event right after the start tag is read as the text;
						// an empty element gives END_TAG at once and the field keeps its previous
						// value.
						type = parser.next();
						if (type != XmlPullParser.END_TAG) {
							text = parser.getText();
							themeinfo.versionName = text;
							text = null;
						}
					} else if (TAG_VERSIONCODE.equals(name)) {
						type = parser.next();
						if (type != XmlPullParser.END_TAG) {
							text = parser.getText();
							themeinfo.versionCode = text;
							text = null;
						}
					} else if (TAG_THEMENAME.equals(name)) {
						String value = null;

						// A string resource named "themename" (the tag name lowercased) takes
						// precedence over the element text, so a theme can localize its name; the
						// element text is used only when no such string exists.
						int strid = context.getResources().getIdentifier(
								TAG_THEMENAME.toLowerCase(Locale.US), "string",
								context.getPackageName());

						if (strid > 0)
							value = context.getString(strid);

						if (value == null) {
							type = parser.next();
							if (type != XmlPullParser.END_TAG) {
								value = parser.getText();
							}
						}

						themeinfo.name = value;

					} else if (TAG_THEMEDESCRIPTION.equals(name)) {
						String value = null;

						// Same rule as the name: a "themedescription" string resource wins over
						// the element's text.
						int strid = context.getResources().getIdentifier(
								TAG_THEMEDESCRIPTION.toLowerCase(Locale.US), "string",
								context.getPackageName());

						if (strid > 0)
							value = context.getString(strid);

						if (value == null) {
							type = parser.next();
							if (type != XmlPullParser.END_TAG) {
								value = parser.getText();
							}
						}
						themeinfo.description = value;

					} else if (TAG_THEMEPOINTCOLOR.equals(name)) {
						type = parser.next();
						if (type != XmlPullParser.END_TAG) {
							text = parser.getText();
							if (text != null) {
								// Color text goes through parseColor, which accepts 3, 6 or 8 hex
								// digits with or without '#'.
								themeinfo.pointColor = parseColor(text);
							}
							text = null;
						}

					} else if (TAG_THEMETYPE.equals(name)) {
						type = parser.next();
						if (type != XmlPullParser.END_TAG) {
							text = parser.getText();
							themeinfo.themeType = text;
							text = null;
						}
					} else if (TAG_THEMEPREVIW.equals(name)) {
						// Every attribute value is appended in attribute order, whatever the
						// attribute is named: themePreview with a="p1" b="p2" appends p1 then p2.
						final int count = parser.getAttributeCount();
						for (int i = 0; i < count; i++) {
							this.previewNames.add(parser.getAttributeValue(i));
						}
					} else if (TAG_THEMEALLAPPSOPACITY.equals(name)) {
						type = parser.next();
						if (type != XmlPullParser.END_TAG) {
							text = parser.getText();
							if (text != null) {
								// Non-numeric text makes Integer.parseInt throw
								// NumberFormatException, a RuntimeException caught below, so
								// parsing stops and the remaining tags are ignored.
								themeinfo.allappsOpacity = Integer.parseInt(text);
							}
							text = null;
						}
					} else if (TAG_THEMEPAGEDIVIDEROPACITY.equals(name)) {
						type = parser.next();
						if (type != XmlPullParser.END_TAG) {
							text = parser.getText();
							if (text != null) {
								themeinfo.pageDividerOpacity = Integer.parseInt(text);
							}
							text = null;
						}
					} else if (TAG_THEMESHORTCUTSTYLE.equals(name)) {
						type = parser.next();
						if (type != XmlPullParser.END_TAG) {
							text = parser.getText();
							// Only the exact text "1" sets the bubble flag; flag bits are only
							// ORed in, never cleared.
							if (text != null && text.equals("1")) {
								themeinfo.flag |= ThemeInfo.FLAG_SHORTCUT_BUBBLE_ENABLE;
							}
							text = null;
						}
					} else if (TAG_THEMEAPPICONBGSTYLE.equals(name)) {
						// Style table: "1" sets the background-only flag, "2" sets that flag and
						// scale 0.7, "3" sets scale 0.7, "4" sets scale 0.4, anything else changes
						// nothing. A later themeAppIconScale element overwrites the scale, since
						// the last write wins.
						type = parser.next();
						if (type != XmlPullParser.END_TAG) {
							text = parser.getText();
							if (text != null) {
								if (text.equals("1")) {
									themeinfo.flag |= ThemeInfo.FLAG_ONLY_DRAW_BACKGROUND_IN_NOTHEMEDICON;
								} else if (text.equals("2")) {
									themeinfo.flag |= ThemeInfo.FLAG_ONLY_DRAW_BACKGROUND_IN_NOTHEMEDICON;
									themeinfo.appiconScale = 0.7f;
								} else if (text.equals("3")) {
									themeinfo.appiconScale = 0.7f;
								} else if (text.equals("4")) {
									themeinfo.appiconScale = 0.4f;
								}
							}
							text = null;
						}
					} else if (TAG_THEMEAPPICONGRAVITY.equals(name)) {
						type = parser.next();
						if (type != XmlPullParser.END_TAG) {
							text = parser.getText();
							// Gravity restarts at NO_GRAVITY and each '|'-separated token ORs in a
							// bit: "left|top" gives START | TOP, the quarter tokens add the fixed
							// bits written below, and unknown tokens add nothing.
							themeinfo.appiconGravity = Gravity.NO_GRAVITY;
							if (text != null) {
								String[] value = text.split("\\|");
								if (value != null) {
									for (int i = 0; i < value.length; i++) {
										if ("left".equals(value[i])) {
											themeinfo.appiconGravity |= Gravity.START;
										} else if ("top".equals(value[i])) {
											themeinfo.appiconGravity |= Gravity.TOP;
										} else if ("right".equals(value[i])) {
											themeinfo.appiconGravity |= Gravity.END;
										} else if ("bottom".equals(value[i])) {
											themeinfo.appiconGravity |= Gravity.BOTTOM;
										} else if ("quarter1".equals(value[i])) {
											themeinfo.appiconGravity |= 0x800;
										} else if ("quarter2".equals(value[i])) {
											themeinfo.appiconGravity |= 0x400;
										} else if ("quarter3".equals(value[i])) {
											themeinfo.appiconGravity |= 0x200;
										} else if ("quarter4".equals(value[i])) {
											themeinfo.appiconGravity |= 0x100;
										}
									}
								}
							}
							text = null;
						}
					} else if (TAG_THEMEAPPICONSCALE.equals(name)) {
						type = parser.next();
						if (type != XmlPullParser.END_TAG) {
							text = parser.getText();
							if (text != null) {
								// Text is a whole percentage divided as float: "85" gives 0.85f,
								// "120" gives 1.2f.
								themeinfo.appiconScale = Integer.parseInt(text) / 100f;
							}
							text = null;
						}
					} else if (TAG_HOMEMENUBGCOLOR.equals(name)) {
						type = parser.next();
						if (type != XmlPullParser.END_TAG) {
							text = parser.getText();
							if (text != null) {
								themeinfo.homeMenuBgColor = parseColor(text);
							}
							text = null;
						}
					} else if (TAG_HOMEMENUITEMCOLORNORMAL.equals(name)) {
						type = parser.next();
						if (type != XmlPullParser.END_TAG) {
							text = parser.getText();
							if (text != null) {
								themeinfo.homeMenuItemColorNormal = parseColor(text);
							}
							text = null;
						}
					} else if (TAG_HOMEMENUITEMCOLORPRESS.equals(name)) {
						type = parser.next();
						if (type != XmlPullParser.END_TAG) {
							text = parser.getText();
							if (text != null) {
								themeinfo.homeMenuItemColorPress = parseColor(text);
							}
							text = null;
						}
					}

				}
			} catch (XmlPullParserException e) {
				LauncherLog.w("SKPTheme", "Got exception parsing themeinfo.", e);
			} catch (IOException e) {
				LauncherLog.w("SKPTheme", "Got exception parsing themeinfo.", e);
			} catch (RuntimeException e) {
				LauncherLog.w("SKPTheme", "Got exception parsing themeinfo.", e);
			} finally {
				if (parser != null) {
					parser.close();
				}
			}
		}
	}

	@Override
	public String toThemeName(String filename) {
		// filename must be non-null, since equals is called on it. "preview", "preview2" and
		// "preview3" select previewNames entries 0 to 2, or null when the list is shorter;
		// "home_wallpaper" maps to WALLPAPER; any other name is returned unchanged.
		String name = null;
		if (filename.equals("preview")) {
			if (previewNames.size() > 0) {
				name = previewNames.get(0);
			}
		}else if (filename.equals("preview2")) {
			if (previewNames.size() > 1) {
				name = previewNames.get(1);
			}
		}else if (filename.equals("preview3")) {
			if (previewNames.size() > 2) {
				name = previewNames.get(2);
			}
		} else if (filename.equals("home_wallpaper")) {
			name = WALLPAPER;
		} else {
			name = filename;
		}
		return name;
	}

	private boolean hasFlag(int flags, int flag) {
		// True when any bit of flag is set in flags, so a multi-bit flag matches if just one of
		// its bits is present.
		return (flags & flag) != 0;
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////
	// AppMap

	public static final String XML_APPMAP = "appmap";
	/**
	 * App map XML: an appmap root with item elements whose class and name attributes map an
	 * activity class name to a drawable name.
	 */
	public static final String TAG_APPMAP = "appmap";
	public static final String TAG_ITEM = "item";
	public static final String ATTR_CLASS = "class";
	public static final String ATTR_NAME = "name";

	@Override
	public void getAppsMap(HashMap<String, String> items) {
		// Fills the caller's map from the open theme; does nothing when no theme is open.
		parseAppMap(context, items);
	}

	/**
	 * Items lacking either attribute are skipped, a repeated class keeps the last name given
	 * (HashMap.put), and on a parse error the entries read so far stay in the map.
	 */
	private void parseAppMap(Context context, HashMap<String, String> items) {
		if (context == null) {
			return;
		}

		final Context pi_ctx = context;
		int resid = pi_ctx.getResources().getIdentifier(XML_APPMAP, "xml",
				pi_ctx.getPackageName());
		if (resid > 0) {
			XmlResourceParser parser = null;
			try {
				parser = pi_ctx.getResources().getXml(resid);
				Utilities.beginDocument(parser, TAG_APPMAP);
				final int depth = parser.getDepth();
				int type = 0;

				while ((type = parser.next()) != XmlPullParser.END_DOCUMENT
						&& (type != XmlPullParser.END_TAG || parser.getDepth() > depth)) {
					if (type == XmlPullParser.START_TAG && TAG_ITEM.equals(parser.getName())) {
						String classname = null;
						String name = null;

						final int count = parser.getAttributeCount();

						for (int i = 0; i < count; i++) {
							if (ATTR_CLASS.equals(parser.getAttributeName(i))) {
								classname = parser.getAttributeValue(i);
							} else if (ATTR_NAME.equals(parser.getAttributeName(i))) {
								name = parser.getAttributeValue(i);
							}
						}

						if (classname == null || name == null) {
							continue;
						}

						items.put(classname, name);
					}
				}
			} catch (XmlPullParserException e) {
				LauncherLog.w("SKPTheme", "Got exception parsing themeinfo.", e);
			} catch (IOException e) {
				LauncherLog.w("SKPTheme", "Got exception parsing themeinfo.", e);
			} catch (RuntimeException e) {
				LauncherLog.w("SKPTheme", "Got exception parsing themeinfo.", e);
			} finally {
				if (parser != null) {
					parser.close();
				}
			}
		}
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////
	// WallpaperInfo

	public void getWallpaperInfo(ThemeController.ThemeWallpaperManager.WallpaperInfo info) {
		// Fills info from the open theme's wallpaper XML; a no-op when no theme is open or info is
		// null.
		parseWallpaperInfo(context, info);
	}

	/**
	 * One wallpaper XML serves two readers: parseWallpaperInfo reads the root element's
	 * attributes, and parseWallpaperList reads its item children.
	 */
	public static final String XML_WALLPAPER = "wallpaper";

	public static final String TAG_WALLPAPER = "wallpaper";
	public static final String ATTR_IMG_PREFIX = "img";
	/**
	 * Drawable name of the single wallpaper, also the target of the "home_wallpaper" alias.
	 */
	public static final String WALLPAPER = "img_wallpaper";
	public static final String ATTR_ALIGN_LAND = "align-land";
	public static final String VALUE_ALIGN_TOP = "top";
	public static final String VALUE_ALIGN_CENTER = "center";
	public static final String VALUE_ALIGN_BOTTOM = "bottom";

	private void parseWallpaperInfo(Context context, ThemeController.ThemeWallpaperManager.WallpaperInfo info) {
		if (context == null || info == null) {
			return;
		}

		final Context pi_ctx = context;
		int resid = pi_ctx.getResources().getIdentifier(XML_WALLPAPER, "xml",
				pi_ctx.getPackageName());
		if (resid > 0) {
			// Set as soon as the XML resource exists, before parsing, so it stays 2 even if
			// parsing then fails.
			info.wallpaper = 2;

			XmlResourceParser parser = null;
			try {
				parser = pi_ctx.getResources().getXml(resid);
				Utilities.beginDocument(parser, TAG_WALLPAPER);

				// Only the root element's attributes are read; its children are not visited here.
				final int count = parser.getAttributeCount();

				for (int i = 0; i < count; i++) {
					if (ATTR_ALIGN_LAND.equals(parser.getAttributeName(i))) {
						String value = parser.getAttributeValue(i);
						if (value != null) {
							int data = 0;
							// Only the first two tokens count, compared case-insensitively:
							// "Top|Center" gives TOP | CENTER, a third token is ignored, and
							// unknown tokens such as "left" add nothing, so "left" alone gives 0.
							// alignForLandscape is set only when the attribute is present.
							String vec[] = value.split("\\|");// "top|center"
							int size = vec.length;
							for (int j = 0; j < 2 && j < size; j++) {
								String va = vec[j];
								if (VALUE_ALIGN_TOP.equalsIgnoreCase(va)) {
									data |= Gravity.TOP;
								} else if (VALUE_ALIGN_CENTER.equalsIgnoreCase(va)) {
									data |= Gravity.CENTER;
								} else if (VALUE_ALIGN_BOTTOM.equalsIgnoreCase(va)) {
									data |= Gravity.BOTTOM;
								}
							}
							info.alignForLandscape = data;
						}
					}
				}
			} catch (XmlPullParserException e) {
				LauncherLog.w("SKPTheme", "Got exception parsing wallpaperInfo.", e);
			} catch (IOException e) {
				LauncherLog.w("SKPTheme", "Got exception parsing wallpaperInfo.", e);
			} catch (RuntimeException e) {
				LauncherLog.w("SKPTheme", "Got exception parsing wallpaperInfo.", e);
			} finally {
				if (parser != null) {
					parser.close();
				}
			}
		}
	}

	/**
	 * Appends the name attribute of each item in document order, without removing duplicates;
	 * items without a name are skipped. applyWallpaper uses the first entry and getEntries all of
	 * them.
	 */
	private void parseWallpaperList(Context context, ArrayList<String> entries) {
		if (context == null) {
			return;
		}

		final Context pi_ctx = context;
		int resid = pi_ctx.getResources().getIdentifier(XML_WALLPAPER, "xml",
				pi_ctx.getPackageName());
		if (resid > 0) {

			XmlResourceParser parser = null;
			try {
				parser = pi_ctx.getResources().getXml(resid);
				Utilities.beginDocument(parser, TAG_WALLPAPER);
				final int depth = parser.getDepth();
				int type = 0;

				while ((type = parser.next()) != XmlPullParser.END_DOCUMENT
						&& (type != XmlPullParser.END_TAG || parser.getDepth() > depth)) {
					if (type == XmlPullParser.START_TAG && TAG_ITEM.equals(parser.getName())) {
						String name = null;

						final int count = parser.getAttributeCount();

						for (int i = 0; i < count; i++) {
							if (ATTR_NAME.equals(parser.getAttributeName(i))) {
								name = parser.getAttributeValue(i);
							}
						}

						if (name == null) {
							continue;
						}

						entries.add(name);

					}
				}
			} catch (XmlPullParserException e) {
				LauncherLog.w("SKPTheme", "Got exception parsing wallpaper.", e);
			} catch (IOException e) {
				LauncherLog.w("SKPTheme", "Got exception parsing wallpaper.", e);
			} catch (RuntimeException e) {
				LauncherLog.w("SKPTheme", "Got exception parsing wallpaper.", e);
			} finally {
				if (parser != null) {
					parser.close();
				}
			}
		}
	}

	/**
	 * All '#' characters are stripped first. Six digits get an opaque "FF" alpha; eight are read
	 * as ARGB; three are doubled with "FF" added, so "#F0A" becomes "FFFF00AA". Other lengths are
	 * logged and parsed as they are. Long.parseLong then a cast to int keeps the low 32 bits, so
	 * "FF112233", beyond Integer.MAX_VALUE, becomes a negative ARGB int instead of failing. Text
	 * that is not hex yields 0.
	 */
	private int parseColor(String pointColor) {
		int color = 0;
		pointColor = pointColor.replace("#", "");
		int length = pointColor.length();
		if (length == 6) {
			pointColor = "FF" + pointColor;
		} else if (length != 8) {
			if (length == 3) {
				String t0, t1, t2;
				t0 = "" + pointColor.charAt(0);
				t1 = "" + pointColor.charAt(1);
				t2 = "" + pointColor.charAt(2);
				pointColor = "FF" + t0 + t0 + t1 + t1 + t2 + t2;
			} else {
				LauncherLog.w("SKPTheme", "parseThemeInfo:parseColor none, color=" + pointColor);
			}
		}
		try {
			color = (int) Long.parseLong(pointColor, 16);
		} catch (NumberFormatException e) {
			LauncherLog.w("SKPTheme", "Failed to parse long " + e.getCause() + " " + e.getMessage() + Arrays.toString(e.getStackTrace()));
		}
		return color;
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////
	// Favorites

	public static final String XML_FAVORITES = "favorites";

	/**
	 * Favorites XML: a favorites root with an optional newScreen attribute, shortcut and folder
	 * children, and component and link elements inside each shortcut.
	 */
	public static final String TAG_FAVORITES_ROOT = "favorites";
	public static final String TAG_FAVORITES_SHORTCUT = "shortcut";
	public static final String TAG_FAVORITES_FOLDER = "folder";
	public static final String TAG_FAVORITES_LINK = "link";
	public static final String TAG_FAVORITES_COMPONENT = "component";
	public static final String ATTR_FAVORITES_NEWSCREEN = "newScreen";
	public static final String ATTR_FAVORITES_TITLE = "title";
	public static final String ATTR_FAVORITES_CELLX = "cellX";
	public static final String ATTR_FAVORITES_CELLY = "cellY";
	public static final String ATTR_FAVORITES_ICON = "icon";
	public static final String ATTR_FAVORITES_STORE = "store";
	public static final String ATTR_FAVORITES_URL = "url";
	public static final String ATTR_FAVORITES_DEFAULT = "default";
	public static final String ATTR_FAVORITES_PACKAGENAME = "packageName";
	public static final String ATTR_FAVORITES_CLASSNAME = "className";

	/**
	 * Parses the XML again on every call, with no caching; null when no theme is open, the package
	 * has no favorites XML, or parsing fails.
	 */
	@Override
	public Favorites getFavorites() {
		return parseFavorites();
	}

	/**
	 * Every shortcut and folder, including shortcuts inside folders, is stamped with the theme's
	 * package name. Any parse error discards the whole result as null, unlike the other parsers,
	 * which keep partial results.
	 */
	private Favorites parseFavorites() {
		if (context == null) {
			return null;
		}

		final String packageName = context.getPackageName();
		final Context pi_ctx = context;
		Favorites favorites = null;

		int resid = pi_ctx.getResources().getIdentifier(XML_FAVORITES, "xml", packageName);
		if (resid > 0) {
			XmlResourceParser parser = null;
			try {
				parser = pi_ctx.getResources().getXml(resid);
				Utilities.beginDocument(parser, TAG_FAVORITES_ROOT);

				favorites = new Favorites();

				final int count = parser.getAttributeCount();
				for (int i = 0; i < count; i++) {
					if (ATTR_FAVORITES_NEWSCREEN.equals(parser.getAttributeName(i))) {
						final String value = parser.getAttributeValue(i);
						if (value != null) {
							try {
								// Boolean.parseBoolean does not throw: it gives true only for
								// "true" in any letter case, and false for anything else.
								favorites.newScreen = Boolean.parseBoolean(value);
							} catch (Exception e) {
								LauncherLog.w("SKPTheme", "Failed to parse boolean " + e.getCause() + " " + e.getMessage() + Arrays.toString(e.getStackTrace()));
							}
						}
					}
				}

				// Start tags are matched at any depth below the root, since unknown elements'
				// subtrees are not skipped; shortcut and folder parsers consume their own
				// subtrees, so those children are not matched again here.
				final int depth = parser.getDepth();
				int type = 0;

				while ((type = parser.next()) != XmlPullParser.END_DOCUMENT
						&& (type != XmlPullParser.END_TAG || parser.getDepth() > depth)) {
					if (type != XmlPullParser.START_TAG) {
						continue;
					}

					final String name = parser.getName();
					if (TAG_FAVORITES_SHORTCUT.equals(name)) {
						Favorites.Shortcut shortcut = parseShortcut(parser);
						if (shortcut != null) {
							shortcut.packageName = packageName;
							favorites.shortcuts.add(shortcut);
						}

					} else if (TAG_FAVORITES_FOLDER.equals(name)) {
						Favorites.Folder folder = parseFolder(parser);
						if (folder != null) {
							folder.packageName = packageName;
							for (Favorites.Shortcut shortcut : folder.shortcuts) {
								shortcut.packageName = packageName;
							}
							favorites.folders.add(folder);
						}
					}
				}
			} catch (XmlPullParserException e) {
				LauncherLog.w("SKPTheme", "Got exception parsing favorites.", e);
				favorites = null;
			} catch (RuntimeException e) {
				LauncherLog.w("SKPTheme", "Got exception parsing favorites.", e);
				favorites = null;
			} catch (IOException e) {
				LauncherLog.w("SKPTheme", "Got exception parsing favorites.", e);
				favorites = null;
			} finally {
				if (parser != null) {
					parser.close();
				}
			}
		}

		return favorites;
	}

	/**
	 * Reads the element's attributes, then consumes events up to its own END_TAG, leaving the
	 * parser there so the caller's loop resumes after the shortcut. A cellX or cellY that fails to
	 * parse is logged and left at its default.
	 */
	private Favorites.Shortcut parseShortcut(XmlResourceParser parser)
			throws XmlPullParserException, IOException, RuntimeException {
		Favorites.Shortcut shortcut = new Favorites.Shortcut();

		final int shortcut_count = parser.getAttributeCount();
		for (int i = 0; i < shortcut_count; i++) {
			final String key = parser.getAttributeName(i);
			if (ATTR_FAVORITES_TITLE.equals(key)) {
				shortcut.titleName = parser.getAttributeValue(i);
			} else if (ATTR_FAVORITES_ICON.equals(key)) {
				shortcut.iconName = parser.getAttributeValue(i);
			} else if (ATTR_FAVORITES_CELLX.equals(key)) {
				final String value = parser.getAttributeValue(i);
				if (value != null) {
					try {
						shortcut.cellX = Integer.parseInt(value);
					} catch (Exception e) {
						LauncherLog.w("SKPTheme", "Failed to parse int ", e);
					}
				}
			} else if (ATTR_FAVORITES_CELLY.equals(key)) {
				final String value = parser.getAttributeValue(i);
				if (value != null) {
					try {
						shortcut.cellY = Integer.parseInt(value);
					} catch (Exception e) {
						LauncherLog.w("SKPTheme", "Failed to parse int ", e);
					}
				}
			}
		}

		final int shortcut_depth = parser.getDepth();
		int shortcut_type;

		while ((shortcut_type = parser.next()) != XmlPullParser.END_TAG
				|| parser.getDepth() > shortcut_depth) {
			if (shortcut_type != XmlPullParser.START_TAG) {
				continue;
			}

			final String shortcut_name = parser.getName();
			if (TAG_FAVORITES_COMPONENT.equals(shortcut_name)) {
				String packageName = null;
				String className = null;

				final int component_count = parser.getAttributeCount();

				for (int k = 0; k < component_count; k++) {
					final String value_name = parser.getAttributeName(k);
					if (ATTR_FAVORITES_PACKAGENAME.equals(value_name)) {
						packageName = parser.getAttributeValue(k);
					} else if (ATTR_FAVORITES_CLASSNAME.equals(value_name)) {
						className = parser.getAttributeValue(k);
					}
				}

				// A component is kept only when both packageName and className are given;
				// components stay in document order.
				if (packageName != null && className != null) {
					shortcut.components.add(new ComponentName(packageName, className));
				}

			} else if (TAG_FAVORITES_LINK.equals(shortcut_name)) {
				// store stays -1 when missing or not an integer, and default falls back to false
				// through getAttributeBooleanValue; a link is kept only when it has a url.
				int store = -1;
				String url = null;
				boolean default_value = false;

				final int link_count = parser.getAttributeCount();
				for (int l = 0; l < link_count; l++) {
					final String value_name = parser.getAttributeName(l);

					if (ATTR_FAVORITES_STORE.equals(value_name)) {
						final String value = parser.getAttributeValue(l);
						if (value != null) {
							try {
								store = Integer.parseInt(value);
							} catch (Exception e) {
								LauncherLog.w("SKPTheme", "Failed to parse int ", e);
							}
						}
					} else if (ATTR_FAVORITES_URL.equals(value_name)) {
						url = parser.getAttributeValue(l);
					} else if (ATTR_FAVORITES_DEFAULT.equals(value_name)) {
						default_value = parser.getAttributeBooleanValue(l, false);
					}
				}

				if (url != null) {
					shortcut.links.add(new Favorites.Link(store, url, default_value));
				}
			}
		}

		return shortcut;
	}

	/**
	 * Same attribute-then-subtree pattern as parseShortcut. Only shortcut children are collected,
	 * each through parseShortcut, and their package names are filled in by parseFavorites.
	 */
	private Favorites.Folder parseFolder(XmlResourceParser parser)
			throws XmlPullParserException, IOException, RuntimeException {

		Favorites.Folder folder = new Favorites.Folder();

		final int folder_count = parser.getAttributeCount();
		for (int i = 0; i < folder_count; i++) {
			final String key = parser.getAttributeName(i);
			if (ATTR_FAVORITES_TITLE.equals(key)) {
				folder.titleName = parser.getAttributeValue(i);
			} else if (ATTR_FAVORITES_CELLX.equals(key)) {
				final String value = parser.getAttributeValue(i);
				if (value != null) {
					try {
						folder.cellX = Integer.parseInt(value);
					} catch (Exception e) {
						LauncherLog.w("SKPTheme", "Failed to parse int ", e);
					}
				}
			} else if (ATTR_FAVORITES_CELLY.equals(key)) {
				final String value = parser.getAttributeValue(i);
				if (value != null) {
					try {
						folder.cellY = Integer.parseInt(value);
					} catch (Exception e) {
						LauncherLog.w("SKPTheme", "Failed to parse int ", e);
					}
				}
			}
		}

		final int folder_depth = parser.getDepth();
		int folder_type;

		while ((folder_type = parser.next()) != XmlPullParser.END_TAG
				|| parser.getDepth() > folder_depth) {
			if (folder_type != XmlPullParser.START_TAG) {
				continue;
			}

			final String folder_name = parser.getName();
			if (TAG_FAVORITES_SHORTCUT.equals(folder_name)) {
				folder.shortcuts.add(parseShortcut(parser));
			}
		}
		return folder;
	}

	@Override
	public InputStream getInputStream(String filename) {

		// Returns the undecoded raw stream of the named drawable, which the caller must close, or
		// null when the name maps to null or no drawable exists. Requires an open theme, since
		// context is used here without a null check.
		InputStream stream = null;

		final String name = toThemeName(filename);
		if (name != null) {
			final int res_id = context.getResources().getIdentifier(name, "drawable",
					context.getPackageName());
			if (res_id > 0) {
				try {
					stream = context.getResources().openRawResource(res_id);
				} catch (Resources.NotFoundException e) {
					LauncherLog.w("SKPTheme", "Failed to get openRawResource ", e);
					stream = null;
				}
			}
		}
		return stream;
	}
}
