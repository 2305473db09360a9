/*
 * Routes video-player commands from callers to per-index CocosPlayerManage objects and runs every
 * command on the main thread by posting runnables to this Handler. createVideoWidget hands out a
 * rising index at once and registers an HTPlayerManage for it later, on the main thread. Later
 * calls look the player up by that index. An unknown or removed index gets a throwaway
 * EmptyPlayerManage, so the command is still delivered somewhere. getCurrentTime and getDuration
 * block the calling thread on a latch until the main thread has read the value; the other commands
 * return without waiting.
 */
package org.cocos2dx.lib.video;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garvabex.logan.HtLogan;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.cocos2dx.lib.Cocos2dxVideoHelper;

public class VideoHandle extends Handler {

    /**
     * Container passed to every player manager this class creates, including the empty fallbacks.
     */
    private FrameLayout rootView;
    /**
     * Last index handed out; it starts at 0, so the first createVideoWidget returns 1. It is
     * incremented on the caller's thread, not in a posted runnable.
     */
    private int playerIndex;
    /**
     * Read and written only from posted runnables and the key listener, all of which run on the
     * main thread.
     */
    private Map<Integer, CocosPlayerManage> playerMap;

    private String userId;
    private String classId;

    public VideoHandle(FrameLayout rootView) {
        // Binding to the main looper makes every post below run on the UI thread in the order it
        // was posted.
        super(Looper.getMainLooper());
        if (rootView == null) {
            throw new NullPointerException("video rootView is Null");
        }
        this.rootView = rootView;
        playerMap = new HashMap<>();
        if (this.rootView != null) {
            // Every key event delivered to the root view, down and up alike, turns off full screen
            // for each registered player and sends play event 1000 for its index. Returning false
            // leaves the key unconsumed, so normal handling continues.
            this.rootView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    for (Map.Entry<Integer, CocosPlayerManage> entry : playerMap.entrySet()) {
                        CocosPlayerManage cocosPlayerManage = entry.getValue();
                        if (cocosPlayerManage != null) {
                            cocosPlayerManage.setFullScreenEnabled(false);
                            Cocos2dxVideoHelper.sendPlayEvent(entry.getKey(), 1000);
                        }
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Never returns null: a missing key or a null entry yields a new EmptyPlayerManage with index
     * 0, which is not stored in the map, so commands for an unknown index go nowhere.
     */
    private CocosPlayerManage getPlayerManage(int key) {
        if (playerMap == null || !playerMap.containsKey(key)) {
            return new EmptyPlayerManage(rootView, 0);
        } else {
            if (playerMap.get(key) == null){
                return new EmptyPlayerManage(rootView, 0);
            }else {
                return playerMap.get(key);
            }
        }
    }

    public void setUserInfo(String userId, String classId) {
        this.userId = userId;
        this.classId = classId;
    }

    /**
     * 创建一个新的VideoView
     */
    public int createVideoWidget() {
        // The index is returned before the player exists. A command the caller posts afterwards
        // still reaches the new player, because the handler runs posts in order.
        playerIndex++;
        final int index = playerIndex;
        post(new Runnable() {
            @Override
            public void run() {
                // Tears down any view already registered under this index before it is replaced.
                getPlayerManage(index).removeVideoView();
                playerMap.remove(index);

                CocosPlayerManage cocosPlayerManage = getPlayer(rootView, index);
                HtLogan.INSTANCE.i("当前播放器:" + cocosPlayerManage.toString());
                playerMap.put(index, cocosPlayerManage);
            }
        });
        return index;
    }

    private CocosPlayerManage getPlayer(ViewGroup rootView, int index) {
        return new HTPlayerManage(rootView, index);
    }

    /**
     * 移除VideoView
     */
    public void removeVideoWidget(final int removeIndex) {
        post(new Runnable() {
            @Override
            public void run() {
                CocosPlayerManage manage = getPlayerManage(removeIndex);
                manage.removeVideoView();
                playerMap.remove(removeIndex);
            }
        });
    }

    /**
     * 设置播放视频源地址
     *
     * @param fileFullPath 视频文件全路径
     */
    public void setVideoUrl(int index, final int videoSource, final String fileFullPath) {
        // An empty or null path is dropped before anything is posted.
        if (TextUtils.isEmpty(fileFullPath)) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                String url = fileFullPath;
                if (videoSource == 1) {
                    if (url.startsWith("http://")) {
                        url = url.replaceFirst("http://", "https://");
                    }
                    if (!url.startsWith("https:")) {
                        url = "https:" + url;
                    }
                }
                getPlayerManage(index).setVideoUrl(videoSource, url);
            }
        });
    }

    /**
     * 设置视频尺寸矩阵
     *
     * @param left   距屏幕左侧的距离
     * @param top    距屏幕顶部距离
     * @param width  视频播放宽度(非设计尺寸）
     * @param height 视频播放高度(非设计尺寸）
     */
    public void setVideoRect(int index, final int left, final int top, final int width, final int height) {
        post(new Runnable() {
            @Override
            public void run() {
                getPlayerManage(index).setVideoRect(left, top, width, height);
            }
        });
    }

    /**
     * 设置播放速度
     *
     * @param rate 播放速度 0.5f  1.0f
     */
    public void setVideoSpeed(int index, final float rate) {
        post(new Runnable() {
            @Override
            public void run() {
                getPlayerManage(index).setVideoSpeed(rate);
            }
        });
    }

    /**
     * 播放视频
     */
    public void startVideo(int index) {
        post(new Runnable() {
            @Override
            public void run() {
                getPlayerManage(index).startVideo();
            }
        });
    }

    /**
     * 暂停视频
     */
    public void pauseVideo(int index) {
        post(new Runnable() {
            @Override
            public void run() {
                getPlayerManage(index).pauseVideo();
            }
        });
    }

    /**
     * 停止视频播放
     */
    public void stopVideo(int index) {
        post(new Runnable() {
            @Override
            public void run() {
                getPlayerManage(index).stopVideo();
            }
        });
    }

    /**
     * 视频跳转
     *
     * @param ms 跳转时刻，毫秒
     */
    public void seekVideoTo(int index, final int ms) {
        post(new Runnable() {
            @Override
            public void run() {
                getPlayerManage(index).seekVideoTo(ms);
            }
        });
    }

    /**
     * 设置播放视频窗体的显示和隐藏
     *
     * @param visible true显示  false隐藏
     */
    public void setVideoVisible(int index, final boolean visible) {
        post(new Runnable() {
            @Override
            public void run() {
                getPlayerManage(index).setVideoVisible(visible);
            }
        });
    }

    /**
     * @param volume 音量
     */
    public void setVolume(int index, final float volume) {
        post(new Runnable() {
            @Override
            public void run() {
                getPlayerManage(index).setVolume(volume);
            }
        });
    }


    public float getCurrentTime(int index) {
        // A one-element array lets the anonymous runnable hand its result back to this method.
        final float[] time = new float[1];
        CountDownLatch countDownLatch;
        try {
            countDownLatch = new CountDownLatch(1);
            post(new Runnable() {
                @Override
                public void run() {
                    time[0] = getPlayerManage(index).getCurrentTime();
                    countDownLatch.countDown();
                }
            });
            // Blocks until the main thread has read the time. If the wait is interrupted, the
            // exception is printed and whatever is in time[0] is returned, which is 0 if the read
            // has not finished.
            countDownLatch.await();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return time[0];
    }

    /**
     * Same latch handshake as getCurrentTime, but reading the duration.
     */
    public float getDuration(int index) {
        final float[] time = new float[1];
        CountDownLatch countDownLatch;
        try {
            countDownLatch = new CountDownLatch(1);
            post(new Runnable() {
                @Override
                public void run() {
                    time[0] = getPlayerManage(index).getDuration();
                    countDownLatch.countDown();
                }
            });
            countDownLatch.await();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return time[0];
    }

    /**
     * Like the remaining setters, only forwards to the player for the index on the main thread; an
     * unknown index reaches the empty fallback.
     */
    public void setFullScreenEnabled(int index, boolean enabled) {
        post(new Runnable() {
            @Override
            public void run() {
                getPlayerManage(index).setFullScreenEnabled(enabled);
            }
        });
    }

    public void setVideoKeepRatioEnabled(int index, boolean enable) {
        post(new Runnable() {
            @Override
            public void run() {
                getPlayerManage(index).setVideoKeepRatioEnabled(enable);
            }
        });
    }

    public void swapUpToCanvasWidget(int index) {
        post(new Runnable() {
            @Override
            public void run() {
                getPlayerManage(index).swapUpToCanvasWidget();
            }
        });
    }

    /**
     * Passes the URL and save path through unchanged to the player's screenshot call.
     */
    public void nativeVideoScreenShotTaken(int index, String videoURL, String savePath){
        post(new Runnable() {
            @Override
            public void run() {
                getPlayerManage(index).nativeVideoScreenShotTaken(videoURL, savePath);
            }
        });
    }


}
