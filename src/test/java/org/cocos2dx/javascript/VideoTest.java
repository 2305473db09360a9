/*
 * Drives the engine's video widgets through Cocos2dxVideoHelper on the engine thread and checks
 * what reaches the screen, the shadow MediaPlayer and the engine. Every player event is recorded
 * in Cocos2dxEngine.videoEvents as an index and code pair, which events filters by widget. Calls
 * to the page script are read through awaitScript. The tests cover a full widget life, including
 * reuse from the pool, a screenshot saved as JPEG, and how remote sources, loading and errors are
 * handled.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.garvabex.media.player.BasePlayer;
import com.garvabex.media.view.SimpleVideoView;

import org.cocos2dx.lib.Cocos2dxEngine;
import org.cocos2dx.lib.Cocos2dxVideoHelper;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoTest extends AppTest {

    /**
     * Every MediaPlayer created during the test; the last entry is taken as the one the newest
     * widget plays on.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void recordPlayers() {
        // The event list is static and would otherwise carry events from earlier tests.
        Cocos2dxEngine.videoEvents.clear();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    /** A local video the host's media player knows: duration ms, prepared at once. */
    private String video(String name, int duration) {
        String path = new File(activity.getFilesDir(), name).getPath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(duration, 0));
        return path;
    }

    /**
     * Returns the event codes of one widget in the order the engine received them.
     */
    private static List<Integer> events(int index) {
        List<Integer> found = new ArrayList<>();
        for (int[] event : Cocos2dxEngine.videoEvents) {
            if (event[0] == index) found.add(event[1]);
        }
        return found;
    }

    private SimpleVideoView widget() {
        ViewGroup frame = (ViewGroup) activity.getGLSurfaceView().getParent();
        // A widget in use sits first in the frame that holds the GL surface view; anything else
        // there means there is none.
        return frame.getChildAt(0) instanceof SimpleVideoView ? (SimpleVideoView) frame.getChildAt(0) : null;
    }

    @Test
    public void aWidgetPlaysALocalVideoAndTellsTheEngine() throws Exception {
        String path = video("lesson.mp4", 10000);
        // EngineThread.call runs the helper on the engine thread and hands back its result.
        int index = EngineThread.call(Cocos2dxVideoHelper::createVideoWidget);
        EngineThread.call(() -> {
            Cocos2dxVideoHelper.setVideoRect(index, 10, 20, 320, 180);
            Cocos2dxVideoHelper.setVideoUrl(index, 0, "file://" + path);
            return null;
        });
        EngineThread.waitMs(50);
        SimpleVideoView view = widget();
        assertNotNull(view);
        // The rect's 320 width reaches the view's layout.
        assertEquals(320, view.getLayoutParams().width);
        // Stopped by the reset before the new source, ready (meta loaded, ready to play), then
        // playing: played when ready.
        assertEquals(List.of(2, 4, 6, 0), events(index));
        assertTrue(view.isPlaying());
        // The 10000 ms clip is reported as 10 seconds.
        assertEquals(10f, EngineThread.call(() -> Cocos2dxVideoHelper.getDuration(index)), 0.001f);

        EngineThread.call(() -> {
            Cocos2dxVideoHelper.seekVideoTo(index, 4000);
            Cocos2dxVideoHelper.setVolume(index, 0.5f);
            Cocos2dxVideoHelper.setVideoSpeed(index, 1.5f);
            return null;
        });
        // The seek shows loading; its accurate-seek completion hides it again.
        assertEquals("playerVideoOnLoad(\"show\")", awaitScript("playerVideoOnLoad("));
        assertEquals("playerVideoOnLoad(\"hide\")", awaitScript("playerVideoOnLoad(", 1));
        float time = EngineThread.call(() -> Cocos2dxVideoHelper.getCurrentTime(index));
        // The seek to 4000 ms puts the current time between 4 and 4.5 s.
        assertTrue(String.valueOf(time), time >= 4f && time < 4.5f);
        MediaPlayer player = players.get(players.size() - 1);
        assertEquals(0.5f, shadowOf(player).getLeftVolume(), 0.001f);
        // The speed lives on the inner player field, reached here by reflection.
        BasePlayer basePlayer = ReflectionHelpers.getField(view.getVideoPlayer(), "player");
        assertEquals(1.5f, basePlayer.getSpeed(), 0.001f);

        EngineThread.call(() -> {
            Cocos2dxVideoHelper.pauseVideo(index);
            Cocos2dxVideoHelper.setVideoVisible(index, false);
            Cocos2dxVideoHelper.setFullScreenEnabled(index, true);
            Cocos2dxVideoHelper.setVideoKeepRatioEnabled(index, true);
            Cocos2dxVideoHelper.swapUpToCanvasWidget(index);
            return null;
        });
        // The fifth event, 1, comes from the pause.
        assertEquals(1, (int) events(index).get(4));
        // Hiding the widget makes the view INVISIBLE.
        assertEquals(View.INVISIBLE, view.getVisibility());
        EngineThread.call(() -> {
            Cocos2dxVideoHelper.startVideo(index);
            Cocos2dxVideoHelper.stopVideo(index);
            return null;
        });
        // Stopping pauses first.
        assertEquals(List.of(2, 4, 6, 0, 1, 0, 1, 2), events(index));

        long now = SystemClock.uptimeMillis();
        // A finger lifted on the view sends event 5 to the engine, the ninth event so far.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        EngineThread.waitMs(10);
        assertEquals(5, (int) events(index).get(8));
        ViewGroup frame = (ViewGroup) view.getParent();
        frame.setFocusableInTouchMode(true);
        // The frame must hold focus for the volume-up key below to reach the widget.
        frame.requestFocus();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        EngineThread.waitMs(10);
        // The volume key is reported to the engine as 1000.
        assertEquals(1000, (int) events(index).get(9));

        EngineThread.call(() -> {
            Cocos2dxVideoHelper.removeVideoWidget(index);
            return null;
        });
        // Removing the widget takes its view out of the frame.
        assertNull(widget());

        // The next widget reuses the pooled view and plays as a new player would.
        int next = EngineThread.call(Cocos2dxVideoHelper::createVideoWidget);
        EngineThread.call(() -> {
            Cocos2dxVideoHelper.setVideoUrl(next, 0, path);
            return null;
        });
        EngineThread.waitMs(50);
        // The same view object comes back for the next widget.
        assertSame(view, widget());
        assertTrue(view.isPlaying());
        // The volume and speed set on the earlier widget are back at 1 on the reused player.
        assertEquals(1f, shadowOf(player).getLeftVolume(), 0.001f);
        assertEquals(1f, basePlayer.getSpeed(), 0.001f);
    }

    @Test
    public void aScreenshotIsWrittenAsJpegAndAnnounced() throws Exception {
        String path = video("shot.mp4", 5000);
        File shot = new File(activity.getFilesDir(), "shot.jpg");
        int index = EngineThread.call(Cocos2dxVideoHelper::createVideoWidget);
        EngineThread.call(() -> {
            Cocos2dxVideoHelper.setVideoUrl(index, 0, path);
            Cocos2dxVideoHelper.setVideoRect(index, 0, 0, 64, 48);
            // Takes a frame of the same source and writes it to shot.jpg.
            Cocos2dxVideoHelper.nativeVideoScreenShotTaken(index, path, shot.getPath());
            return null;
        });
        assertEquals("HT.CrossCallNative.screenshotTakenNew('" + shot.getPath() + "','true');",
                awaitScript("HT.CrossCallNative.screenshotTakenNew("));
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Decodes only the bounds, which is enough to read the image type.
        BitmapFactory.decodeFile(shot.getPath(), options);
        assertEquals("image/jpeg", options.outMimeType);
    }

    @Test
    public void remoteSourcesGoOverHttpsAndLoadingAndErrorsReachTheScript() throws Exception {
        // Only the https address is registered with the shadow player, so the http URL given below
        // must be rewritten before it is loaded.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://v.example/a.mp4"), new ShadowMediaPlayer.MediaInfo(5000, 0));
        int index = EngineThread.call(Cocos2dxVideoHelper::createVideoWidget);
        EngineThread.call(() -> {
            // Type 1 marks a remote source; the newest player must receive the https form of the
            // URL.
            Cocos2dxVideoHelper.setVideoUrl(index, 1, "http://v.example/a.mp4");
            return null;
        });
        MediaPlayer player = players.get(players.size() - 1);
        assertEquals(DataSource.toDataSource("https://v.example/a.mp4"), shadowOf(player).getDataSource());
        // Buffering start and end show and then hide the loading in the script.
        shadowOf(player).invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        assertEquals("playerVideoOnLoad(\"show\")", awaitScript("playerVideoOnLoad("));
        shadowOf(player).invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
        assertEquals("playerVideoOnLoad(\"hide\")", awaitScript("playerVideoOnLoad(", 1));

        String broken = new File(activity.getFilesDir(), "broken.mp4").getPath();
        ShadowMediaPlayer.addException(DataSource.toDataSource(broken), new java.io.IOException("unreadable"));
        EngineThread.call(() -> {
            Cocos2dxVideoHelper.setVideoUrl(index, 0, broken);
            return null;
        });
        // Two retries three seconds apart, then the error.
        for (int i = 0; i < 700 && scripts("playerVideoOnError(").isEmpty(); i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
        }
        // The error call carries 4008 and the broken path.
        assertEquals("playerVideoOnError(\"4008\",\"" + broken + "\")", awaitScript("playerVideoOnError("));
    }
}
