/*
 * Builds a SurfaceView for IRenderView and forwards its SurfaceHolder callbacks to the render
 * status listener: creation passes the holder's Surface, size changes and destruction pass no
 * surface. Rotation is refused by returning false, and screenshots copy the SurfaceView's pixels
 * with PixelCopy.
 */
package com.garvabex.media.view.display;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.PixelCopy;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.garvabex.media.view.IVideoView;

/**
 * Draws the video on a SurfaceView, which can't rotate; screenshots are copied off its surface.
 */
public class SurfaceRenderView extends IRenderView {

    private SurfaceView surfaceView;

    public SurfaceRenderView(ViewGroup parentView) {
        super(parentView);
    }

    @Override
    protected View createRenderView(Context context) {
        // Kept in a field because getBitmap reads it, so getBitmap needs createRenderView to have
        // run first.
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                if (mOnRenderStatusListener != null) mOnRenderStatusListener.onSurfaceCreated(holder.getSurface());
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                if (mOnRenderStatusListener != null) mOnRenderStatusListener.onSurfaceSizeChanged();
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                if (mOnRenderStatusListener != null) mOnRenderStatusListener.onSurfaceDestroy();
            }
        });
        return surfaceView;
    }

    @Override
    protected boolean rotateRenderView(IVideoView.RotateMode rotateMode) {
        // False whatever the mode: the view is never rotated.
        return false;
    }

    @Override
    public void getBitmap() {
        // Math.max keeps the bitmap at least 1 by 1, since createBitmap throws on a zero size, for
        // example before the view has been laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(surfaceView.getWidth(), 1),
                Math.max(surfaceView.getHeight(), 1), Bitmap.Config.ARGB_8888);
        // The listener gets the bitmap whatever result code the copy reports, on the main thread
        // through the main looper's Handler.
        PixelCopy.request(surfaceView, bitmap, result -> {
            if (mOnRenderStatusListener != null) mOnRenderStatusListener.onScreenshot(bitmap);
        }, new Handler(Looper.getMainLooper()));
    }

    /** A SurfaceView's surface goes with the view, so there is nothing to keep. */
    @Override
    public void setSurfaceReuse(boolean reuse) {
    }
}
