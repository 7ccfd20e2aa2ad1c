package com.veldetra.mybirthdays.Objects;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Turns a picked photo's URI into the file path that is stored for the person.
 */
public class ImageRealPathClass {

    /**
     * The file path behind the URI: the path itself for a file:// URI, otherwise the MediaStore
     * DATA column of its row. When the provider gives no path, the URI text itself is returned,
     * so the stored photo is never null (editing the person reads it again).
     */
    public String getRealPath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = uri.toString();
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            if (cursor.moveToFirst() && index >= 0 && !cursor.isNull(index)) {
                path = cursor.getString(index);
            }
            cursor.close();
        }
        return path;
    }
}
