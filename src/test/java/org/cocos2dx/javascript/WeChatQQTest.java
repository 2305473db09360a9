/*
 * Robolectric tests of the WeChat and QQ bridges in AppActivity, with their inputs and expected
 * results. WeChat is stood in for by a dynamic proxy over IWXAPI, which records each request in
 * sent and answers login intents itself. QQ and the WeChat package check are switched on by
 * installing packages in Robolectric's package manager. Tips are read from the latest AlertDialog,
 * and script calls are read through the AppTest helpers. The second test reads sent by index, so
 * its calls must stay in their order.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.garvabex.hetaogo.wxapi.WXEntryActivity;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

public class WeChatQQTest extends AppTest {

    /**
     * Requests passed to the proxy's sendReq, in call order; the second test reads indexes 0 to 4.
     */
    private final List<BaseReq> sent = new ArrayList<>();

    /** WeChat as an installed app: it takes requests and answers the one an intent carries. */
    private IWXAPI installedWeChat() {
        // Any method not listed returns false when it returns boolean and null otherwise, because
        // a proxy that returns null for a primitive boolean throws NullPointerException.
        return (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "isWXAppInstalled":
                    return true;
                case "sendReq":
                    sent.add((BaseReq) args[0]);
                    return true;
                case "handleIntent":
                    ((IWXAPIEventHandler) args[1]).onResp(new SendAuth.Resp(((Intent) args[0]).getExtras()));
                    return true;
                default:
                    return method.getReturnType() == boolean.class ? false : null;
            }
        });
    }

    /**
     * Throws NullPointerException if no dialog has been shown since the last reset.
     */
    private static String lastTip() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Writes a blank bitmap of the given size as a JPEG at quality 90 into the activity's files
     * directory and returns the file, so tests can compare its length with a copy.
     */
    private File image(String name, int width, int height) throws Exception {
        File file = new File(activity.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    @Test
    public void withoutWeChatTheSharesShowTipsAndTheLoginGoesThroughTheSdk() throws Exception {
        AppActivity.initSdks();
        // Before the proxy is set, the API that initSdks sets up reports WeChat as missing.
        assertFalse(AppActivity.wx_api.isWXAppInstalled());
        AppActivity.wxshare(0, "https://go.example/room/1", "t", "d");
        EngineThread.waitMs(10);
        assertEquals("您还没有安装微信！", lastTip());
        // Clears the first dialog, so the next assertion cannot pass on the tip that is already
        // showing.
        ShadowAlertDialog.reset();
        AppActivity.wxshareImage(0, image("board.jpg", 20, 20).getPath());
        EngineThread.waitMs(10);
        assertEquals("您还没有安装微信！", lastTip());
        AppActivity.jumpToWeiXin("weixin://");
        EngineThread.waitMs(10);
        assertEquals("请先安装微信", lastTip());
        AppActivity.goToMiniProgram();
        // Without WeChat, goToMiniProgram runs exactly one checkWXNoExist() script.
        assertEquals(1, scripts("checkWXNoExist()").size());
        // No assertion follows: the call only has to finish without throwing.
        AppActivity.wxLogin();
    }

    @Test
    public void sharesAndLoginReachWeChatAndItsAnswerReachesTheScript() throws Exception {
        // Replaces the SDK's API, so every later request lands in sent.
        AppActivity.wx_api = installedWeChat();
        // Scene 1 gives the timeline scene, and an empty title and a null description fall back to
        // the default texts checked below.
        AppActivity.wxshare(1, "https://go.example/room/2", "", null);
        SendMessageToWX.Req share = (SendMessageToWX.Req) sent.get(0);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, share.scene);
        assertEquals("https://go.example/room/2", ((WXWebpageObject) share.message.mediaObject).webpageUrl);
        assertEquals("快来和我对弈吧", share.message.title);
        assertTrue(share.message.description.startsWith("打开链接"));
        assertNotNull(share.message.thumbData);
        // Scene 0 gives a chat share, and a given title and description are kept as they are.
        AppActivity.wxshare(0, "https://go.example/room/3", "对局", "来下棋");
        SendMessageToWX.Req titled = (SendMessageToWX.Req) sent.get(1);
        assertEquals(SendMessageToWX.Req.WXSceneSession, titled.scene);
        assertEquals("对局", titled.message.title);
        assertEquals("来下棋", titled.message.description);

        // A 1200x2000 source checks that a tall image still yields a 150x150 thumbnail.
        AppActivity.wxshareImage(0, image("shot.jpg", 1200, 2000).getPath());
        SendMessageToWX.Req picture = (SendMessageToWX.Req) sent.get(2);
        assertTrue(picture.message.mediaObject instanceof WXImageObject);
        // A square thumbnail small enough for WeChat's 32 KB limit.
        Bitmap thumb = BitmapFactory.decodeByteArray(picture.message.thumbData, 0, picture.message.thumbData.length);
        assertEquals(150, thumb.getWidth());
        assertEquals(150, thumb.getHeight());
        assertTrue(picture.message.thumbData.length <= 32768);

        AppActivity.jumpToWeiXin("weixin://dl/business");
        // The deep link is started as an activity whose data is the URI passed in.
        assertEquals("weixin://dl/business", shadowOf(activity).getNextStartedActivity().getDataString());

        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // isWeixinAvilible looks at installed packages, not at wx_api, so the WeChat package must
        // be installed before goToMiniProgram can send its request.
        shadowOf(activity.getPackageManager()).installPackage(weChat);
        assertTrue(AppActivity.isWeixinAvilible());
        AppActivity.goToMiniProgram();
        assertEquals(WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE, ((WXLaunchMiniProgram.Req) sent.get(3)).miniprogramType);

        AppActivity.wxLogin();
        assertEquals("snsapi_userinfo", ((SendAuth.Req) sent.get(4)).scope);
        // Stands in for WeChat's reply: the response is serialized into a bundle and delivered by
        // launching WXEntryActivity with it.
        SendAuth.Resp answer = new SendAuth.Resp();
        answer.code = "CODE-81";
        Bundle bundle = new Bundle();
        answer.toBundle(bundle);
        Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtras(bundle)).create();
        EngineThread.waitMs(600);
        // The code reaches the script as a quoted string argument.
        assertEquals("cc.TSSDKTool.wxLoginResult(\"CODE-81\")", awaitScript("cc.TSSDKTool.wxLoginResult("));
        Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // After the answer, control returns to AppActivity.
        assertEquals(AppActivity.class.getName(), back.getComponent().getClassName());
    }

    @Test
    public void qqSharesTheImageOrTheIconWithQq() throws Exception {
        // QQ's package is not installed yet, so the share stops at a tip.
        AppActivity.qqshare(0, image("missing-qq.jpg", 10, 10).getPath());
        EngineThread.waitMs(10);
        assertEquals("请先安装QQ客户端！", lastTip());

        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(activity.getPackageManager()).installPackage(qq);
        File board = image("board.jpg", 40, 40);
        AppActivity.qqshare(0, board.getPath());
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mobileqq", share.getPackage());
        // The image is shared as a copy under Pictures/app_share with a numbered name, and the
        // copy keeps the source's length.
        String copy = share.getStringExtra(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL);
        assertTrue(copy.matches(".*/Pictures/app_share/share_\\d+\\.jpg"));
        assertEquals(board.length(), new File(copy).length());
        // Scene 0 hides the QZone item in QQ's share sheet.
        assertEquals(QQShare.SHARE_TO_QQ_FLAG_QZONE_ITEM_HIDE, share.getIntExtra(QQShare.SHARE_TO_QQ_EXT_INT, -1));

        // Scene 1 with no path shares a PNG copy of the app icon with the download link, and opens
        // QZone directly.
        AppActivity.qqshare(1, null);
        Intent icon = shadowOf(activity).getNextStartedActivity();
        assertTrue(icon.getStringExtra(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL).matches(".*/Pictures/示例应用/share_\\d+\\.png"));
        assertEquals("https://go.example/download", icon.getStringExtra(QQShare.SHARE_TO_QQ_TARGET_URL));
        assertEquals(QQShare.SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN, icon.getIntExtra(QQShare.SHARE_TO_QQ_EXT_INT, -1));
    }

    @Test
    public void copyAndThumbnailRules() throws Exception {
        // An empty path, a missing file and a zero-length file each give null instead of a copy.
        assertNull(AppActivity.copyPrivateImageToCache(activity, ""));
        assertNull(AppActivity.copyPrivateImageToCache(activity, new File(activity.getFilesDir(), "none.jpg").getPath()));
        File empty = new File(activity.getFilesDir(), "empty.jpg");
        empty.createNewFile();
        assertNull(AppActivity.copyPrivateImageToCache(activity, empty.getPath()));

        // A 108x192 bitmap comes back as 108x108, a square cut to its shorter side, and the input
        // bitmap is recycled, so callers must not use it afterwards.
        Bitmap tall = Bitmap.createBitmap(108, 192, Bitmap.Config.ARGB_8888);
        byte[] jpeg = AppActivity.bmpTpByteArray(tall);
        Bitmap square = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(108, square.getWidth());
        assertEquals(108, square.getHeight());
        assertTrue(tall.isRecycled());
    }
}
