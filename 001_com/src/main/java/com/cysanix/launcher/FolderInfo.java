package com.cysanix.launcher;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.cysanix.launcher.datasource.db.CategoryDatabase;
import com.cysanix.launcher.datasource.db.FavoritesDbInfo.FavoritesColumn;
import com.cysanix.launcher.util.LauncherLog;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Represents a folder containing shortcuts or apps.
 */
public class FolderInfo extends AppListModel {

    /**
     * Folder Minimum Contents Count
     */
	public static final int MIN_CONTENTS_COUNT = 1;
	public static final int MAX_RECENT_APP_COUNT = 16;

    public boolean needNBadge = false;
    
    /**
     * The category ID.
     */
    public int categoryId = -1;

    /**
     * Whether the drawer folder was let go when it was nearly empty (AllAppsFolder.onNearlyEmpty).
     */
    public boolean dismissed;

    /**
     * Whether auto folders made this folder for an app category (CategoryFolderInfo); the drawer
     * keeps such folders out of the user's edits.
     */
    public boolean isAutoFolder;

    /**
     * A locked drawer folder offers no folder menu and is skipped by edit mode.
     */
    public boolean locked;

    /**
     * The drawer folder's state; 2 marks one whose change the drawer has yet to show, 0 after.
     */
    public int status;
    
    public long ctime = -1;

    /**
     * Whether the title is a user-defined value.
     */
    public boolean isUserTitle = false;
    
    /*
     * 폴더 콘텐츠: AppListModel.contents (home shortcuts, or the apps of a drawer folder)
     */
    /**
     * The collection of folder listeners.
     * @see #addListener(FolderListener)
     */
    public ArrayList<FolderListener> listeners = new ArrayList<FolderListener>();

    public FolderInfo() {
        itemType = 2;
        resizeMode = 1;
        isUserTitle = false;
        title = "";
    }
    
    long lastUpdated = -1;

    /**
     * Sets the title to the specified <code>CharSequence</code>.
     * This means the folder title was changed by user.
     * @param title The new title.
     */
    public void setTitle(CharSequence title) {
    	// Listeners are notified before isUserTitle is set, so during onTitleChanged it still
    	// holds the previous value.
    	super.setTitle(title);
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onTitleChanged(title);
        }
        isUserTitle = true;
    }
    
    @Override
    void onAddToDatabase(ContentValues values) {
    	super.onAddToDatabase(values);
    	// A null title is stored as an empty string; the boolean flags below are stored as 0 or 1.
    	values.put(FavoritesColumn.TITLE.getFieldName(), title != null ? title.toString() : "");
    	values.put(FavoritesColumn.CATEGORY.getFieldName(), categoryId);
    	values.put(FavoritesColumn.IS_USER_TITLE.getFieldName(), isUserTitle == false ? 0 : 1);
    	values.put(FavoritesColumn.NEED_NBADGE.getFieldName(), needNBadge == false ? 0 : 1);
    	values.put(FavoritesColumn.CTIME.getFieldName(), ctime);
    }
	
    /**
     * Add the shortcut.
     * @param item The shortcut to add.
     */
    public void add(ShortcutInfo item) {
        super.add(item);
        // Iterates a snapshot, so a listener that adds or removes listeners inside onAdd does not
        // disturb this loop; the other notifiers walk the live list.
        ArrayList<FolderListener> listenerCopy = new ArrayList<FolderListener>(listeners);
        for (int i = 0; i < listenerCopy.size(); i++) {
            listenerCopy.get(i).onAdd(item);
        }
        itemsChanged();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void add(List<? extends ItemInfo> items, int index) {
    	// A null or empty list changes nothing and notifies no one; a negative index appends at
    	// the end.
    	if(items != null && items.size() > 0) {
    		super.add(items, index);
    		for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onAdd(this, (List<? extends ShortcutInfo>) items);
            }
            itemsChanged();
    	}
    }

    /**
     * Remove the shortcut.
     * @param item The shortcut to remove.
     */
    public void remove(ShortcutInfo item) {
        // Listeners get onRemove even when the item was not in the folder.
        super.remove(item);
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onRemove(item);
        }
        itemsChanged();
    }

    /**
     * Set the specified folder listener.
     * If the folder listener was already set, it doesn't set it again.
     * @param listener The folder listener to set.
     */
    public void addListener(FolderListener listener) {
    	// Duplicates are detected with equals, so a listener is registered at most once.
    	if(!listeners.contains(listener)){
    		listeners.add(listener);
    	}
    }
    
    /**
     * Joins folder to this info's changes (once), so it shows what is added or removed.
     */
    public void attachFolder(Folder folder) {
        addListener(folder);
    }

    public void clearListener() {
    	listeners.clear();
    }

    /**
     * @see FolderListener#onItemsChanged()
     */
    public void itemsChanged() {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onItemsChanged();
        }
        notifyItemsChanged();
    }

    @Override
    void unbind() {
        super.unbind();
        // Drops every listener so the folder keeps no references to them.
        listeners.clear();
        removeAllListeners();
    }

    /**
     * @return The contents.
     */
    @SuppressWarnings("unchecked")
    public ArrayList<ShortcutInfo> getContents() {
		// Returns the live list; changes made through it reach no listener. Home folders and the
		// drawer's generation-B folders hold shortcuts only (generation A reads contents as apps).
		return (ArrayList<ShortcutInfo>) (ArrayList<?>) contents;
	}

    @Override
    public String toString() {
        return "FolderInfo(id= " + this.id
                + " type= " + this.itemType
                + " categoryId= " + this.categoryId
                + " container= " + this.container
                + " screen= " + this.screenId
                + " cellX= " + this.cellX
                + " cellY= " + this.cellY
                + " spanX= " + this.spanX
                + " spanY= " + this.spanY
                + " dropPos= " + (this.dropPos != null ? Arrays.toString(this.dropPos) : " null")
                + ")";
    }

	/**
	 * Folder's contents include the given item? 
	 * @param info 
	 * @return true, if item is included.
	 */
	public boolean contains(ItemInfo info) {
		Intent intent = null;
		if (info instanceof ShortcutInfo) {
			intent = ((ShortcutInfo) info).intent;
		} else if (info instanceof AppInfo) {
			intent = ((AppInfo) info).intent;
		}

		// Only a ShortcutInfo or AppInfo with an intent can match; any other item is reported as
		// absent.
		if (intent == null) return false;
		final String action = intent.getAction();

		// Download proxy shortcuts are never treated as already in the folder.
		if ("com.cysanix.launcher.intent.action.FIRE_DOWNLOAD_PROXY_SHORTCUT".equals(action)) {
			return false;
		}
		
		final ComponentName cn = intent.getComponent();
		// Matching is by component only, so an item whose intent carries no component never
		// matches.
		if (cn != null) {
			final ArrayList<ItemInfo> items = (ArrayList<ItemInfo>) contents.clone();
			for (ItemInfo item : items) {
				Intent itemIntent = item instanceof AppInfo ? ((AppInfo) item).intent : ((ShortcutInfo) item).intent;
				if (cn.equals(itemIntent.getComponent())) {
					return true;
				}
			}
			return false;
		}
		return false;
	}

	/**
	 * Brings contents in line with the given intent URIs. Items whose target is absent from the
	 * list are removed and deleted from the database. Entries with no matching item are added.
	 * Listeners get one onAddRemove call, and itemsChanged is not fired.
	 */
	public void addOrRemoveItems(Launcher launcher, ArrayList<String> folderItemNew) {
		ArrayList<String> tmpCurrent = new ArrayList<String>();
		ArrayList<String> tmpServer = new ArrayList<String>();
		for(ShortcutInfo shortcutInfo : getContents()) {
			Intent intent = shortcutInfo.intent;
			// sourceBounds is stripped so the same target at different positions compares equal,
			// e.g. "#Intent;sourceBounds=R;component=a/.B;end" becomes
			// "#Intent;component=a/.B;end".
			String currentDesc = intent.toUri(0).replaceAll("sourceBounds=.*?;", "");
			// Duplicate descriptions are kept once, so each target is compared a single time.
			if(!tmpCurrent.contains(currentDesc)) {
				tmpCurrent.add(currentDesc);
			}
		}
		for(String item : folderItemNew) {
			// Incoming entries get the same normalization so string equality works on both sides.
			tmpServer.add(item.replaceAll("sourceBounds=.*?;", ""));
		}
		
		
		// 현재 폴더에 들어있지만 새로운 폴더에는 포함되어 있지 않은 목록
		ArrayList<ShortcutInfo> deleteItems = new ArrayList<ShortcutInfo>();
		for(String itemDesc : tmpCurrent) {
			Intent intent = null;
			try {
				intent = Intent.parseUri(itemDesc, 0);
			} catch (URISyntaxException e) {
				// Current entries that cannot be parsed are skipped and therefore never removed.
				continue;
			}
			
			boolean contain = false;
			if(intent != null) {
				ComponentName targetCompName = intent.getComponent();
				for(String item : tmpServer) {
					Intent toCompareIntent = null;
					try {
						toCompareIntent = Intent.parseUri(item, 0);
					} catch (URISyntaxException e) {}
					if(toCompareIntent != null) {
						ComponentName toCompareCompName = toCompareIntent.getComponent();
						// With a component on the incoming side the component decides; otherwise
						// the normalized strings, or the action and a common category, must match.
						if(toCompareCompName != null) {
							if(toCompareCompName.equals(targetCompName)) {
								contain = true;
								break;
							}
						} else {
							if(item.equals(itemDesc)) {
								contain = true;
								break;
							}
							if(TextUtils.equals(toCompareIntent.getAction(), intent.getAction()) &&
                                    toCompareIntent.getCategories()!=null && intent.getCategories()!=null &&
                                    !Collections.disjoint(toCompareIntent.getCategories(), intent.getCategories())){
								contain = true;
								break;
							}
						}
					} else {
						if(item.equals(itemDesc)) {
							contain = true;
							break;
						}
					}
				}
			} else {
				for(String item : tmpServer) {
					if(item.equals(itemDesc)) {
						contain = true;
						break;
					}
				}
			}
			
			//새로운 폴더에 포함되어 있지 않은 경우 제거되어야 하므로 목록에 추가한다.
			if(!contain) {
				// Collects every item matching by component or by description, so all duplicates
				// of a dropped target go together.
				deleteItems.addAll(findItemAllByIntentDescription(itemDesc));
			}
		}
		
		
		// 현재 폴더에 들어있지 않지만 새로운 폴더에는 포함되어 있어 추가되어야 하는 목록
		ArrayList<ShortcutInfo> addItems = new ArrayList<ShortcutInfo>();
		for(String itemDesc : tmpServer) {
			Intent intent = null;
			try {
				intent = Intent.parseUri(itemDesc, 0);
			} catch (URISyntaxException e) {
				// Incoming entries that cannot be parsed are never added.
				continue;
			}
			
			boolean contain = false;
			if(intent != null) {
				ComponentName targetCompName = intent.getComponent();
				for(String item : tmpCurrent) {
					Intent toCompareIntent = null;
					try {
						toCompareIntent = Intent.parseUri(item, 0);
					} catch (URISyntaxException e) {}
					if(toCompareIntent != null) {
						ComponentName toCompareCompName = toCompareIntent.getComponent();
						if(toCompareCompName != null) {
							if(toCompareCompName.equals(targetCompName)) {
								contain = true;
								break;
							}
							// An exact string match also counts when the components differ.
							if(item.equals(itemDesc)) {
								contain = true;
								break;
							}
						} else {
							if(item.equals(itemDesc)) {
								contain = true;
								break;
							}
						}
						// 컴포넌트가 없는 인텐트는 action과 공통 category로 비교
						if(targetCompName == null && TextUtils.equals(toCompareIntent.getAction(), intent.getAction()) &&
                                toCompareIntent.getCategories()!=null && intent.getCategories()!=null &&
                                !Collections.disjoint(toCompareIntent.getCategories(), intent.getCategories())){
							contain = true;
							break;
						}
					} else {
						if(item.equals(itemDesc)) {
							contain = true;
							break;
						}
					}
				}
			} else {
				for(String item : tmpCurrent) {
					if(item.equals(itemDesc)) {
						contain = true;
						break;
					}
				}
			}
			
			
			if(!contain) {
				// When no shortcut can be found or built, the entry is dropped without notice.
				ShortcutInfo info = findOrCreateShortcut(launcher, intent);
				if(info != null) {
					addItems.add(info);
				}
			}
		}
		
		// Removals go first; new items are appended after the remaining contents.
		contents.removeAll(deleteItems);
		contents.addAll(addItems);
		
		// Only removals are written to the database here; added items keep container -1 and are
		// not saved by this method.
		LauncherModel.deleteItemsFromDatabase(launcher, deleteItems);
		
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onAddRemove(this, addItems, deleteItems);
        }
	}
	
	public ArrayList<ShortcutInfo> findItemAllByIntentDescription(String itemDesc) {
		ArrayList<ShortcutInfo> result = new ArrayList<ShortcutInfo>();
		Intent targetIntent = null;
		try {
			targetIntent = Intent.parseUri(itemDesc, 0);
			if(targetIntent != null) {
				ComponentName targetCompName = targetIntent.getComponent();
				ArrayList<ShortcutInfo> items = (ArrayList<ShortcutInfo>) (contents.clone());
				for (ShortcutInfo shortcut : items) {
					if(shortcut == null) continue;
					Intent itemIntent = shortcut.intent;
					if(itemIntent == null) continue;
					ComponentName itemCompName = itemIntent.getComponent();
    				// && binds tighter than ||, so an item matches when its component equals the
    				// target's or its normalized URI equals itemDesc.
    				if(itemCompName != null && itemCompName.equals(targetCompName) || itemDesc.equals(itemIntent.toUri(0).replaceAll("sourceBounds=.*?;", ""))) {
    					result.add(shortcut);
    				}
				}
			}
		} catch (URISyntaxException e) {
			// A parse failure is logged and yields an empty list.
			LauncherLog.w("FolderInfo", "Exception Occurred: " + e.getCause() + " | " + e.getReason());
		}
		return result;
	}

	private ShortcutInfo findOrCreateShortcut(Launcher launcher, Intent intent) {
		ShortcutInfo info = launcher.getModel().getShortcutInfo(launcher.getPackageManager(), intent, launcher);
		if(info == null) {
			//intent에 해당하는 shortcut 정보를 찾을 수 없을때
			PlanetShortcut planetShortcut = new PlanetShortcut(launcher.getApplicationContext());
			// Fallback: asks PlanetShortcut for a shortcut keyed by the intent's action; null
			// means none can be built.
			Intent shortcutIntent = planetShortcut.makeShortcut(planetShortcut.getShortcut(intent.getAction()));
			if(shortcutIntent == null) {
				//intent에 해당하는 shortcut 정보를 생성할 수 없을 때
				return null;
			}
			Bundle extras = shortcutIntent.getExtras();
			info = new ShortcutInfo();
			info.intent = (Intent) shortcutIntent.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
			info.title = extras.getString(Intent.EXTRA_SHORTCUT_NAME);
			info.iconResource = (Intent.ShortcutIconResource) extras.getParcelable(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
			info.iconBitmap = PlanetShortcut.getBitmapFromIconResource(info.iconResource, launcher.getApplicationContext());
			// Type 1 marks the built shortcut and skips setActivity below, so it keeps its own
			// intent.
			info.itemType = 1;
		}
		if(info != null) {
			// Items of other types are set to launch the given component in a new task, resetting
			// that task if needed.
			if (info.itemType != 1) {
			    info.setActivity(null, intent.getComponent(), Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			}
			
			info.container = -1; //contents에만 추가되므로 container -1으로 설정
		}
		
		return info;
	}

	/**
	 * Remove the shortcuts contained in the specified list.
	 * typically, using in deletion
	 * @param items The shortcut list to remove.
	 */
	public void remove(ArrayList<ShortcutInfo> items) {
		if(items != null && items.size() > 0) {
    		// Null or empty input is a no-op; otherwise onRemove(folder, items) comes before
    		// itemsChanged.
    		contents.removeAll(items);
    		for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onRemove(this, items);
            }
            itemsChanged();
    	}
	}
	
	
	public void sort(Comparator<ItemInfo> comparator) {
		// Sorts in place; listeners are not told of the new order.
		Collections.sort(contents, comparator);
	}

    /**
     * The interface for responding to changes of a folder's contents and title.
     */
    public interface FolderListener {
    	/**
         * Called when a shortcut is added to the folder.
         * @param item The shortcut that was added.
         */
        void onAdd(ShortcutInfo item);

        void onAdd(FolderInfo folder, List<? extends ShortcutInfo> item);
        
        /**
         * Called when a shortcut is removed from the folder.
         * @param item The shortcut that was removed.
         */
        void onRemove(ShortcutInfo item);

        void onRemove(FolderInfo folder, List<? extends ShortcutInfo> item);
        
        void onAddRemove(FolderInfo folder, List<? extends ShortcutInfo> added, List<? extends ShortcutInfo> removed);

        /**
         * Called when the folder title is changed by user.
         * @param title The new title.
         */
        void onTitleChanged(CharSequence title);

        /**
         * Called when the folder items are changed.
         */
        void onItemsChanged();
    }

	public boolean amIRecentAppFolder() {
		// True only when categoryId is 101; the default -1 yields false.
		return (CategoryDatabase.CATEGORY_ID_RECENTAPP == categoryId);
	}
	
	
}
