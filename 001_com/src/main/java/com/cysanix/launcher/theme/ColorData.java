/*
 * Holds eight theme color settings as plain int fields and passes them between components as a
 * Parcelable. The Parcel constructor reads the fields in exactly the order writeToParcel writes
 * them, so adding or reordering a field means changing both together. equals compares all eight
 * fields, and set and the copy constructor copy all eight.
 */
package com.cysanix.launcher.theme;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

public class ColorData implements Parcelable {
	public int baseColor;
	public int homeColor;
	public int statusbarColor;
	public int homeTitleColor;
	public int appsTitleColor;
	public int homeTitleShadow;
	public int appsTitleShadow;
	public int statusbarTransparency;
	
	/**
	 * Defaults: base, home and status bar colors are 0, both title colors are Color.WHITE, and
	 * both shadow fields and statusbarTransparency are 1.
	 */
	public ColorData() {
		baseColor = 0;
		homeColor = 0;
		statusbarColor = 0;
		homeTitleColor = Color.WHITE;
		appsTitleColor = Color.WHITE;
		homeTitleShadow = 1;
		appsTitleShadow = 1;
		statusbarTransparency = 1;
	}
	
	public ColorData(Parcel p) {
		baseColor = p.readInt();
		homeColor = p.readInt();
		statusbarColor = p.readInt();
		homeTitleColor = p.readInt();
		appsTitleColor = p.readInt();
		homeTitleShadow = p.readInt();
		appsTitleShadow = p.readInt();
		statusbarTransparency = p.readInt();
	}
	
	/**
	 * Copies field by field through set; cd must not be null.
	 */
	public ColorData(ColorData cd) {
		set(cd);
	}

	public void set(ColorData cd) {
		baseColor = cd.baseColor;
		homeColor = cd.homeColor;
		statusbarColor = cd.statusbarColor;
		homeTitleColor = cd.homeTitleColor;
		appsTitleColor = cd.appsTitleColor;
		homeTitleShadow = cd.homeTitleShadow;
		appsTitleShadow = cd.appsTitleShadow;
		statusbarTransparency = cd.statusbarTransparency;
	}
	
	/**
	 * Every instance hashes to 0, which stays consistent with the field-by-field equals below.
	 */
	public int hashCode() {
		return 0;
	}
	
	public boolean equals(Object o) {
		boolean result;
		
		if (o instanceof ColorData) {
			ColorData cd = (ColorData)o;
			result = baseColor == cd.baseColor
				&& homeColor == cd.homeColor
				&& statusbarColor == cd.statusbarColor
				&& homeTitleColor == cd.homeTitleColor
				&& appsTitleColor == cd.appsTitleColor
				&& homeTitleShadow == cd.homeTitleShadow
				&& appsTitleShadow == cd.appsTitleShadow
				&& statusbarTransparency == cd.statusbarTransparency;
		}
		else {
			// For anything that is not a ColorData, including null, this falls back to Object's
			// identity check, which returns false.
			result = super.equals(o);
		}
		
		return result;
	}
	
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<ColorData> CREATOR = new Parcelable.Creator<ColorData>() {
        public ColorData createFromParcel(Parcel in) {
            return new ColorData(in);
        }

        public ColorData[] newArray(int size) {
            return new ColorData[size];
        }
    };

	public void writeToParcel(Parcel p, int flags) {
		p.writeInt(baseColor);
		p.writeInt(homeColor);
		p.writeInt(statusbarColor);
		p.writeInt(homeTitleColor);
		p.writeInt(appsTitleColor);
		p.writeInt(homeTitleShadow);
		p.writeInt(appsTitleShadow);
		p.writeInt(statusbarTransparency);
	}
	
	/**
	 * Logs all eight fields at info level under the tag ColorData.
	 */
	public void dump() {
		Log.i("ColorData", "base=" + baseColor
				+ " home=" + homeColor
				+ " statusbar=" + statusbarColor
				+ " hometitle=" + homeTitleColor
				+ " appstitle=" + appsTitleColor
				+ " homeshadow=" + homeTitleShadow
				+ " appsshadow=" + appsTitleShadow
				+ "statusbarTransparency="+statusbarTransparency);
	}
	
}
