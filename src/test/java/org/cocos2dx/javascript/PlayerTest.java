/*
 * Drives the app's audio player, video player, quality manager, texture renderer and pooled video
 * views under Robolectric, with ShadowMediaPlayer serving each clip the tests register. A create
 * listener collects every MediaPlayer the code builds, so a test reaches the player in use through
 * the newest entry's shadow. The player listeners write state names and error codes into one
 * shared heard list, which the assertions read in order. Time moves only when pass idles the main
 * looper, so every timer, retry, progress tick and completion in the players fires inside those
 * calls and nowhere else.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.garvabex.media.audio.HTAudioPlayer;
import com.garvabex.media.callback.OnAudioPlayerListener;
import com.garvabex.media.data.VideoTrackInfo;
import com.garvabex.media.manage.VideoQualityManage;
import com.garvabex.media.video.HTVideoPlayer;
import com.garvabex.media.video.VideoStatus;
import com.garvabex.media.view.DefaultVideoPlayerListener;
import com.garvabex.media.view.IVideoView;
import com.garvabex.media.view.SimpleVideoView;
import com.garvabex.media.view.display.TextureRenderView;

import org.cocos2dx.lib.video.VideoPlayerFactory;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class PlayerTest extends AppTest {

    /**
     * Every MediaPlayer created during the test, in creation order; the tests take the last entry
     * as the one the player under test is using now.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    /**
     * State names, "prepared <seconds>", "completed" and "error <code>" entries, in the order the
     * listeners reported them.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void recordPlayers() {
        // Registered before each test so the list fills from the very first creation; JUnit builds
        // a fresh instance per test, so the lists start empty every time.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    /** Lets ms pass on the main looper, where the players and their timers run. */
    private static void pass(long ms) {
        // Steps in 10 ms slices and rounds up to the next multiple of 10: pass(25) idles at passed
        // 0, 10 and 20, so 30 ms go by.
        for (long passed = 0; passed < ms; passed += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    private String clip(String name, int duration) {
        String path = new File(activity.getFilesDir(), name).getPath();
        // Registers the path with the shadow player: duration ms long and a preparation delay of
        // 0, so it prepares as soon as it is asked.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(duration, 0));
        return path;
    }

    private HTVideoPlayer videoPlayer() {
        HTVideoPlayer player = new HTVideoPlayer(activity);
        // Records only state changes and errors; every other callback keeps the default listener's
        // behaviour.
        player.setOnVideoPlayerListener(new DefaultVideoPlayerListener() {
            @Override
            public void onStateChanged(VideoStatus status) {
                heard.add(status.name());
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                heard.add("error " + errorCode);
            }
        });
        return player;
    }

    @Test
    public void audioPlaysToTheEndWithProgressAndLoops() throws Exception {
        HTAudioPlayer audio = new HTAudioPlayer(activity);
        List<Float> progress = new ArrayList<>();
        audio.addAudioPlayerListener(new OnAudioPlayerListener() {
            public void onStateChanged(VideoStatus status) { heard.add(status.name()); }
            public void onLoadingStart() { }
            public void onLoadingEnd() { }
            public void onPrepared(float duration) { heard.add("prepared " + duration); }
            public void onSeekComplete(float time) { }
            public void onProgressChanged(float time, float bufferTime) { progress.add(time); }
            public void onCompletion() { heard.add("completed"); }
            public void onError(int errorCode, String errorMsg) { heard.add("error " + errorCode); }
        });
        // The 2500 ms clip is reported in seconds, which gives the "prepared 2.5" entry; 3000 ms
        // is enough for it to play to the end.
        audio.playAudio(clip("move.mp3", 2500));
        pass(3000);
        assertEquals(List.of("STATE_PREPARE", "STATE_READY", "prepared 2.5", "STATE_START", "STATE_COMPLETED", "completed"), heard);
        // At least three progress ticks must arrive, and the last one must sit exactly on the 2.5
        // s end.
        assertTrue(progress.toString(), progress.size() >= 3 && progress.get(progress.size() - 1) == 2.5f);
        audio.setLoop(true);
        audio.play();
        // 2600 ms is longer than the clip, so without looping the last state would be
        // STATE_COMPLETED rather than STATE_START.
        pass(2600);
        assertEquals("STATE_START", heard.get(heard.size() - 1));
        assertTrue(audio.isPlaying());
        // A stopped player plays again; its MediaPlayer refuses calls out of order, as a device's.
        audio.stop();
        // The shadow of the newest MediaPlayer, which is the one the replay below must drive in
        // the right order.
        ShadowMediaPlayer shadow = shadowOf(players.get(players.size() - 1));
        shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        audio.playAudio(clip("move.mp3", 2500));
        pass(200);
        // 4008 is the code the failure test hears once its retries run out; it must not appear
        // when a stopped player is replayed.
        assertFalse(heard.toString(), heard.contains("error 4008"));
        assertTrue(audio.isPlaying());
        // Set back to SILENT before teardown so the release calls in onDestroy are not checked
        // against the emulated states.
        shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.SILENT);
        audio.onDestroy();
    }

    @Test
    public void aFailingVideoIsRetriedTwiceThenReported() throws Exception {
        String path = new File(activity.getFilesDir(), "broken.mp4").getPath();
        // The shadow player throws this IOException whenever the path is set as its data source,
        // so every load attempt fails.
        ShadowMediaPlayer.addException(DataSource.toDataSource(path), new IOException("unreadable"));
        HTVideoPlayer player = videoPlayer();
        player.playVideo(path);
        // Worked timing: the first failure comes at once and the retries follow three seconds
        // apart, so by 5900 ms two STATE_ERROR entries have arrived and no final error yet.
        pass(5900);
        assertFalse(heard.contains("error 4008"));
        assertEquals(2, heard.stream().filter("STATE_ERROR"::equals).count());
        pass(200);
        // Between 5900 and 6100 ms the third failure lands and is followed by the final "error
        // 4008".
        assertEquals(3, heard.stream().filter("STATE_ERROR"::equals).count());
        assertEquals("error 4008", heard.get(heard.size() - 1));
        pass(3100);
        // A further 3100 ms brings no fourth attempt, so the retries stop after two.
        assertEquals(3, heard.stream().filter("STATE_ERROR"::equals).count());
    }

    @Test
    public void loadingThatNeverEndsReloadsAfterEightSeconds() throws Exception {
        HTVideoPlayer player = videoPlayer();
        player.setPlayWhenReady(true);
        player.playVideo(clip("slow.mp4", 60000));
        pass(10);
        // Buffering starts and never ends; heard is cleared afterwards so only the states that
        // follow count.
        shadowOf(players.get(players.size() - 1)).invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        heard.clear();
        pass(7900);
        assertFalse(heard.contains("STATE_PREPARE"));
        pass(200);
        // The reload shows up as a fresh STATE_PREPARE between 7900 and 8100 ms after the
        // buffering began.
        assertTrue(heard.toString(), heard.contains("STATE_PREPARE"));
        player.onDestroy();
    }

    @Test
    public void muteKeepsTheVolumeToRestore() throws Exception {
        HTVideoPlayer player = videoPlayer();
        player.playVideo(clip("quiet.mp4", 5000));
        MediaPlayer mediaPlayer = players.get(players.size() - 1);
        player.setVolume(0.6f);
        // Muting sets the MediaPlayer's volume to 0 and makes getVolume report 0, yet the 0.6 is
        // kept and restored by unmuting.
        player.setMute(true);
        assertEquals(0f, shadowOf(mediaPlayer).getLeftVolume(), 0f);
        assertEquals(0f, player.getVolume(), 0f);
        player.setMute(false);
        assertEquals(0.6f, shadowOf(mediaPlayer).getLeftVolume(), 0.0001f);
        assertEquals(0.6f, player.getVolume(), 0.0001f);
        player.onDestroy();
    }

    @Test
    public void thePlayerPausesInTheBackgroundAndResumesAfter() throws Exception {
        HTVideoPlayer player = videoPlayer();
        player.setPlayWhenReady(true);
        player.playVideo(clip("class.mp4", 60000));
        pass(10);
        assertTrue(player.isPlaying());
        // controller drives the activity's lifecycle; pausing the activity must pause the player
        // with STATE_PAUSE, and resuming must play it again.
        controller.pause();
        assertFalse(player.isPlaying());
        assertEquals(VideoStatus.STATE_PAUSE, player.getVideoStatus());
        controller.resume();
        assertTrue(player.isPlaying());
        // A muted, paused player comes back from the background muted.
        player.setMute(true);
        player.pause();
        controller.pause();
        controller.resume();
        // 300 ms gives any restoring work posted on the main looper time to run before the mute is
        // checked.
        pass(300);
        assertTrue(player.isMute());
        assertEquals(0f, shadowOf(players.get(players.size() - 1)).getLeftVolume(), 0f);
        player.onDestroy();
    }

    @Test
    public void aLineSwitchGoesOnWhereItWas() throws Exception {
        HTVideoPlayer player = videoPlayer();
        player.setPlayWhenReady(true);
        player.playVideo(clip("line1.mp4", 60000));
        // Three seconds in, the second line is selected; the newest MediaPlayer must take its
        // source and carry on from at least 3 s.
        pass(3000);
        String line2 = clip("line2.mp4", 60000);
        player.selectVideoLine(line2);
        pass(100);
        assertEquals(DataSource.toDataSource(line2), shadowOf(players.get(players.size() - 1)).getDataSource());
        assertTrue(String.valueOf(player.getCurrentTime()), player.getCurrentTime() >= 3);
        player.onDestroy();
    }

    @Test
    public void errorsAfterPreparationAreCountedInTheEndEvent() throws Exception {
        // Sets up the event reporting that lastEventNamed reads from.
        AppActivity.initSdks();
        HTVideoPlayer player = videoPlayer();
        player.playVideo(clip("lesson.mp4", 60000));
        pass(10);
        // The error comes after the clip has prepared; onDestroy then sends sdk_video_end, whose
        // questionCount holds that one error.
        shadowOf(players.get(players.size() - 1)).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        player.onDestroy();
        assertEquals(1, lastEventNamed("sdk_video_end").getJSONObject("properties").getInt("questionCount"));
    }

    @Test
    public void qualityTracksAndFreshUrls() {
        List<String> changes = new ArrayList<>();
        // Records the quality name each time the manager reports a track change.
        VideoQualityManage quality = new VideoQualityManage(track -> changes.add(track.getVideoQuality().name()));
        quality.setDefaultVideoQuality(VideoTrackInfo.VideoQuality.SD);
        quality.setVideoUrl("https://v.example/lesson/a.mp4");
        // An https URL expands into four tracks: index 0 keeps the given URL, 1 gets _hd and 3
        // gets _ld, while the SD default puts _sd in the current URL.
        assertEquals(4, quality.getList().size());
        assertEquals("https://v.example/lesson/a_sd.mp4", quality.getVideoUrl());
        assertEquals("https://v.example/lesson/a.mp4", quality.getList().get(0).getVodPlayUrl());
        assertEquals("https://v.example/lesson/a_hd.mp4", quality.getList().get(1).getVodPlayUrl());
        assertEquals("https://v.example/lesson/a_ld.mp4", quality.getList().get(3).getVodPlayUrl());
        // Index 2 is the SD track already in use, so selecting it reports no change, and 4 is past
        // the end; only 3 switches, so changes ends as SD then LD.
        assertFalse(quality.selectVideoQuality(2));
        assertFalse(quality.selectVideoQuality(4));
        assertTrue(quality.selectVideoQuality(3));
        assertEquals(List.of("SD", "LD"), changes);

        quality.randomUrl();
        // randomUrl adds a t parameter of digits to the current track's URL.
        assertTrue(quality.getVideoUrl().matches("https://v\\.example/lesson/a_ld\\.mp4\\?t=\\d+"));
        quality.setVideoUrl("https://v.example/b.mp4?x=1&t=5");
        quality.randomUrl();
        // An existing t=5 is replaced by a 13-digit value, and the other query parameters stay as
        // they were.
        assertTrue(quality.getVideoUrl().matches("https://v\\.example/b_sd\\.mp4\\?x=1&t=\\d{13}"));
        quality.setVideoUrl("https://v.example/c.mp4?x=1");
        quality.randomUrl();
        assertTrue(quality.getVideoUrl().matches("https://v\\.example/c_sd\\.mp4\\?x=1&t=\\d{13}"));

        quality.setVideoUrl("/sdcard/lesson/local.mp4");
        // A local path gives a single track, and randomUrl leaves it unchanged.
        assertEquals(1, quality.getList().size());
        quality.randomUrl();
        assertEquals("/sdcard/lesson/local.mp4", quality.getVideoUrl());

        // The quality mark goes into the file name whatever dots the query holds; a file name
        // without a dot keeps its URL; with no default set, a manager takes OD.
        quality.setVideoUrl("https://v.example/d.mp4?k=1.5");
        assertEquals("https://v.example/d_sd.mp4?k=1.5", quality.getVideoUrl());
        quality.setVideoUrl("content://media/external/video/7");
        assertEquals("content://media/external/video/7", quality.getVideoUrl());
        // A null listener is accepted; with no default quality set the manager reports OD.
        VideoQualityManage plain = new VideoQualityManage(null);
        plain.setVideoUrl("https://v.example/e.mp4");
        assertEquals("OD", plain.getVideoQuality());
    }

    @Test
    public void aVideoTurnedAQuarterInAllLaysOutAcross() {
        // A video stored at 270 degrees shown with a 180 turn stands at 90: the portrait box is
        // taken across.
        FrameLayout parent = new FrameLayout(activity);
        // The parent is measured as a 1080 by 1920 portrait box before the render view joins it.
        parent.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        TextureRenderView render = new TextureRenderView(parent);
        render.initView();
        render.attachView();
        // Worked turn: 270 stored plus 180 shown is 450, which is 90 modulo 360, so the child's
        // layout takes 1920 across and 1080 down.
        render.setVideoSize(1920, 1080, 270);
        render.setRotateMode(IVideoView.RotateMode.ROTATE_180);
        assertEquals(1920, parent.getChildAt(0).getLayoutParams().width);
        assertEquals(1080, parent.getChildAt(0).getLayoutParams().height);
    }

    @Test
    public void pooledVideoViewsAreReusedThenReleased() throws Exception {
        // One factory instance serves the whole process, so a view left in its pool would carry
        // over into other tests.
        VideoPlayerFactory factory = VideoPlayerFactory.getInstance();
        SimpleVideoView first = factory.getPlayer(activity);
        factory.releasePlayer(first);
        // A view released a moment ago comes straight back from the pool.
        assertSame(first, factory.getPlayer(activity));
        factory.releasePlayer(first);
        // After 10100 ms the pooled view has been dropped, so the next request builds a new one.
        pass(10100);
        SimpleVideoView next = factory.getPlayer(activity);
        assertNotSame(first, next);
        // Released again so no view is left checked out of the shared pool.
        factory.releasePlayer(next);
    }
}
