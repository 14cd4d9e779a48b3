/*
 * Stand-in for the HiPermission library (me.weyye.hipermission), which no registry serves: one
 * permission to check, with the name and icon that describe it.
 */
package me.weyye.hipermission;

public class PermissionItem {

    public String permission;
    public String permissionName;
    public int permissionIconRes;

    public PermissionItem(String permission, String permissionName, int permissionIconRes) {
        this.permission = permission;
        this.permissionName = permissionName;
        this.permissionIconRes = permissionIconRes;
    }
}
