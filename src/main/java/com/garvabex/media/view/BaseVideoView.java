/*
 * Keeps a render view inside this FrameLayout, built on demand, and forwards its events: surface
 * creation and destruction go to the subclass's onSurfaceChanged, screenshots go to every
 * OnSnapShotListener. The scale mode, rotate mode and render type are stored here first and pushed
 * to the render view whenever one exists, so a view built later by checkRenderView starts with the
 * latest settings. Changing the render type drops the current view, and the next checkRenderView
 * builds the new kind. Quality and line choices go straight to the player from getVideoPlayer.
 */
package com.garvabex.media.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Surface;
import android.widget.FrameLayout;

import com.garvabex.media.callback.OnSnapShotListener;
import com.garvabex.media.view.display.IRenderView;
import com.garvabex.media.view.display.SurfaceRenderView;
import com.garvabex.media.view.display.TextureRenderView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The frame a video is drawn in: it holds a render view of the chosen type, sizes it to the video
 * with the scale and rotate modes, hands its surface to the player through onSurfaceChanged and
 * its screenshots to the OnSnapShotListeners.
 */
public abstract class BaseVideoView extends FrameLayout implements IVideoView {

    private RenderViewType renderViewType = RenderViewType.TextureView;
    private IRenderView renderView;
    private ScaleMode scaleMode = ScaleMode.SCALE_ASPECT_FILL;
    private RotateMode rotateMode = RotateMode.ROTATE_0;
    /**
     * Copy-on-write, so listeners can be added or removed while a screenshot is being handed out
     * without a ConcurrentModificationException.
     */
    private final List<OnSnapShotListener> snapShotListeners = new CopyOnWriteArrayList<>();

    public BaseVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The player draws on this surface; null when the render view lost it. */
    protected abstract void onSurfaceChanged(Surface surface);

    @Override
    public void setRenderViewType(RenderViewType renderViewType) {
        // Null and the current type are ignored, so setting the same type again doesn't tear down
        // a working surface.
        if (renderViewType != null && renderViewType != this.renderViewType) {
            this.renderViewType = renderViewType;
            // Only releases; the new kind of view is built on the next checkRenderView, for
            // example from getScreenshot.
            releaseRenderView();
        }
    }

    /** Makes the render view when there is none yet. */
    protected void checkRenderView() {
        if (renderView != null) {
            return;
        }
        // Any type other than SurfaceView, including the default TextureView, gives a
        // TextureRenderView.
        renderView = renderViewType == RenderViewType.SurfaceView
                ? new SurfaceRenderView(this) : new TextureRenderView(this);
        renderView.initView();
        renderView.setOnRenderStatusListener(new IRenderView.OnRenderStatusListener() {
            @Override
            public void onSurfaceCreated(Surface surface) {
                onSurfaceChanged(surface);
            }

            @Override
            public void onSurfaceSizeChanged() {
            }

            @Override
            public void onSurfaceDestroy() {
                onSurfaceChanged(null);
            }

            @Override
            public void onScreenshot(Bitmap bitmap) {
                for (OnSnapShotListener listener : snapShotListeners) {
                    listener.onSnapShot(bitmap);
                }
            }
        });
        renderView.setScaleMode(scaleMode);
        renderView.setRotateMode(rotateMode);
        // Uses the size already known, so a view rebuilt during playback is fitted at once.
        renderView.setVideoSize(getVideoWidth(), getVideoHeight(), getVideoRotate());
        // Comes last, after the listener and every setting are in place.
        renderView.attachView();
    }

    protected void releaseRenderView() {
        if (renderView != null) {
            // Taking the view away destroys its surface, which reaches onSurfaceChanged(null).
            renderView.detachView();
            // Nulled so the next checkRenderView makes a fresh view.
            renderView = null;
        }
    }

    protected void setVideoSize(int width, int height) {
        // With no render view the size isn't stored here; checkRenderView reads it again from
        // getVideoWidth and getVideoHeight.
        if (renderView != null) {
            renderView.setVideoSize(width, height, getVideoRotate());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (renderView != null) {
            // Lets the render view fit the video again to the new frame size.
            renderView.parentSizeChanged();
        }
    }

    @Override
    public void setScaleMode(ScaleMode scaleMode) {
        // Stored even without a render view, so checkRenderView applies it later.
        this.scaleMode = scaleMode;
        if (renderView != null) {
            renderView.setScaleMode(scaleMode);
        }
    }

    @Override
    public void setRotateMode(RotateMode rotateMode) {
        // Stored even without a render view, so checkRenderView applies it later.
        this.rotateMode = rotateMode;
        if (renderView != null) {
            renderView.setRotateMode(rotateMode);
        }
    }

    /** The frame arrives later, on the main thread, through the OnSnapShotListeners. */
    @Override
    public void getScreenshot() {
        // Builds the render view if needed, so getBitmap always has a view to read.
        checkRenderView();
        renderView.getBitmap();
    }

    @Override
    public void selectVideoQuality(int quality) {
        // Without a player the choice is dropped.
        if (getVideoPlayer() != null) {
            getVideoPlayer().selectVideoQuality(quality);
        }
    }

    @Override
    public void selectVideoLine(String lineName) {
        if (getVideoPlayer() != null) {
            getVideoPlayer().selectVideoLine(lineName);
        }
    }

    public void setZOrderOnTop(boolean onTop) {
        // Without a render view the call has no effect and, unlike scale and rotate, is not stored
        // for later.
        if (renderView != null) {
            renderView.setZOrderOnTop(onTop);
        }
    }

    @Override
    public void addOnSnapShotListener(OnSnapShotListener onShotListener) {
        // Null is skipped; adding the same listener twice makes it get each screenshot twice.
        if (onShotListener != null) {
            snapShotListeners.add(onShotListener);
        }
    }

    @Override
    public void removeOnSnapShotListener(OnSnapShotListener onShotListener) {
        // Removes one occurrence; an absent listener changes nothing.
        snapShotListeners.remove(onShotListener);
    }

    public void onDestroy() {
        // Clears only the snapshot listeners; the render view stays until releaseRenderView.
        snapShotListeners.clear();
    }
}
