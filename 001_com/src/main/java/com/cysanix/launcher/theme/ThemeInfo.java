/*
 * Holds one theme's metadata and display settings and carries it three ways: a Parcel, a copy
 * constructor and a pipe-separated string. The Parcel constructor must read fields in exactly the
 * order writeToParcel writes them. unflattenToString maps split positions to fields in the order
 * flattenToString formats them. So a new field must be added at the same position in every path.
 * Equality depends on the type: package name for some types, themeType for the default one.
 */
package com.cysanix.launcher.theme;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

public class ThemeInfo implements Parcelable {
	/**
	 * Compared against ThemeController's theme type constants in equals.
	 */
	public int type;
	
	public String name;
	public String fullPath;
	public String author;
	public String description;
	public long time;
	public int density;
	public String versionName;
	public String versionCode;
	public String packageName;
	public String parentPackageName;
	public int pointColor;
	public int liveback;
	/**
	 * -1 is both the initial value and the fallback unflattenToString uses when this field is
	 * missing or unparsable.
	 */
	public int allappsOpacity = -1;
	public int pageDividerOpacity = -1;
	public float appiconScale = -1f;
	public String themeType;
	/**
	 * A bit set of the FLAG_ constants below; each flag is its own bit, so they combine, e.g. both
	 * set gives 3.
	 */
	public int flag = 0;
	public int appiconGravity;
	
	public static final int FLAG_ONLY_DRAW_BACKGROUND_IN_NOTHEMEDICON = 1;
	public static final int FLAG_SHORTCUT_BUBBLE_ENABLE = 1 << 1;
	
	public int homeMenuBgColor;
	public int homeMenuItemColorNormal;
	public int homeMenuItemColorPress;
	
	/**
	 * Reads in writeToParcel's order. themeType comes after liveback here, not in declaration
	 * order, and both methods must keep that order.
	 */
	private ThemeInfo(Parcel in) {
		this.type = in.readInt();
		this.name = in.readString();
		this.fullPath = in.readString();
		this.author = in.readString();
		this.description = in.readString();
		this.time = in.readLong();
		this.density = in.readInt();
		this.versionName = in.readString();
		this.versionCode = in.readString();
		this.packageName = in.readString();
		this.parentPackageName = in.readString();
		this.pointColor = in.readInt();
		this.liveback = in.readInt();
		this.themeType = in.readString();
		this.allappsOpacity = in.readInt();
		this.pageDividerOpacity = in.readInt();
		this.appiconScale = in.readFloat();
		this.flag = in.readInt();
		this.appiconGravity = in.readInt();
		this.homeMenuBgColor = in.readInt();
		this.homeMenuItemColorNormal = in.readInt();
		this.homeMenuItemColorPress = in.readInt();
	}
	
	public ThemeInfo() {

	}
	
	/**
	 * Copies field by field; the String fields share the same instances, since String is
	 * immutable.
	 */
	public ThemeInfo(ThemeInfo info) {
		this.type = info.type;
		this.name = info.name;
		this.fullPath = info.fullPath;
		this.author = info.author;
		this.description = info.description;
		this.time = info.time;
		this.density = info.density;
		this.versionName = info.versionName;
		this.versionCode = info.versionCode;
		this.packageName = info.packageName;
		this.parentPackageName = info.parentPackageName;
		this.pointColor = info.pointColor;
		this.liveback = info.liveback;
		this.themeType = info.themeType;
		this.allappsOpacity = info.allappsOpacity;
		this.pageDividerOpacity = info.pageDividerOpacity;
		this.appiconScale = info.appiconScale;
		this.flag = info.flag;
		this.appiconGravity = info.appiconGravity;
		this.homeMenuBgColor = info.homeMenuBgColor;
		this.homeMenuItemColorNormal = info.homeMenuItemColorNormal;
		this.homeMenuItemColorPress = info.homeMenuItemColorPress;
	}
	
	/**
	 * Uses the identity hash rather than hashCode, so distinct instances print differently; the
	 * description is left out.
	 */
	public String toString() {
        return "ThemeInfo" + "{"
        		+ Integer.toHexString(System.identityHashCode(this))
        		+ " " + flattenToStringExceptDesc() 
                + "}";
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(this.type);
		out.writeString(this.name);
		out.writeString(this.fullPath);
		out.writeString(this.author);
		out.writeString(this.description);
		out.writeLong(this.time);
		out.writeInt(this.density);
		out.writeString(this.versionName);
		out.writeString(this.versionCode);
		out.writeString(this.packageName);
		out.writeString(this.parentPackageName);
		out.writeInt(this.pointColor);
		out.writeInt(this.liveback);
		out.writeString(this.themeType);
		out.writeInt(this.allappsOpacity);
		out.writeInt(this.pageDividerOpacity);
		out.writeFloat(this.appiconScale);
		out.writeInt(this.flag);
		out.writeInt(this.appiconGravity);
		out.writeInt(this.homeMenuBgColor);
		out.writeInt(this.homeMenuItemColorNormal);
		out.writeInt(this.homeMenuItemColorPress);
	}
	
	@Override
	public boolean equals(Object o) {
		// Returns false for null and for any other class.
		if(o instanceof ThemeInfo == false)
			return false;
		
		boolean rtn = false;
		
		ThemeInfo compare = (ThemeInfo)o;
		// Themes of different types are never equal. APEX and SKP compare package names, and
		// DEFAULT compares themeType. Any other type, or a null key on this side, gives false,
		// even when the object is compared with itself.
		if(this.type == compare.type) {
			switch(this.type) {
			case ThemeController.THEME_TYPE_APEX:
			case ThemeController.THEME_TYPE_SKP:
				if(this.packageName != null)
					rtn = this.packageName.equals(compare.packageName);
				break;
			case ThemeController.THEME_TYPE_DEFAULT:
				if(this.themeType != null)
					rtn = this.themeType.equals(compare.themeType);
				break;
			}
		}
		
		return rtn ;
	}
	
	public static final Parcelable.Creator<ThemeInfo> CREATOR = new Parcelable.Creator<ThemeInfo>() {
		public ThemeInfo createFromParcel(Parcel in) {
			return new ThemeInfo(in);
		}

		public ThemeInfo[] newArray(int size) {
			return new ThemeInfo[size];
		}
	};

	@Override
	public int hashCode() {
		// A constant keeps equal objects hashing alike, as equals requires; as a result every
		// instance shares one hash code.
		return 0;
	}
	
	/**
	 * Formats 21 fields joined by '|' in a fixed order that unflattenToString reads back by
	 * position. Null strings print as "null". Locale.US keeps '.' as the decimal point that
	 * Float.valueOf expects, and %f writes six decimals, e.g. 0.85 becomes 0.850000. With
	 * exceptDesc the description slot is emptied but kept, so later positions do not shift.
	 */
	private String flattenToString(boolean exceptDesc) {
		return String.format(Locale.US, "%d|%s|%s|%s|%s|%d|%d|%s|%s|%s|%d|%d|%s|%d|%d|%f|%d|%d|%d|%d|%d",
				type, name, fullPath, author,
				(exceptDesc)?"":description, 
				time, density, versionName, versionCode, packageName,
				pointColor, liveback, themeType, allappsOpacity, pageDividerOpacity, appiconScale, flag, appiconGravity,
				homeMenuBgColor, homeMenuItemColorNormal, homeMenuItemColorPress);
	}
	
	public String flattenToString() {
		return flattenToString(false);
	}
	
	public String flattenToStringExceptDesc() {
		return flattenToString(true);
	}

	/**
	 * Splits on '|' (escaped, because split takes a regex) and assigns each piece by its index.
	 * String.split drops trailing empty pieces, and a field with no piece keeps its initial value.
	 * Indexes past 20 are ignored. A number that fails to parse takes the given default; e.g. a
	 * non-numeric type piece gives type 6.
	 */
	public static ThemeInfo unflattenToString(String string) {
		String[] splitTexts = string.split("\\|");
		if(splitTexts == null)
			return null;
		
		ThemeInfo ti = new ThemeInfo();
		for(int i=0; i<splitTexts.length; ++i) {
			switch(i) {
			case 0:
				ti.type = IntegerValueOf(splitTexts[0], 6);
				break;
			case 1:
				ti.name = parseString(splitTexts[1]);;
				break;
			case 2:
				ti.fullPath = parseString(splitTexts[2]);
				break;
			case 3:
				ti.author = parseString(splitTexts[3]);
				break;
			case 4:
				ti.description = parseString(splitTexts[4]);
				break;
			case 5:
				ti.time = LongValueOf(splitTexts[5], 0L);
				break;
			case 6:
				ti.density = IntegerValueOf(splitTexts[6], 0);
				break;
			case 7:
				ti.versionName = parseString(splitTexts[7]);
				break;
			case 8:
				ti.versionCode = parseString(splitTexts[8]);
				break;
			case 9:
				ti.packageName = parseString(splitTexts[9]);
				break;
			case 10:
				ti.pointColor = IntegerValueOf(splitTexts[10], 0);
				break;
			case 11:
				ti.liveback = IntegerValueOf(splitTexts[11], 0);
				break;
			case 12:
				ti.themeType = parseString(splitTexts[12]);
				break;
			case 13:
				ti.allappsOpacity = IntegerValueOf(splitTexts[13], -1);
				break;
			case 14:
				ti.pageDividerOpacity = IntegerValueOf(splitTexts[14], -1);
				break;
			case 15:
				ti.appiconScale = FloatValueOf(splitTexts[15], -1f);
				break;
			case 16:
				ti.flag = IntegerValueOf(splitTexts[16], 0);
				break;
			case 17:
				ti.appiconGravity = IntegerValueOf(splitTexts[17], 0);
				break;
			case 18:
				ti.homeMenuBgColor = IntegerValueOf(splitTexts[18], 0);
				break;
			case 19:
				ti.homeMenuItemColorNormal = IntegerValueOf(splitTexts[19], 0);
				break;
			case 20:
				ti.homeMenuItemColorPress = IntegerValueOf(splitTexts[20], 0);
				break;
			}
		}
		return ti;
	}
	
	/**
	 * Integer.valueOf throws NumberFormatException for text that is not a decimal int, including
	 * overflow; either case returns the default.
	 */
	static int IntegerValueOf(String string, int defaultValue) {
		try {
			return Integer.valueOf(string);
		} catch(NumberFormatException e) {
			return defaultValue;
		}
	}
	
	static long LongValueOf(String string, long defaultValue) {
		try {
			return Long.valueOf(string);
		} catch(NumberFormatException e) {
			return defaultValue;
		}
	}
	
	static float FloatValueOf(String string, float defaultValue) {
		try {
			return Float.valueOf(string);
		} catch(NumberFormatException e) {
			return defaultValue;
		}
	}
	
	/**
	 * Turns the literal "null", which %s writes for a null field, back into null; any other text,
	 * including empty, passes through.
	 */
	static String parseString(String str) {
		return (str != null && str.equals("null"))?null:str;
	}
}
