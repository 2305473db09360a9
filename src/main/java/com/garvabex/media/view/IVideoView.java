/*
 * Contract for a view that shows a BaseVideoPlayer's picture, adding render type, scaling,
 * rotation, screenshots and listener control on top of VideoPlayerControl.
 */
package com.garvabex.media.view;

import com.garvabex.media.callback.OnSnapShotListener;
import com.garvabex.media.callback.OnVideoPlayerListener;
import com.garvabex.media.video.BaseVideoPlayer;

public interface IVideoView extends VideoPlayerControl {
    /**
     * Each scale mode carries an int code from 0 to 2, read through getValue().
     */
    enum ScaleMode {
        SCALE_ASPECT_FIT(0),
        SCALE_ASPECT_FILL(1),
        SCALE_TO_FILL(2);

        private int mValue;

        ScaleMode(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }
    /**
     * getValue() returns the clockwise angle in degrees, one of 0, 90, 180 or 270.
     */
    enum RotateMode {
        ROTATE_0(0),
        ROTATE_90(90),
        ROTATE_180(180),
        ROTATE_270(270);

        private int mValue;

        RotateMode(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    /**
     * Which Android view draws the video.
     */
    enum RenderViewType{
        SurfaceView,
        TextureView
    }

    /**
     * 设置渲染视图类型
     */
    void setRenderViewType(RenderViewType renderViewType);

    /**
     * 设置需要显示视频的View
     * @param videoPlayer 继承于BaseVideoPlayer对象
     */
    void setVideoPlayer(BaseVideoPlayer videoPlayer);

    /**
     * 设置视频剪切模式
     */
    void setScaleMode(ScaleMode scaleMode);

    /**
     * 设置视频画面顺时针旋转角度
     */
    void setRotateMode(RotateMode rotateMode);

    /**
     * 截取当前的视频画面，
     * 结果通过addOnSnapShotListener中设置的回调返回
     */
    void getScreenshot();

    /**
     * 设置截帧回调
     */
    void addOnSnapShotListener(OnSnapShotListener onShotListener);

    /**
     * 设置视频播放器回调
     */
    void addVideoPlayerListener(OnVideoPlayerListener videoPlayerListener);

    /**
     * 移除视频回调
     */
    void removeVideoPlayerListener(OnVideoPlayerListener videoPlayerListener);

    /**
     * 移除截帧回调
     */
    void removeOnSnapShotListener(OnSnapShotListener onShotListener);

    /**
     * 获取当前播放的视频
     */
    BaseVideoPlayer getVideoPlayer();
}
