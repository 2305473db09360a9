/*
 * Exercises the local HTTP server behind the live course and the swap between the game view and
 * the Unity player. Asking for the server announces its URL through a script callback. Requests
 * posted to that URL get an HTTP answer and, for live events, a matching _onHetaoLiveStartEndBack
 * script. Requests are made through EngineThread.call so the main looper keeps running while the
 * server handles them. Starting a live course stores its arguments, puts the Unity player beside
 * the GL surface and hides the game. A QUIT event or the activity's destruction ends it.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.garvabex.unitylive.UnityCustomView;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class LiveCourseTest extends AppTest {

    /**
     * The callback's argument is a JSON string literal that itself holds JSON. Wrapping it as
     * {"a": …} lets JSONObject unescape the literal, and the inner object is then parsed for its
     * "value".
     */
    private static String serverUrl() throws Exception {
        String script = awaitScript("window.HTLiveCourseMgr._onGetLocalServerBack(");
        String arg = script.substring(script.indexOf('(') + 1, script.lastIndexOf(')'));
        return new JSONObject(new JSONObject("{\"a\":" + arg + "}").getString("a")).getString("value");
    }

    /** Answers the status and the body, read on the engine thread while the main looper runs. */
    private static String[] request(String url, String method, String body) throws Exception {
        // The request blocks its own thread, not the test thread, so the main looper can be idled
        // until the answer comes back.
        return EngineThread.call(() -> {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setReadTimeout(5000);
            if (body != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            // HttpURLConnection throws from getInputStream for a 4xx or 5xx status, so those
            // bodies are read from the error stream.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            return new String[]{String.valueOf(status), new String(in.readAllBytes(), StandardCharsets.UTF_8)};
        });
    }

    private static String liveEvent(int n) throws Exception {
        // n picks the n-th live-event script, counting from 0, so each event is read by its
        // position.
        String script = awaitScript("window.HTLiveCourseMgr._onHetaoLiveStartEndBack(", n);
        String arg = script.substring(script.indexOf('(') + 1, script.lastIndexOf(')'));
        return new JSONObject("{\"a\":" + arg + "}").getString("a");
    }

    @Test
    public void localServerAnnouncesItselfAndPassesLiveEventsOn() throws Exception {
        AppActivity.hetaolive_getHttpServer(1);
        String url = serverUrl();
        // The port is expected within 5331–5380 on the loopback address.
        assertTrue(url.matches("http://127\\.0\\.0\\.1:53(3[1-9]|[4-7]\\d|80)"));
        // A second request re-announces the server, giving a second callback at index 1.
        AppActivity.hetaolive_getHttpServer(1);
        awaitScript("window.HTLiveCourseMgr._onGetLocalServerBack(", 1);

        // A START_LIVE event is answered with its liveLocalServer value echoed as startHost, and
        // forwarded as an "open" event carrying that address.
        String[] start = request(url, "POST",
                "{\"type\":\"NORMAL\",\"data\":{\"eventName\":\"START_LIVE\",\"liveLocalServer\":\"http://127.0.0.1:9000\"}}");
        assertEquals("200", start[0]);
        assertEquals("http://127.0.0.1:9000", new JSONObject(start[1]).getString("startHost"));
        JSONObject open = new JSONObject(liveEvent(0));
        assertEquals("open", open.getString("type"));
        assertEquals("http://127.0.0.1:9000", open.getString("value"));

        // For a CUSTOM_PLAY event the forwarded type is the eventName, and the value is the whole
        // request body as a string.
        String custom = "{\"type\":\"CUSTOM_PLAY\",\"data\":{\"eventName\":\"customplay\",\"step\":2}}";
        request(url, "POST", custom);
        JSONObject passed = new JSONObject(liveEvent(1));
        assertEquals("customplay", passed.getString("type"));
        assertEquals(2, new JSONObject(passed.getString("value")).getJSONObject("data").getInt("step"));
        // Content-Length counts the bytes of a body in Chinese.
        request(url, "POST", "{\"type\":\"CUSTOM_PLAY\",\"data\":{\"eventName\":\"customplay\",\"step\":\"第三步\"}}");
        assertEquals("第三步", new JSONObject(new JSONObject(liveEvent(2)).getString("value")).getJSONObject("data").getString("step"));
        // A browser's CORS preflight before a JSON POST.
        assertEquals("200", request(url, "OPTIONS", null)[0]);

        // Only POST (and the OPTIONS preflight) is accepted. A body that is not JSON gets 400.
        assertEquals("405", request(url, "GET", null)[0]);
        assertEquals("400", request(url, "POST", "{not json")[0]);
    }

    @Test
    public void liveShowsUnityOverTheGameAndQuitBringsTheGameBack() throws Exception {
        AppActivity.hetaolive_getHttpServer(1);
        String url = serverUrl();
        AppActivity.hetaolive_startLive("{\"lesson\":7}");
        EngineThread.waitMs(100);
        // The launch arguments are stored under HTLiveSDKLaunchArgs in the preferences file named
        // from the package plus ".v2.playerprefs".
        assertEquals("{\"lesson\":7}", activity.getSharedPreferences(activity.getPackageName() + ".v2.playerprefs",
                Context.MODE_PRIVATE).getString("HTLiveSDKLaunchArgs", null));
        UnityPlayer unity = activity.mUnityView.getUnityPlayer();
        // The Unity player is added to the same parent as the GL surface. The game view stays
        // visible at first and is hidden within the following second.
        assertSame(activity.getGLSurfaceView().getParent(), unity.getParent());
        assertEquals(View.VISIBLE, activity.getGLSurfaceView().getVisibility());
        EngineThread.waitMs(1000);
        assertEquals(View.GONE, activity.getGLSurfaceView().getVisibility());

        // A QUIT event is forwarded as "end"; shortly after, the game view is visible again and
        // the player is detached.
        request(url, "POST", "{\"type\":\"NORMAL\",\"data\":{\"eventName\":\"QUIT\",\"ret\":\"done\"}}");
        assertEquals("end", new JSONObject(liveEvent(0)).getString("type"));
        EngineThread.waitMs(50);
        assertEquals(View.VISIBLE, activity.getGLSurfaceView().getVisibility());
        assertNull(unity.getParent());
    }

    @Test
    public void aLiveDestroyedRightAfterItsStartStaysStopped() throws Exception {
        AppActivity.hetaolive_startLive("{\"lesson\":8}");
        EngineThread.waitMs(100);
        UnityPlayer unity = activity.mUnityView.getUnityPlayer();
        // The activity is paused, stopped and destroyed only 100 ms after the start, before the
        // delayed part of the start has run.
        controller.pause().stop().destroy();
        EngineThread.waitMs(1000);
        // Once destroyed, the player must reject input events, even after the start's delayed work
        // would have run.
        assertFalse(unity.injectEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0)));
        // A view whose player never started takes the memory and destroy calls.
        new UnityCustomView().onTrimMemory(15);
        new UnityCustomView().onDestroy();
    }
}
