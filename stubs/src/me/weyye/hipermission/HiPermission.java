/*
 * Stand-in for the HiPermission library (me.weyye.hipermission), which no registry serves: asks
 * the system whether the listed permissions are granted and gives exactly one callback. It shows
 * no dialog, so the title, message and animation style are not used.
 */
package me.weyye.hipermission;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.List;

public class HiPermission {

    private final Context context;
    private List<PermissionItem> permissions;

    private HiPermission(Context context) {
        this.context = context;
    }

    public static HiPermission create(Context context) {
        return new HiPermission(context);
    }

    public HiPermission title(String title) {
        return this;
    }

    public HiPermission permissions(List<PermissionItem> permissions) {
        this.permissions = permissions;
        return this;
    }

    public HiPermission msg(String msg) {
        return this;
    }

    public HiPermission animStyle(int styleResId) {
        return this;
    }

    /**
     * onFinish when every permission is granted, otherwise onDeny for the first one missing.
     */
    public void checkMutiPermission(PermissionCallback callback) {
        if (permissions != null) {
            for (int i = 0; i < permissions.size(); i++) {
                String permission = permissions.get(i).permission;
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    callback.onDeny(permission, i);
                    return;
                }
            }
        }
        callback.onFinish();
    }
}
