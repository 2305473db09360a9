/*
 * Receives the bitmap of a screenshot taken from a render view.
 */
package com.garvabex.media.callback;

import android.graphics.Bitmap;

public interface OnSnapShotListener {
    void onSnapShot(Bitmap bitmap);
}
