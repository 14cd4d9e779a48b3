/*
 * Builds a view intent for a local file, typed by the MIME type the platform maps to its
 * lowercased extension, or the wildcard type when none is known.
 */
package com.base.app.core.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;

public class IntentUtils {

    /**
     * 打开文件的Intent，MIME类型由扩展名得出，未知时为任意类型。
     */
    public static Intent getOpenFileIntent(Context context, File file) {
        String name = file.getName();
        // With no dot, lastIndexOf gives -1 and the whole name is taken as the extension;
        // "notes.PDF" gives "pdf".
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (type == null) {
            type = "*/*";
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), type);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }
}
