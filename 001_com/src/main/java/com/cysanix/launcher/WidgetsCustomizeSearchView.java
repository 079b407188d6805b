/*
 * Lets the user search the launcher's widgets by title and drag them onto the workspace. System
 * app widgets and home widgets are searched together. Call setWidgetsCustomizePagedView and setup
 * before onDataReady. onDataReady copies both widget lists from the paged view into allWidgets and
 * installs an empty SearchAdapter. The adapter's filter fills the grid with the matching items.
 * Each bound cell starts a PreviewTask once laid out, which renders its bitmap through
 * loadPreviewBitmap and renderPreview. A long press goes through startWidgetDrag to build a larger
 * preview and hand it to the DragController. onDropCompleted then unlocks orientation and checks
 * for free space.
 */
package com.cysanix.launcher;

import android.appwidget.AppWidgetProviderInfo;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cysanix.launcher.preferences.Gestures;
import com.cysanix.launcher.search.section.HeaderIdAdapter;
import com.cysanix.launcher.search.section.StickyGridHeadersGridView;
import com.cysanix.launcher.util.HangulMatcher;
import com.cysanix.launcher.util.LauncherLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Grid of search results that also serves as the drag source for every drag started from it; the
 * drag controller reports the result back through onDropCompleted.
 */
public class WidgetsCustomizeSearchView extends StickyGridHeadersGridView implements View.OnLongClickListener, DragSource {

	/**
	 * Fraction of iconSize kept as a margin around the icon drawn on a tiled preview; with
	 * iconSize 48 the margin is 12 px per side.
	 */
	private final float previewPadding = 0.25f;
	private Launcher launcher;
	private DragController dragController;
	private IconCache iconCache;
	private PackageManager packageManager;
	private int iconSize;
	private Toast toast;
	private WidgetsCustomizePagedView pagedView;
	/**
	 * Unfiltered search corpus: home widgets first, then system app widgets. Each onDataReady call
	 * appends to it, and the filter reads a clone of it.
	 */
	private ArrayList<Object> allWidgets = new ArrayList<Object>();
	
	// Used for drawing widget previews
	ThreadLocalCanvas4Widget canvasLocal = new ThreadLocalCanvas4Widget();
	/**
	 * Reused objects for the final stretched draw in renderPreview; get() supplies the Canvas and
	 * Rects there. paintLocal may return null, and renderPreview then creates and stores a
	 * filtering Paint.
	 */
	ThreadLocalRect srcRectLocal = new ThreadLocalRect();
	ThreadLocalRect dstRectLocal = new ThreadLocalRect();
	ThreadLocalPaint paintLocal = new ThreadLocalPaint();
	
	/**
	 * Caches the package manager, the icon cache and the app icon size; iconSize is both the
	 * fallback preview bound and the icon size on tiled previews.
	 */
	public WidgetsCustomizeSearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		packageManager = context.getPackageManager();
		iconCache = LauncherApp.getInstance().getIconCache();
		iconSize = context.getResources().getDimensionPixelSize(R.dimen.app_icon_size);
	}
	
	public void setWidgetsCustomizePagedView(WidgetsCustomizePagedView v) {
		pagedView = v;
	}
	
	/**
	 * getView, loadPreviewBitmap, the long-click path and onDropCompleted all call into launcher,
	 * so this must run before the adapter binds any cell.
	 */
	public void setup(Launcher launcher, DragController dragController) {
        this.launcher = launcher;
        this.dragController = dragController;
    }
	
	/**
	 * Needs pagedView to be set already. The adapter starts with no items, so the grid stays empty
	 * until a filter result is published.
	 */
	public void onDataReady() {
		
		ArrayList<Object> homeWidgets = pagedView.getHomeWidgets();
		ArrayList<Object> appWidgets = pagedView.getAppWidgets();
		
		allWidgets.addAll(homeWidgets);
		allWidgets.addAll(appWidgets);
		
		SearchAdapter searchAdapter = new SearchAdapter(getContext(), 0, new ArrayList<Object>());
		setAdapter(searchAdapter);
	}
	
    /**
     * Returns null when the launcher or its workspace is not available yet; callers pass that null
     * straight into the span lookups.
     */
    private CellLayout getWorkspaceLayout() {
        if (launcher != null && launcher.getWorkspace() != null) {
            return launcher.getWorkspace().getCurrentDropLayout();
        } else {
            return null;
        }
    }
    /**
     * Changes the given array in place and returns it. For example, spans {5, 2} on a 4-column,
     * 4-row grid become {4, 2}.
     */
    private int[] clampSpans(int spans[]) {
        // Clamp the cell spans to fit on the current workspace
        spans[0] = spans[0] <= LauncherModel.getCellCountX() ? spans[0] :
                LauncherModel.getCellCountX();
        spans[1] = spans[1] <= LauncherModel.getCellCountY() ? spans[1] :
                LauncherModel.getCellCountY();
        return spans;
    }
	
	/**
	 * The preview must fit both maxima; used for home widget drag previews.
	 */
	private Bitmap createPreview(ComponentName provider, int previewImage, int icon,
            int previewSpanX, int previewSpanY,
            int previewWidth, int previewHeight) {
        return renderPreview(provider, previewImage, icon, previewSpanX, previewSpanY,
                previewWidth, previewHeight, false);
    }


    /**
     * Only the width bound limits the scale, so a tall preview can end up taller than
     * previewHeight; used for system app widgets.
     */
    private Bitmap createWidthLimitedPreview(ComponentName provider, int previewImage, int icon,
            int previewSpanX, int previewSpanY,
            int previewWidth, int previewHeight) {
        return renderPreview(provider, previewImage, icon, previewSpanX, previewSpanY,
                previewWidth, previewHeight, true);
    }


    /**
     * Builds a preview in one of two ways. It decodes the provider's preview resource, or it tiles
     * the cell background span times and centres the app icon in the first tile. The result is
     * then scaled to fit the bounds and copied into a new ARGB_8888 bitmap, and intermediate
     * bitmaps are recycled.
     */
    private Bitmap renderPreview(ComponentName provider, int previewImage, int icon,
            int previewSpanX, int previewSpanY, int maxPreviewWidth, int maxPreviewHeight,
            boolean ignorePreviewHeightConstraint) {

        // Load the preview image if possible
        if (maxPreviewWidth < 0) maxPreviewWidth = iconSize;
        // A negative bound falls back to the icon size in either dimension.
        if (maxPreviewHeight < 0) maxPreviewHeight = iconSize;
        
        Drawable drawable = null;
        String packageName = provider != null ? provider.getPackageName() : null;
        // A preview id of 0 means there is no preview resource, so the tiled path below is used.
        if (previewImage != 0) {
        	Resources packageResources = null;
			if (packageName != null) {
				try {
					packageResources = packageManager.getResourcesForApplication(packageName);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			} else {
				// A null provider resolves the id against this launcher's own resources;
				// loadPreviewBitmap and startWidgetDrag pass null for default-package home
				// widgets.
				packageResources = getResources();
			}
			if (packageResources != null) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// The bounds-only decode fills the image dimensions without allocating pixels.
				// computeSampleSize combines those dimensions with the max bounds to pick
				// inSampleSize for the real decode.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeResource(packageResources, previewImage, options);
				options.inSampleSize = Utilities.computeSampleSize(options, maxPreviewWidth, maxPreviewHeight);
				options.inJustDecodeBounds = false;

				Bitmap decodedPreview = null;
				boolean outOfMemory = false;
				// On OutOfMemoryError the code requests a GC and retries the decode once; if the
				// retry also fails, decodedPreview stays null.
				try {
					decodedPreview = BitmapFactory.decodeResource(packageResources, previewImage, options);
				} catch (OutOfMemoryError e) {
					System.gc();
					e.printStackTrace();
					outOfMemory = true;
				}

				if (outOfMemory && decodedPreview == null) {
					try {
						decodedPreview = BitmapFactory.decodeResource(packageResources, previewImage, options);
					} catch (OutOfMemoryError e) {
						System.gc();
						e.printStackTrace();
					}
				}
				if (decodedPreview != null) {
					drawable = new BitmapDrawable(getResources(), decodedPreview);
				}
			}
			// The resource id is logged in hex, and the tiled fallback below is used instead.
			if (drawable == null) {
				LauncherLog.w("WidgetsCustomizeSearchView",  "Can't load widget preview drawable 0x" + 
						Integer.toHexString(previewImage) + " for provider: " + provider);
			}
        }

        boolean widgetPreviewExists = (drawable != null);
        Bitmap tileBitmap = null;

        int previewWidth;
        int previewHeight;

        if (widgetPreviewExists) {
            previewWidth = drawable.getIntrinsicWidth();
            previewHeight = drawable.getIntrinsicHeight();
        } else {
            // Generate a preview image we can draw on top of
            int cellWidth = previewSpanX;
            int cellHeight = previewSpanY;

            // A span of 0 or less is treated as 1, so the tile bitmap always has at least one
            // cell.
            if (cellWidth < 1) cellWidth = 1;
            if (cellHeight < 1) cellHeight = 1;

            // Drawn cells will be from the widget preview tile
            BitmapDrawable cellDrawable = (BitmapDrawable)getResources().getDrawable(
                    R.drawable.widget_preview_tile);
            int cellDrawableWidth = cellDrawable.getIntrinsicWidth();
            int cellDrawableHeight = cellDrawable.getIntrinsicHeight();

            // With a 60x60 tile and a 2x1 span, the tile bitmap is 120x60.
            previewWidth =  cellDrawableWidth * cellWidth;
            previewHeight = cellDrawableHeight * cellHeight;

            // Draw the tiled cell drawable into the new bitmap
            tileBitmap = Bitmap.createBitmap(previewWidth, previewHeight,
                    Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas();
            c.setBitmap(tileBitmap);
            for (int y = 0; y < cellHeight; y++) {
                for (int x = 0; x < cellWidth; x++) {
                    cellDrawable.setBounds(cellDrawableWidth * x, cellDrawableHeight * y,
                            cellDrawableWidth * (x + 1), cellDrawableHeight * (y + 1));
                    cellDrawable.draw(c);
                }
            }
            c.setBitmap(null);

            // Overlay the specified app icon, if any
            int minOffset = (int)(iconSize * previewPadding);
            int smallestSide = Math.min(previewWidth, previewHeight);
            float iconScale = Math.min((float) smallestSide
                    / (iconSize + 2 * minOffset), 1f);
            try {
                Drawable iconDrawable = null;
                int hoffset = (int) ((cellDrawableWidth - iconSize * iconScale) / 2);
                int yoffset = (int) ((cellDrawableHeight - iconSize * iconScale) / 2);

                // A positive icon id is loaded from the icon cache at full resolution; otherwise
                // the package's application icon is used. With no package name, no icon is drawn.
                if (packageName != null) {
                	if (icon > 0) {
                		iconDrawable = iconCache.getFullResIcon(packageName, icon);
                	} else {
                		try {
       		        	 iconDrawable = packageManager.getApplicationIcon(packageName);
       		         } catch (PackageManager.NameNotFoundException e) {
       		        	 e.printStackTrace();
       		        }
                	}
                }

                if (iconDrawable != null) {
                    drawDrawableAt(iconDrawable, tileBitmap, hoffset, yoffset,
                            (int) (iconSize * iconScale), (int) (iconSize * iconScale));
                }
            } catch (Resources.NotFoundException e) { }
        }

        // With a 120x60 preview and max 100x100, scale is 100/120 ≈ 0.83, giving 100x50. If the
        // height is also enforced with a max height of 40, scale becomes min(0.83, 40/60) ≈ 0.67,
        // giving 80x40.
        float scale = 1f;
        if (previewWidth > maxPreviewWidth) {
            scale = maxPreviewWidth / (float) (previewWidth);
        }
        if (!ignorePreviewHeightConstraint && previewHeight > maxPreviewHeight) {
            scale = Math.min(scale, maxPreviewHeight / (float) (previewHeight));
        }
        if (scale != 1f) {
            previewWidth = (int) (scale * previewWidth);
            previewHeight = (int) (scale * previewHeight);
        }

        // Create the final preview bitmap
        previewWidth = Math.max(previewWidth, 1);
        previewHeight = Math.max(previewHeight, 1);
        Bitmap preview = Bitmap.createBitmap(previewWidth, previewHeight,
                Bitmap.Config.ARGB_8888);

        // Draw the scaled preview into the final bitmap
        if (widgetPreviewExists) {
            drawDrawableAt(drawable, preview, 0, 0, previewWidth, previewHeight);
        } else {
            // The tile bitmap is stretched onto the final bitmap with a bitmap-filtering Paint, so
            // downscaled tiles stay smooth.
            Canvas c = canvasLocal.get();
            final Rect src = srcRectLocal.get();
            final Rect dest = dstRectLocal.get();

            c.setBitmap(preview);
            src.set(0, 0, tileBitmap.getWidth(), tileBitmap.getHeight());
            dest.set(0, 0, preview.getWidth(), preview.getHeight());
            Paint p = paintLocal.get();
            if (p == null) {
                p = new Paint();
                p.setFilterBitmap(true);
                paintLocal.set(p);
            }
            c.drawBitmap(tileBitmap, src, dest, p);
            c.setBitmap(null);
        }

        // Free up the graphics memory
        if (tileBitmap != null) {
            // The tile bitmap was only an intermediate, so its pixels are freed here.
            tileBitmap.recycle();
        }

        // The decoded resource bitmap has been copied into preview, so it is recycled too; the
        // returned bitmap is the only one left alive.
        if (widgetPreviewExists) {
            // Free up the graphics and source java memory
            if (drawable != null && drawable instanceof BitmapDrawable) {
                ((BitmapDrawable)drawable).getBitmap().recycle();
            }
        }
        return preview;
    }
	
	/**
	 * Draws at scale 1 into the given bitmap region.
	 */
	private void drawDrawableAt(Drawable drawable, Bitmap preview, int x, int y, int w, int h) {
		drawDrawableScaled(drawable, preview, x, y, w, h, 1f);
	}
	
	/**
	 * Draws through a temporary Canvas and then restores the drawable's previous bounds, so the
	 * caller's drawable keeps its bounds. A null bitmap draws nothing.
	 */
	private void drawDrawableScaled(Drawable drawable, Bitmap bitmap, int x, int y, int w, int h, float finalScale) {
		if (bitmap != null) {
			Canvas canvas = new Canvas(bitmap);
			canvas.scale(finalScale, finalScale);
			Rect oldBounds = drawable.copyBounds();
			drawable.setBounds(x, y, x + w, y + h);
			drawable.draw(canvas);
			drawable.setBounds(oldBounds);
			canvas.setBitmap(null);
		}
	}
	
	@Override
	public boolean onLongClick(View v) {
		if (!v.isInTouchMode()) return false;
		if (!launcher.isWidgetsCustomizeOpen() || launcher.getWorkspace().isSwitchingState()) return false;
		return startDragForView(v);
	}
	
	/**
	 * Icons use the workspace's shared drag. Widgets return false if startWidgetDrag could not
	 * begin. The spring-loaded exit is posted with no delay, so it runs after the current event
	 * finishes.
	 */
	protected boolean startDragForView(View v) {
		if (v instanceof PagedViewIcon) {
			beginDragForView(v);
		} else if (v instanceof PagedViewWidget) {
			if (!startWidgetDrag(v)) {
				// if we were unable to start dragging, return false
				// so that the default long click feedback behavior
				// is performed.
				return false;
			}
		}
		// Once the drag has started, leave the spring-loaded mode
		postDelayed(new Runnable() {
			@Override
			public void run() {
				launcher.exitSpringLoadedDragMode();
			}
		}, 0);
		return true;
	}
	
	private void beginDragForView(View v) {
        launcher.getWorkspace().onDragStartedWithItem(v);
        launcher.getWorkspace().beginDragShared(v, this, dragController);
    }
	
	/**
	 * Builds an enlarged drag preview and a list-to-drag scale for the pressed cell. It locks
	 * orientation and starts a copy drag with the cell's tag as the drag info.
	 */
	private boolean startWidgetDrag(View v) {
		ImageView preview_iv = (ImageView) v.findViewById(R.id.widget_preview);
        ItemInfo dragInfo = (ItemInfo) v.getTag();
        // Nothing to drag until the preview image has been loaded
        if (preview_iv.getDrawable() == null) {
            return false;
        }
        int[] size;
        IconBitmapDrawable previewImg;
        Bitmap untrimmedPreview;

        if (dragInfo instanceof AppWidgetItemInfo) {
            AppWidgetItemInfo widgetInfo = (AppWidgetItemInfo) dragInfo;
            // Determine the size of the drop item
            int spanX = dragInfo.spanX;
            int spanY = dragInfo.spanY;
            // Drag preview bounds are 1.25 times the list preview, capped by the estimated drop
            // size. For example, a 160x80 list image and a 300x90 drop size give bounds 200x90.
            size = launcher.getWorkspace().estimateItemSize(spanX, spanY,
                    widgetInfo, true);
            
            previewImg = (IconBitmapDrawable) preview_iv.getDrawable();
            int previewWidth = previewImg != null ? previewImg.getIntrinsicWidth() : 0;
            int previewHeight = previewImg != null ? previewImg.getIntrinsicHeight() : 0;
            // Generate a preview image to use for the drag preview, 25% larger than the listed one
            untrimmedPreview = createWidthLimitedPreview(widgetInfo.componentName,
                    widgetInfo.previewImage, widgetInfo.icon, spanX, spanY,
                    Math.min((int) (previewWidth * 1.25f), size[0]),
                    Math.min((int) (previewHeight * 1.25f), size[1]));
        } else if (dragInfo instanceof HomeWidgetTag) {
        	HomeWidgetTag tag = (HomeWidgetTag) v.getTag();
        	
        	// A home widget that is not installed opens its store page and never starts a drag.
        	if (!tag.installed) {
        		if (tag.componentName != null) {
    				openInPlayStore(tag.componentName.getPackageName());
    			}
        		return false;
        	}
        	
			// Determine the size of the drop item
			int spanX = dragInfo.spanX;
			int spanY = dragInfo.spanY;
			size = launcher.getWorkspace().estimateItemSize(spanX, spanY, dragInfo, true);

			previewImg = (IconBitmapDrawable) preview_iv.getDrawable();
			int previewWidth = previewImg.getIntrinsicWidth();
			int previewHeight = previewImg.getIntrinsicHeight();
			// Generate a preview image to use for the drag preview, 25% larger than the listed one
			untrimmedPreview = createPreview((tag.componentName != null && !HomeWidgetManager.isDefaultPackage(tag.componentName.getPackageName()))?tag.componentName:null, ((HomeWidgetTag) dragInfo).previewId, 0, spanX, spanY, Math.min((int) (previewWidth * 1.25f), size[0]),
					Math.min((int) (1.25f * previewHeight), size[1]));
                
			// Home calendar widget: clear its "new" badge
			if (tag.itemType == HomeWidgetManager.ITEM_TYPE_HOME_WIDGET_ICON_CALENDAR) {
				if (Gestures.Settings2.getSettingPreferences(getContext()).getBoolean("badge.new.widget.iconcalendar", true)) {
					SharedPreferences pref = Gestures.Settings2.getSettingPreferences(getContext());
					SharedPreferences.Editor editor = pref.edit();
					editor.putBoolean("badge.new.widget.iconcalendar", false);
					editor.commit();
				}
			}
			
			// Home clock widget: clear its "new" badge
			if (tag.itemType == HomeWidgetManager.ITEM_TYPE_HOME_WIDGET_ICON_CLOCK) {
					if (Gestures.Settings2.getSettingPreferences(getContext()).getBoolean("badge.new.widget.iconclock", true)) {
					SharedPreferences pref = Gestures.Settings2.getSettingPreferences(getContext());
					SharedPreferences.Editor editor = pref.edit();
					editor.putBoolean("badge.new.widget.iconclock", false);
					editor.commit();
				}
			}
        } else {
        	return false;
        }
        
        // Scale between the drag preview and the image shown in the list
        float scale = 1f;
        if (previewImg != null) {
            Matrix m = new Matrix();
            RectF r1 = new RectF(0, 0, untrimmedPreview.getWidth(), untrimmedPreview.getHeight());
            RectF r2 = new RectF(0, 0, previewImg.getIntrinsicWidth(), previewImg.getIntrinsicHeight());
            m.setRectToRect(r1, r2, Matrix.ScaleToFit.START);
            float[] values = new float[9];
            m.getValues(values);
            scale = values[Matrix.MSCALE_X];
        }

        // False only for a system app widget with no preview resource, that is one shown as tiles.
        final boolean scaleToFit = !(dragInfo instanceof AppWidgetItemInfo) || ((AppWidgetItemInfo) dragInfo).previewImage != 0;

        // Start the drag
        Bitmap outline = Bitmap.createScaledBitmap(untrimmedPreview, untrimmedPreview.getWidth(), untrimmedPreview.getHeight(), false);
        // Orientation stays locked for the drag and is unlocked in onDropCompleted through
        // unlockOrientationAfterDrop.
        launcher.lockScreenOrientation();
        launcher.getWorkspace().onDragStartedWithItem(dragInfo, outline, scaleToFit);
        dragController.startDrag(preview_iv, untrimmedPreview, this, dragInfo, DragController.DRAG_ACTION_COPY, null, scale);
        outline.recycle();
        untrimmedPreview.recycle();
        return true;
    }
	
	/**
	 * Opens a market details URI for the package. With no activity to handle it, any earlier toast
	 * is cancelled and a new one is shown. Any other exception is swallowed.
	 */
	private void openInPlayStore(String packageName){
		String query = "market://details?id=" + packageName;         
         try {
             Uri uri = Uri.parse(query);
             Intent it = new Intent(Intent.ACTION_VIEW, uri);
             getContext().startActivity(it);
         } catch (ActivityNotFoundException anfe) {
        	 if(toast != null) toast.cancel();
             toast = Utilities.showToast(getContext(), "Can't launch Google play store", Toast.LENGTH_SHORT);
             toast.show();
             
         } catch(Exception e) { }
	}
	
	/**
	 * Only the launcher unlock is done; target, animate and cancelled are not used.
	 */
	private void unlockOrientationAfterDrop(View target, boolean animate, boolean cancelled) {
        launcher.unlockScreenOrientation(false);
    }
	
	/**
	 * Adapter whose contents are replaced on each filter pass. Header ids group the results into
	 * system widgets and home widgets.
	 */
	public class SearchAdapter extends ArrayAdapter<Object> implements Filterable, HeaderIdAdapter {
		
		private LayoutInflater inflater;
		private Filter filter;
		/**
		 * Preview tasks started for bound cells. An entry is removed when getView cancels it for a
		 * reused cell or when its onPostExecute runs.
		 */
		private ArrayList<PreviewTask> pendingLoads = new ArrayList<PreviewTask>();

		public SearchAdapter(Context context, int resource, List<Object> objects) {
			super(context, resource, objects);
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public Filter getFilter() {
			if (filter == null) {
				filter = new Filter() {
					
					@Override
					protected void publishResults(CharSequence constraint, FilterResults results) {
						
						// With ArrayAdapter's default notify-on-change, clear and addAll already
						// notify the grid. An empty result still clears the grid.
						clear();
						
						if (results != null && results.values != null &&
								results.values instanceof ArrayList) {
							addAll((ArrayList<Object>) results.values);
						}
						
						if (getCount() > 0) {
							notifyDataSetChanged();
						}
					}
					
					@Override
					protected FilterResults performFiltering(CharSequence constraint) {
						FilterResults filterResults = new Filter.FilterResults();
						
						// A null or empty query returns no items, so nothing is listed until the
						// user types.
						if (constraint != null && constraint.length() != 0) {
							@SuppressWarnings("unchecked")
							ArrayList<Object> filteredWidgets = (ArrayList<Object>) allWidgets.clone();
							ArrayList<Object> filtered = new ArrayList<Object>();
							
							for (Object i:filteredWidgets) {
								if (i != null) {
									String title = null;
									
									if(i instanceof AppWidgetProviderInfo) {
										title = ((AppWidgetProviderInfo) i).label;
									} else if (i instanceof HomeWidgetItem){
										title = ((HomeWidgetItem) i).title.toString();
									}
									
									// Matches through HangulMatcher, or through a substring test
									// in lower case and then upper case under the default locale.
									// For example, the title "Clock" matches the query "clo".
									// Order is kept, so home widgets stay ahead of system widgets.
									if (title != null && 
											(HangulMatcher.matchString(title, (String) constraint) ||
													title.toLowerCase(Locale.getDefault()).contains(((String) constraint).toLowerCase(Locale.getDefault())) ||
													title.toUpperCase(Locale.getDefault()).contains(((String) constraint).toUpperCase(Locale.getDefault())))) {
										filtered.add(i);
									}
								}
							}
							
							filterResults.values = filtered;
							filterResults.count = filtered.size();
						} else {
							filterResults.values = new ArrayList<Object>();
							filterResults.count = 0;
						}
						
						return filterResults;
					}
				};
			}
			
			return filter;
		}
		
		@Override
		public long getHeaderId(int position) {
			Object item = getItem(position);
			
			if(item instanceof AppWidgetProviderInfo) {
				return 0;
			} else if(item instanceof HomeWidgetItem) {
				return 1;
			}  
			return -1;
		}
		
		@Override
		public View getHeaderView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.widgets_customize_widget_header, parent, false);
			}
			TextView tv = (TextView) convertView.findViewById(R.id.widgets_customize_widget_header_text);
			int titleResId = -1;
			if (getHeaderId(position) == 1) {
				titleResId = R.string.home_widgets_tab_lable;
			} else if (getHeaderId(position) == 0) {
				titleResId = R.string.widgets_tab_label;
			}
			if (titleResId != -1) {
				tv.setText(titleResId);
			}
			
			return convertView;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final Object item = getItem(position);
			PagedViewWidget widget;
			
			if (convertView == null) {
				widget = (PagedViewWidget) inflater.inflate(R.layout.widgets_customize_searchtab_widget, parent, false);
			} else {
				widget = (PagedViewWidget) convertView;
			}
			
			widget.findViewById(R.id.widget_newitem).setVisibility(View.GONE);
			CellLayout cl = getWorkspaceLayout();
			
			if (item instanceof AppWidgetProviderInfo) {

				AppWidgetProviderInfo info = (AppWidgetProviderInfo) item;
				AppWidgetItemInfo widgetInfo = new AppWidgetItemInfo(info, null, null);
				
				// The item's span and minimum span are clamped to the workspace grid before they
				// are stored in the drag tag.
				int[] mCellSpan = launcher.getSpanForWidget(info, null, cl);
				mCellSpan = clampSpans(mCellSpan);
				widgetInfo.spanX = mCellSpan[0];
				widgetInfo.spanY = mCellSpan[1];
				int[] minCellSpan = launcher.getMinSpanForWidget(info, null, cl);
				minCellSpan = clampSpans(minCellSpan);
				widgetInfo.minSpanX = minCellSpan[0];
				widgetInfo.minSpanY = minCellSpan[1];
			
				widget.applyFromAppWidgetProviderInfo(info, -1, mCellSpan);
				widget.setTag(widgetInfo);
				widget.setInfo(info);
				widget.resetImage();
				
				// Any task still running for this reused cell is cancelled and dropped. A
				// cancelled AsyncTask gets onCancelled, not onPostExecute, so its removal happens
				// here.
				Iterator<PreviewTask> iterator = pendingLoads.iterator();
				while (iterator.hasNext()) {
					PreviewTask task = iterator.next();
					if (task.widget == widget) {
						task.cancel(false);
						iterator.remove();
					}
				}
				final PagedViewWidget widgetRef = widget;
				// The load waits until the cell has laid out, because PreviewTask reads the cell's
				// measured size in onPreExecute.
				widget.setOnLayoutListener(new Runnable() {
					@Override
					public void run() {
						PreviewTask task = new PreviewTask(widgetRef, item);
						task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						pendingLoads.add(task);
					}
				});
				widget.setOnLongClickListener(WidgetsCustomizeSearchView.this);
			} else if(item instanceof HomeWidgetItem) {
				HomeWidgetItem info = (HomeWidgetItem) item;
				ItemInfo widgetInfo = new HomeWidgetTag(info);
				
				// The home widget's cellX and cellY feed the span lookup, and its minimum span
				// equals its span.
				int[] mCellSpan = launcher.getSpanForHomeWidget(null, info.cellX, info.cellY, null, cl);
				mCellSpan = clampSpans(mCellSpan);
				widgetInfo.spanX = mCellSpan[0];
				widgetInfo.spanY = mCellSpan[1];
				widgetInfo.minSpanX = mCellSpan[0];
				widgetInfo.minSpanY = mCellSpan[1];
			
				widget.applyFromHomeWidgetInfo(info, -1, mCellSpan);
				widget.setTag(widgetInfo);
				widget.setInfo(info);
				widget.resetImage();
				
				Iterator<PreviewTask> iterator = pendingLoads.iterator();
				while (iterator.hasNext()) {
					PreviewTask task = iterator.next();
					if (task.widget == widget) {
						task.cancel(false);
						iterator.remove();
					}
				}
				
				// Show the "new" badge on the home calendar and clock widgets
				if (info.itemType == HomeWidgetManager.ITEM_TYPE_HOME_WIDGET_ICON_CALENDAR) {
					if (Gestures.Settings2.getSettingPreferences(getContext()).getBoolean("badge.new.widget.iconcalendar", true)) {
						widget.findViewById(R.id.widget_newitem).setVisibility(View.VISIBLE);
					}
				} else if (info.itemType == HomeWidgetManager.ITEM_TYPE_HOME_WIDGET_ICON_CLOCK) {
					if (Gestures.Settings2.getSettingPreferences(getContext()).getBoolean("badge.new.widget.iconclock", true)) {
						widget.findViewById(R.id.widget_newitem).setVisibility(View.VISIBLE);
					}
				}
				
				final PagedViewWidget widgetRef = widget;
				widget.setOnLayoutListener(new Runnable() {
					@Override
					public void run() {
						PreviewTask task = new PreviewTask(widgetRef, item);
						task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						pendingLoads.add(task);
					}
				});
				widget.setOnLongClickListener(WidgetsCustomizeSearchView.this);
			}
			return widget;
		}
		
		/**
		 * Called from PreviewTask's background thread. Each bound is the smaller of the requested
		 * size and the estimated pixel size of the clamped span. For home widgets, the item's page
		 * field is passed as the preview resource id.
		 */
		private Bitmap loadPreviewBitmap(Object obj, int width, int height) {
			Bitmap preview = null;
			final CellLayout cl = getWorkspaceLayout();
			
			if (obj instanceof AppWidgetProviderInfo) {
				AppWidgetProviderInfo info = (AppWidgetProviderInfo) obj;
			
				int[] cellSpans = launcher.getSpanForWidget(info, null, cl);
				cellSpans = clampSpans(cellSpans);
				int maxWidth = Math.min(width, pagedView.getWidgetSpacingLayou().estimateCellWidth(cellSpans[0]));
				int maxHeight = Math.min(height, pagedView.getWidgetSpacingLayou().estimateCellHeight(cellSpans[1]));
				preview = createWidthLimitedPreview(info.provider, info.previewImage, info.icon, cellSpans[0], cellSpans[1], maxWidth, maxHeight);
	      } else if (obj instanceof HomeWidgetItem) {
	    	  	HomeWidgetItem info = (HomeWidgetItem) obj;
	    	  	
	    	  	int[] cellSpans = launcher.getSpanForHomeWidget(null, info.cellX, info.cellY, null, cl);
				cellSpans = clampSpans(cellSpans);
				
				int maxWidth = Math.min(width, pagedView.getWidgetSpacingLayou().estimateCellWidth(cellSpans[0]));
				int maxHeight = Math.min(height, pagedView.getWidgetSpacingLayou().estimateCellHeight(cellSpans[1]));
				
				ComponentName provider = info.provider;
				if (provider != null) {
					if (HomeWidgetManager.isDefaultPackage((provider.getPackageName())))
						provider = null;
				}
				
				preview = renderPreview(provider, ((HomeWidgetItem) obj).page, 0, cellSpans[0], cellSpans[1], maxWidth, maxHeight, false);
	      }
			return preview;
		}

		/**
		 * Captures sizes on the UI thread, waits, renders off the UI thread unless cancelled, and
		 * then applies the bitmap on the UI thread.
		 */
		class PreviewTask extends AsyncTask<Void, Void, Void>{
			private PagedViewWidget widget;
			private Bitmap previewBitmap;
			private Object item;
			private int[] previewSize;
			private int width;
			private int height;
			
			public PreviewTask(PagedViewWidget widget, Object item) {
				this.widget = widget;
				this.item = item;
			}
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				if (widget != null) {
					// Uses the cell's preview size when available, otherwise the whole cell's
					// width and height.
					previewSize = widget.getPreviewSize();
					width = widget.getWidth();
					height = widget.getHeight();
				}
			}
			
			@Override
			protected Void doInBackground(Void... params) {
				try {
					// A cell that is rebound within this 250 ms delay cancels the task, and the
					// render below is then skipped.
					Thread.sleep(250);
				} catch (Exception e) {
					LauncherLog.w("WidgetsCustomizeSearchView", "Failed to sleep thread", e);
				}
				
				int previewWidth = 0;
				int previewHeight = 0;
				if (previewSize != null) {
					previewWidth = previewSize[0];
					previewHeight = previewSize[1];
				} else {
					previewWidth = width;
					previewHeight = height;
				}
				
				if (!isCancelled()) {
					previewBitmap = loadPreviewBitmap(item, previewWidth, previewHeight);
				}
				
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				if (previewBitmap != null) {
					// The identity check keeps a late bitmap out of a cell that now shows another
					// item. The info is cleared once any bitmap arrives.
					if (widget.getInfo() == item) {
						widget.applyPreview(new IconBitmapDrawable(previewBitmap), 0);
					}
					widget.setInfo(null);
				}
				pendingLoads.remove(this);
			}
		}
	}
	
	@Override
	public float getIntrinsicIconScaleFactor() {
		// Returns 0 as this source's intrinsic icon scale.
		return 0;
	}

	@Override
	public void onFlingToDeleteCompleted() {
		
	}

	/**
	 * Orientation is unlocked even for cancelled drops. For a workspace drop, spans are recomputed
	 * for the current screen, and the out-of-space message is shown when no cell fits them.
	 */
	@Override
	public void onDropCompleted(View target, DropTarget2.DragObject d,
            boolean success, boolean cancelled) {

        unlockOrientationAfterDrop(target, false, cancelled);
        if (cancelled) return;
        boolean showOutOfSpaceMessage = false;

        if (target instanceof Workspace) {
            int currentScreen = launcher.getCurrentWorkspaceScreen();
            Workspace workspace = (Workspace) target;
            CellLayout layout = (CellLayout) workspace.getChildAt(currentScreen);
            ItemInfo info = (ItemInfo) d.dragInfo;
            if (layout != null) {
                layout.calculateSpans(info);
                showOutOfSpaceMessage =
                        !layout.findCellForSpan(null, info.spanX, info.spanY);
            }
        }

        if (showOutOfSpaceMessage) {
            launcher.showOutOfSpaceMessage();
        }

        if (!cancelled) {
            // Lets the drag view be cleaned up without waiting for a post-drop animation.
            d.deferDragViewCleanupPostAnimation = false;
        }
	}

	@Override
	public boolean supportsFlingToDelete() {
		// Allows fling-to-delete for drags from this view.
		return true;
	}

	@Override
	public boolean supportsAppInfoDropTarget() {
		// Neither the app-info nor the delete drop target accepts drags from this view.
		return false;
	}

	@Override
	public boolean supportsDeleteDropTarget() {
		return false;
	}

}
