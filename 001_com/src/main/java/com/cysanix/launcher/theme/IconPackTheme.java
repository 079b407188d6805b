/*
 * Adapts an installed icon-pack application as a launcher Theme. open resolves a package context
 * for the pack and reads appfilter.xml from its assets, up to the first item tag, to collect
 * background images, a mask image and a scale factor. getBitmap and existEntry pass launcher entry
 * names through toThemeName and look up the resulting drawable in the pack's resources. getThemes
 * finds installed packs through an intent query, and getEntries and getAppsMap re-read the item
 * entries to map activity class names to drawable names. The context and the parsed state are set
 * by open and cleared by close, so lookups return null or false until open has resolved the pack.
 */
package com.cysanix.launcher.theme;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.android.internal.util.XmlUtils;
import com.cysanix.launcher.Utilities;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class IconPackTheme extends Theme {

	public final static String APP_FILTER_NAME = "appfilter.xml";
	public  final static String INTENT_ACTION_THEME = "android.intent.action.MAIN";
	public  final static String INTENT_CATEGORY_THEME = "com.anddoes.launcher.THEME";
	public final static String ALLAPPS_BUTTON = "ic_allapps";
	/**
	 * Filled in document order from every attribute value of each iconback tag; index 0 answers
	 * "appicon_background" and index n answers "appicon_backgroundn".
	 */
	private ArrayList<String> iconBacks = new ArrayList<String>();
	private String iconUpon = null;
	/**
	 * Package context of the icon pack; it stays null if the package cannot be found, and then
	 * getBitmap, getEntries and existEntry return nothing.
	 */
	private Context context;
	private ThemeController host;
	private ThemeInfo theme;

	@Override
	public boolean open(ThemeController host_, ThemeInfo theme_) {
		// close runs first because loadAppFilter only appends to iconBacks, so backgrounds from a
		// previously opened pack would otherwise stay in the list.
		close();
		host = host_;
		theme = theme_;
		if(theme != null) {
			try {
				// If the package is not found, context stays null and loadAppFilter returns at
				// once, yet open still returns true.
				context = host.getContext().createPackageContext(theme.packageName, 0);
			} catch (PackageManager.NameNotFoundException e1) {
				e1.printStackTrace();
			}
			loadAppFilter(theme_);
			theme.flag |= ThemeInfo.FLAG_ONLY_DRAW_BACKGROUND_IN_NOTHEMEDICON;
			theme.themeType = "IconPack";
		} 
		return true;
	}

	@Override
	public void close() {
		host = null;
		theme = null;
		context = null;
		iconBacks.clear();
		iconUpon = null;
	}

	@Override
	public int getSize(int entryId) {
		return 1;
	}

	@Override
	public Bitmap getBitmap(int inDensity, String packageName, int width, int height) {

		if(context != null) {
			// toThemeName can return null, for example for "appicon_mask" when no iconupon tag was
			// read, or for an out-of-range background index.
			packageName = toThemeName(packageName);
			if(packageName != null) {

				return decodeIcon(inDensity, packageName, width, height);
			}
		}
		return null;
	}

	private Bitmap decodeIcon(int inDensity, String packageName, int width, int height) {
		Bitmap result;
		// getIdentifier returns 0 when the pack has no drawable of that name, so a non-positive id
		// means the icon is missing.
		int resid = context.getResources().getIdentifier(packageName , "drawable", context.getPackageName());

		if (resid <= 0) {
			result = null;
		} else {


			// A non-positive width or height means the caller wants full size, so the resource is
			// decoded with no options and retried once after an OutOfMemoryError.
			if (width <= 0 || height <= 0) {
				boolean outOfMem = false;
				result = null;
				try {
					result = BitmapFactory.decodeResource(context.getResources(), resid);
				} catch (OutOfMemoryError e) {
					Log.w("ApexTheme", "Failed to decode resource", e);
					outOfMem = true;
				}

				if(outOfMem && result == null) {
					try {
						result = BitmapFactory.decodeResource(context.getResources(), resid);
					} catch (OutOfMemoryError e) {
						Log.w("ApexTheme", "Failed to decode resource", e);
					}
				}
			} else {
				boolean outOfMem = false;
				result = null;

				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				// This bounds-only pass fills outWidth and outHeight without allocating pixels; -1
				// in either means the resource could not be decoded, and result stays null.
				BitmapFactory.decodeResource(context.getResources(), resid, options);
				if (!options.mCancel && options.outWidth != -1 && options.outHeight != -1) {
					// The subsampling factor comes from the decoded bounds and the requested width
					// and height, so a large icon is scaled down while it is decoded.
					options.inSampleSize = Utilities.computeSampleSize(options, width, height);
					options.inJustDecodeBounds = false;
					// A target density is set only when the caller passes a positive one;
					// otherwise the decoder's default density handling applies.
					if(inDensity > 0)			
						options.inTargetDensity = inDensity;

					try {
						result = BitmapFactory.decodeResource(context.getResources(), resid, options);
					} catch (OutOfMemoryError e) {
						Log.w("ApexTheme", "Failed to decode resource", e);
						// The garbage collector is asked to run before the single retry with the
						// same options.
						System.gc();
						outOfMem = true;
					}

					if(outOfMem && result == null) {
						try {
							result = BitmapFactory.decodeResource(context.getResources(), resid , options);
						} catch (OutOfMemoryError e) {
							Log.w("ApexTheme", "Failed to decode resource", e);
							System.gc();
						}
					}

				}
			}
		}

		return result;
	}

	@Override
	public void getThemes(ArrayList<ThemeInfo> themes) {
		// host must already be set by open; after close it is null.
		final PackageManager pm = host.getContext().getPackageManager();
		Intent mainIntent = new Intent(INTENT_ACTION_THEME, null);
		mainIntent.addCategory(INTENT_CATEGORY_THEME);

		final List<ResolveInfo> apps = pm.queryIntentActivities(mainIntent, 0);

		if(apps.size() == 0) {
			return;
		}


		for(ResolveInfo app : apps) {
			CharSequence name= app.activityInfo.loadLabel(pm);
			// If the activity has no label, the package name is used as the display name.
			if (name == null) {
				name = app.activityInfo.packageName;
			}

			ThemeInfo item = new ThemeInfo();

			if(item.name == null) {
				item.name = name.toString();
			}

			item.fullPath = app.activityInfo.applicationInfo.sourceDir;
			item.type = ThemeController.THEME_TYPE_APEX;
			item.packageName = app.activityInfo.packageName;
			item.flag |= ThemeInfo.FLAG_ONLY_DRAW_BACKGROUND_IN_NOTHEMEDICON;
			item.themeType = "IconPack";
			// File.lastModified gives 0 when the APK path cannot be read.
			item.time = new File(item.fullPath).lastModified();
			themes.add(item);
		}
	}

	@Override
	public void getEntries(ArrayList<String> list, int which) {
		if(context != null) {
			if(hasFlag(which , ThemeController.FLAG_TARGET_ICON) || hasFlag(which , ThemeController.FLAG_TARGET_ICONSET)) {

				HashMap<String, String> appsList = new HashMap<String, String>();
				// The "set" key makes the map non-empty, which switches loadAppsMap to sampling at
				// most five distinct icons; loadAppsMap clears the map first, so "set" itself is
				// not returned.
				if(hasFlag(which , ThemeController.FLAG_TARGET_ICONSET)) {
					appsList.put("set", "set");
				}
				getAppsMap(appsList);

				// Only the drawable names are returned; the class-name keys are dropped.
				list.addAll(appsList.values());
			}
		}
	}

	@Override
	public String toThemeName(String packageName) {

		String result = null;

		// Example: "appicon_background2" leaves the suffix "2" and returns iconBacks.get(2) when
		// at least three backgrounds exist; a non-numeric suffix fails to parse and gives null.
		if(packageName.startsWith("appicon_background")) {

			int size = iconBacks == null ? 0 : iconBacks.size();

			if(size > 0) {

				if(packageName.equals("appicon_background"))
					result = iconBacks.get(0);
				else {
					String _str = packageName.replace("appicon_background", "");
					try {
						int index = Integer.valueOf(_str);
						// A negative suffix such as "-1" passes this test, but get throws, and the
						// empty catch leaves the result null.
						if(index < size)
							result = iconBacks.get(index);
					} catch(Exception e) {}
				}
			}
		} else if(packageName.equals("home_home2apps_button")) {
			result = ALLAPPS_BUTTON;
		} else if(packageName.equals("appicon_mask")) {
			result = iconUpon;
		} else {
			// Any other name, such as a package name, is used unchanged as the drawable name.
			result = packageName;
		}

		return result;
	}

	private void loadAppFilter(ThemeInfo outTheme) {

		if (context == null) return;

		InputStream is = null;
		try {
			is = context.getAssets().open(APP_FILTER_NAME);


			XmlPullParser xpp = XmlPullParserFactory.newInstance().newPullParser();
			xpp.setInput(is, null);

			Utilities.beginDocument(xpp, "resources");

			int eventType = 0;

			// The depth is recorded after beginDocument, so an END_TAG at or above this depth ends
			// the loop when the enclosing element closes.
			final int depth = xpp.getDepth();

			while(true) {

				eventType = xpp.next();

				if((eventType == XmlPullParser.END_TAG && xpp.getDepth() <= depth) || eventType == XmlPullParser.END_DOCUMENT)
					break;

				if(eventType != XmlPullParser.START_TAG)
					continue;

				try {
					String tagName = xpp.getName();

					if(tagName == null) continue;

					if (tagName.equals("iconback")) {
						int count = xpp.getAttributeCount();


						for(int i = 0; i < count ; i++) {
							final String value = xpp.getAttributeValue(i);

							if(value != null) {
								// Every attribute of an iconback tag is added, whatever its name,
								// in attribute order.
								iconBacks.add(value);
							}
						}   
					} else if (tagName.equals("iconupon")) {
						iconUpon = xpp.getAttributeValue(null, "img1");


					} else if (tagName.equals("scale")) {
						String appiconsize = xpp.getAttributeValue(null, "factor");


						if(outTheme != null && appiconsize != null && appiconsize.trim().length() > 0) {
							try {
								// A factor that does not parse as a float is ignored, and
								// appiconScale keeps its previous value.
								outTheme.appiconScale = Float.valueOf(appiconsize.trim());
							} catch(Exception e) { }
						}

					} else if (tagName.equals("item")) {
						// parsing stops at the first item entry
						break;
					}
				} catch(Exception e) {
					// A failure on one tag is logged and parsing goes on with the next event.
					e.printStackTrace();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} finally {

			if(is != null) {
				try {
					is.close();
				} catch(IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void loadAppsMap(HashMap<String, String> appsList) {

		if (context == null) return;

		// A non-empty input map selects sampling mode, where each drawable is taken once and
		// collection stops early.
		boolean extensiveDup = appsList.size() > 0;

		appsList.clear();

		HashSet<String> existedIcons = new HashSet<String>();

		InputStream is = null;
		try {
			is = context.getAssets().open(APP_FILTER_NAME);
			XmlPullParser xpp = XmlPullParserFactory.newInstance().newPullParser();
			xpp.setInput(is, null);

			XmlUtils.beginDocument(xpp, "resources");

			int eventType = 0;

			final int depth = xpp.getDepth();

			while(true) {

				eventType = xpp.next();

				if((eventType == XmlPullParser.END_TAG && xpp.getDepth() <= depth) || eventType == XmlPullParser.END_DOCUMENT)
					break;

				if(eventType != XmlPullParser.START_TAG)
					continue;

				try {
					String tagName = xpp.getName();

					if(tagName == null) continue;


					if (tagName.equals("item")) {

						int count = xpp.getAttributeCount();

						// An item with fewer than two attributes cannot hold both component and
						// drawable.
						if(count < 2) continue;

						String component = xpp.getAttributeValue(null, "component");
						String drawable  = xpp.getAttributeValue(null, "drawable");

						if(component == null || drawable == null)
							continue;

						// Example: "ComponentInfo{pkg/pkg.Main}" becomes "pkg/pkg.Main".
						component = component.trim().replace("ComponentInfo{", "").replace("}","");

						int index = component.indexOf("/");


						// The slash must be neither first nor last, so the flattened name has both
						// a package and a class part.
						if(index > 0 && index != component.length() - 1) {


							// Items whose drawable is missing from the pack are skipped.
							int size = context.getResources().getIdentifier(drawable , "drawable", context.getPackageName());
							if(size > 0) {
								if(extensiveDup == false || existedIcons.contains(drawable) == false) {

									// The key is only the class name, so a later item with the
									// same class overwrites an earlier one.
									appsList.put(ComponentName.unflattenFromString(component).getClassName(), drawable);

									// with a non-empty input map, only a few distinct icons are collected
									if(extensiveDup) {
										existedIcons.add(drawable);
										// In sampling mode, reading stops once five distinct
										// drawables have been collected.
										if(existedIcons.size() >= 5) {
											break;
										}
									}
								}
							}
						}
					}
				}catch(Exception e) {
					e.printStackTrace();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} finally {

			if(is != null) {
				try {
					is.close(); 
				} catch(IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private boolean hasFlag(int value_, int flag_) {
		return (value_ & flag_) != 0;			
	}

	@Override
	public void getAppsMap(HashMap<String, String> appsList) {
		loadAppsMap(appsList);
	}

	@Override
	public boolean applyResources(int mask) {
		// Icon, icon-set and drawable targets are served, and only once the pack's context is
		// resolved.
		return context != null && (hasFlag(mask, ThemeController.FLAG_TARGET_ICON)
				|| hasFlag(mask, ThemeController.FLAG_TARGET_ICONSET) || hasFlag(mask, ThemeController.FLAG_TARGET_DRAWABLE));
	}

	@Override
	public boolean applyWallpaper() {
		// This theme supplies no wallpaper.
		return false;
	}

	@Override
	public boolean existEntry(String entry) {
		boolean b = false;

		if(context != null) {
			entry = toThemeName(entry);

			if(entry != null)
				b = context.getResources().getIdentifier(entry, "drawable", context.getPackageName()) > 0;
		}

		return b;
	}

	@Override
	public InputStream getInputStream(String entry) {
		// Icons are served through getBitmap; no raw stream is provided for any entry.
		return null;
	}

}
