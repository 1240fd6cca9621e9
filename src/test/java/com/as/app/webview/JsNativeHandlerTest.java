package com.as.app.webview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.as.app.AppServer;
import com.as.app.AsApp;
import com.as.app.MainActivity;
import com.as.app.R;
import com.as.app.activity.ImagePreviewActivity;
import com.as.app.activity.RecentContactsListActivity;
import com.as.app.bean.IMInfo;
import com.as.app.storage.AsStorage;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.msg.SystemMessageService;
import com.yalantis.ucrop.UCrop;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static com.as.app.AppServer.await;
import static com.as.app.AppServer.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The page's calls on app.callFun in com.as.app.MainActivity (pay and location: OutsideSdkTest). */
@RunWith(RobolectricTestRunner.class)
public class JsNativeHandlerTest {
    private AppServer server;
    private MainActivity main;
    private WebView webView;

    @Before
    public void setUp() throws Exception {
        server = new AppServer();
        server.answer("/app/version", "{}");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = (WebView) main.mWebViewFragment.getView().findViewById(R.id.web_view);
    }

    @After
    public void tearDown() {
        server.stop();
        AsStorage.getInstance().setObjectForKey("KEY_IM_SECRET_INFO", null);
    }

    private void call(int code, String data) {
        ((JsNativeHandler) shadowOf(webView).getJavascriptInterface("app")).callFun(code, data);
        idle();
    }

    private String loaded() {
        return shadowOf(webView).getLastLoadedUrl();
    }

    private ShadowActivity.IntentForResult started() {
        return shadowOf(main).getNextStartedActivityForResult();
    }

    private Uri picture(String name) throws Exception {
        File file = new File(main.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** Picks a picture in the bottom sheet TakeImage shows, as the gallery would. */
    private void pickFromGallery() throws Exception {
        ShadowDialog.getLatestDialog().findViewById(R.id.open_gallery).performClick();
        shadowOf(main).receiveResult(started().intent, Activity.RESULT_OK, new Intent().setData(picture("g.png")));
    }

    @Test
    public void uploadsGoToTheServerAndTheirAnswerToThePage() throws Exception {
        server.answer("/app/upload", "{\"status\":1,\"type\":2,\"name\":\"a'b.txt\",\"url\":\"http://f.example/a.txt\"}");
        call(110, "{\"type\":2,\"mode\":3}");
        ShadowActivity.IntentForResult pick = started();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        File file = new File(main.getCacheDir(), "a.txt");
        java.nio.file.Files.write(file.toPath(), "hello".getBytes());
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        await(() -> loaded().startsWith("javascript:callUpload"));
        assertEquals("javascript:callUpload('2', 'a\\'b.txt', 'http://f.example/a.txt');", loaded());
        String request = server.requests.get(server.requests.size() - 1);
        assertTrue(request.startsWith("POST /app/upload"));
        assertTrue(request.contains("name=\"type\"\r\nContent-Length: 1\r\n\r\n2"));
        assertTrue(request.contains("filename=\"a.txt\"\r\nContent-Type: text/plain"));
        assertTrue(request.contains("hello"));

        // mode 2: a picture from the gallery, sent as is
        server.answer("/app/upload", "{\"status\":0,\"err\":\"文件太大\"}");
        call(110, "{\"type\":5,\"mode\":2}");
        pickFromGallery();
        await(() -> "文件太大".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.requests.get(server.requests.size() - 1).contains("filename=\"file.jpeg\"\r\nContent-Type: image/jpeg"));

        // mode 1: the picture is cropped to a head picture first
        server.answers.remove("/app/upload");
        call(110, "{\"type\":1,\"mode\":1}");
        pickFromGallery();
        await(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        Intent crop = started().intent;
        Uri output = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        new File(picture("c.png").getPath()).renameTo(new File(output.getPath()));
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent());
        await(() -> "网络请求出错，上传文件失败！".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.requests.get(server.requests.size() - 1).contains("name=\"type\"\r\nContent-Length: 1\r\n\r\n1"));
        call(110, "{\"type\":1,\"mode\":0}");
        call(110, "not json");
        assertNull(shadowOf(main).peekNextStartedActivityForResult());
    }

    @Test
    public void photoDialogCropsThePictureAndSendsItAsCallPic() throws Exception {
        call(105, "");
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.sheet_items)).getChildAt(1).performClick();
        ShadowActivity.IntentForResult pick = started();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture("p.png")));
        Intent crop = started().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        new File(picture("q.png").getPath()).renameTo(new File(output.getPath()));
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK, null);
        assertTrue(loaded(), loaded().matches("javascript:callPic\\('[A-Za-z0-9/=%]{40,}'\\)"));
    }

    @Test
    public void previewArgumentIsPositionBarUrls() {
        call(106, "1|http://i.example/a.jpg,http://i.example/b.jpg");
        Intent preview = shadowOf(main).getNextStartedActivity();
        assertEquals(ImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(1, preview.getIntExtra("position", -1));
        assertArrayEquals(new String[]{"http://i.example/a.jpg", "http://i.example/b.jpg"}, preview.getStringArrayExtra("urls"));
        call(106, "x|http://i.example/c.jpg");
        assertEquals(0, shadowOf(main).getNextStartedActivity().getIntExtra("position", -1));
        call(106, "http://i.example/c.jpg");
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void imAccountFromTheServerLogsInAndOpensChatsUntilThePageLogsOut() throws Exception {
        IMInfo key = new IMInfo();
        key.setAppkey("key1");
        AsApp.getInstance().initIMConfig(key);
        server.answer("/app/chatAccount", "{\"id\":\"u1\",\"token\":\"t1\"}");
        call(108, "u1");
        await(() -> NIMClient.getStatus() == StatusCode.LOGINED);
        assertEquals("GET /app/chatAccount?account=u1", server.requests.get(server.requests.size() - 1).split("\n")[0]);
        assertEquals("t1", AsStorage.getInstance().getObjectForKey("KEY_IM_SECRET_INFO", IMInfo.class).getToken());

        NIMClient.getService(SystemMessageService.class).addSystemMessage("u1", "team invite");
        call(400, "");
        assertEquals("javascript:callNoReadNum('1');", loaded());
        call(200, "");
        assertEquals(RecentContactsListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        call(201, "bob");
        assertNotNull(shadowOf(main).getNextStartedActivity());

        call(108, "undefined");
        assertNotEquals(StatusCode.LOGINED, NIMClient.getStatus());
        assertNull(AsStorage.getInstance().getObjectForKey("KEY_IM_SECRET_INFO", IMInfo.class));
    }

    @Test
    public void signInAnswersWithTheUserIdOrTellsOfTheCancel() {
        ShareSDK.getPlatform(Wechat.NAME).getDb().putUserId("wx-42");
        call(111, "1");
        assertEquals("javascript:callOpenLogin('wx-42');", loaded());
        call(111, "3");
        assertEquals("授权取消！", ShadowToast.getTextOfLatestToast());
    }
}
