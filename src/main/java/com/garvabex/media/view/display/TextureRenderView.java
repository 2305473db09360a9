/*
 * Builds a TextureView for IRenderView, wraps each new SurfaceTexture in a Surface it owns and
 * forwards surface events to the render status listener. Rotation turns the view itself by the
 * mode's value. A screenshot reads the texture back, or draws the view into a bitmap when that
 * gives nothing.
 */
package com.garvabex.media.view.display;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.garvabex.media.view.IVideoView;

/**
 * Draws the video on a TextureView, which can rotate and be read back as a bitmap.
 */
public class TextureRenderView extends IRenderView {

    private TextureView textureView;
    /**
     * Owned here: made when a texture appears, released when it is destroyed.
     */
    private Surface surface;
    /**
     * Decides, through the return value of onSurfaceTextureDestroyed, whether the TextureView
     * releases the texture or leaves it alive.
     */
    private boolean surfaceReuse;

    public TextureRenderView(ViewGroup parentView) {
        super(parentView);
    }

    @Override
    protected View createRenderView(Context context) {
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                // A new Surface for each new texture; the previous one was released on destroy.
                surface = new Surface(surfaceTexture);
                if (mOnRenderStatusListener != null) mOnRenderStatusListener.onSurfaceCreated(surface);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
                if (mOnRenderStatusListener != null) mOnRenderStatusListener.onSurfaceSizeChanged();
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                // The listener hears of the loss before the Surface is released, so the player can
                // stop drawing on it first.
                if (mOnRenderStatusListener != null) mOnRenderStatusListener.onSurfaceDestroy();
                if (surface != null) surface.release();
                surface = null;
                // True lets TextureView release the SurfaceTexture itself; false, with reuse on,
                // leaves it alive and its release to the app.
                return !surfaceReuse;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
            }
        });
        return textureView;
    }

    @Override
    protected boolean rotateRenderView(IVideoView.RotateMode rotateMode) {
        // setRotation takes degrees, so the mode's value is used as an angle in degrees.
        textureView.setRotation(rotateMode.getValue());
        return true;
    }

    /** The current frame; without a frame on the texture yet, what the view draws. */
    @Override
    public void getBitmap() {
        // Posted so the read and the draw run on the UI thread of the view.
        textureView.post(() -> {
            // isAvailable guards the read, since no texture means no frame; a null result from
            // getBitmap also falls through to drawing.
            Bitmap bitmap = textureView.isAvailable() ? textureView.getBitmap() : null;
            if (bitmap == null) {
                // Math.max keeps the bitmap at least 1 by 1, since createBitmap throws on a zero
                // size before layout.
                bitmap = Bitmap.createBitmap(Math.max(textureView.getWidth(), 1),
                        Math.max(textureView.getHeight(), 1), Bitmap.Config.ARGB_8888);
                textureView.draw(new Canvas(bitmap));
            }
            if (mOnRenderStatusListener != null) mOnRenderStatusListener.onScreenshot(bitmap);
        });
    }

    @Override
    public void setSurfaceReuse(boolean reuse) {
        surfaceReuse = reuse;
    }
}
