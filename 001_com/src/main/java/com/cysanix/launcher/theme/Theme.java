/*
 * Defines the contract each theme source implements for the launcher's ThemeController: open binds
 * a ThemeInfo, the lookup methods resolve keys to bitmaps, streams and entry lists, and close
 * releases it. Favorites describes a theme's home-screen layout of shortcuts and folders; dump
 * renders it as tagged text, and Shortcut can also serialize its components and links as JSON.
 * getFavorites and getAppsMap come with empty defaults, so a subclass offering neither needs no
 * override.
 */
package com.cysanix.launcher.theme;

import android.content.ComponentName;
import android.graphics.Bitmap;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class Theme {
    abstract public int getSize(int flag);
    abstract public boolean open(ThemeController host, ThemeInfo info);
    abstract public void close();
    abstract public boolean applyResources(int flag);
    /**
     * The default null means the theme supplies no layout.
     */
    public Favorites getFavorites(){ return null;}
    abstract public boolean applyWallpaper();
    abstract public void getThemes(ArrayList<ThemeInfo> list);
    abstract public void getEntries(ArrayList<String> list, int flag);
    abstract public Bitmap getBitmap(int flag, String key, int width, int height);
    abstract public String toThemeName(String key);
    abstract public InputStream getInputStream(String key);
    abstract public boolean existEntry(String key);
    /**
     * The default leaves map untouched, so callers see no class-to-icon entries.
     */
    public void getAppsMap(HashMap<String, String> map){}
    
    public static class Favorites {
        public boolean newScreen = false;
        public ArrayList<Shortcut> shortcuts = new ArrayList<Shortcut>();
        public ArrayList<Folder> folders = new ArrayList<Folder>();
        /**
         * All shortcuts are written before all folders, e.g. a shortcut added after a folder still
         * appears first.
         */
        public String dump() {
            StringBuilder sb = new StringBuilder();
            sb.append("<favorites newScreen=" + newScreen + ">\n");
            for(Shortcut s : shortcuts) sb.append(s.dump());
            for(Folder f : folders) sb.append(f.dump());
            sb.append("\n</favorites>");
            return sb.toString();
        }
        
        /**
         * Shared label, icon and grid-cell fields; cellX and cellY stay 0 unless set.
         */
        public static class FavoriteItem {
            public String titleName, iconName;
            public String packageName;
            public int cellX, cellY;
            
            public String dump(){
                StringBuilder sb = new StringBuilder();
                // One line with no trailing newline; null names print as the text null.
                sb.append("titleName=" + titleName 
                        + " iconName=" + iconName
                        + " cellX=" + cellX 
                        + " cellY=" + cellY);
                return sb.toString();
            }
        }
        
        public static class Shortcut extends FavoriteItem{
            /**
             * A shortcut can carry several candidate components and several store links at once.
             */
            public ArrayList<ComponentName> components = new ArrayList<ComponentName>();
            public ArrayList<Link> links = new ArrayList<Link>();
            
            public String dump(){
                StringBuilder sb = new StringBuilder();
                sb.append("\n<shortcut>\n");
                sb.append(super.dump());
                sb.append("\n-- component");
                for(ComponentName c : components){
                    sb.append("\n---- ");
                    sb.append(c.toString());
                }
                sb.append("\n-- link");
                for(Link l : links){
                    sb.append("\n---- ");
                    sb.append(l.dump());
                }
                sb.append("\n</shortcut>");
                return sb.toString();
            }
            
            /**
             * Produces an object with a component array of packageName/className pairs and a link
             * array of store/url/default entries; both arrays are present even when empty. A null
             * url leaves url out of its link object, because JSONObject.put with a null value
             * removes the key.
             */
            public JSONObject toJSONObject() {
                JSONObject v = new JSONObject();
                try {
                    JSONArray array = new JSONArray();            
                    for(ComponentName c : components){
                        JSONObject o = new JSONObject();
                        o.put("packageName", c.getPackageName());
                        o.put("className", c.getClassName());   
                        array.put(o);
                    }
                    v.put("component", array);
                    array = new JSONArray();
                    for(Link l : links){
                        JSONObject o = new JSONObject();
                        o.put("store", l.store);
                        o.put("url", l.url);   
                        o.put("default", l.isDefault);
                        array.put(o);
                    }
                    v.put("link", array);
                } catch (JSONException e) {                
                    e.printStackTrace();
                }
                return v;
            }
        }
        
        public static class Folder extends FavoriteItem{
            public ArrayList<Shortcut> shortcuts = new ArrayList<Shortcut>();
            
            public String dump(){
                StringBuilder sb = new StringBuilder();
                sb.append("\n<folder>\n");
                sb.append(super.dump());
                // Nested shortcuts appear in their own shortcut blocks inside the folder block.
                for(Shortcut c : shortcuts){
                    sb.append(c.dump());
                }
                sb.append("\n</folder>");
                return sb.toString();
            }
        }
        
        public static class Link{
            /**
             * -1 when the no-argument constructor is used and no store is set.
             */
            public int store = -1;
            public String url;
            public boolean isDefault;
            
            public Link() {}
            public Link(int store, String url, boolean isDefault){
                this.store = store;
                this.url = url;
                this.isDefault = isDefault;
            }
            
            public String dump(){
                return "store=" + store + " url=" + url +  " isDefault=" + isDefault;
            }
        }
    }
}
