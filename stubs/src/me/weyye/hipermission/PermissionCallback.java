/*
 * Stand-in for the HiPermission library (me.weyye.hipermission), which no registry serves: the
 * outcome of a permission check. HiPermission calls onFinish or onDeny; onClose and onGuarantee
 * belong to the permission dialog, which the stand-in does not show.
 */
package me.weyye.hipermission;

public interface PermissionCallback {

    void onClose();

    void onFinish();

    void onDeny(String permission, int position);

    void onGuarantee(String permission, int position);
}
