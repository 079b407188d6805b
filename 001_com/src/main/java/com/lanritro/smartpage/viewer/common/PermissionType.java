/*
 * Pairs each runtime permission string with its title, description and icon resources, and looks
 * up the entry for a given permission string.
 */
package com.lanritro.smartpage.viewer.common;

import com.lanritro.smartpage.viewer.R;

public enum PermissionType {
    READ_PHONE_STATE("android.permission.READ_PHONE_STATE", R.string.permission_notice_phone_name, R.string.permission_notice_phone_description, R.drawable.call),
    READ_CONTACTS("android.permission.READ_CONTACTS", R.string.permission_notice_contacts_name, R.string.permission_notice_contacts_description, R.drawable.address),
    READ_SMS("android.permission.READ_SMS", R.string.permission_notice_sms_name, R.string.permission_notice_sms_description, R.drawable.sms),
    RECORD_AUDIO("android.permission.RECORD_AUDIO", R.string.permission_notice_microphone_name, R.string.permission_notice_microphone_description, R.drawable.icons),
    CAMERA("android.permission.CAMERA", R.string.permission_notice_camera_name, R.string.permission_notice_camera_description, R.drawable.camera),
    READ_EXTERNAL_STORAGE("android.permission.READ_EXTERNAL_STORAGE", R.string.permission_notice_storage_name, R.string.permission_notice_storage_description, R.drawable.storage);

    private int iconResId;
    private String permissionName;
    private int titleResId;
    private int descriptionResId;

    /**
     * Arguments come in the order name, title, description, icon, so the icon is the last value in
     * each constant even though its field is declared first.
     */
    PermissionType(String permissionName, int titleResId, int descriptionResId, int iconResId) {
        this.permissionName = permissionName;
        this.titleResId = titleResId;
        this.descriptionResId = descriptionResId;
        this.iconResId = iconResId;
    }

    /**
     * Scans the constants in order for an exact string match and returns null when none matches;
     * name must not be null, because equals is called on it.
     */
    public static PermissionType getPermission(String name){
        for (int i = 0; i < values().length; i++) {
            if(name.equals(values()[i].getPermissionName())){
                return values()[i];
            }
        }

        return null;
    }

    public String getPermissionName(){
        return permissionName;
    }

    /**
     * Returns the id of the description string resource, not the text itself.
     */
    public int getDescrpition(){
        return descriptionResId;
    }

    public int getTitle(){
        return titleResId;
    }

    public int getResId(){
        return iconResId;
    }
}
