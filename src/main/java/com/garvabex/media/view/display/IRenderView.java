/*
 * Places a render view that a subclass creates inside a parent ViewGroup and sizes it, centred,
 * from the video size, the video's own rotation, a rotate mode and a scale mode. initView must run
 * first, because attach, detach, rounding and z-order do nothing while no child exists. attachView
 * adds the child with 1x1 params, and updateViewParams then computes real layout params; video
 * size, scale, rotate and parent-size changes each recompute them. Subclasses supply the view,
 * whether rotation swaps axes, screenshots and surface reuse.
 */
package com.garvabex.media.view.display;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Outline;
import android.graphics.Rect;
import android.os.Build;
import android.os.Looper;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

import com.garvabex.media.PLog;
import com.garvabex.media.view.IVideoView;

public abstract class IRenderView {
    private final ViewGroup mParent;
    private View mChildView;

    /**
     * Starts as SCALE_ASPECT_FILL and the setter ignores null, so it is never null; the same holds
     * for the rotate mode, which starts at ROTATE_0.
     */
    private IVideoView.ScaleMode mScaleMode;
    private IVideoView.RotateMode mRotateMode;
    /**
     * Size of the child's params at attach time, and also the parent measurement that
     * updateViewParams treats as not yet laid out on that axis.
     */
    private final int DEFAULT_SIZE = 1;
    /**
     * Zero width or height means the video size is unknown, and updateViewParams then leaves the
     * layout alone.
     */
    private int mVideoWidth = 0;
    private int mVideoHeight = 0;
    private int mVideoRotate = 0;

    protected OnRenderStatusListener mOnRenderStatusListener;

    IRenderView(ViewGroup parentView) {
        mParent = parentView;
        mScaleMode = IVideoView.ScaleMode.SCALE_ASPECT_FILL;
        mRotateMode = IVideoView.RotateMode.ROTATE_0;
        PLog.d(" new IDisplayView()");
    }

    public void initView() {
        mChildView = createRenderView(mParent.getContext());
    }

    public void parentSizeChanged() {
        runOnUiThread(this::updateViewParams);
    }

    /**
     * The fields are written on the calling thread; the layout is recomputed on the main thread,
     * later if it has to be posted.
     */
    public void setVideoSize(int videoWidth, int videoHeight, int videoRotate) {
        mVideoWidth = videoWidth;
        mVideoHeight = videoHeight;
        mVideoRotate = videoRotate;
        runOnUiThread(() -> {
            PLog.d("IRenderView->setVideoSize");
            updateViewParams();
        });
    }

    public void setScaleMode(IVideoView.ScaleMode mode) {
        setScaleModeInner(mode);
        runOnUiThread(() -> {
            PLog.d("IRenderView->setScaleMode");
            updateViewParams();
        });
    }

    private void setScaleModeInner(IVideoView.ScaleMode mode) {
        if (mode != null) {
            mScaleMode = mode;
        }
    }

    /**
     * Unlike setScaleMode, this recomputes on the calling thread rather than through
     * runOnUiThread.
     */
    public void setRotateMode(IVideoView.RotateMode mode) {
        setRotateModeInner(mode);
        updateViewParams();
    }

    private void setRotateModeInner(IVideoView.RotateMode mode) {
        if (mode != null) {
            mRotateMode = mode;
        }
    }

    /**
     * 设置圆角大小
     * @param radius 圆角大小
     */
    public void setRoundCorner(final float radius) {
        if (mChildView == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ViewOutlineProvider viewOutlineProvider = new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    // The outline is the view's visible on-screen width and height, placed at its
                    // own top-left with zero margins, so clipping rounds that rectangle by radius.
                    Rect rect = new Rect();
                    view.getGlobalVisibleRect(rect);
                    int leftMargin = 0;
                    int topMargin = 0;
                    Rect selfRect = new Rect(leftMargin, topMargin,
                            rect.right - rect.left - leftMargin, rect.bottom - rect.top - topMargin);
                    outline.setRoundRect(selfRect, radius);
                }
            };
            mChildView.setOutlineProvider(viewOutlineProvider);
            mChildView.setClipToOutline(true);
        }
    }

    /**
     * 设置是否置于顶层显示
     * @param show 是否置顶
     */
    public void setZOrderOnTop(boolean show) {
        if (mChildView == null) {
            return;
        }
        if (mChildView instanceof SurfaceView) {
            ((SurfaceView) mChildView).setZOrderOnTop(show);
            ((SurfaceView) mChildView).setZOrderMediaOverlay(show);
        }
    }

    private void updateViewParams() {
        if (mParent == null) {
            return;
        }

        // Layout waits until both the video size and the parent's measured size are non-zero; a
        // later size or parent change tries again.
        if (mVideoHeight == 0 || mVideoWidth == 0) {
            PLog.d("IRenderView->updateViewParams 未获取到视频宽高,暂不计算");
            return;
        }
        PLog.d("IRenderView->updateViewParams mVideoWidth=" + mVideoWidth + ",=mVideoHeight" + mVideoHeight);

        int measuredWidth = mParent.getMeasuredWidth();
        int measuredHeight = mParent.getMeasuredHeight();
        if (measuredWidth == 0 || measuredHeight == 0) {
            PLog.d("IRenderView->updateViewParams 未获取到父View宽高,暂不计算");
            return;
        }

        // Width and height are swapped only when the total, taken modulo 360, is 90 or 270. For
        // example, video 90 plus mode 0 turns a 1080x1920 parent into 1920x1080, and so does 270
        // plus 180, while a total of 360 does not swap.
        if (rotateRenderView(mRotateMode)) {
            int totalRotate = (mVideoRotate + mRotateMode.getValue()) % 360;
            if (totalRotate == 90 || totalRotate == 270) {
                measuredWidth = mParent.getMeasuredHeight();
                measuredHeight = mParent.getMeasuredWidth();
            }
        }
        PLog.d("IRenderView->父View宽高,measuredWith=" + measuredWidth + " measuredHeight=" + measuredHeight);

        // 父View仍是初始尺寸时先按视频尺寸计算
        int height = measuredHeight == DEFAULT_SIZE ? mVideoHeight : measuredHeight;
        int width = measuredWidth == DEFAULT_SIZE ? mVideoWidth : measuredWidth;

        // The branch depends on which parent axes were placeholders. With none, getAspectRatio is
        // used. With only width, width comes from height, e.g. height 1000 and video 1920x1080
        // give (int)(1000/1080*1920) = 1777. With only height, height comes from width. With both,
        // the raw video size is kept. Scale-to-fill keeps the measured axes and uses MATCH_PARENT
        // or WRAP_CONTENT for placeholders.
        if (mScaleMode == IVideoView.ScaleMode.SCALE_TO_FILL) {
            if (width != measuredWidth) {
                width = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            if (height != measuredHeight) {
                height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
        } else if (width == measuredWidth && height == measuredHeight) {
            int[] aspectRatio = getAspectRatio(measuredWidth, measuredHeight);
            width = aspectRatio[0];
            height = aspectRatio[1];
        } else if (width != measuredWidth && height == measuredHeight) {
            // 按视频宽高比由高度计算宽度
            width = (int) (height * 1.0f / mVideoHeight * mVideoWidth);
        } else if (width == measuredWidth) {
            // 按视频宽高比由宽度计算高度
            height = (int) (width * 1.0f / mVideoWidth * mVideoHeight);
        }
        PLog.d("IRenderView->计算View的最终大小,width=" + width + " height=" + height);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.width = width;
        lp.height = height;
        lp.gravity = Gravity.CENTER;
        // Params apply only while the child sits in this parent, so a recompute before attachView
        // or after detachView changes nothing.
        if (mChildView.getParent() == mParent) {
            mChildView.setLayoutParams(lp);
        }
    }

    /**
     * Fits the video into width by height keeping its ratio. It scales by the width ratio if the
     * scaled height fits, otherwise by the height ratio, so the result never exceeds the box.
     * Example: box 1080x1920 and video 1920x1080 give width ratio 0.5625; height 607.5 fits, so
     * the result is 1080x607.
     */
    private int[] getAspectRatio(int width, int height) {
        float widthRatio = 1.0f * width / mVideoWidth;
        float heightRatio = 1.0f * height / mVideoHeight;
        int[] v = new int[] {0, 0};
        // Aspect fill with a video smaller on both axes scales up by the same rule as the general
        // case below.
        if (mScaleMode == IVideoView.ScaleMode.SCALE_ASPECT_FILL && mVideoWidth < width
                && mVideoHeight < height) {
            //小于边界尺寸 居中放大
            if (mVideoHeight * widthRatio <= height) {
                v[0] = width;
                v[1] = (int)(mVideoHeight * widthRatio);
            } else {
                v[0] = (int)(mVideoWidth * heightRatio);
                v[1] = height;
            }
            return v;
        }
        // Aspect fit with a video no larger than the box keeps the video's own size, e.g. 640x360
        // in 1080x1920 stays 640x360.
        if (mScaleMode == IVideoView.ScaleMode.SCALE_ASPECT_FIT && mVideoWidth <= width
                && mVideoHeight <= height) {
            //小于边界尺寸 原大小
            v[0] = mVideoWidth;
            v[1] = mVideoHeight;
            return v;
        }
        if (mVideoHeight * widthRatio <= height) {
            v[0] = width;
            v[1] = (int)(mVideoHeight * widthRatio);
        } else {
            v[0] = (int)(mVideoWidth * heightRatio);
            v[1] = height;
        }
        return v;
    }

    public void attachView() {
        if (mChildView == null) {
            return;
        }
        runOnUiThread(() -> {
            PLog.d("IRenderView->attachView");
            ViewGroup.LayoutParams layoutParams =
                    new ViewGroup.LayoutParams(DEFAULT_SIZE, DEFAULT_SIZE);
            // Index 0 puts the child first in the parent's drawing order; the 1x1 params hold
            // until updateViewParams replaces them.
            mParent.addView(mChildView, 0, layoutParams);
            setScaleModeInner(mScaleMode);
            setRotateModeInner(mRotateMode);
            updateViewParams();
        });
    }

    public void detachView() {
        if (mChildView == null) {
            return;
        }
        runOnUiThread(() -> {
            if (mChildView.getParent() == mParent) {
                mParent.removeView(mChildView);
            }
        });
    }

    protected abstract View createRenderView(Context context);

    /**
     * When this returns false, the parent's width and height are used unswapped whatever the
     * rotation.
     */
    protected abstract boolean rotateRenderView(IVideoView.RotateMode rotateMode);

    public abstract void getBitmap();

    public abstract void setSurfaceReuse(boolean reuse);

    /**
     * On the main thread the runnable runs before this returns; from any other thread it is posted
     * to the parent's queue.
     */
    private void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mParent.post(runnable);
        }
    }

    public void setOnRenderStatusListener(OnRenderStatusListener l) {
        mOnRenderStatusListener = l;
    }

    public interface OnRenderStatusListener {
        void onSurfaceCreated(Surface surface);

        void onSurfaceSizeChanged();

        void onSurfaceDestroy();

        void onScreenshot(Bitmap bitmap);
    }
}
