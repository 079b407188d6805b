/*
 * Lets the user pick which apps belong to a launcher folder, using a multi-choice grid of
 * launchable activities and entries from the favorites provider. onActivityCreated builds the
 * grid: loadInstalledApps fills the shared items list from the package manager and, unless opened
 * from all apps, from the folder's favorites rows, optionally adding planet shortcuts.
 * loadAppsData then marks items already in the folder, sorts them, checks their rows and drops
 * hidden entries that are not ticked. Clicks flip haveToBeChecked on an item and report checked
 * and total counts through UpdateCounterListener. submitResult puts the intent descriptions of
 * ticked items into the activity's result under "chosenAppIntents". loadInstalledApps must run
 * before loadAppsData, because the second matches rows against items and sorts them.
 */
package com.cysanix.launcher;

import android.app.Activity;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.cysanix.launcher.datasource.db.CategoryDatabase;
import com.cysanix.launcher.datasource.db.FavoritesDbInfo;
import com.cysanix.launcher.datasource.db.FavoritesDbInfo.FavoritesColumn;
import com.cysanix.launcher.usersettings.UpdateCounterListener;
import com.cysanix.launcher.usersettings.WidgetGridAdapter;
import com.cysanix.launcher.usersettings.WidgetGridAdapter.WidgetItem;
import com.cysanix.launcher.util.LauncherLog;
import com.cysanix.launcher.util.ResourceManager;
import com.cysanix.launcher.widget.DetectOverscollGridView;

import java.net.URISyntaxException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

/**
 * Selection state lives in each WidgetItem's haveToBeChecked flag, not in the list view's checked
 * positions; submitResult and the counter read only that flag.
 */
public class FolderAppChooseFragment extends Fragment {
	public final static String EXTRA_FOLDER_ID = "folderId";
	public final static String EXTRA_FROM_ALLAPPS = "fromAllApps";
	/**
	 * Stored only by the three-argument newInstance and read in loadInstalledApps to decide
	 * whether planet shortcuts are offered; a missing key reads as false.
	 */
	public final static String EXTRA_IS_PLANET_SHORTCUT_APPDENDABLE_FOLDER = "IS_PLANSET_SHORT_APPENDABLE_FOLDER";

	public static final int PLANET_SHORTCUT_APPENDABLE_FOLDER_CATEGORY = -303;

	/**
	 * Set by the host and cleared in onDestroyView, so notifyNeedCounterUpdate reports nothing
	 * once the view is gone.
	 */
	private UpdateCounterListener updateCounterListener;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the Fragment framework adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.dialog_widget_grid, container, false);
		return view;
	}
	
	private AbsListView listView; 
	/**
	 * Resolves the list view on first use, so it may only be called after onCreateView has
	 * returned a view.
	 */
	public AbsListView getListView() {
		ensureListView();
		return listView;
	}
	
	private ListAdapter listAdapter = null;
	private ListAdapter getListAdapter() {
		return listAdapter;
	}

	/**
	 * When the list view is not yet resolved the adapter is only stored, and ensureListView does
	 * not apply it later, so this must follow getListView, as in onActivityCreated.
	 */
	public void setListAdapter(ListAdapter adapter) {
		listAdapter = adapter;
		if (listView != null) {
			listView.setAdapter(adapter);
		}
	}
	
	/**
	 * Uses the root view if it is itself an AbsListView, else looks up R.id.dialog_widget_grid. It
	 * throws IllegalStateException before the view exists and RuntimeException if no AbsListView
	 * is found. The click listener is attached only on this first resolve.
	 */
	private void ensureListView() {
		if (listView == null) {
			View root = getView();
            if (root == null) {
                throw new IllegalStateException("Content view not yet created");
            }
            if (root instanceof AbsListView) {
            	listView = (AbsListView) root; 
                listView.setOnItemClickListener(itemClickListener);
            } else {
            	View empty = root.findViewById(R.id.dialog_widget_grid);
            	if (empty != null && empty instanceof AbsListView) { 
            		listView = (AbsListView) empty;
            		listView.setOnItemClickListener(itemClickListener);
                } else {
                	throw new RuntimeException("AbsListView must be given");
                }
			}
		}
	}
	
	/**
	 * The listener is only attached to the resolved AbsListView, so casting the parent back to
	 * AbsListView holds.
	 */
	private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        	onListItemClick((AbsListView) parent, v, position, id);
        }
    };

    public void setUpdateCounterListener(UpdateCounterListener listener) {
    	updateCounterListener = listener;
    }
    
    /**
     * Counts ticked items over the whole items list. For example, five items with two ticked give
     * onUpdateCounter(2, 5). The total reflects any hidden entries already removed by
     * loadAppsData.
     */
    public void notifyNeedCounterUpdate() {
    	if (updateCounterListener != null) {
    		int count = 0;
    		for (WidgetGridAdapter.WidgetItem item : items) {
    			count = item.haveToBeChecked ? (count + 1) : count;
    		}

    		updateCounterListener.onUpdateCounter(count, items.size());
    	}
    }
	
    @Override
    public void onDestroyView() {
    	super.onDestroyView();
    	
    	updateCounterListener = null;
    }
    
	/**
	 * Flips the model flag of the clicked item; the cast assumes the adapter returns WidgetItem
	 * objects. A second click on the same item undoes the first, and the counter is refreshed each
	 * time.
	 */
	public void onListItemClick(AbsListView l, View v, int position, long id) {
		WidgetGridAdapter.WidgetItem item = (WidgetGridAdapter.WidgetItem) l.getItemAtPosition(position);
		item.haveToBeChecked = !item.haveToBeChecked;
		notifyNeedCounterUpdate();
	}
	
	/**
	 * The arguments are read back through getArguments in loadInstalledApps and loadAppsData
	 * during onActivityCreated, so they must be set before the fragment is attached.
	 */
	public static FolderAppChooseFragment newInstance(long folderId, boolean fromAllApps) {
		FolderAppChooseFragment fragment = new FolderAppChooseFragment();
		Bundle args = new Bundle();
		args.putLong(EXTRA_FOLDER_ID, folderId);
		args.putBoolean(EXTRA_FROM_ALLAPPS, fromAllApps);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Adds the shortcut flag to the bundle built by the two-argument version; setArguments is
	 * called again with that same bundle.
	 */
	public static FolderAppChooseFragment newInstance(long folderId,
			boolean fromAllApps, boolean isShortcut){
		final FolderAppChooseFragment folderAppChooseFragment =
				newInstance(folderId, fromAllApps);
		final Bundle args = folderAppChooseFragment.getArguments();
		args.putBoolean(EXTRA_IS_PLANET_SHORTCUT_APPDENDABLE_FOLDER, isShortcut);
		folderAppChooseFragment.setArguments(args);
		return folderAppChooseFragment;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
        // Multiple choice mode lets loadAppsData check several rows with setItemChecked.
        getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        

        AbsListView view = getListView();
        if (view instanceof DetectOverscollGridView) {
			((DetectOverscollGridView) view).setOnOverScrolled(new DetectOverscollGridView.OverscrollListener() {
				// Remembers the direction of the last unclamped vertical scroll: negative scrollY
				// sets it true, positive sets it false. After scrolling down, reaching the top
				// clamp does not show the search tab until a scroll with negative scrollY happens.
				// The host must be a FolderAppChooseActivity for the cast to succeed.
				boolean canShowSearchTab = true;
				
				@Override
				public void onOverScrolled(int scrollX, int scrollY, boolean clampedX,
						boolean clampedY) {
					FolderAppChooseActivity activity = (FolderAppChooseActivity) getActivity();
					if (!clampedY) {
						if (scrollY < 0) {
							canShowSearchTab = true;
						} else if (scrollY > 0) {
							canShowSearchTab = false;
						}
					}
					
					if (clampedY&&scrollY == 0&&!activity.isSearchTabVisible()&&canShowSearchTab) {
						activity.showSearchTab();
					}
				}
			});
        }
        WidgetGridAdapter adapter = new WidgetGridAdapter(getActivity(), items, (AbsListView) getListView(), Integer.MAX_VALUE);
        setListAdapter(adapter);
        
        // Order matters: loadInstalledApps clears and refills items, then loadAppsData marks,
        // sorts and prunes them. Both finish before the adapter is filled and the first count is
        // reported.
        loadInstalledApps();
        loadAppsData();
        adapter.addAll(items);
        adapter.notifyDataSetChanged();
        notifyNeedCounterUpdate();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reports again on resume, so a listener set after onActivityCreated still receives the
		// current counts.
		notifyNeedCounterUpdate();
	}

	/**
	 * Shared by every loading step, the click handler, the counter and submitResult; it is rebuilt
	 * from scratch by loadInstalledApps.
	 */
	private ArrayList<WidgetItem> items = new ArrayList<WidgetGridAdapter.WidgetItem>();
	private void loadInstalledApps() {
		items.clear();
		// Each launcher activity becomes an item with its component and a launch intent URI
		// carrying NEW_TASK and RESET_TASK_IF_NEEDED flags.
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        PackageManager pm = getActivity().getPackageManager();
        getActivity().getPackageName();
        IconCache iconCache = new IconCache((LauncherApplication) getActivity().getApplication());
        
        final List<ResolveInfo> apps = pm.queryIntentActivities(mainIntent, 0);
        // Package names are collected so title aliases are fetched in one call. Aliases are keyed
        // by package, so every activity of one package gets the same alias. A null map leaves
        // every titleAlias unset.
        HashSet<String> packageNames = new HashSet<String>();
        for (ResolveInfo resolveInfo : apps) {
        	WidgetItem item = new WidgetItem();
        	item.title = resolveInfo.loadLabel(pm);
        	item.resolveInfo = resolveInfo;
        	item.componentName = new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
        	item.intentDescription = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        			.setComponent(item.componentName)
        			.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED).toUri(0);
        	packageNames.add(resolveInfo.activityInfo.packageName);
        	items.add(item);
        }
        
        HashMap<String, String> titleAliases = CategoryDatabase.getInstance().getTitleAliases(packageNames);
        if (titleAliases != null) {
	        for (WidgetItem item : items) {
	        	item.titleAlias = titleAliases.get(item.componentName.getPackageName());
	        }
        }
        
        Bundle args = getArguments();
		long folderId = args.getLong(EXTRA_FOLDER_ID);
		boolean fromAllApps = args.getBoolean(EXTRA_FROM_ALLAPPS);
		boolean isPlanetShortcutAppendable = args
				.getBoolean(EXTRA_IS_PLANET_SHORTCUT_APPDENDABLE_FOLDER);

        // Holds the intent strings of favorites rows already turned into items, so a repeated row
        // is added once. It is handed to addPlanetShortcuts, which also checks and extends it.
        ArrayList<String> addedIntentDescriptions = new ArrayList<String>();
        ContentResolver cr = getActivity().getContentResolver();
        // Only in folder mode: rows in this folder whose component is not an installed launcher
        // activity become extra items, ticked and marked as in the folder. Rows matching installed
        // apps are left for loadAppsData to mark.
        if (!fromAllApps) {
	        String[] projection = new String[] {        		
	        		FavoritesColumn.TITLE.getFieldName(),
	                FavoritesColumn.INTENT.getFieldName(),
	                FavoritesColumn.ICON_TYPE.getFieldName(),
	                FavoritesColumn.ICON_PACKAGE.getFieldName(),
	                FavoritesColumn.ICON_RESOURCE.getFieldName(),
	                FavoritesColumn.ICON.getFieldName(),
	        };
	        // Restricts to rows whose container equals the folder id and whose item type is 0, 1
	        // or 100.
	        String where = "container=? and (itemType=? or itemType=? or itemType=?)";
	        String[] args2 = new String[]{
	        		String.valueOf(folderId),
	        		String.valueOf(1),
	        		String.valueOf(0),
	        		String.valueOf(100)
	        };
	        Cursor cursor = cr.query(FavoritesDbInfo.CONTENT_URI, projection, where, args2, null);
	        // Rows whose intent string fails to parse are skipped. A row whose component equals an
	        // installed item's component is skipped too, since that item already represents it.
	        while(cursor!=null&&cursor.moveToNext()) {
	        	String intentDescription = cursor.getString(cursor.getColumnIndexOrThrow(FavoritesColumn.INTENT.getFieldName()));
	        	Intent intent = null;
	        	try {
					intent = Intent.parseUri(intentDescription, 0);
				} catch (URISyntaxException e) {
					continue;
				}
	        	boolean already = false;
	        	for (WidgetItem widgetItem : items) {
					if (intent == null) {
						continue;
					}
					ComponentName componentName = intent.getComponent();
					if (widgetItem.componentName!=null&&widgetItem.componentName.equals(componentName)) {
						already = true;
						break;
					}
				}
	        	if (intent != null&&already) {
	        		continue;
	        	}
	        	
	        	if (!addedIntentDescriptions.contains(intentDescription)) {
	        		String title = cursor.getString(cursor.getColumnIndexOrThrow(FavoritesColumn.TITLE.getFieldName()));
		        	String iconPackage = cursor.getString(cursor.getColumnIndexOrThrow(FavoritesColumn.ICON_PACKAGE.getFieldName()));
		        	String iconResource = cursor.getString(cursor.getColumnIndexOrThrow(FavoritesColumn.ICON_RESOURCE.getFieldName()));
		        	
		        	WidgetItem item = new WidgetItem();
		        	item.title = title;
		        	item.intentDescription = intentDescription;
		        	item.isInTargetFolder = 1;
		        	item.haveToBeChecked = true;
		        	items.add(item);
		        	addedIntentDescriptions.add(intentDescription);
		        	// First icon source is the row's icon package and resource name. A drawable
		        	// from this app goes through ResourceManager and the plain createIconBitmap.
		        	// Other packages use the icon cache with that package's background, mask,
		        	// scale and gravity. Any exception here, such as NameNotFoundException for a
		        	// missing package, is swallowed and leaves icon null for the fallbacks below.
		        	try {
		        		LauncherApplication applicationContext = ((LauncherApplication)getActivity().getApplication());
						Resources resources = pm.getResourcesForApplication(iconPackage);
						if (resources!=null) {
							// getIdentifier takes a fully qualified name here and returns 0 when
							// no resource matches.
							int id = resources.getIdentifier(iconResource, null, null);
							Drawable drawable = null;
							boolean loadByDeviceType = true;
							if (iconPackage.equals(applicationContext.getPackageName())) {
								ResourceManager rm = new ResourceManager(applicationContext);
								drawable = rm.getDrawable(id);
								loadByDeviceType = false;
							}
							// Reached when this app's drawable was not found; loadByDeviceType
							// stays false, so the plain bitmap path is still used.
							if (drawable==null) {
								drawable = iconCache.getFullResIcon(resources, id);
							}
							if (loadByDeviceType) {
								ResourceManager rm = new ResourceManager(applicationContext);
								try {
									item.icon = Utilities.createIconBitmap(drawable, applicationContext, rm.getAppIconBackground(iconPackage), rm.getAppIconMask(),rm.getAppIconScale(), rm.getAppIconGravity());
								} catch (RuntimeException | OutOfMemoryError e) {
									LauncherLog.w("FolderAppChooseFragment", "Failed to create icon", e);
								}
							} else {
								try {
									item.icon = Utilities.createIconBitmap(drawable, applicationContext);
								} catch (RuntimeException | OutOfMemoryError e) {
									LauncherLog.w("FolderAppChooseFragment", "Failed to create icon", e);
								}
							}
						}
					} catch (Exception e) {
					}
		        	
		        	// Second fallback: the activity icon of the intent's component, if the package
		        	// manager still knows it.
		        	if (item.icon==null&&intent!=null) {
		        		ComponentName componentName = intent.getComponent();
		        		if (componentName!=null) {
		        			try {
		        				item.icon = Utilities.createIconBitmap(pm.getActivityInfo(componentName, 0).loadIcon(pm), getActivity());
							} catch (Exception | OutOfMemoryError e) {
								LauncherLog.w("FolderAppChooseFragment", "Failed to create icon", e);
							}
		        		}
		        	}
		        	
		        	// Last fallback: decode the icon blob stored in the row. A null blob throws on
		        	// byteIcon.length, which is caught here and leaves the item with no icon.
		        	if (item.icon==null) {
		        		byte[] byteIcon = cursor.getBlob(cursor.getColumnIndexOrThrow(FavoritesColumn.ICON.getFieldName()));
			        	try {
							item.icon = Utilities.toIconBitmap(BitmapFactory.decodeByteArray(byteIcon, 0, byteIcon.length), getActivity());
						} catch (OutOfMemoryError | Exception e) {
							LauncherLog.w("FolderAppChooseFragment", "Failed to create icon", e);
						}
		        	}
	        		
	        	}
	        }
	        if (cursor!=null) {
	        	cursor.close();
	        }
	        
	        // Runs only in folder mode, after the favorites rows, so shortcuts already in the
	        // folder are in addedIntentDescriptions.
	        if (isPlanetShortcutAppendable) {
	        	addPlanetShortcuts(addedIntentDescriptions);
	        }
        }
	}

	/**
	 * Builds one item per entry of SHORTCUT_INTENTS that yields a shortcut intent. The item takes
	 * the inner EXTRA_SHORTCUT_INTENT as its intent and URI, its icon from the icon resource extra
	 * and its title from the name extra. Each new shortcut is inserted at the front of items, so
	 * shortcuts A then B give [B, A, ...] until loadAppsData sorts.
	 */
	private void addPlanetShortcuts(List<String> addedIntentDescriptions) {
		Context context = getActivity().getApplicationContext();
		PlanetShortcut shortcutFactory = new PlanetShortcut(context);
		final List<WidgetItem> shortcuts = new LinkedList<WidgetItem>();

		for (int i = 0; i < PlanetShortcut.ShortcutConstants.SHORTCUT_INTENTS.length; i++) {
			Intent intent = shortcutFactory.makeShortcut(shortcutFactory
					.getShortcut(PlanetShortcut.ShortcutConstants.SHORTCUT_INTENTS[i]));
			if(intent != null){
				Intent intentItem = (Intent) intent
						.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
				final String intentDescription = intentItem.toUri(0);
				final Bundle extras = intent.getExtras();
				final Bitmap icon = PlanetShortcut
						.getBitmapFromIconResource(
								extras.getParcelable(Intent.EXTRA_SHORTCUT_ICON_RESOURCE),
								context);
				
				final String title = extras.getString(Intent.EXTRA_SHORTCUT_NAME);
				final WidgetItem item = new WidgetItem();
				item.intent = intentItem;				
				item.icon = icon;
				item.title = title;
				item.intentDescription = intentDescription;
				item.isPlanetShortcut = 1;
				item.componentName = intentItem.getComponent();
				shortcuts.add(item);
			}
		}

		final int N$ = shortcuts.size();
		for (int index = 0; index < N$; index++) {
			final WidgetItem item = shortcuts.get(index);
			if(item.intent != null){
				boolean alreadyExist = false;
				for (final String addedIntentDescription : addedIntentDescriptions) {					
					// A plain substring test: a shortcut counts as present when any stored
					// description contains its action text anywhere.
					if(addedIntentDescription.contains(item.intent.getAction())){
						alreadyExist = true;
						break;
					}
				}
				if(!alreadyExist){
					// The action itself is recorded, so a later shortcut with the same action is
					// also skipped.
					addedIntentDescriptions.add(item.intent.getAction());					
					items.add(0, item);
				}								
			}
		}
	}
	
    /**
     * Reads the same arguments as loadInstalledApps and expects items already filled by it.
     */
    public void loadAppsData() {
    	Bundle args = getArguments();
		long folderId = args.getLong(EXTRA_FOLDER_ID);
		boolean fromAllApps = args.getBoolean(EXTRA_FROM_ALLAPPS);
		
    	// Components of every row in the folder, used in folder mode to decide which installed
    	// items are already in it; rows with no extractable component are left out.
    	ArrayList<ComponentName> componentNames = new ArrayList<ComponentName>();
        ContentResolver cr = getActivity().getContentResolver();
        if (!fromAllApps) {
	        String[] projection = new String[] {        		
	                FavoritesColumn.INTENT.getFieldName()
	        };
	        String where = "container=? and (itemType=? or itemType=? or itemType=?)";
	        String[] selectionArgs = new String[]{
	        		String.valueOf(folderId),
	        		String.valueOf(1),
	        		String.valueOf(0),
	        		String.valueOf(100)
	        };
	        Cursor cursor = cr.query(FavoritesDbInfo.CONTENT_URI, projection, where, selectionArgs, null);
	        while(cursor!=null&&cursor.moveToNext()) {
	        	String intentDescription = cursor.getString(cursor.getColumnIndexOrThrow(FavoritesColumn.INTENT.getFieldName()));
	        	ComponentName componentName = LauncherModel.extractComponentNameFromIntentDescription(intentDescription);
	        	if (componentName!=null) {
	        		componentNames.add(componentName);
	        	}
	        }
	        if (cursor!=null) {
	        	cursor.close();
	        }
        }
        
        String[] projection = new String[] {        		
        		FavoritesColumn.TITLE.getFieldName(),
                FavoritesColumn.INTENT.getFieldName(),
                FavoritesColumn.CONTAINER.getFieldName(),
        };
        // All rows of item type 0 or 100 in any container, with the container fetched for the
        // all-apps test.
        String where = "("+FavoritesColumn.ITEM_TYPE.getFieldName()+"=0 OR "+FavoritesColumn.ITEM_TYPE.getFieldName()+"=100)";
        
        Cursor cursor = cr.query(FavoritesDbInfo.CONTENT_URI, projection, where, null, null);
        // First pass: each row that matches an item by component gives that item its intent string
        // and may mark it. From all apps, a row counts when its container equals folderId, so
        // folderId 7 ticks rows with container 7. In folder mode, membership in componentNames
        // decides. A row whose intent has no component throws inside findItemForIntent and is
        // skipped by the catch.
        while(cursor!=null&&cursor.moveToNext()) {
        	try {
        		int container = cursor.getInt(cursor.getColumnIndexOrThrow(FavoritesColumn.CONTAINER.getFieldName()));
        		String intentDescritpion = cursor.getString(cursor.getColumnIndexOrThrow(FavoritesColumn.INTENT.getFieldName()));
            	Intent intent = null;
	        	try {
					intent = Intent.parseUri(intentDescritpion, 0);
					if (intent==null) {
						continue;
					}
				} catch (URISyntaxException e) {
					continue;
				}
        		
        		WidgetItem item = findItemForIntent(intent);
        		if (item!=null) {
        			// A matched row gives its intentDescription. An installed app with no
        			// item-type 0 or 100 entry keeps the launch intent given in loadInstalledApps.
        			item.intentDescription = intentDescritpion;
        			if (fromAllApps) {
        				if (container==folderId) {
        					item.isInTargetFolder = 1;
        					item.haveToBeChecked = true;
        				}
        			} else {
        				if (componentNames.contains(intent.getComponent())) {
        					item.isInTargetFolder = 1;
        					item.haveToBeChecked = true;
        				}
        			}
        		}
        	} catch (Exception e) {
        	}
        }
        // Items in the target folder first, then planet shortcuts, then by title
        Collections.sort(items, new Comparator<WidgetItem>() {
			@Override
			public int compare(WidgetItem lhs, WidgetItem rhs) {
		        if (lhs.isInTargetFolder < rhs.isInTargetFolder) {
		            return 1;
		        } else if (lhs.isInTargetFolder> rhs.isInTargetFolder) {
		            return -1;
		        } else {
		        	if (lhs.isPlanetShortcut > rhs.isPlanetShortcut) {
						return -1;
					} else if(lhs.isPlanetShortcut < rhs.isPlanetShortcut){
						return 1;
					} else {
						if (lhs.title==null) {
		        			lhs.title = "";
		        		}
						
						if (rhs.title==null) {
							rhs.title = "";
		        		}
						
						return Collator.getInstance().compare(lhs.title, rhs.title);
					}
		        }
			}
		});
        
        // Rewinds to before the first row so the same result set is walked again. This pass runs
        // after the sort because the positions it checks are indexes into the sorted items.
        if (cursor!=null) {
        	cursor.moveToPosition(-1);
        }
        while(cursor!=null&&cursor.moveToNext()) {
        	try {
        		int container = cursor.getInt(cursor.getColumnIndexOrThrow(FavoritesColumn.CONTAINER.getFieldName()));
        		String intentDescritpion = cursor.getString(cursor.getColumnIndexOrThrow(FavoritesColumn.INTENT.getFieldName()));
            	Intent intent = null;
	        	try {
					intent = Intent.parseUri(intentDescritpion, 0);
				} catch (URISyntaxException e) {
					continue;
				}
	        	
        		if (fromAllApps) {
    				if (container==folderId) {
    					// The position is looked up in items by component, so it points at the
    					// sorted order.
    					getListView().setItemChecked(findItemPosition(intent), true);
    				}
    			} else {
    				if (componentNames.contains(intent.getComponent())) {
    					getListView().setItemChecked(findItemPosition(intent), true);
    				}
    			}
        	} catch (Exception e) {
        	}
        }
        
        if (cursor!=null) {
        	cursor.close();
        }
        
        String[] projection2 = new String[] {        		
        		FavoritesColumn.TITLE.getFieldName(),
        		FavoritesColumn.INTENT.getFieldName(),
        };
        // Selects every row whose hidden column is 1, in any container.
        String where2 = FavoritesColumn.HIDDEN.getFieldName()+"=?";
        String[] args2 = new String[] {
        		"1"
        };
        // Drops the rows of hidden entries unless they are ticked. If no row
        // matches, the remove call finds nothing to remove.
        Cursor cursor2 = cr.query(FavoritesDbInfo.CONTENT_URI, projection2, where2, args2, null);
        while (cursor2!=null&&cursor2.moveToNext()) {
        	try {
        		String intentDescritpion = cursor2.getString(cursor2.getColumnIndexOrThrow(FavoritesColumn.INTENT.getFieldName()));
            	Intent intent = null;
	        	try {
					intent = Intent.parseUri(intentDescritpion, 0);
				} catch (URISyntaxException e) {
					continue;
				}

        		// Matching is by component, so only the first item sharing the hidden row's
        		// component can be removed.
        		WidgetItem item = findItemForIntent(intent);
    			if (item != null && !item.haveToBeChecked) {
    				items.remove(item);
    			}
        	} catch (Exception e) {
        	}
        }
        if (cursor2!=null) {
        	cursor2.close();
        }
    }

    /**
     * Linear scan returning the index of the first item whose component equals the intent's, or
     * -1. Items with no component, such as folder-only favorites entries, never match. The intent
     * must carry a component for the comparison.
     */
    int findItemPosition(Intent intent) {
    	ComponentName comp = intent.getComponent();
        for (int i = 0; i < items.size(); i++) {
        	ComponentName componentName = items.get(i).componentName;
        	if (componentName==null) {
				continue;
			}
			
			if (comp.equals(componentName)) {
				return i;
			}
		}
        return -1;
    }

	/**
	 * Same scan as findItemPosition but returns the item itself, or null when nothing matches.
	 */
	WidgetItem findItemForIntent(Intent intent) {
		ComponentName comp = intent.getComponent();
		for (WidgetItem item : items) {
			ComponentName componentName = item.componentName;
			if (componentName==null) {
				continue;
			}

			if (comp.equals(componentName)) {
				return item;
			}
		}
		return null;
	}

	/**
	 * With an empty adapter the result is RESULT_CANCELED with no data. Otherwise the activity's
	 * own launch intent is reused as the result, so its original extras travel back along with
	 * "chosenAppIntents". Only ticked items with a non-null intent string are added. For example,
	 * ticked A with "x", unticked B and ticked C without a string give ["x"].
	 */
	void submitResult() {
		if (getListAdapter().getCount()<=0) {
			getActivity().setResult(Activity.RESULT_CANCELED);
		} else {
			Intent intent = getActivity().getIntent();
			
			ArrayList<String> chosenAppIntents = new ArrayList<String>();
			for (WidgetItem item : items) {
				if (!item.haveToBeChecked&&item.intentDescription!=null) {
					continue;
				}

				if (item.intentDescription==null) {
					continue;
				}
				String intentDescription = item.intentDescription;
				if(intentDescription!=null)
					chosenAppIntents.add(intentDescription);
			}
			
			intent.putStringArrayListExtra("chosenAppIntents", chosenAppIntents);
			
			getActivity().setResult(Activity.RESULT_OK, intent);
		}
	}
}
