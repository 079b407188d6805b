/*
 * Reads an XML resource of named resolvers into a map from key to an ordered list of entries, then
 * turns a key into an activity that exists on the device. Each entry is either a fixed component
 * (optionally gated by a content provider that must report 1), a reference to another key, or an
 * intent query whose matches must also be launcher activities. The constructor parses once.
 * resolve walks a key's entries in file order and returns the first that yields a target,
 * optionally skipping targets already used. Entries with a positive priority are also collected
 * into an index that parseIndexList expands and sorts.
 */
package com.cysanix.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Xml;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import com.cysanix.launcher.util.LauncherLog;

public class FavoriteResolver {
    public static final String TAG = "FavoriteResolver";
    /**
     * Maps each resolver key to its entries in the order they appear in the XML; it is filled by
     * loadResolvers and emptied by clear.
     */
    private HashMap<String, ArrayList<ResolveEntry>> resolverMap;
    /**
     * Holds entries with priority above zero, dropping duplicates (same priority and same tag, or
     * same priority and same component); stays null until the first such entry is loaded.
     */
    private ArrayList<PackageEntry> indexList = null;
    
    /**
     * Result of a resolution: the component found plus the tag of the entry that produced it. The
     * tag is null for query matches and for entries under keys starting with sub_.
     */
    public static class ResolvedTarget {
        public String packageName;
        public String className;
        public String tag;

        public ResolvedTarget(String packageName, String className, String tag) {
            this.packageName = packageName;
            this.className = className;
            this.tag = tag;
        }

        @Override
        public boolean equals(Object o) {
            boolean ret = false;
            
            if (o instanceof ResolvedTarget) {
                final ResolvedTarget other = (ResolvedTarget)o;
                
                if (tag != null && tag.equals(other.tag)) {
                    ret = true;
                }

                if (ret == false &&
                    packageName != null && packageName.equals(other.packageName) &&
                    className != null && className.equals(other.className)) {
                    ret = true;
                }
            }
            
            return ret;
        }
    
        @Override
        public int hashCode() {
            return 0;
        }
    }
    
    /**
     * Either a fixed component (package and class) or, when only resolverName is set, a reference
     * to another resolver key that resolve and parseIndexList follow.
     */
    static class PackageEntry extends ResolveEntry{
        String resolverName, packageName, className, providerUri;
        int priority, minVersionCode;
        
        /**
         * Reference form: packageName and className stay null, which is how callers tell it apart
         * from a component entry.
         */
        PackageEntry(String resolverName, int priority) {
            this.minVersionCode = 0;
            
            this.resolverName = resolverName;
            this.priority = priority;
        }
        
        PackageEntry(String packageName, String className, int priority) {
            this.minVersionCode = 0;

            this.packageName = packageName;
            this.className = className;
            this.priority = priority;
        }

        @Override
        ResolvedTarget resolve(Context context, PackageManager pm) {
            ResolvedTarget ret = null;
            ActivityInfo info = null;
            
            try {
                info = pm.getActivityInfo(new ComponentName(packageName, className), 0);
                // The loader stores 0 here, so the version lookup runs only when minVersionCode
                // has been raised afterwards.
                if (minVersionCode > 0) {
                    PackageInfo pi = pm.getPackageInfo(packageName, 0);
                    if (pi.versionCode < minVersionCode) {
                        info = null;
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                // no such component
            }
            
            if (info != null) {
                boolean resolved = true;
                
                if (context != null && providerUri != null) {
                    Cursor cursor = null;
                    // Stays -1 when the query throws, returns null or has no rows, so each of
                    // those cases rejects the target.
                    int count = -1;
                    try {
                        cursor = context.getContentResolver().query(Uri.parse(providerUri), null, null, null, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            count = cursor.getInt(0);
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    // the provider must report exactly 1 for the target to be used
                    if (count != 1) {
                        resolved = false;
                    }
                }

                if (resolved) {
                    // The tag carries resolverName so that resolve's except list can later exclude
                    // this entry by tag.
                    ret = new ResolvedTarget(packageName, className, resolverName);
                }
            }
            
            return ret;
        }
        
        ComponentName getComponentName() {
            return new ComponentName(packageName, className);
        }
    }
    
    /**
     * Resolves through an intent built from action, data and type. excludedPackages is matched as
     * a substring, so any package name contained anywhere in that string is skipped.
     */
    private static class QueryEntry extends ResolveEntry{
        String action, data, type, excludedPackages;

        QueryEntry(String action, String data, String type, String excludedPackages) {
            this.action = action;
            this.data = data;
            this.type = type;
            this.excludedPackages = excludedPackages;
        }

        @Override
        ResolvedTarget resolve(Context context, PackageManager pm) {
            ResolvedTarget ret = null;
            
            if (action == null) {
                return ret;
            }

            Intent intent = new Intent(action);
            if (data != null) {
                intent.setData(Uri.parse(data));
            }
            if (type != null) {
                intent.setType(type);
            }

            List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
            if (list != null) {
                for (ResolveInfo info : list) {
                    if (excludedPackages != null) {
                        if (excludedPackages.contains(info.activityInfo.packageName)) {
                            continue;
                        }
                    }
                    
                    // Only accept a component that can be launched from the home screen.
                    intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setPackage(info.activityInfo.packageName);
                    List<ResolveInfo> appList = pm.queryIntentActivities(intent, 0);
                    ResolveInfo appInfo = null;
                    if (appList != null) {
                        for (ResolveInfo candidate : appList) {
                            if (info.activityInfo.name.equals(candidate.activityInfo.name)) {
                                appInfo = candidate;
                                break;
                            }
                        }
                    }
                    if (appInfo != null) {
                        // The tag is null, so such a target can be excluded later only by its
                        // component.
                        return new ResolvedTarget(appInfo.activityInfo.packageName, appInfo.activityInfo.name, null);
                    }
                }
            }
            
            return ret;
        }
    }
    
    private abstract static class ResolveEntry {
        abstract ResolvedTarget resolve(Context context, PackageManager pm);
    }

    /**
     * Parses the resource at once; parse errors are logged and keep whatever was read before the
     * error.
     */
    public FavoriteResolver(Context context, int resid) {
        this.resolverMap = new HashMap<String, ArrayList<ResolveEntry>>();
        
        this.loadResolvers(context, resid);
    }

    private void loadResolvers(Context context, int resid) {
        this.resolverMap.clear();
        
        XmlResourceParser parser = null;
        try {
            parser = context.getResources().getXml(resid);
            AttributeSet attrs = Xml.asAttributeSet(parser);
            Utilities.beginDocument(parser, "favorite_resolvers");

            final int depth = parser.getDepth();

            int type;

            String name = "";
            String resolverKey = "";
            
            // Pull-parser walk that stops at the end tag closing the root element or at document
            // end, visiting nested start tags on the way.
            while (((type = parser.next()) != XmlPullParser.END_TAG ||
                    parser.getDepth() > depth) && type != XmlPullParser.END_DOCUMENT) {

                if (type != XmlPullParser.START_TAG) {
                    continue;
                }
                
                name = parser.getName();
                // Obtained for every start tag and recycled at the loop's end, whichever element
                // it is.
                final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FavoriteResolver);
                
                if ("resolver".equals(name)) {
                    // Later package and query elements attach to this key until the next resolver
                    // element. A repeated key keeps its first list, so the new elements append to
                    // it.
                    resolverKey = a.getString(3);
                    ArrayList<ResolveEntry> resolverList = new ArrayList<ResolveEntry>();
                    
                    if (!resolverMap.containsKey(resolverKey)) {
                        resolverMap.put(resolverKey, resolverList);
                    }
                }
                else if ("package".equals(name)) {
                    String packageName = a.getString(1);
                    String className = a.getString(0);
                    String resolverName = a.getString(2);
                    int priority = a.getInt(8, 0);
                    String providerUri = a.getString(5);
                    // A package element before any resolver element finds no list here. The
                    // resulting exception is caught below and ends parsing.
                    ArrayList<ResolveEntry> resolverList = resolverMap.get(resolverKey);
                    PackageEntry entry = null;

                    // A resolverName attribute makes this a reference entry, and any package or
                    // class on the same element is ignored.
                    if (resolverName != null) {
                        entry = new PackageEntry(resolverName, priority);
                        resolverList.add(entry);
                    }
                    else {
                        entry = new PackageEntry(packageName, className, priority);
                        // Components under keys not starting with sub_ take the key as their tag.
                        // For example, under key browser the target carries tag browser, while
                        // under sub_browser the tag stays null.
                        if (!resolverKey.startsWith("sub_")) {
                            entry.resolverName = resolverKey;
                        }
                        resolverList.add(entry);
                    }
                    
                    entry.minVersionCode = 0;
                    if (providerUri != null) {
                        entry.providerUri = providerUri;
                    }
                    
                    // Only positive priorities enter the index. Example: two package elements with
                    // priority 3 and the same component add one index entry, while priorities 3
                    // and 4 keep both.
                    if (priority > 0) {
                        boolean add = true;
                        if (indexList == null) {
                            indexList = new ArrayList<PackageEntry>();
                        }
                        else {
                            for (PackageEntry pi : indexList) {
                                if (entry.priority == pi.priority) {
                                    if (entry.resolverName != null && pi.resolverName != null) {
                                        if (entry.resolverName.equals(pi.resolverName)) {
                                            add = false;
                                            break;
                                        }
                                    }

                                    if (entry.packageName != null && entry.className != null) {
                                        if (entry.packageName.equals(pi.packageName) &&
                                                entry.className.equals(pi.className)) {
                                            add = false;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        if (add) {
                            indexList.add(entry);
                        }
                    }
                }
                else if ("query".equals(name)) {
                    String action = a.getString(4);
                    String data = a.getString(5);
                    String queryType = a.getString(6);
                    String excludedPackages = a.getString(7);
                    // Like package elements, this relies on a preceding resolver element having
                    // set resolverKey.
                    resolverMap.get(resolverKey).add(new QueryEntry(action, data, queryType, excludedPackages));
                }
                
                a.recycle();
            }
        } catch (XmlPullParserException e) {
            LauncherLog.w(TAG, "Got exception parsing favorite_resolvers.", e);
        } catch (IOException e) {
            LauncherLog.w(TAG, "Got exception parsing favorite_resolvers.", e);
        } catch (RuntimeException e) {
            LauncherLog.w(TAG, "Got exception parsing favorite_resolvers.", e);
        } finally {
            if (parser != null) {
                parser.close();
            }
        }
    }

    public ResolvedTarget resolve(String resolverKey, Context context, PackageManager pm) {
        return resolve(resolverKey, context, pm, null);
    }
    
    /**
     * Tries the key's entries in file order and returns the first non-null target, or null when
     * the key is unknown or nothing resolves. PackageEntries matching an except target by tag or
     * by component are skipped; query entries are not filtered.
     */
    public ResolvedTarget resolve(String resolverKey, Context context, PackageManager pm, ArrayList<ResolvedTarget> except) {
        ResolvedTarget ret = null;
        
        ArrayList<ResolveEntry> resolverList = resolverMap.get(resolverKey);
        
        if (resolverList != null) {
            for (ResolveEntry entry : resolverList) {
                if (entry instanceof PackageEntry) {
                    PackageEntry componentEntry = (PackageEntry)entry;

                    // A reference entry hands the whole lookup to the named key and returns its
                    // result even when null, so entries after it in this list are never tried.
                    if (componentEntry.resolverName != null && componentEntry.packageName == null && componentEntry.className == null) {
                        return resolve(componentEntry.resolverName, context, pm, except);
                    }
                    
                    if (except != null) {
                        boolean found = false;
                        
                        for (ResolvedTarget rt : except) {
                            if (componentEntry.resolverName != null && componentEntry.resolverName.equals(rt.tag)) {
                                found = true;
                                break;
                            }
                            if (componentEntry.packageName.equals(rt.packageName) &&
                                    componentEntry.className.equals(rt.className)) {
                                found = true;
                                break;
                            }
                        }
                        
                        if (found) {
                            continue;
                        }
                    }
                }
                
                ret = entry.resolve(context, pm);
                if (ret != null) {
                    break;
                }
            }
        }

        return ret;
    }

    /**
     * After this, resolve returns null for every key and parseIndexList returns null on this
     * instance.
     */
    public void clear() {
        resolverMap.clear();
        if (indexList != null) {
            indexList.clear();
            indexList = null;
        }
    }

    /**
     * Builds a priority-sorted list from the index, or returns null when no positive-priority
     * entry was loaded. A reference entry expands into every PackageEntry of the referenced key,
     * each stamped with the reference's priority, and query entries there are left out.
     */
    public ArrayList<PackageEntry> parseIndexList() {
        ArrayList<PackageEntry> ret = null;
        
        if (indexList != null) {
            ret = new ArrayList<PackageEntry>();
            for (PackageEntry pi : indexList) {
                if (pi.resolverName != null && pi.packageName == null && pi.className == null) {
                    ArrayList<ResolveEntry> resolverList = resolverMap.get(pi.resolverName);
                    for (ResolveEntry entry : resolverList) {
                        if (entry instanceof PackageEntry) {
                            PackageEntry npi = (PackageEntry)entry;

                            // Overwrites priority on the entry objects stored in resolverMap, so
                            // the change persists for later calls.
                            npi.priority = pi.priority;
                            ret.add(npi);
                        }
                    }
                    continue;
                }
                
                if (pi.packageName != null && pi.className != null) {
                    ret.add(pi);
                }
            }

            // Sorts ascending by priority, and Collections.sort is stable, so equal priorities
            // keep index order. Example: reference browser at 2 and component A at 1 give A first,
            // then browser's components.
            Collections.sort(ret, new Comparator<PackageEntry>() {
                @Override
                public int compare(PackageEntry lhs, PackageEntry rhs) {
                    if (lhs.priority < rhs.priority) {
                        return -1;
                    }
                    else
                    if (lhs.priority > rhs.priority) {
                        return 1;
                    }
                    return 0;
                }
            });
        }
        
        return ret;
    }
}
