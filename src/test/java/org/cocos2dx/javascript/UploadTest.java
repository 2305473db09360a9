/*
 * Checks the upload helper against the local stub storage: which key each scene, folder and entry
 * point stores under, which URL is returned at once and which result string reaches the script
 * afterwards. Successful uploads delete the local file, while failed ones keep it and are retried
 * until they succeed, unless the file is missing. The last test sets parameters per scene and
 * checks how URLs are built from them, including broken JSON and an unknown scene.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonParser;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

public class UploadTest extends AppTest {

    /**
     * Writes text as UTF-8 under the files directory, making parent folders first.
     */
    private File file(String path, String text) throws Exception {
        File file = new File(activity.getFilesDir(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return file;
    }

    @Test
    public void uploadsGoUnderTheSceneKeysAndLeaveNoLocalFile() throws Exception {
        // An upload for a scene whose parameters lack the endpoint fails; later uploads still run.
        UploadHelper.setOSSParams("app-go-user-avatar-upload-u", "{\"cdn\":\"cdn.example\"}");
        file("capture/early.jpg", "early");
        AppActivity.startOssUpload("app-go-user-avatar-upload-u", "early.jpg");
        // Waits up to one second, in 100 steps of 10 ms, for the failing upload to finish before
        // the working parameters go in.
        for (int i = 0; i < 100 && UploadHelper.isUploading.get(); i++) EngineThread.waitMs(10);
        Storage.setParams();
        File capture = file("capture/board.jpg", "board");
        // The CDN URL is returned at once, before the upload itself has finished.
        assertEquals("https://cdn.example/hetaogo/avatar/board.jpg",
                AppActivity.startOssUpload("app-go-user-avatar-upload-u", "board.jpg"));
        awaitScript("onOSSUploadFileResult(\"board.jpg\",\"success\")");
        assertEquals("board", new String(Files.readAllBytes(Storage.object("hetaogo/avatar/board.jpg").toPath()), "UTF-8"));
        // A successful upload deletes its local capture file.
        assertFalse(capture.exists());

        File voice = file("voice.wav", "voice");
        assertEquals("https://cdn.example/hetaogo/audio/voice.wav", UploadHelper.uploadAudio("voice.wav", voice.getPath()));
        awaitScript("onOSSUploadFileResult(\"voice.wav\",\"success\")");
        assertTrue(Storage.object("hetaogo/audio/voice.wav").isFile());

        file("rec.txt", "record");
        // The leading slash and the records folder give the reported key hetaogo/records/rec.txt,
        // and the server stores that under hetaogo/capture as well.
        AppActivity.cocosUploadFileToOss("/rec.txt", "records");
        awaitScript("onOSSUploadFileResult(\"hetaogo/records/rec.txt\",\"success\")");
        assertTrue(Storage.object("hetaogo/capture/hetaogo/records/rec.txt").isFile());

        File homework = file("homework.png", "homework");
        NativeUtils.uploadFileToOSS(homework.getPath());
        // The URL goes to the page through the native callback before the upload result arrives.
        assertEquals("window.NativeCallback.onUploadFileToOSS('https://cdn.example/hetaogo/capture/math-learning-record/homework.png')",
                awaitScript("window.NativeCallback.onUploadFileToOSS("));
        awaitScript("onOSSUploadFileResult(\"math-learning-record/homework.png\",\"success\")");
        assertTrue(Storage.object("hetaogo/capture/math-learning-record/homework.png").isFile());
        AppActivity.checkImageAllUpload();
    }

    @Test
    public void aRefusedUploadIsReportedAndRetriedUntilItIsStored() throws Exception {
        Storage.setParams();
        // An empty file where the avatar folder would go makes the server refuse the write until
        // it is removed.
        File blocker = Storage.object("hetaogo/avatar");
        blocker.getParentFile().mkdirs();
        Files.write(blocker.toPath(), new byte[0]);
        File face = file("capture/face.jpg", "face");
        AppActivity.startOssUpload("app-go-user-avatar-upload-u", "face.jpg");
        awaitScript("onOSSUploadFileResult(\"face.jpg\",\"failed\")");
        // The failed upload keeps the local file, so the retry can still send it.
        assertTrue(face.exists());
        blocker.delete();
        // Removing the blocker is enough: the queued retry stores the file with no new call.
        awaitScript("onOSSUploadFileResult(\"face.jpg\",\"success\")");
        assertTrue(Storage.object("hetaogo/avatar/face.jpg").isFile());
        assertFalse(face.exists());

        // A file that is gone is reported once and not tried again.
        AppActivity.startOssUpload("app-go-user-avatar-upload-u", "gone.jpg");
        awaitScript("onOSSUploadFileResult(\"gone.jpg\",\"failed\")");
        for (int i = 0; i < 100 && UploadHelper.isUploading.get(); i++) EngineThread.waitMs(10);
        assertFalse(UploadHelper.isUploading.get());
        // The missing file leaves nothing queued and the helper idle.
        assertTrue(UploadHelper.taskQueue.isEmpty());
    }

    @Test
    public void scenesKeepTheirOwnParametersAndUrls() throws Exception {
        Storage.setParams();
        // The avatar scene's parameters are replaced by JSON that holds only a CDN host.
        UploadHelper.setOSSParams("app-go-user-avatar-upload-u", "{\"cdn\":\"avatar.example\"}");
        // Unparseable JSON leaves this scene on the parameters set just above, so its URLs still
        // use cdn.example.
        UploadHelper.setOSSParams("app-go-onlineclass-upload-u", "{broken");
        UploadHelper.setOSSParams("some-other-scene", "{\"cdn\":\"other.example\"}");
        assertEquals("https://avatar.example/hetaogo/avatar/a.jpg", UploadHelper.getURLByfile("app-go-user-avatar-upload-u", "a.jpg", true));
        // For this scene the flag chooses the folder: false puts b.jpg under capture and true puts
        // b.wav under audio.
        assertEquals("https://cdn.example/hetaogo/capture/b.jpg", UploadHelper.getURLByfile("app-go-onlineclass-upload-u", "b.jpg", false));
        assertEquals("https://cdn.example/hetaogo/audio/b.wav", UploadHelper.getURLByfile("app-go-onlineclass-upload-u", "b.wav", true));
        // A scene the helper does not handle gives an empty URL.
        assertEquals("", UploadHelper.getURLByfile("some-other-scene", "c.jpg", false));
        assertEquals(JsonParser.parseString("{\"cdn\":\"avatar.example\"}"), UploadHelper.userAvatarObject);
    }
}
