/*
 * Pools BaseVideoPlayer instances for reuse. getMediaPlayer hands out a pooled player after
 * resetting it, or builds a new HTVideoPlayer when the pool is empty. recycleMediaPlayer resets a
 * player and queues it. A main-looper handler then destroys pooled players one at a time, a minute
 * apart, and taking a player from the pool cancels this countdown.
 */
package com.garvabex.media.video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.garvabex.media.player.BasePlayer;
import com.garvabex.media.player.ijk.IJKPlayer;

import java.lang.ref.WeakReference;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 描述：视频播放器工厂，本地缓存，重复利用
 */
public class HTMediaFactory {

    private final Queue<BaseVideoPlayer> mCachePlayers;
    private final MyHandle autoRecycle;

    private HTMediaFactory() {
        mCachePlayers = new LinkedBlockingQueue<>();
        autoRecycle = new MyHandle(mCachePlayers);
    }

    private static volatile HTMediaFactory factory;

    /**
     * Double-checked locking; volatile makes the fully built instance visible to other threads.
     */
    public static HTMediaFactory getInstance() {
        if (factory == null) {
            synchronized (HTMediaFactory.class) {
                if (factory == null) {
                    factory = new HTMediaFactory();
                }
            }
        }
        return factory;
    }

    /**
     * 创建BasePlayer播放器
     */
    public static BasePlayer createPlayer() {
        // Each call returns a new IJKPlayer.
        return new IJKPlayer();
    }

    public BaseVideoPlayer getMediaPlayer(Context context) {
        BaseVideoPlayer mediaPlayer = mCachePlayers.poll();
        if (mediaPlayer == null) {
            mediaPlayer = new HTVideoPlayer(context);
        } else {
            // Cancels the pending timed destruction, so the remaining pooled players stay until
            // the next recycle restarts the timer.
            autoRecycle.pauseRelease();
            mediaPlayer.reset();
        }
        return mediaPlayer;
    }

    /**
     * A recycled player may later be handed out again or destroyed by the timer, and each recycle
     * restarts the one-minute countdown.
     */
    public void recycleMediaPlayer(BaseVideoPlayer mediaPlayer) {
        if (mediaPlayer == null) {
            return;
        }
        try {
            mediaPlayer.reset();
            mCachePlayers.offer(mediaPlayer);
            autoRecycle.startRelease();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static class MyHandle extends Handler {
        private final int WHAT = 111;
        private final WeakReference<Queue<BaseVideoPlayer>> weakReference;
        private boolean canRelease;

        public MyHandle(Queue<BaseVideoPlayer> reference) {
            super(Looper.getMainLooper());
            weakReference = new WeakReference<>(reference);
            canRelease = true;
        }


        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == WHAT) {
                release();
            }
        }

        private void pauseRelease() {
            canRelease = false;
            removeMessages(WHAT);
        }

        private void startRelease() {
            canRelease = true;
            removeMessages(WHAT);
            // 1 * 60 * 1000 = 60,000 ms. Earlier messages are removed first, so only one countdown
            // is active.
            sendEmptyMessageDelayed(WHAT, 1 * 60 * 1000);
        }

        /**
         * Destroys the oldest pooled player and reschedules itself while the queue was non-empty.
         * If nothing is taken, a pool of three empties about one, two and three minutes after the
         * last recycle.
         */
        private void release() {
            if (!canRelease) {
                return;
            }
            if (weakReference == null || weakReference.get() == null) {
                return;
            }
            Queue<BaseVideoPlayer> iQueue = weakReference.get();
            if (iQueue != null && !iQueue.isEmpty()) {
                BaseVideoPlayer iMediaPlayer = iQueue.poll();
                if (iMediaPlayer != null) {
                    iMediaPlayer.onDestroy();
                }
                startRelease();
            }
        }
    }
}
