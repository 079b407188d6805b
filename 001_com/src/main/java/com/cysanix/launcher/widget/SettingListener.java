package com.cysanix.launcher.widget;

/**
 * Marks a settings screen (the theme settings) that the widget screens may hand settings changes to.
 */
public interface SettingListener {
}
