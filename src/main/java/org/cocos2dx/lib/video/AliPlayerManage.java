/*
 * Plays one video through a Cocos2dxVideoView placed in the given root view, and passes each
 * base-class call straight to that view. The view is created when the base constructor calls
 * addVideoView, and each later call returns early while it is null. Playback events reach JS
 * through sendEvent with this manager's index. setVideoUrl records the source kind, and
 * nativeVideoScreenShotTaken later reads it to decide how to open the same URL for a frame grab.
 * The grabbed frame is written as a JPEG, and the result is reported to JS on the GL thread.
 */
package org.cocos2dx.lib.video;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.cocos2dx.lib.Cocos2dxVideoHelper;
import org.cocos2dx.lib.Cocos2dxVideoView;

public class AliPlayerManage extends CocosPlayerManage {

    /**
     * Null until addVideoView runs from the base constructor, so each public method checks it
     * before use.
     */
    private Cocos2dxVideoView      videoView;
    /**
     * Set by setVideoUrl and read by the screenshot: 0 opens the URL as a Uri through the view's
     * context, and any other value passes it as a plain string.
     */
    private int                    videoSource;
    private String                 videoUrl;

    public AliPlayerManage(ViewGroup rootView, int index) {
        super(rootView, index);
    }

    @Override
    protected void addVideoView() {
        videoView = new Cocos2dxVideoView(Cocos2dxVideoHelper.activity, index);
        videoView.setVideoViewEventListener(new Cocos2dxVideoView.OnVideoEventListener() {
            @Override
            public void onVideoEvent(int index, int event) {
                // The listener's own index argument is ignored, because sendEvent reports with the
                // index this manager was built with.
                sendEvent(event);
            }
        });
        FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Child index 0 puts the video behind the root's other children, which the ViewGroup draws
        // after it.
        rootView.addView(videoView, 0, lParams);
    }

    @Override
    public void removeVideoView() {
        if (videoView == null) return;
        // The listener is cleared before stopping, so nothing raised during stopPlayback goes on
        // to sendEvent.
        videoView.setVideoViewEventListener(null);
        videoView.stopPlayback();
        rootView.removeView(videoView);
    }

    @Override
    public void setVideoUrl(int videoSource, String videoUrl) {
        if (videoView == null) return;
        this.videoSource = videoSource;
        // Source 1 loads the "-HD" file, e.g. "clips/intro.mp4?k=1.5" becomes
        // "clips/intro-HD.mp4?k=1.5". A file name without a dot takes it at the end of the path.
        if (videoSource == 1) {
            // Remote sources are switched to the "-HD" variant of the file
            int end = videoUrl.indexOf('?') < 0 ? videoUrl.length() : videoUrl.indexOf('?');
            // The search stops before end, so dots and slashes inside the query are never matched.
            int pos = videoUrl.lastIndexOf('.', end - 1);
            // A dot before the last slash belongs to a directory. For example, in "v1.2/clip" the
            // dot is at 2 and the slash at 4, so pos becomes end (9) and the result is
            // "v1.2/clip-HD".
            if (pos < videoUrl.lastIndexOf('/', end - 1)) {
                pos = end;
            }
            String suffix = videoUrl.substring(pos);
            videoUrl = videoUrl.substring(0, pos) + "-HD" + suffix;
        }
        this.videoUrl = videoUrl;
        videoView.setVideoURL(videoUrl);
    }

    @Override
    public void setVideoRect(int left, int top, int maxWidth, int maxHeight) {
        if (videoView == null) return;
        videoView.setVideoRect(left, top, maxWidth, maxHeight);
    }

    @Override
    public void startVideo() {
        if (videoView == null) return;
        videoView.start();
    }

    @Override
    public void pauseVideo() {
        if (videoView == null) return;
        videoView.pause();
    }

    @Override
    public void stopVideo() {
        if (videoView == null) return;
        videoView.stop();
    }

    @Override
    public void seekVideoTo(int msec) {
        if (videoView == null) return;
        videoView.seekTo(msec);
    }

    @Override
    public void setVideoVisible(boolean visible) {
        if (videoView == null) return;
        if (visible) {
            videoView.fixSize();
            videoView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the view's place in the layout, unlike GONE.
            videoView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void setVolume(float volume) {
        if (videoView == null) return;
        videoView.setVolume(volume);
    }

    @Override
    public void setFullScreenEnabled(boolean enabled) {
        if (videoView == null) return;
        videoView.setFullScreenEnabled(enabled);
    }

    @Override
    public void setVideoKeepRatioEnabled(boolean enabled) {
        if (videoView == null) return;
        videoView.setKeepRatio(enabled);
    }

    @Override
    public void setVideoSpeed(float speed) {
        if (videoView == null) return;
        videoView.setVideoSpeed(speed);
    }

    @Override
    public float getCurrentTime() {
        if (videoView == null) return 0;
        // Positions come in milliseconds and are returned as seconds, so 2500 becomes 2.5f; with
        // no view the result is 0.
        return videoView.getCurrentPosition() / 1000.0f;
    }

    @Override
    public float getDuration() {
        if (videoView == null) return 0;
        return videoView.getDuration() / 1000.0f;
    }

    @Override
    public void swapUpToCanvasWidget() {
        if (videoView == null) return;
        videoView.setZOrderOnTop(false);
    }

    @Override
    public void nativeVideoScreenShotTaken(String url, final String savePath) {
        if (videoView == null) return;

        Bitmap bitMap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        // Any failure while opening or decoding is swallowed and leaves bitMap null. Multiplying
        // by 1000L keeps positions past 2,147,483 ms (about 35.8 minutes) from overflowing an int.
        try {
            // The context overload resolves the parsed Uri, while other sources pass the string
            // with an empty header map.
            if (videoSource == 0) {
                retriever.setDataSource(videoView.getContext(), Uri.parse(url));
            } else {
                retriever.setDataSource(url, new HashMap<String, String>());
            }
            // OPTION_CLOSEST returns the frame nearest the time, not only a sync frame.
            // The position is in ms, the retriever takes microseconds.
            bitMap = retriever.getFrameAtTime(videoView.getCurrentPosition() * 1000L, MediaMetadataRetriever.OPTION_CLOSEST);
        } catch (Exception localException) {
        } finally {
            // Release has its own try, so a failing release cannot escape the finally.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }

        // A failed retrieval leaves bitMap null, so nothing is written and JS is told it failed.
        if (bitMap == null) {
            Cocos2dxHelper.runOnGLThread(() -> Cocos2dxJavascriptJavaBridge.evalString(
                    "HT.CrossCallNative.screenshotTakenNew('" + savePath + "','false');"));
            return;
        }

        File myFile = null;
        FileOutputStream fos = null;
        try {
            myFile = new File(savePath);
            // Any file or directory already at the path is deleted, then an empty file is created
            // for the JPEG at quality 80.
            if ((myFile.exists()) || (myFile.isDirectory())) {
                myFile.delete();
            }
            myFile.createNewFile();
            fos = new FileOutputStream(myFile);
            bitMap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
        } catch (IOException e) {
            // A file that cannot be written is told to JS as a failure.
            Cocos2dxHelper.runOnGLThread(() -> Cocos2dxJavascriptJavaBridge.evalString(
                    "HT.CrossCallNative.screenshotTakenNew('" + savePath + "','false');"));
        } finally {
            // Success is reported only here: once the stream was opened and both flush and close
            // returned. If close throws, the error is printed and JS hears nothing.
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();

                    // The bridge call is posted to the GL thread rather than run on this one, and
                    // any exception it throws is dropped.
                    Cocos2dxHelper.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String jsStr = "HT.CrossCallNative.screenshotTakenNew('" + savePath + "','true');";
                                Cocos2dxJavascriptJavaBridge.evalString(jsStr);
                                Log.i("CocosNativeLog", "HT.CrossCallNative.screenshotTakenNew end = " + jsStr);
                            } catch (Exception localException) {
                            }
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
