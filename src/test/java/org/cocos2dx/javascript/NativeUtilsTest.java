/*
 * Tests NativeUtils, whose asynchronous outcomes reach the script as window.NativeCallback and
 * window.saveImageToLocalStateFromNative calls. Permissions are granted through the shadow
 * application, and activity results are fed back through the shadow activity. Images are written
 * as real files and later decoded for bounds only, so sizes and formats can be checked. Album and
 * camera pictures are expected as downscaled JPEG copies in the engine's writable path. The camera
 * flow depends on MediaStoreProvider being registered under the media store authority, with its
 * folder set first.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

public class NativeUtilsTest extends AppTest {

    /**
     * Grants on the application so later checks made through the activity see them.
     */
    private static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /**
     * Parent folders are created first. The blank bitmap is compressed at quality 90 in the given
     * format, so only its size and format matter.
     */
    private static void writeImage(File file, int width, int height, Bitmap.CompressFormat format) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(format, 90, out);
        }
    }

    /** The picture the script was told of: where it is, and its size. */
    private static BitmapFactory.Options pickedPhoto(String script) {
        // The path is taken between the first and last single quote of the callback, then checked
        // to be directly under the writable path with a 32-character uppercase hex name.
        String path = script.substring(script.indexOf('\'') + 1, script.lastIndexOf('\''));
        assertTrue(path.startsWith(Cocos2dxHelper.getWritablePath() + "/") && path.matches(".*/[0-9A-F]{32}\\.jpg"));
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decoding reads the size and MIME type without loading pixels. The copy must
        // be JPEG even when the source was PNG.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        assertEquals("image/jpeg", options.outMimeType);
        return options;
    }

    @Test
    public void permissionsAreCheckedRequestedAndAnswered() throws Exception {
        assertFalse(NativeUtils.checkPermission(Manifest.permission.CAMERA));
        assertFalse(NativeUtils.isCameraAuthorize());
        grant(Manifest.permission.CAMERA);
        assertTrue(NativeUtils.checkPermission(Manifest.permission.CAMERA));
        assertTrue(NativeUtils.isCameraAuthorize());
        assertFalse(NativeUtils.shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO));
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        assertTrue(NativeUtils.shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO));

        // The comma-separated list becomes the permission array in the same order, and the request
        // code is passed through unchanged.
        NativeUtils.requestPermissions("android.permission.RECORD_AUDIO,android.permission.READ_PHONE_STATE", 77);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(77, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE},
                request.requestedPermissions);
        // The results 0 (granted) and −1 (denied) come back joined by commas, paired with the
        // permissions as one comma-separated string.
        answerPermissions(activity, 77, request.requestedPermissions, new int[]{0, -1});
        assertEquals("window.NativeCallback.onPermissionsResult(77, 'android.permission.RECORD_AUDIO,android.permission.READ_PHONE_STATE', '0,-1')",
                awaitScript("window.NativeCallback.onPermissionsResult("));
        // Empty arrays give empty strings in the callback. This is the second callback, so it is
        // awaited at index 1.
        NativeUtils.onRequestPermissionsResult(5, new String[0], new int[0]);
        assertEquals("window.NativeCallback.onPermissionsResult(5, '', '')", awaitScript("window.NativeCallback.onPermissionsResult(", 1));

        NativeUtils.showSetting();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals(Uri.parse("package:com.garvabex.hetaogo"), settings.intent.getData());
        // The settings screen is opened for this app's package with request code 2000.
        assertEquals(2000, settings.requestCode);
    }

    @Test
    public void albumPickLeavesACompressedCopyInTheWritablePath() throws Exception {
        // Only the "image" type starts a picker; any other type starts nothing.
        NativeUtils.pickImageFromAlbum("music");
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        NativeUtils.pickImageFromAlbum("image");
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(101, pick.requestCode);

        File picked = new File(activity.getCacheDir(), "album/wide.png");
        writeImage(picked, 2000, 1000, Bitmap.CompressFormat.PNG);
        // The picked file's URI is delivered as the result data of the pick intent, which triggers
        // the copy and the callback.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        BitmapFactory.Options photo = pickedPhoto(awaitScript("window.NativeCallback.onPickPhoto("));
        // 2000 wide against the expected 1000: sample size 2.
        assertEquals(1000, photo.outWidth);
        assertEquals(500, photo.outHeight);
    }

    @Test
    public void cameraCaptureIsAskedForAndCompressed() throws Exception {
        // Without the three permissions, takePhoto only requests them, with code 1002, and starts
        // no camera.
        NativeUtils.takePhoto();
        assertEquals(1002, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(3, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);

        grant(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The camera feature, the provider's folder and the provider's registration must all be in
        // place before the second takePhoto.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        MediaStoreProvider.folder = new File(activity.getCacheDir(), "dcim");
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        NativeUtils.takePhoto();
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        assertEquals(NativeUtils.PHOTO_CAMERA, capture.requestCode);
        // The capture is told to write to the item URI the media store insert returned.
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);

        // The camera writes its picture where the media store put it: portrait 3000 x 4000, so the
        // sample size is 4000 / 1333.3 = 3.
        String path = GetPathFromUri.getPath(activity, output);
        writeImage(new File(path), 3000, 4000, Bitmap.CompressFormat.JPEG);
        // The camera result carries no data; the picture has to be found through the output URI
        // chosen beforehand.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        BitmapFactory.Options photo = pickedPhoto(awaitScript("window.NativeCallback.onPickPhoto("));
        assertEquals(1000, photo.outWidth);
        assertEquals(1333, photo.outHeight);
    }

    @Test
    public void savingAnImageRewritesItAsPngOnceStorageIsAllowed() throws Exception {
        File image = new File(activity.getFilesDir(), "share.jpg");
        writeImage(image, 40, 30, Bitmap.CompressFormat.JPEG);
        // Without storage permission the save asks for it with code 2048 and sends no callback
        // yet.
        NativeUtils.checkPermissionsForSaveImage(image.getPath(), "share");
        assertEquals(2048, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(0, scripts("window.saveImageToLocalStateFromNative(").size());

        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        NativeUtils.checkPermissionsForSaveImage(image.getPath(), "share");
        // Once storage is allowed, success is reported as 1, the file is rewritten in place as PNG
        // and a media-scan broadcast is sent.
        assertEquals("window.saveImageToLocalStateFromNative(1)", awaitScript("window.saveImageToLocalStateFromNative("));
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(image.getPath(), options);
        assertEquals("image/png", options.outMimeType);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());

        // A file that is no image is reported as not saved, and left as it was.
        File note = new File(activity.getFilesDir(), "note.txt");
        java.nio.file.Files.write(note.toPath(), "note".getBytes("UTF-8"));
        // A non-image is reported as 0 and its 4 bytes stay unchanged.
        NativeUtils.saveTextureToLocal(note.getPath(), "note");
        assertEquals("window.saveImageToLocalStateFromNative(0)", awaitScript("window.saveImageToLocalStateFromNative(", 1));
        assertEquals(4, note.length());
    }
}
