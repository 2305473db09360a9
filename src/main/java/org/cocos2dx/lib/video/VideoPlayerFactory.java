/*
 * Keeps one shared pool of SimpleVideoView players for reuse and discards idle ones over time.
 * getPlayer takes a pooled player, resetting it and pausing cleanup, or builds a new one when the
 * pool is empty. releasePlayer resets a player, returns it to the pool and restarts the cleanup
 * timer. MyHandle runs on the main looper and destroys one pooled player per timer tick.
 */
package org.cocos2dx.lib.video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.garvabex.media.view.SimpleVideoView;

import java.lang.ref.WeakReference;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * @Description 视频播放器工厂
 */
public class VideoPlayerFactory {

    /**
     * A concurrent queue, because callers and the main-thread cleanup may take from it at the same
     * time.
     */
    private final Queue<SimpleVideoView> mPlayers = new LinkedBlockingQueue<>();
    private MyHandle autoRecycle;

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile VideoPlayerFactory factory;

    private VideoPlayerFactory() {
        autoRecycle = new MyHandle(mPlayers);
    }

    public static VideoPlayerFactory getInstance() {
        if (factory == null) {
            synchronized (VideoPlayerFactory.class) {
                if (factory == null) {
                    factory = new VideoPlayerFactory();
                }
            }
        }
        return factory;
    }

    public SimpleVideoView getPlayer(Context context) {
        SimpleVideoView player = mPlayers.poll();
        if (player == null) {
            player = new SimpleVideoView(context);
        } else {
            // Stops pending cleanup so pooled players are not destroyed while one is handed out.
            // Cleanup stays paused until the next releasePlayer, even if players remain in the
            // pool.
            autoRecycle.pauseRelease();
            player.reset();
        }
        return player;
    }

    public void releasePlayer(SimpleVideoView player) {
        if (player == null) {
            return;
        }

        try {
            // Reset happens before pooling; if reset throws, the exception is printed and the
            // player is not pooled.
            player.reset();
            mPlayers.offer(player);
            autoRecycle.startRelease();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 自动回收类
     */
    static class MyHandle extends Handler {

        private final int WHAT = 111;

        /**
         * Weak reference, so this handler does not by itself keep the pool alive.
         */
        private WeakReference<Queue<SimpleVideoView>> weakReference;

        /**
         * 是否可以回收
         */
        private boolean canRelease;

        public MyHandle(Queue<SimpleVideoView> simpleVideoViewQueue) {
            super(Looper.getMainLooper());
            weakReference = new WeakReference<>(simpleVideoViewQueue);
            canRelease = true;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == WHAT) {
                release();
            }
        }

        /**
         * 暂停回收
         */
        private void pauseRelease() {
            canRelease = false;
            removeMessages(WHAT);
        }

        /**
         * 开始回收
         */
        private void startRelease() {
            canRelease = true;
            removeMessages(WHAT);
            // First cleanup runs 10 s after the latest release, and each new release pushes it
            // back.
            sendEmptyMessageDelayed(WHAT, 10 * 1000);
        }

        /**
         * Each tick destroys one player and then chooses the next delay. For example, with 3
         * pooled: destroy one, 2 are left, so wait 10 s; destroy one, 1 is left, so wait 60 s;
         * destroy the last, then wait 60 s again. That tick finds the queue empty and schedules
         * nothing further.
         */
        private void release() {
            if (!canRelease) {
                return;
            }
            if (weakReference != null && weakReference.get() != null) {

                Queue<SimpleVideoView> queue = weakReference.get();
                if (queue == null || queue.isEmpty()) {
                    return;
                }
                SimpleVideoView video = queue.poll();
                if (video != null) {
                    video.onDestroy();
                }
                if (queue.size() > 1) {
                    sendEmptyMessageDelayed(WHAT, 10 * 1000);
                } else {
                    sendEmptyMessageDelayed(WHAT, 60 * 1000);
                }
            }
        }
    }

}
