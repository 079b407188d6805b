/*
 * Holds metadata for one theme package and carries it across Parcels. makeThemePackageInfo builds
 * an instance by scanning a text blob with regular expressions for simple tag pairs, preferring
 * theme-name and theme-description tags suffixed with the default locale's two-letter code. A
 * result without a theme name is returned as null. writeToParcel and the Parcel constructor handle
 * the same eight fields in the same order; packageType is not parceled and comes back empty.
 */
package com.prinedex.theme.sskin;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ThemePackageInfo implements Parcelable {
    private static final String TAG = "ThemePackageInfo";

    /**
     * packageName is the only field ApkThemePackage.isValid fills in.
     */
    public String packageName = "";
    public String label = "";
    public int versionCode;
    public String versionName = "1.0";
    public long lastModified = 0;
    
    public String description = "";
    public String marketType = "";
    public String parentPkgName = "";
    public String packageType = "";
    
    public ThemePackageInfo() {
        
    }

    /**
     * Reads must follow writeToParcel's order exactly, or each later field receives the wrong
     * value.
     */
    private ThemePackageInfo(Parcel in) {
        packageName = in.readString();
        label = in.readString();
        versionCode = in.readInt();
        versionName = in.readString();
        lastModified = in.readLong();
        description = in.readString();
        marketType = in.readString();
        parentPkgName = in.readString();
    }

    /**
     * Logs every field at debug level, including packageType, which parceling drops.
     */
    public void dump() {
        Log.d(TAG, "--ThemePackageInfo dump BEGIN--");
        Log.d(TAG, "packageName : " + packageName);
        Log.d(TAG, "label : " + label);
        Log.d(TAG, "versionCode : " + versionCode);
        Log.d(TAG, "versionName : " + versionName);
        Log.d(TAG, "lastModifiedDate : " + lastModified);
        Log.d(TAG, "description : " + description);
        Log.d(TAG, "marketType : " + marketType);
        Log.d(TAG, "parentPkgName : " + parentPkgName);
        Log.d(TAG, "packageType : " + packageType);
        Log.d(TAG, "--ThemePackageInfo dump END--");
    }

    @Override
    public int describeContents() {
        // 0 declares no file descriptors among the parceled contents.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(label);
        dest.writeInt(versionCode);
        dest.writeString(versionName);
        dest.writeLong(lastModified);
        dest.writeString(description);
        dest.writeString(marketType);
        dest.writeString(parentPkgName);
    }

    /**
     * Parcelable requires this static CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<ThemePackageInfo> CREATOR = new Creator<ThemePackageInfo>() {
        @Override
        public ThemePackageInfo createFromParcel(Parcel in) {
            return new ThemePackageInfo(in);
        }

        @Override
        public ThemePackageInfo[] newArray(int size) {
            return new ThemePackageInfo[size];
        }
    };
    
    /**
     * packageName and lastModified are copied as given; every other field comes from data, and
     * tags not found leave their defaults.
     */
    public static ThemePackageInfo makeThemePackageInfo(String packageName, String data, long lastModified) {
        // fields that are not found keep their default values
        String versionName = "1.0";
        int versionCode = 0;
        String themeName = null;
        String description = "";
        String marketType = "";
        String parentPkgName = "";
        String packageType = "";
        // The first two characters of the locale string, so "ko_KR" gives "ko" and the patterns
        // look for tags such as "theme-name_ko".
        String lang = Locale.getDefault().toString().substring(0, 2);

        // Each pattern is lazy and, without DOTALL, '.' stops at line ends, so a value must sit on
        // one line; only the first occurrence counts.
        Pattern pattern_versionName = Pattern.compile("<versionName>(.+?)</versionName>");
        Pattern pattern_versionCode = Pattern.compile("<versionCode>(.+?)</versionCode>");
        Pattern pattern_themeName_withLang = Pattern.compile("<theme-name_" + lang + ">(.+?)</theme-name_" + lang + ">");
        Pattern pattern_themeName = Pattern.compile("<theme-name>(.+?)</theme-name>");
        Pattern pattern_description_withLang = Pattern.compile("<theme-description_" + lang + ">(.+?)</theme-description_" + lang + ">");
        Pattern pattern_description = Pattern.compile("<theme-description>(.+?)</theme-description>");
        Pattern pattern_description_withEN = Pattern.compile("<theme-description_en>(.+?)</theme-description_en>");
        Pattern pattern_marketType = Pattern.compile("<marketType>(.+?)</marketType>");
        Pattern pattern_parentPkgName = Pattern.compile("<parentPkgName>(.+?)</parentPkgName>");
        Pattern pattern_packageType = Pattern.compile("<packageType>(.+?)</packageType>");
        
        Matcher matcher = null;
        
        matcher = pattern_versionName.matcher(data);
        if (matcher.find()) {
            versionName = matcher.group(1);
        }

        matcher = pattern_versionCode.matcher(data);
        if (matcher.find()) {
            try {
                // A non-numeric value such as "1a" is ignored and versionCode stays 0.
                versionCode = Integer.parseInt(matcher.group(1));
            } catch (NumberFormatException e) {
            }
        }

        // With lang "de" and only "<theme-name>Ocean</theme-name>" present, the label becomes
        // "Ocean".
        matcher = pattern_themeName_withLang.matcher(data);
        if (matcher.find()) {
            themeName = matcher.group(1);
        } else {
            matcher = pattern_themeName.matcher(data);
            if (matcher.find()) {
                themeName = matcher.group(1);
            }
        }

        // Description falls back from the locale tag to the unsuffixed tag, then to the English
        // tag, and otherwise stays "".
        matcher = pattern_description_withLang.matcher(data);
        if (matcher.find()) {
            description = matcher.group(1);
        } else {
            matcher = pattern_description.matcher(data);
            if (matcher.find()) {
                description = matcher.group(1);
            } else {
                matcher = pattern_description_withEN.matcher(data);
                if (matcher.find()) {
                    description = matcher.group(1);
                }
            }
        }
        
        matcher = pattern_marketType.matcher(data);
        if (matcher.find()) {
            marketType = matcher.group(1);
        }

        matcher = pattern_parentPkgName.matcher(data);
        if (matcher.find()) {
            parentPkgName = matcher.group(1);
        }

        matcher = pattern_packageType.matcher(data);
        if (matcher.find()) {
            packageType = matcher.group(1);
        }
        
        ThemePackageInfo tpi = new ThemePackageInfo();
        tpi.packageName = packageName;
        tpi.versionName = versionName;
        tpi.versionCode = versionCode;
        // label may be null here when neither theme-name pattern matched.
        tpi.label = themeName;
        tpi.description = description;
        tpi.marketType = marketType;
        tpi.parentPkgName = parentPkgName;
        tpi.lastModified = lastModified;
        tpi.packageType = packageType;
        // A missing or empty theme name discards everything parsed, so callers must handle a null
        // result.
        if (tpi.label == null || tpi.label.length() <= 0) {
            Log.w(TAG, "xml data extraction failed.");
            tpi = null;
        }
        return tpi;
    }

}
