/*
 * Drives the native handler for the web page's calls through MainScreen. screen.call(code, arg)
 * makes a page call by numeric code and screen.answer(path, body) sets a server reply. Results are
 * read from screen.loaded() (the javascript: call sent back), screen.lastRequest(), toasts and the
 * activities started on the main activity's shadow. Requests for a result are answered by hand
 * with answer(), which can first write a picture to the Uri the request named, in the way a camera
 * or cropper saves its output.
 */
package com.as.app.webview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;

import com.as.app.AsApp;
import com.as.app.MainScreen;
import com.as.app.R;
import com.as.app.activity.ImagePreviewActivity;
import com.as.app.activity.RecentContactsListActivity;
import com.as.app.bean.IMInfo;
import com.as.app.storage.AsStorage;
import com.netease.nim.uikit.session.P2PMessageActivity;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import static com.as.app.MainScreen.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The page's calls on app.callFun (pay and location: OutsideSdkTest). */
@RunWith(RobolectricTestRunner.class)
public class JsNativeHandlerTest {
    private MainScreen screen;
    private ShadowActivity main;

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh screen, stopped again in tearDown.
        screen = new MainScreen().start(null);
        main = shadowOf(screen.main);
    }

    @After
    public void tearDown() {
        screen.stop();
    }

    /**
     * Writes a 40 by 30 PNG at the path and returns its file Uri.
     */
    private Uri picture(String path) throws Exception {
        try (FileOutputStream out = new FileOutputStream(path)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(new File(path));
    }

    /** The answer to the last request: data, or a picture where the request said. */
    private void answer(Uri data, String outputExtra) throws Exception {
        // getNextStartedActivityForResult takes the request off the shadow's queue, so successive
        // answers consume requests in the order they were made.
        Intent request = main.getNextStartedActivityForResult().intent;
        if (outputExtra != null) picture(((Uri) request.getParcelableExtra(outputExtra)).getPath());
        // The result is always RESULT_OK; data may be null, as for a camera or cropper that only
        // wrote to its output Uri.
        main.receiveResult(request, Activity.RESULT_OK, new Intent().setData(data));
    }

    private void pickInBottomSheet(String upload) throws Exception {
        screen.call(110, upload);
        // Code 110 shows a bottom sheet here; its gallery item is clicked and answered with a
        // freshly written picture.
        ShadowDialog.getLatestDialog().findViewById(R.id.open_gallery).performClick();
        answer(picture(screen.main.getCacheDir() + "/g.png"), null);
    }

    @Test
    public void uploadsGoToTheServerAndItsAnswerToThePageOrAToast() throws Exception {
        // The returned name holds a quote, to check how it is escaped in the javascript call.
        screen.answer("/app/upload", "{\"status\":1,\"name\":\"a'b.txt\",\"url\":\"http://f/a.txt\"}");
        // type 2, mode 3 goes straight to a picker request, with no sheet to click.
        screen.call(110, "{\"type\":2,\"mode\":3}");
        File file = new File(screen.main.getCacheDir(), "a.txt");
        Files.write(file.toPath(), "hello".getBytes());
        answer(Uri.fromFile(file), null);
        await(() -> screen.loaded().startsWith("javascript:callUpload"));
        // Arguments are type, name and url; the quote in the server's name is escaped as \'.
        assertEquals("javascript:callUpload('2', 'a\\'b.txt', 'http://f/a.txt');", screen.loaded());
        // The multipart body has a type part holding 2 and a file part named after the local file,
        // a.txt, sent as text/plain with its content.
        assertTrue(screen.lastRequest().matches("(?s)POST /app/upload.*\"type\"\r\nContent-Length: 1\r\n\r\n2\r.*\"a.txt\"\r\nContent-Type: text/plain.*hello.*"));

        // With status 0 the server's err text is shown as a toast.
        screen.answer("/app/upload", "{\"status\":0,\"err\":\"文件太大\"}");
        pickInBottomSheet("{\"type\":5,\"mode\":2}");
        await(() -> "文件太大".equals(ShadowToast.getTextOfLatestToast()));
        // The gallery picture, written as g.png, is sent as file.jpeg with type image/jpeg.
        assertTrue(screen.lastRequest().contains("filename=\"file.jpeg\"\r\nContent-Type: image/jpeg"));

        // With no reply set for the path the upload fails; mode 1 first asks UCrop for a crop,
        // answered by writing the picture to its output Uri.
        screen.answers.remove("/app/upload");
        pickInBottomSheet("{\"type\":1,\"mode\":1}");
        await(() -> main.peekNextStartedActivityForResult() != null);
        answer(null, UCrop.EXTRA_OUTPUT_URI);
        await(() -> "网络请求出错，上传文件失败！".equals(ShadowToast.getTextOfLatestToast()));
        screen.call(110, "{\"type\":1,\"mode\":0}");
        screen.call(110, "not json");
        // Mode 0 and an argument that is not JSON start no request for a result.
        assertNull(main.peekNextStartedActivityForResult());
    }

    @Test
    public void photoDialogCropsThePictureAndSendsItAsCallPic() throws Exception {
        // Code 105 opens a sheet; its second item is answered with a picture as data, then the
        // crop request that follows through MediaStore.EXTRA_OUTPUT.
        screen.call(105, "");
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.sheet_items)).getChildAt(1).performClick();
        answer(picture(screen.main.getCacheDir() + "/p.png"), null);
        answer(null, MediaStore.EXTRA_OUTPUT);
        // The page gets the picture as a string of at least 40 characters drawn from letters,
        // digits, /, = and %.
        assertTrue(screen.loaded(), screen.loaded().matches("javascript:callPic\\('[A-Za-z0-9/=%]{40,}'\\)"));

        // With storage mounted, the first item's request carries an EXTRA_OUTPUT Uri.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        screen.call(105, "");
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.sheet_items)).getChildAt(0).performClick();
        Uri shot = main.peekNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        answer(null, MediaStore.EXTRA_OUTPUT); // the camera saved it there and names no Uri in its result
        // The crop request gets that same Uri as its data, since the camera's result named none.
        assertEquals(shot, main.peekNextStartedActivityForResult().intent.getData());
    }

    @Test
    public void previewArgumentIsPositionBarUrls() {
        // The argument is the start position, a bar, then comma-separated urls.
        screen.call(106, "1|http://i/a.jpg,b.jpg");
        Intent preview = main.getNextStartedActivity();
        assertEquals(ImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(1, preview.getIntExtra("position", -1));
        assertArrayEquals(new String[]{"http://i/a.jpg", "b.jpg"}, preview.getStringArrayExtra("urls"));
        screen.call(106, "x|c.jpg");
        // A position that is not a number falls back to 0.
        assertEquals(0, main.getNextStartedActivity().getIntExtra("position", -1));
        screen.call(106, "c.jpg");
        // Without a bar nothing is started.
        assertNull(main.getNextStartedActivity());
    }

    @Test
    public void imAccountFromTheServerLogsInUntilThePageLogsOut() throws Exception {
        IMInfo key = new IMInfo();
        key.setAppkey("key1");
        // The IM config with an app key is set up before the page asks for a login.
        AsApp.getInstance().initIMConfig(key);
        screen.answer("/app/chatAccount", "{\"id\":\"u1\",\"token\":\"t1\"}");
        // Code 108 fetches the account for u1 from the server and logs in asynchronously, hence
        // the await.
        screen.call(108, "u1");
        await(() -> NIMClient.getStatus() == StatusCode.LOGINED);
        assertEquals("GET /app/chatAccount?account=u1", screen.lastRequest().split("\n")[0]);
        assertEquals("t1", AsStorage.getInstance().getObjectForKey("KEY_IM_SECRET_INFO", IMInfo.class).getToken());

        NIMClient.getService(SystemMessageService.class).addSystemMessage("u1", "team invite");
        screen.call(400, "");
        // One unread system message is reported to the page as callNoReadNum('1').
        assertEquals("javascript:callNoReadNum('1');", screen.loaded());
        screen.call(200, "");
        assertEquals(RecentContactsListActivity.class.getName(), main.getNextStartedActivity().getComponent().getClassName());
        screen.call(201, "u2");
        // Code 200 opens the recent contacts list, and 201 with an account opens the one-to-one
        // chat.
        assertEquals(P2PMessageActivity.class.getName(), main.getNextStartedActivity().getComponent().getClassName());

        // The argument "undefined" logs out and clears the stored IM secret.
        screen.call(108, "undefined");
        assertNotEquals(StatusCode.LOGINED, NIMClient.getStatus());
        assertNull(AsStorage.getInstance().getObjectForKey("KEY_IM_SECRET_INFO", IMInfo.class));
    }

    @Test
    public void signInAnswersWithTheUserIdOrTellsOfTheCancel() {
        ShareSDK.getPlatform(Wechat.NAME).getDb().putUserId("wx-42");
        screen.call(111, "1");
        // With the Wechat platform holding a user id, code 111 answers the page with that id.
        assertEquals("javascript:callOpenLogin('wx-42');", screen.loaded());
        ShareSDK.getPlatform(Wechat.NAME).removeAccount(true);
        screen.call(111, "3");
        // After the account is removed, the call shows the cancel toast instead.
        assertEquals("授权取消！", ShadowToast.getTextOfLatestToast());
    }
}
