/*
 * Plays one video through a SimpleVideoView taken from VideoPlayerFactory and placed in the root
 * view, logging most calls through HtLogan. Player state changes become cocos events, and loading
 * and errors become JS calls. A touch release is sent as event 5. Screenshots are asynchronous:
 * nativeVideoScreenShotTaken asks the player for a frame and stores savePath, then
 * SnapShotListener writes the delivered bitmap there as a JPEG and tells JS the result on the GL
 * thread. Each manager builds an HTTP proxy cache server, which removeVideoView shuts down.
 */
package org.cocos2dx.lib.video;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.danikula.videocache.HttpProxyCacheServer;
import com.garvabex.logan.HtLogan;
import com.garvabex.media.callback.OnSnapShotListener;
import com.garvabex.media.video.VideoStatus;
import com.garvabex.media.view.DefaultVideoPlayerListener;
import com.garvabex.media.view.SimpleVideoView;

import java.io.File;
import java.io.FileOutputStream;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class HTPlayerManage extends CocosPlayerManage {

    /**
     * The last rectangle applied by setVideoRect, zeroed in addVideoView, so a repeated call with
     * the same values skips the layout change.
     */
    private int           mTop, mLeft, mWidth, mHeight;
    private SimpleVideoView   playerView;
    private MyListener        listener;
    private SnapShotListener  snapShotListener;
    /**
     * Written by nativeVideoScreenShotTaken and read by SnapShotListener when the frame arrives.
     * It holds one path, so a newer request replaces an older one.
     */
    private String            savePath;
    private HttpProxyCacheServer cacheServer;

    private class MyListener extends DefaultVideoPlayerListener {
        @Override
        public void onStateChanged(VideoStatus status) {
            // Maps player status values to cocos video events
            switch (status.getValue()) {
                // Status 2 sends two events, 4 then 6, in that order. Statuses 3 to 6 each send
                // one event whose value is one lower than the status, and any other status sends
                // nothing.
                case 2:
                    sendEvent(4);
                    sendEvent(6);
                    break;
                case 3:
                    sendEvent(0);
                    break;
                case 4:
                    sendEvent(1);
                    break;
                case 5:
                    sendEvent(2);
                    break;
                case 6:
                    sendEvent(3);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onError(final int errorCode, String cause) {
            // The base handler runs first. The URL is read when the runnable runs on the GL
            // thread, not when the error arrives, and both values are put in double quotes.
            super.onError(errorCode, cause);
            Cocos2dxHelper.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxJavascriptJavaBridge.evalString("playerVideoOnError(\"" + errorCode + "\",\"" + playerView.getUrl() + "\")");
                }
            });
        }

        @Override
        public void onLoadingStart() {
            // JS gets "show" when loading starts and "hide" when it ends, each posted to the GL
            // thread.
            super.onLoadingStart();
            Cocos2dxHelper.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxJavascriptJavaBridge.evalString("playerVideoOnLoad(\"show\")");
                }
            });
        }

        @Override
        public void onLoadingEnd() {
            super.onLoadingEnd();
            Cocos2dxHelper.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxJavascriptJavaBridge.evalString("playerVideoOnLoad(\"hide\")");
                }
            });
        }
    }

    private class SnapShotListener implements OnSnapShotListener {
        @Override
        public void onSnapShot(Bitmap bitmap) {
            FileOutputStream fos = null;
            try {
                // With no path set, the bitmap is dropped and JS is not told anything.
                if (TextUtils.isEmpty(savePath)) return;
                final File myFile = new File(savePath);
                // The JPEG at quality 80 replaces any file or directory already at the path.
                if ((myFile.exists()) || (myFile.isDirectory())) {
                    myFile.delete();
                }
                myFile.createNewFile();
                fos = new FileOutputStream(myFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);

                // Success is posted as soon as compress returns, before the finally closes the
                // stream.
                Cocos2dxHelper.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String jsStr = "HT.CrossCallNative.screenshotTakenNew('" + savePath + "','true');";
                            Cocos2dxJavascriptJavaBridge.evalString(jsStr);
                            HtLogan.INSTANCE.i("截屏结束" + jsStr);
                        } catch (Exception e) {

                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                // A file that cannot be written is told to JS as a failure.
                Cocos2dxHelper.runOnGLThread(() -> Cocos2dxJavascriptJavaBridge.evalString(
                        "HT.CrossCallNative.screenshotTakenNew('" + savePath + "','false');"));
            } finally {
                // The stream is closed here whether or not writing succeeded, and any close error
                // is ignored.
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    public HTPlayerManage(ViewGroup rootView, int index) {
        super(rootView, index);
        // Built after the base constructor has already run addVideoView; it keeps at most 8 cached
        // files.
        cacheServer = new HttpProxyCacheServer.Builder(rootView.getContext())
                .maxCacheFilesCount(8)
                .build();
    }

    @Override
    protected void addVideoView() {
        try {
            HtLogan.INSTANCE.i("创建播放器");
            // Zeroing the rectangle means a first setVideoRect of all zeros changes nothing, while
            // any other first value is applied.
            mTop = mLeft = mWidth = mHeight = 0;
            playerView = VideoPlayerFactory.getInstance().getPlayer(rootView.getContext());
            playerView.setPlayWhenReady(true);
            listener = new MyListener();
            playerView.addVideoPlayerListener(listener);
            snapShotListener = new SnapShotListener();
            playerView.addOnSnapShotListener(snapShotListener);

            setListener();
            FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            rootView.addView(playerView, 0, lParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setListener() {
        playerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_UP, when the last finger leaves, sends event 5. Returning false
                // leaves the event unconsumed, so the view's own touch handling still runs.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_UP:
                        sendEvent(5);
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                }
                return false;
            }
        });
    }

    @Override
    public void removeVideoView() {
        try {
            HtLogan.INSTANCE.i("释放播放器");
            // Both listeners are removed before the factory releases the player, and the catch
            // also covers a null playerView.
            playerView.removeVideoPlayerListener(listener);
            playerView.removeOnSnapShotListener(snapShotListener);
            listener = null;
            VideoPlayerFactory.getInstance().releasePlayer(playerView);
            if (rootView != null) {
                rootView.removeView(playerView);
            }
            // The cache server this manager built goes with it.
            cacheServer.shutdown();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setVideoUrl(int videoSource, String videoUrl) {
        HtLogan.INSTANCE.i("设置播放器地址:videoSource=" + videoSource + " videoUrl=" + videoUrl);
        if (TextUtils.isEmpty(videoUrl)) return;
        if (playerView == null) return;
        String finalURL = videoUrl;
        if (videoSource == 0) {
            finalURL = Uri.parse(videoUrl).getPath();
        }

        // reset runs before each new URL is loaded, the same call stopVideo makes.
        playerView.reset();
        playerView.playVideo(finalURL);
    }

    @Override
    public void setVideoRect(int left, int top, int maxWidth, int maxHeight) {
        if (playerView == null) return;
        if (mLeft != left
                || mTop != top
                || mWidth != maxWidth
                || mHeight != maxHeight) {
            HtLogan.INSTANCE.i("变更播放器显示位置:left=" + left + " top=" + top + " maxWidth=" + maxWidth + " maxHeight=" + maxHeight);
            mLeft = left;
            mTop = top;
            mWidth = maxWidth;
            mHeight = maxHeight;
            // The cast expects the FrameLayout params set in addVideoView. The margins place the
            // view, and width and height size it.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) playerView.getLayoutParams();
            layoutParams.leftMargin = left;
            layoutParams.topMargin = top;
            layoutParams.width = maxWidth;
            layoutParams.height = maxHeight;
            playerView.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void startVideo() {
        HtLogan.INSTANCE.i("开始播放视频");
        if (playerView == null) return;
        playerView.play();
    }

    @Override
    public void pauseVideo() {
        HtLogan.INSTANCE.i("暂停播放视频");
        if (playerView == null) return;
        playerView.pause();
    }

    @Override
    public void stopVideo() {
        HtLogan.INSTANCE.i("停止播放视频");
        if (playerView == null) return;
        playerView.reset();
    }

    @Override
    public void setVideoSpeed(float speed) {
        HtLogan.INSTANCE.i("设置视频播放速度:" + speed);
        if (playerView == null) return;
        playerView.setSpeed(speed);
    }

    @Override
    public void seekVideoTo(int msec) {
        HtLogan.INSTANCE.i("seek视频进度");
        if (playerView == null) return;
        // Milliseconds become seconds, so 1500 is passed as 1.5f.
        playerView.seekTo(msec / 1000f);
    }

    @Override
    public void setVideoVisible(boolean visible) {
        HtLogan.INSTANCE.i("控制视频是否可见" + visible);
        if (playerView == null) return;
        playerView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void setVolume(float volume) {
        HtLogan.INSTANCE.i("设置视频音量");
        if (playerView == null) return;
        playerView.setVolume(volume);
    }

    /**
     * Keep-ratio and full-screen requests are accepted and ignored by this player.
     */
    @Override
    public void setVideoKeepRatioEnabled(boolean enabled) {

    }

    @Override
    public void setFullScreenEnabled(boolean enabled) {

    }

    @Override
    public float getCurrentTime() {
        if (playerView == null) return 0;
        // The player's value is returned with no unit conversion, unlike seekVideoTo.
        return playerView.getCurrentTime();
    }

    @Override
    public float getDuration() {
        if (playerView == null) return 0;
        return playerView.getDuration();
    }


    @Override
    public void swapUpToCanvasWidget() {
        if (playerView == null) return;
        playerView.setZOrderOnTop(false);
    }

    @Override
    public void nativeVideoScreenShotTaken(String url, final String savePath) {
        try {
            // The frame arrives later through SnapShotListener, which reads savePath. url is only
            // logged, and a failure here is logged with no JS callback.
            playerView.getScreenshot();
            this.savePath = savePath;
            HtLogan.INSTANCE.i("获取视频截屏,时间:" + getCurrentTime() + " 视频地址:" + url);
        } catch (Exception e) {
            HtLogan.INSTANCE.e("获取视频截屏失败");
        }
    }
}
