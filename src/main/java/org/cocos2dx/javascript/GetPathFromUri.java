package org.cocos2dx.javascript;

import android.content.Context;
import android.net.Uri;

/**
 * Turns the URI a picker returns into a file path, as NativeUtils does for the camera's URI: file
 * URIs directly, media and download documents and other content URIs through the media store's
 * data column. Null when nothing is found.
 */
public class GetPathFromUri {

    public static String getPath(Context context, Uri uri) {
        return uri == null ? null : NativeUtils.getInstance().changeUriToPath(uri);
    }
}
