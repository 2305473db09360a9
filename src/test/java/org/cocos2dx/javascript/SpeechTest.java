/*
 * Runs the speech recognition bridge in AppActivity from start to result, with the words system
 * property setting what the recognizer hears and the error property setting which error it raises.
 * Each test starts a session for a user id and reads back the script calls the bridge sends
 * through awaitScript and scripts. Between them the tests cover a normal recognition whose
 * recording is uploaded to the stub storage, a recording that has gone missing, repeated network
 * errors and repeated microphone denials.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

public class SpeechTest extends AppTest {

    @After
    public void clearHeard() {
        // System properties outlive a test, so they are cleared here or the next test would hear
        // the same words or error.
        System.clearProperty("iflytek.words");
        System.clearProperty("iflytek.error");
    }

    private void grantMicrophone() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    @Test
    public void recognisesSpeechAndUploadsTheRecording() throws Exception {
        // Points the upload scenes at the local stub server so the recording can be stored and
        // read back.
        Storage.setParams();
        grantMicrophone();
        // The words are given with spaces between them; the result below carries them joined with
        // no spaces.
        System.setProperty("iflytek.words", "小 飞 象");
        AppActivity.initiflytek();
        AppActivity.startiflytek("u7");
        assertEquals("nativeIflytekEvent(\"start\")", awaitScript("nativeIflytekEvent(\"start\""));
        assertEquals("nativeIflytekEvent(\"volume_changed\",777,\"10\")", awaitScript("nativeIflytekEvent(\"volume_changed\""));
        AppActivity.endiflytek();
        awaitScript("nativeIflytekEvent(\"end\")");
        // Code 200 comes with the words and the CDN URL, which is built from the user id as
        // u7_ise.wav under hetaogo/audio.
        assertEquals("nativeIflytekEvent(\"result\",200,\"小飞象\"," + JSONObject.quote("https://cdn.example/hetaogo/audio/u7_ise.wav") + ")",
                awaitScript("nativeIflytekEvent(\"result\""));
        awaitScript("onOSSUploadFileResult(\"u7_ise.wav\",\"success\")");
        // More than 44 bytes means the stored WAV holds more than a standard 44-byte header.
        assertTrue(Storage.object("hetaogo/audio/u7_ise.wav").length() > 44);
    }

    @Test
    public void withoutARecordingTheResultIs102() throws Exception {
        grantMicrophone();
        System.setProperty("iflytek.words", "棋");
        AppActivity.initiflytek();
        AppActivity.startiflytek("u8");
        // The recording is deleted between start and end, so the result is 102 with the words and
        // no URL.
        new File(activity.getFilesDir(), "u8_ise.wav").delete();
        AppActivity.endiflytek();
        assertEquals("nativeIflytekEvent(\"result\",102,\"棋\")", awaitScript("nativeIflytekEvent(\"result\""));
    }

    @Test
    public void theThirdNetworkErrorGives103() throws Exception {
        // The attempt counter is static and survives earlier tests, so it is set to 0 for the
        // count of three to hold.
        ReflectionHelpers.setStaticField(AppActivity.class, "RecordTryTimes", 0);
        grantMicrophone();
        System.setProperty("iflytek.error", "20001");
        AppActivity.initiflytek();
        AppActivity.startiflytek("u9");
        AppActivity.startiflytek("u9");
        EngineThread.waitMs(10);
        // The first two failures show only an alert, and no result reaches the script.
        assertEquals("未检测到网络连接！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(0, scripts("nativeIflytekEvent(\"result\"").size());
        AppActivity.startiflytek("u9");
        assertEquals("nativeIflytekEvent(\"result\",103)", awaitScript("nativeIflytekEvent(\"result\""));
    }

    @Test
    public void theThirdDenialOfTheMicrophoneGives101() throws Exception {
        AppActivity.initiflytek();
        String[] microphone = {Manifest.permission.RECORD_AUDIO};
        int[] denied = {PackageManager.PERMISSION_DENIED};
        for (int i = 0; i < 3; i++) {
            AppActivity.startiflytek("u10");
            // Each start asks for the microphone under request code 101 and sends no result until
            // the answer comes back.
            assertEquals(101, shadowOf(activity).getLastRequestedPermission().requestCode);
            EngineThread.waitMs(10);
            assertEquals(0, scripts("nativeIflytekEvent(\"result\"").size());
            answerPermissions(activity, 101, microphone, denied);
        }
        assertEquals("nativeIflytekEvent(\"result\",101)", awaitScript("nativeIflytekEvent(\"result\""));
        // The recognizer never starts while the microphone is denied.
        assertEquals(0, scripts("nativeIflytekEvent(\"start\"").size());
    }
}
