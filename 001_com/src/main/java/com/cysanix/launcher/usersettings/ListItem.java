package com.cysanix.launcher.usersettings;

/**
 * A row of a settings list under the name the theme screens use; it is a SettingItem.
 */
public class ListItem extends SettingItem {
}
