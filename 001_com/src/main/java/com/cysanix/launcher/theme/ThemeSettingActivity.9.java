package com.cysanix.launcher.theme;

import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.cysanix.launcher.IconCache;
import com.cysanix.launcher.LauncherApplication;
import com.cysanix.launcher.R;
import com.cysanix.launcher.Utilities;
import com.cysanix.launcher.usersettings.TickerLoader;
import com.cysanix.launcher.util.ResourceManager;
import com.cysanix.launcher.util.TrackedActivity;
import com.cysanix.launcher.widget.DialogActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ThemeSettingActivity extends TrackedActivity implements DialogActionListener{
	private class ThemeItem {
		int type = -1;
		ThemeInfo theme;
		int index; // position of the item's view in its list
		String packageName;
		long timestamp;
		ThemeItem() {}
		ThemeItem(ThemeItem item) {
			type = item.type;
			index= item.index;
			theme = item.theme;
			packageName = item.packageName;
			timestamp = item.timestamp;
		}
	}
	private class ItemState {
		ThemeItem item;
		int position;
		boolean checked;
		boolean selected;
	}

	private View titleView;
	private CheckBox allAppsCheckBox;

	private ResourceManager themeHelper;
	private String selectedPackage;
	private ThemePreview themePreview;

	private int itemWidth;
	private int themeIconItemWidth;
	private int itemHeight;

	private int horizontalPreviewWidth;
	private int horizontalPreviewHeight;

	private Drawable addIconDrawable;
	private View footerView;
	private View contentView;
	private View overlayView;

	private CheckBox multiWallpaperCheck;
	private CheckBox retainIconCheck;

	private int headerSize;

	private List<ResolveInfo> appResolveInfos;

	private abstract class PreviewLoader {
		public abstract Bitmap getPreview(ThemeItem item, String headerTitle, int targetQuality_w, int targetQuality_h, boolean fitNearGetSize);
	}

	private interface ItemClickListener {
		void onItemClick(int position);
	}

	private abstract class ThemeItemAdapter {
		protected LinearLayout container;
		protected PreviewLoader previewLoader;
		protected ArrayList<ThemeItem> items;
		protected int selectedIndex = -1;
		protected ItemClickListener itemClickListener;
		protected ImageLoader2<ThemeItem> bitmapCache;
		protected void setupBitmapCache() {
			// The LRU holds 20 previews. ThemeItem does not override equals, so keys match by
			// identity, and a copy made with the copy constructor is a separate cache entry.
			bitmapCache = new ImageLoader2<ThemeItem>(20, new ImageLoader2.LoadListener<ThemeItem>() {
				@Override
				public Bitmap loadBitmap(ThemeItem t) {
					return loadPreview(t);
				}
				@Override
				public void finish(final ThemeItem t, final Bitmap bm) {
					if(bm != null && container != null) {
						// Cache keys are ThemeItem objects, and t.index is the position of the
						// item's view. A bitmap is only shown if the view still holds the
						// placeholder, so a preview already on screen is not replaced or animated
						// again.
						final ViewGroup item = (ViewGroup) container.getChildAt(t.index);
						if(item != null) {
							final ImageView image = (ImageView) item.findViewById(R.id.image);
							if(image.getDrawable() == addIconDrawable) {
								// The view change is posted with runOnUiThread so it runs on the
								// UI thread whichever thread calls finish.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Animation ani = new AlphaAnimation(0.3f, 1.0f);
										ani.setDuration(300);

										image.setAnimation(ani);
										image.setImageBitmap(bm);
									}
								});
							}
						}
					}
				}
			});
			
			// On eviction the view goes back to the placeholder before the bitmap is recycled, so
			// a view never draws a recycled bitmap. Because the placeholder is back, finish will
			// show the bitmap again when the item is reloaded.
			bitmapCache.getLruCache().setOnRemoveListener(new ImageLoader2.LruMap.OnRemoveListener<Object, Bitmap>() {
				@Override
				public void onRemove(Map.Entry<Object, Bitmap> entry) {
					if(entry != null) {
						final ThemeItem t = (ThemeItem) entry.getKey();
						final Bitmap bm = entry.getValue();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if(container == null) {
									bm.recycle();
								} else {
									ViewGroup item = (ViewGroup) container.getChildAt(t.index);
									if(item == null) {
										bm.recycle();
									} else {
										ImageView image = (ImageView) item.findViewById(R.id.image);
										image.setImageDrawable(addIconDrawable);
										bm.recycle();
									}
								}
							}
						});
					}
				}
			});
		}

		protected Bitmap loadPreview(ThemeItem t) {
			return null;
		}

		public ThemeItemAdapter(ArrayList<ThemeItem> items) {
			this.items = items;
			setupBitmapCache();
		}

		public ThemeItem getItem(int position) {
			return items == null ? null : items.get(position);
		}
		
		public int getIndexOfItem(ThemeItem t) {
			// Items are matched by packageName only, and the first match wins.
			if(items == null || t == null || t.packageName == null) return -1;
			for(int i=0; i < items.size(); i++) {
				if(t.packageName.equals(items.get(i).packageName)) {
					return i;
				}
			}
			return -1;
		}

		public int getItemCount() {
			return items == null ? 0 : items.size();
		}

		public ThemeItem getSelectedItem() {
			if(items != null && selectedIndex >= 0 && items.size() > selectedIndex) {
				return items.get(selectedIndex);
			}

			return null;
		}
		
		/**
		 * The order matters: hide uses the old selectedIndex before it is overwritten. An index of
		 * -1, or any index out of range, clears the selection because hide and show ignore such
		 * positions.
		 */
		public void setSelectedItemIndex(int index) {
			hideItemControls(selectedIndex);
			showItemControls(index);
			selectedIndex = index;
			setSelectedScroll();
		}

		public void setSelectedScroll() {

		}
		
		/**
		 * themeInfo must not be null. If no item holds this theme, the selection is cleared.
		 */
		public void setSelectedTheme(ThemeInfo themeInfo) {
			if(items != null) {
				for(int i=0; i < items.size(); i++) {
					if(themeInfo.equals(items.get(i).theme)) {
						setSelectedItemIndex(i);
						return;
					}
				}
			}
			setSelectedItemIndex(-1);
		}

		public void setOnItemClickListener(ItemClickListener listener) {
			this.itemClickListener = listener;
		}

		protected void hideItemControls(int position) {
			if(container != null) {
				if(position>=0 && position<getItemCount()) {
					View delete = container.getChildAt(position).findViewById(R.id.delete);
					if(delete != null) {
						delete.setVisibility(ViewGroup.GONE);
					}
					container.getChildAt(position).findViewById(R.id.select).setVisibility(ViewGroup.GONE);
				}
			}
		}

		protected void showItemControls(int position) {
			// selectedPackage is reset first, so it stays null for an unmatched position or for an
			// item with no theme package.
			selectedPackage = null;
			
			if(container != null) {
				if(position>=0 && position<getItemCount()) {
					container.getChildAt(position).findViewById(R.id.select).setVisibility(ViewGroup.VISIBLE);
					ThemeItem item = items.get(position);
					// Items whose package name holds one of these markers are user backgrounds.
					// They all report the same selectedPackage value.
					if(item != null && item.packageName != null && 
						(item.packageName.contains("wallpapercrop")
						|| item.packageName.contains("wallpapercropauto_")
						|| item.packageName.contains("allappsbgcrop")
						|| item.packageName.contains("/imagnet"))
				) {
						// user-chosen backgrounds can be deleted
						View delete = container.getChildAt(position).findViewById(R.id.delete);
						if(delete != null) {
							delete.setVisibility(ViewGroup.VISIBLE);
						}
						selectedPackage = "user_background";
						
					} else if(item != null && item.theme != null && item.theme.packageName != null){						
						selectedPackage = item.theme.packageName;
					}
				}
			}
		}

		protected void preloadRange(int firstVisibleItem, int visibleItemCount) {
			// Both bounds are inclusive indexes into items.
			for(int index=firstVisibleItem; index <=visibleItemCount; index++) {
				ThemeItem item = items.get(index);
				// items of type 1 and 2 are buttons without a preview
				if(item.type != 1 && item.type != 2)
					bitmapCache.getBitmap(item);
			}
		}

		public void setPreviewLoader(PreviewLoader loader) {
			this.previewLoader = loader;
		}

		public PreviewLoader getPreviewLoader() {
			return previewLoader;
		}

		/**
		 * Once items is null, getItemCount returns 0 and the hide and show calls do nothing.
		 */
		public void destory() {
			items = null;
			if(bitmapCache != null) {
				bitmapCache.stopLocked();
				bitmapCache.finish();
			}
		}

		public ArrayList<ThemeItem> getItems() {
			return items;
		}

		/**
		 * The item, its view and its cached bitmap are removed at the same position, which keeps
		 * list positions and child indexes aligned. The isRecycled check avoids recycling a bitmap
		 * twice.
		 */
		public ThemeItem removeItem(int position) {
			ThemeItem removed = items.remove(position);
			container.removeViewAt(position);
			Bitmap bm = bitmapCache.cache.remove(removed);
			if(bm != null && !bm.isRecycled()) {
				bm.recycle();
			}
			return removed;
		}
	}

	private class HorizontalAdapter extends ThemeItemAdapter {
		private ThemeScrollViewH horizontalScrollView;
		public HorizontalAdapter(ArrayList<ThemeItem> items) {
			super(items);
		}

		@Override
		protected Bitmap loadPreview(final ThemeItem t) {
			if(previewLoader != null) {
				return previewLoader.getPreview(t, null, horizontalPreviewWidth, horizontalPreviewHeight, true);
			}
			return null;
		}
		
		public void initializeThemeScrollView(ThemeScrollViewH scrollView) {
			this.horizontalScrollView = scrollView;
			container = scrollView.getList();
			LayoutInflater inflater = getLayoutInflater();
			ArrayList<ThemeItem> items = this.items;
			View btnView = null;
			// an item of type 2 at the start is the gift header button
			boolean hasHeader = items.get(0).type == 2;
			
			int headerWidth = hasHeader ? horizontalPreviewWidth : 0;
			int headerHeight = hasHeader ? headerSize : 0;
			scrollView.initializeItem(horizontalPreviewWidth, itemHeight);
			scrollView.initializeHeader(headerWidth, headerHeight);

			for (final ThemeItem item : items) {
				if(item.type == 2) {
					
					btnView = inflater.inflate(R.layout.theme_setting_item, container, false);
					container.addView(btnView);
					ImageView image = (ImageView)btnView.findViewById(R.id.image);
					image.setImageResource(R.drawable.btn_gift);
					image.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The listener sits on the image, so the position comes from its
							// parent. Child indexes equal item positions because views are added
							// in list order.
							int position =  container.indexOfChild((View)v.getParent());
							if(position >= 0) {
								ThemeItem btnItem = HorizontalAdapter.this.items.get(position);
								TickerLoader.goLink(
										ThemeSettingActivity.this, 
										TickerLoader.LINKTYPE_MARKETDETAIL, 
										btnItem.packageName);
							}
						}
					});
				} else {
					View view = inflater.inflate(R.layout.theme_setting_item, container, false);
					((ImageView) view.findViewById(R.id.image)).setImageDrawable(addIconDrawable);
					View shadow = view.findViewById(R.id.shadow);
					shadow.setVisibility(View.VISIBLE);

					container.addView(view);
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							int position =  container.indexOfChild(v);
							if(position < 0) return;	

							// Clicking the item that is already selected does nothing. A type 1
							// item opens the theme shop instead of being selected.
							if(selectedIndex != position) {
								if(HorizontalAdapter.this.items.get(position).type == 1) {
									openThemeShop(false);
									return;
								}
								
								hideItemControls(selectedIndex);
								showItemControls(position);
								selectedIndex = position;
								if (itemClickListener != null) {
									itemClickListener.onItemClick(position);
								}
							}  
						}
					});
				}
			}
			
			horizontalScrollView.setOnItemStateListener(new ThemeScrollViewH.VisibleItemListener() {
				
				@Override
				public void onVisibleItem(int firstVisibleItem, int visibleItemCount) {
					preloadRange(firstVisibleItem, visibleItemCount);
				}
			});
		}

		public void setNoScrollOnLayout(boolean state) {
			if(horizontalScrollView != null) {
				horizontalScrollView.setNoScrollOnLayout(state);
			}
		}

		@Override
		public void setSelectedScroll() {
			if(horizontalScrollView != null) {
				horizontalScrollView.setSelectionItem(selectedIndex);
			}
		}
	}

	private class IconSelectionList extends ThemeItemAdapter {
		protected ThemeScrollViewV verticalScrollView;
		
		public IconSelectionList(ArrayList<ThemeItem> items) {
			super(items);
		}

		@Override
		protected Bitmap loadPreview(final ThemeItem t) {
			if(previewLoader != null) {
				return previewLoader.getPreview(t, null, themeIconItemWidth, itemWidth, true);
			}
			return null;
		}

		public void initializeThemeScrollView(ThemeScrollViewV scrollView) {
			this.verticalScrollView = scrollView;
			container = scrollView.getList();

			LayoutInflater inflater = getLayoutInflater();

			int moreBtnHeight = 0;
			int footerHeight = 0;
			for (ThemeItem item : items) {
				View view;
				if ( item.type == 1 ) {
					view = inflater.inflate(R.layout.theme_setting_icon_more, container, false);
					container.addView(view);
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showMoreIcons();
						}
					});
					
					// Only a positive explicit height is used. MATCH_PARENT and WRAP_CONTENT are
					// negative, so they leave moreBtnHeight at 0.
					int h = view.getLayoutParams().height;
					if(h > 0) {
						moreBtnHeight = h;
					}
					
				} else {
					view = inflater.inflate(R.layout.theme_setting_icon_item, container, false);
					((ImageView) view.findViewById(R.id.image)).setImageDrawable(addIconDrawable);
					container.addView(view);
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							int position =  container.indexOfChild(v);
							if(position < 0 || selectedIndex == position) return;
							
							hideItemControls(selectedIndex);
							showItemControls(position);
							selectedIndex = position;

							if (itemClickListener != null) {
								itemClickListener.onItemClick(position);
							}
						}
					});
				}
			}
			
			// The footer takes a full item height only when a more button was measured.
			footerHeight = moreBtnHeight == 0 ? 0 : itemHeight;
			scrollView.initializeItem(itemWidth, itemHeight);
			scrollView.initializeFooter( moreBtnHeight, footerHeight);

			scrollView.setOnItemStateListener(new ThemeScrollViewV.VisibleItemListener() {
				@Override
				public void onVisibleItem(int firstVisibleItem, int visibleItemCount) {

					preloadRange(firstVisibleItem, visibleItemCount);
				}
			});
		}

	
		@Override
		public void setSelectedScroll() {
			if(verticalScrollView != null) {
				verticalScrollView.setSelectionItem(selectedIndex);
			}
		}
	}

	private class WallpaperPreviewLoader extends PreviewLoader {
		protected String themeKey = null;
		
		public WallpaperPreviewLoader() {
			this.themeKey = "home_wallpaper";
		}

		@Override
		public Bitmap getPreview(ThemeItem item, String headerTitle, int targetQuality_w, int targetQuality_h, boolean fitNearGetSize) {
			Bitmap bm = null;
			if(item.theme != null) {
				bm = themeHelper.getThemeManager().getWallpaper(item.theme, themeKey, targetQuality_w, targetQuality_h);
			} else if(item.packageName != null) {
				try {
					// Without a theme, packageName is treated as a URI that points to an image
					// file.
					String path = Uri.parse(item.packageName).getPath();
					BitmapFactory.Options opts = new BitmapFactory.Options();
					// This is a two-pass decode. The first pass reads only the bounds, so the
					// sample size can shrink the real decode. If the bounds cannot be read, the
					// file is decoded at the default sample size. Any failure leaves bm null, and
					// the labeled placeholder is used instead.
					opts.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(path, opts);
					if(opts.outWidth > 0 && opts.outHeight > 0) {
						opts.inSampleSize = Utilities.computeSampleSize(opts, targetQuality_w, targetQuality_h);
					}
					opts.inJustDecodeBounds = false;
					bm = BitmapFactory.decodeFile(path, opts);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}

			if(bm == null) {
				bm = createLabeledIcon(
						targetQuality_w,
						targetQuality_h,
						getResources().getString(R.string.setting_theme_no_preview_img_msg),
						getResources().getDrawable(R.drawable.btn_livewallpaper_nor),
						null, 0
						);
			} else if(headerTitle == null) {
				Bitmap bg = Bitmap.createBitmap(targetQuality_w, targetQuality_h, Bitmap.Config.ARGB_8888);
				Canvas cv = new Canvas(bg);
				// This gives a translucent black backing, with alpha 36 of 255.
				cv.drawARGB(36, 0, 0, 0);
				float scaleW = (float)targetQuality_w / bm.getWidth();
				float scaleH = (float)targetQuality_h / bm.getHeight();

				// With fitNearGetSize the image is stretched to the exact target and aspect ratio
				// is ignored. Otherwise it is scaled to cover the target and centered, which crops
				// the overflow. For a 200x100 target and a 400x400 source, the scale is max(0.5,
				// 0.25) = 0.5. That draws 200x200 shifted up by 50, so the top and bottom are
				// cropped.
				if(fitNearGetSize)  {
					cv.drawBitmap(bm, null, new Rect(0,0, targetQuality_w, targetQuality_h), null);
				} else {
					float scale = scaleW > scaleH ? scaleW : scaleH;

					cv.save();
					cv.translate(
							(targetQuality_w - bm.getWidth() * scale) / 2,
							(targetQuality_h - bm.getHeight() * scale) / 2
							);
					cv.scale(scale, scale);
					cv.drawBitmap(bm, 0, 0, null);
					cv.restore();
				}
				// The source is recycled after being copied into bg, and the canvas is detached
				// before bg is returned.
				bm.recycle();
				cv.setBitmap(null);
				bm = bg; 
			}

			return bm;
		}
	}

	private class AllAppsBackgroundSetting extends WallpaperPreviewLoader {
		public AllAppsBackgroundSetting() {
			super();
			// This uses the same loading path as the wallpaper loader, with a different theme key.
			this.themeKey = "allapps_bg";
		}
	}

	private class IconGridPreviewLoader extends PreviewLoader {
		private Rect tmpRect = new Rect();

		public IconGridPreviewLoader() {
			super();
		}

		@Override
		public Bitmap getPreview(ThemeItem item, String headerTitle, int targetQuality_w, int targetQuality_h, boolean fitNearGetSize) {
			return drawIconGrid(item, targetQuality_w, targetQuality_h);
		}

		// draws up to four icons of the theme in a 2x2 grid
		private Bitmap drawIconGrid(ThemeItem item, int w, int h) {
			float density = getResources().getDisplayMetrics().density;
			int gridMarginW = (int) (6.f * density);
			int gridMarginH = (int) (18.f * density);
			int spacing = (int)(4.f*density);

			Bitmap bg = Bitmap.createBitmap(w,h, Bitmap.Config.ARGB_8888);
			bg.eraseColor(0xFFE7E7E7);
			Canvas cv = new Canvas(bg);

			Drawable drawable = getResources().getDrawable(R.drawable.thumbnail_bg);
			drawable.setBounds(0,0, bg.getWidth(), bg.getHeight());
			drawable.draw(cv);

			ThemeInfo theme = item.theme;
			ArrayList<String> iconNames = themeHelper.getThemeManager().getIconSetNames( theme );

			// Margins come off the drawable area, and each cell is half of the rest minus spacing.
			// At density 2 with a 200x300 target, the margins are 12 and 36 and the spacing is 8.
			// That leaves w=188 and h=264, so cell 0 is at (10, 22) with size 86x124, and cell 1
			// is at x=104.
			w -= gridMarginW;
			h -= gridMarginH;

			if(iconNames.size() != 0) {
				ArrayList<String> names = new ArrayList<String>();
				int iconCounter = 0;
				for(int i=0; i < iconNames.size(); i++) {
					String name = iconNames.get(i);
					// Duplicate names are skipped. Only names whose icon was drawn are recorded,
					// and at most four cells are filled, indexed by iconCounter % 2 for the column
					// and / 2 for the row.
					if(names.contains(name)) {
						continue;
					}

					Bitmap icon = themeHelper.getThemeManager().getIconWithBackground(theme, name);
					if(icon != null) {
						int x = gridMarginW / 2 + (w / 2) * (iconCounter % 2) + spacing/2;
						int y = gridMarginH / 2 + (h / 2) * (iconCounter / 2) + spacing/2;
						int gridW = w / 2 - spacing;
						int gridH = h / 2 - spacing;

						tmpRect.left = x;
						tmpRect.top = y;
						tmpRect.right = x + gridW;
						tmpRect.bottom = y + gridH;
						drawFitted(cv, icon, tmpRect);
						icon.recycle();

						iconCounter++;
						names.add(name);
					}

					if(iconCounter >= 4) {
						break;
					}
				}

				iconNames.clear();
				names.clear();

			} else {
				// If the theme has no icon set, installed apps' icons are drawn instead. The grid
				// is left empty if appResolveInfos is null.
				List<ResolveInfo> appInfos = appResolveInfos;
				if(appInfos != null) {
					boolean hasIconBackground = themeHelper.getThemeManager().existEntry(theme, "appicon_background");
					if(!hasIconBackground) {
						// Plain icons without a themed background get double spacing, so they draw
						// into smaller cells.
						spacing *= 2;
					}
					int iconCounter = 0;
					// A new IconCache is built on every call.
					IconCache iconCache = new IconCache((LauncherApplication) getApplication());
					for(ResolveInfo ri : appInfos) {
						Drawable drawable2 = iconCache.getFullResIcon(ri);
						if(drawable2 == null) {
							continue;
						}
						Bitmap icon = null;
						if(hasIconBackground) {
							icon = themeHelper.getThemeManager().getIconWithBackground(
								theme,
								drawable2,
								ri.activityInfo.packageName + "/" + ri.activityInfo.name
							);
						} else {
							icon = Utilities.createIconBitmap(drawable2, ThemeSettingActivity.this);
						}
						
						if(icon != null) {
							int x = gridMarginW / 2 + (w / 2) * (iconCounter % 2) + spacing/2;
							int y = gridMarginH / 2 + (h / 2) * (iconCounter / 2) + spacing/2;
							int gridW = w / 2 - spacing;
							int gridH = h / 2 - spacing;

							tmpRect.left = x;
							tmpRect.top = y;
							tmpRect.right = x + gridW;
							tmpRect.bottom = y + gridH;

							drawFitted(cv, icon, tmpRect);
							icon.recycle();
							iconCounter++;
						}

						if(iconCounter >= 4) {
							break;
						}
					}

				}
			}

			cv.setBitmap(null);
			return bg;
		}

		// draws the bitmap centered in rect, scaled down to fit but never up
		private void drawFitted(Canvas cv, Bitmap bm, Rect rect) {
			int gridW = rect.width();
			int gridH = rect.height();
			float scaleW = (float)gridW / bm.getWidth();
			float scaleH = (float)gridH / bm.getHeight();
			// The smaller axis scale is used and capped at 1, so icons shrink to fit but are never
			// enlarged. A 192x192 icon in an 86x124 cell is scaled by 0.448 to 86x86 and offset 19
			// pixels down.
			float scale = scaleW < scaleH ? scaleW : scaleH;
			scale = scale > 1.f ? 1.f : scale;
			cv.save();
			cv.translate(
					rect.left + (gridW - bm.getWidth() * scale) / 2,
					rect.top + (gridH - bm.getHeight() * scale) / 2
					);
			cv.scale(scale, scale);

			cv.drawBitmap(bm, 0,0, null);
			cv.restore();
		}
	}

}
