/*
 * Static helpers, called from the JavaScript side of a Cocos app, that check and request Android
 * runtime permissions, open the camera, album picker or app settings screen, save or re-encode
 * images and upload a file. Results go back to JavaScript by formatting a call string and passing
 * it to Cocos2dxJavascriptJavaBridge.evalString, posted through Cocos2dxHelper.runOnGLThread. A
 * camera capture runs in two steps: callCamera stores the target in the static mCameraUri (Android
 * 10 and later) or cameraFileName (earlier), and onActivityResult later reads that field to find
 * the photo, so the two must run in that order. Picked or captured images are downsampled by
 * compressImage and written as JPEG under Cocos2dxHelper.getWritablePath() before their path is
 * sent to JavaScript.
 */
package org.cocos2dx.javascript;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.os.EnvironmentCompat;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class NativeUtils {

    /**
     * MIME filter for the album pick intent; pickImageFromAlbum uses it for both the image and the
     * video request, so both requests open the same image picker.
     */
    public static final String IMAGE_UNSPECIFIED = "image/*";//设置选取图片 ，意味着我们选取的是图片文件

    /**
     * Request code for the capture intent; onActivityResult matches it to locate the photo stored
     * at mCameraUri or cameraFileName.
     */
    public static final int PHOTO_CAMERA = 10010;//激活相机操作(用户权限这块不能少了)
    /**
     * Request codes that onActivityResult tells apart: only the image code leads to a compressed
     * copy and a JS callback, while the video code is only logged.
     */
    private static final int REQUEST_CODE_PICK_IMAGE = 101;
    private static final int REQUEST_CODE_PICK_VIDEO = 102;
    private static int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Set on the first getInstance call and returned on every later call.
     */
    private static NativeUtils mInstance;

    //判断权限是否已经授予
    public static boolean checkPermission(String permission) {
        // Compares against PERMISSION_GRANTED, so a denied permission and one never asked for both
        // give false.
        int permissionCheck = ActivityCompat.checkSelfPermission(Cocos2dxHelper.getActivity(), permission);
        return permissionCheck == PackageManager.PERMISSION_GRANTED;
    }

    //判断相机权限是否已被授予
    public static boolean isCameraAuthorize() {
        int permissionCheck = ActivityCompat.checkSelfPermission(Cocos2dxHelper.getActivity(),
                Manifest.permission.CAMERA);
        return permissionCheck == PackageManager.PERMISSION_GRANTED;
    }

    //判断权限
    public static boolean shouldShowRequestPermissionRationale(String permission) {
        // True when the user has denied the permission before without choosing not to be asked
        // again, which is when JS can show an explanation before asking.
        return ActivityCompat.shouldShowRequestPermissionRationale(Cocos2dxHelper.getActivity(), permission);
    }

    //请求权限
    public static void requestPermissions(String permissions, int requestCode) {
        // JS passes the names as one comma-separated string, e.g.
        // "android.permission.CAMERA,android.permission.RECORD_AUDIO" becomes a two-element array;
        // the answer comes back with the same requestCode.
        final String[] permission = permissions.split(",");
        ActivityCompat.requestPermissions(Cocos2dxHelper.getActivity(), permission, requestCode);
    }

    public static void showSetting() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A package URI naming this app makes the settings intent open this app's own details
        // page.
        intent.setData(Uri.fromParts("package", Cocos2dxHelper.getActivity().getPackageName(), null));
        Cocos2dxHelper.getActivity().startActivityForResult(intent, 2000);
    }

    /**
     * Joins both arrays with commas in the same order, so JS can pair them by index; e.g. CAMERA
     * granted and RECORD_AUDIO denied give the two names and "0,-1", since PERMISSION_GRANTED is 0
     * and PERMISSION_DENIED is -1.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        String permissionsStr = "";
        for (int i = 0; i < permissions.length; i++) {
            if (i > 0) {
                permissionsStr = permissionsStr + ",";
            }
            permissionsStr = permissionsStr + permissions[i];
        }
        String grantResultsStr = "";
        for (int i = 0; i < grantResults.length; i++) {
            if (i > 0) {
                grantResultsStr = grantResultsStr + ",";
            }
            grantResultsStr = grantResultsStr + grantResults[i];
        }
        // Both joined strings sit inside single quotes in the evaluated JS, and the call is posted
        // to the GL thread, where the Cocos JS engine runs.
        final String callJsFunc = String.format("window.NativeCallback.onPermissionsResult(%d, '%s', '%s')", requestCode, permissionsStr, grantResultsStr);
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(callJsFunc);
            }
        });

    }

    //开启照相机(主要)
    public static void takePhoto() {
        /**
         * 首先判断需要的权限有多少是还没有授权的，将这些没有授权的权限放入一个List，
         * 然后将这个List转为String[]，调用requestPermissions方法申请
         */
        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        List<String> mPermissionList = new ArrayList<>();
        // Only missing permissions are requested. The camera is not opened after a grant here;
        // JS only learns the result through onRequestPermissionsResult with code 1002.
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            int checkSelfPermission = ContextCompat.checkSelfPermission(Cocos2dxHelper.getActivity(), permission);
            if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(permission);
            }
        }
        if (0 == mPermissionList.size()) {
            callCamera();
        } else {
            String[] permissionsCheck = mPermissionList.toArray(new String[mPermissionList.size()]);
            ActivityCompat.requestPermissions(Cocos2dxHelper.getActivity(), permissionsCheck, 1002);
        }

    }

    /**
     * Starts the system capture activity with EXTRA_OUTPUT, so the photo is written straight to a
     * location chosen and remembered here; if the device has no camera or no target can be made,
     * nothing starts and no JS callback follows.
     */
    public static void callCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 判断设备是否有相机
        if (Cocos2dxHelper.getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            Uri photoUri;
            // On Android 10 and later a MediaStore row is inserted and its content URI is used;
            // earlier versions create a file in external storage and share it through
            // FileProvider.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Android 10 使用图片uri加载
                photoUri = createImageUri();
            } else {
                // 赋值使用相机前的照片文件路径 File
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (photoFile != null) {
                    // Kept so onActivityResult can read the photo by file path before Android 10,
                    // where mCameraUri holds a FileProvider URI instead.
                    cameraFileName = photoFile.getAbsolutePath();
                    // 使用 FileProvider 组件，将File对象转换为Uri对象
                    photoUri = FileProvider.getUriForFile(Cocos2dxHelper.getActivity(),
                            "com.garvabex.hetaogo.fileprovider", photoFile);
                } else {
                    photoUri = null;
                }
            }
            System.out.println("photoUri = " + photoUri);
            // Stored even when null; on Android 10 and later onActivityResult turns this URI back
            // into a path through changeUriToPath.
            mCameraUri = photoUri;
            if (photoUri != null) {
                // Below Lollipop, each activity that resolves the capture intent is granted read
                // and write on the URI directly, rather than relying on the intent flag alone.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    // android 5.0 以下
                    List<ResolveInfo> resInfoList =
                            Cocos2dxHelper.getActivity().getPackageManager().queryIntentActivities(intent,
                                    PackageManager.MATCH_DEFAULT_ONLY);
                    for (ResolveInfo resolveInfo : resInfoList) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        Cocos2dxHelper.getActivity().grantUriPermission(packageName, photoUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                }

                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                // Lets the camera app write to the FileProvider or MediaStore URI it receives.
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                Cocos2dxHelper.getActivity().startActivityForResult(intent, PHOTO_CAMERA);
            }
        }
    }

    // android 10 兼容
    // 创建照片的uri
    private static Uri mCameraUri;

    private static Uri createImageUri() {
        ContentValues contentValues = new ContentValues();
        // The display name is the millisecond clock value as digits, with no extension; the MIME
        // type set below marks the row as JPEG.
        contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, System.currentTimeMillis() + "");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // RELATIVE_PATH exists only from Android 10, hence the guard, though callCamera only
            // reaches this method on Q and later.
            contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/preventpro");
        }
        contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/JPEG");
        // insert can return null, which callCamera treats as no target and skips the capture.
        return Cocos2dxHelper.getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                contentValues);
    }

    /**
     * Same pattern as takePhoto: the save runs at once when both storage permissions are held,
     * otherwise only the missing ones are requested under code 2048, and this method does not
     * retry the save after a grant.
     */
    public static void checkPermissionsForSaveImage(String path, String name) {
        Log.d("SaveImage", path + "，name = " + name);
        //适配6.0 读写 SD 的权限
        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        List<String> mPermissionList = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            int checkSelfPermission = ContextCompat.checkSelfPermission(Cocos2dxHelper.getActivity(), permission);
            if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(permission);
            }
        }
        if (0 == mPermissionList.size()) {
            saveTextureToLocal(path, name);
        } else {
            String[] permissionsCheck = mPermissionList.toArray(new String[mPermissionList.size()]);
            ActivityCompat.requestPermissions(Cocos2dxHelper.getActivity(), permissionsCheck, 2048);
        }
    }

    /**
     * Re-encodes the image at path as PNG over the same file, adds it to the MediaStore images
     * collection under name, and asks the media scanner to index it. The gallery insert and the
     * scan run even when the re-encode failed; JS receives 1 on success and 0 on failure.
     */
    public static void saveTextureToLocal(String path, String name) {
        Log.d("SaveImage", path + "，11 name = " + name);
        // Decoded before the output stream opens, because opening a FileOutputStream on the same
        // file empties it and a later decode would read nothing.
        Bitmap texture = BitmapFactory.decodeFile(path);
        File file = new File(path);
        FileOutputStream fos = null;
        boolean success = true;
        try {
            // A path that does not decode is reported as a failed write, and the file is left as is.
            if (texture == null) throw new FileNotFoundException(path + " is not an image");
            fos = new FileOutputStream(file);
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            texture.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
            Log.d("SaveImage", path);
        } catch (FileNotFoundException e) {
            Log.d("SaveImage", e.toString());
            e.printStackTrace();
            success = false;
        } catch (IOException e) {
            Log.d("SaveImage", e.toString());
            e.printStackTrace();
            success = false;
        }

        try {
            // Its FileNotFoundException is only printed and leaves success unchanged.
            MediaStore.Images.Media.insertImage(AppActivity.getContext().getApplicationContext().getContentResolver(),
                    file.getAbsolutePath(), name, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        // 最后通知图库更新
        AppActivity.getContext().getApplicationContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.fromFile(file)));
        final String callJsFunc = String.format("window.saveImageToLocalStateFromNative(%d)",
                success ? 1 : 0);
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(callJsFunc);
            }
        });
    }

    private static File createImageFile() throws IOException {
        // 以当前时间生成图片名字
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = timeStamp + ".jpg";
        // 如果不存在，创建保存图片的文件夹
        String directory =
                Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Pictures" + File.separator + "abc";
        File path = new File(directory);
        if (!path.exists()) {
            path.mkdirs();
        }
        File imagePath = new File(path, imageFileName);
        String state = EnvironmentCompat.getStorageState(imagePath);
        // Returns null when the storage holding the file is not mounted, which callCamera turns
        // into no capture.
        if (!Environment.MEDIA_MOUNTED.equals(state)) return null;
        return imagePath;
    }

    // 相机拍照保存的文件路径（Android 10 以下）
    private static String cameraFileName;

    /**
     * Any type other than "image" or "video" returns with no intent and no callback; the two
     * accepted types differ only in request code, which decides how onActivityResult handles the
     * result.
     */
    public static void pickImageFromAlbum(String type) {
        if (!type.equals("image") && !type.equals("video")) {
            return;
        }
        Log.d("NativeUtils", "pickImageFromAlbum");
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
        if (type.equals("image"))
            Cocos2dxHelper.getActivity().startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
        else if (type.equals("video"))
            Cocos2dxHelper.getActivity().startActivityForResult(intent, REQUEST_CODE_PICK_VIDEO);
    }

    private Uri tempUri;

    /**
     * The first decode reads only the bounds and returns no bitmap. The second decode applies
     * inSampleSize. Example: 4000x3000 with width 1000 gives size 4, about 1000x750. For
     * 3000x4000, expectedHeight is 1333.3 and size is 3, which the decoder rounds down to 2,
     * giving 1500x2000. A square image takes the width's rule.
     */
    private Bitmap compressImage(String imagePath, float expectedWidth) {

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;

        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, opts);

        opts.inJustDecodeBounds = false;

        int w = opts.outWidth;
        int h = opts.outHeight;

        int size = 0;

        // Scales the target width by the aspect ratio, e.g. 1000 * 3000 / 4000 = 750 for a
        // 4000x3000 image.
        float expectedHeight = expectedWidth * h / w;

        if (w >= h && w > expectedWidth) {
            size = (int) (opts.outWidth / expectedWidth);
        } else if (w < h && h > expectedHeight) {
            size = (int) (opts.outHeight / expectedHeight);
        } else {
            size = 1;
        }

        // Any result of zero or below from the branches above is raised to 1, the sample size that
        // keeps full resolution.
        if (size <= 0) size = 1;
        opts.inSampleSize = size;

        opts.inPurgeable = true;
        opts.inInputShareable = true;

        // The second decode returns the downsampled bitmap, or null when the file can't be
        // decoded, in which case saveMyBitmap logs and writes nothing.
        bitmap = BitmapFactory.decodeFile(imagePath, opts);
        return bitmap;
    }


    /**
     * Writes the bitmap as JPEG at quality 70; createNewFile leaves an existing file in place and
     * the stream then overwrites it. Failures are only printed, so callers still send savePath to
     * JS when nothing was written.
     */
    private void saveMyBitmap(String savePath, Bitmap mBitmap) {
        if (mBitmap == null) {
            Log.d("NativeUtils", "mBitmap");
            return;
        }
        Log.d("NativeUtils", "save my bitmap:" + savePath);

        File f = new File(savePath);
        FileOutputStream fOut = null;
        try {
            f.createNewFile();
            fOut = new FileOutputStream(f);
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 70, fOut);
            fOut.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fOut != null) {
                try {
                    fOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Handles only RESULT_OK; a cancelled picker or camera does nothing and sends no JS callback.
     * Each handled image is downsampled toward 1000 pixels wide and saved in the Cocos writable
     * folder.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("NativeUtils", "onActivityResult");
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_PICK_IMAGE) {
                if (data == null) {
                    Log.e("NativeUtils", "onActivityResult REQUEST_CODE_PICK_IMAGE data is null");
                    return;
                }
                Log.d("NativeUtils", "onActivityResult REQUEST_CODE_PICK_IMAGE");
                // Resolves the picked URI with GetPathFromUri; compression and writing happen
                // inside the GL-thread runnable, and the callback is sent there even if they
                // throw.
                final String path = GetPathFromUri.getPath(Cocos2dxHelper.getActivity(), data.getData());
                Log.d("NativeUtils", path);
                // The MD5 of the millisecond clock gives a 32-character uppercase hex name, so
                // calls in different milliseconds write different files.
                String MD5Name = MD5Util.encodeByMD5(System.currentTimeMillis() + "") + ".jpg";
                final String savePath = Cocos2dxHelper.getWritablePath() + "/" + MD5Name;
                Cocos2dxHelper.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Bitmap compressImg = compressImage(path, 1000);
                            saveMyBitmap(savePath, compressImg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        String callJsFunc = String.format("window.NativeCallback.onPickPhoto('%s')", savePath);
                        Cocos2dxJavascriptJavaBridge.evalString(callJsFunc);
                    }
                });
            } else if (requestCode == REQUEST_CODE_PICK_VIDEO) {
                Log.d("NativeUtils", "onActivityResult REQUEST_CODE_PICK_VIDEO");
            } else if (requestCode == PHOTO_CAMERA) {
                Log.d("NativeUtils", "onActivityResult PHOTO_CAMERA");
                String MD5Name = MD5Util.encodeByMD5(System.currentTimeMillis() + "") + ".jpg";
                final String savePath = Cocos2dxHelper.getWritablePath() + "/" + MD5Name;
                // On Android 10 and later the photo went to the MediaStore row in mCameraUri, so
                // its path is read back through changeUriToPath; earlier versions use
                // cameraFileName. In this branch compression runs on the calling thread and only
                // the JS call is posted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    String path = changeUriToPath(mCameraUri);
                    Bitmap compressImg = compressImage(path, 1000);
                    saveMyBitmap(savePath, compressImg);
                    final String callJsFunc = String.format("window.NativeCallback.onPickPhoto('%s')", savePath);
                    Cocos2dxHelper.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.i("onPickPhoto", "返回path = " + callJsFunc);
                            Cocos2dxJavascriptJavaBridge.evalString(callJsFunc);
                        }
                    });
                } else {
                    Bitmap compressImg = compressImage(cameraFileName, 1000);
                    saveMyBitmap(savePath, compressImg);
                    final String callJsFunc = String.format("window.NativeCallback.onPickPhoto('%s')", savePath);
                    Cocos2dxHelper.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.i("onPickPhoto", "返回path = " + callJsFunc);
                            Cocos2dxJavascriptJavaBridge.evalString(callJsFunc);
                        }
                    });
                }

            }
        }
    }

    /**
     * Document URIs from the media provider become an _ID query, downloads documents are rebuilt
     * under the public downloads content URI with the id appended, other content URIs are queried
     * directly, and file URIs return their own path. Below KitKat or for any other case the result
     * is null.
     */
    String changeUriToPath(Uri uri) {
        String path = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //4.4及以上系统使用这个方法处理照片
            //如果是document类型的uri，则通过document id处理
            if (DocumentsContract.isDocumentUri(Cocos2dxHelper.getActivity(), uri)) {
                String docId = DocumentsContract.getDocumentId(uri);
                if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                    // E.g. a document id "image:42" gives id 42; an id without ':' makes this
                    // index throw ArrayIndexOutOfBoundsException.
                    String id = docId.split(":")[1]; //解析出数字格式的id
                    String selection = MediaStore.Images.Media._ID + "=" + id;
                    path = getImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
                } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                    Uri contentUris = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
                            Long.valueOf(docId));
                    path = getImagePath(contentUris, null);
                }
            } else if ("content".equalsIgnoreCase(uri.getScheme())) {
                path = getImagePath(uri, null);
            } else if ("file".equalsIgnoreCase(uri.getScheme())) {
                path = uri.getPath();
            }
        }
        return path;
    }

    /**
     * Reads the DATA column of the first matching row, or returns null when there is no cursor or
     * no row; the cursor is closed in both the found and the empty case.
     */
    private String getImagePath(Uri uri, String selection) {
        String path = null;
        // 通过Uri和selsetion来获取真实的图片路径
        Cursor cursor = Cocos2dxHelper.getActivity().getContentResolver().query(uri, null, selection,
                null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }

    /**
     * Uploads on the calling thread under a fixed remote prefix plus the local file name, so a
     * file at /x/a.png is stored under that prefix as a.png. JS hears of the returned download
     * string only when it is not null, so a failed upload sends no callback.
     */
    public static void uploadFileToOSS(final String filename){
    	Log.d("NativeUtils","uploadFile " + filename);
        File file=new File(filename);
        String name =  file.getName();
        String remotePath = "math-learning-record/" + name;
        Log.d("NativeUtils","remotePath " + remotePath); 
        String download = UploadHelper.uploadImage("app-go-onlineclass-upload-u", remotePath, filename);
        Log.d("NativeUtils","uploadResult " + download);
        if(download != null){
            final String callJsFunc = String.format("window.NativeCallback.onUploadFileToOSS('%s')", download);
            Cocos2dxHelper.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxJavascriptJavaBridge.evalString(callJsFunc);
                }
            });
        }
    }


    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static NativeUtils getInstance() {
        if (mInstance == null) {
            mInstance = new NativeUtils();
        }
        return mInstance;
    }

}
