/*
 * Mutable holder for one permission entry: a display name, a description, the permission string
 * and an icon resource id. All four are set by the constructor and can be changed through plain
 * setters.
 */
package com.lanritro.smartpage.viewer.contents.cards;

public class PermissionItem {
    private String name = null;
    private String description = null;
    private String permission = null;
    /**
     * The class's single constructor overwrites these initial values, so -1 remains only if a
     * caller passes it.
     */
    private int iconResourceId = -1;

    public PermissionItem(String _name, String _description, String _permission, int _iconResourceId) {
        this.name = _name;
        this.description = _description;
        this.permission = _permission;
        this.iconResourceId = _iconResourceId;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String _name) {
        this.name = _name;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String _description) {
        this.description = _description;
    }

    public String getPermission() {
        return this.permission;
    }

    public void setPermission(String _permission) {
        this.permission = _permission;
    }

    public int getIconResourceId() {
        return iconResourceId;
    }

    public void setIconResourceId(int _iconResourceId) {
        this.iconResourceId = _iconResourceId;
    }
}
