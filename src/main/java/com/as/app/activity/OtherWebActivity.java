/*
 * Hosts a web page whose scripts drive native UI. The page calls callAppJS with a numeric code and
 * a string, which is posted to mHandler and dispatched on the main thread. From there it restyles
 * the title bar and bottom bar from JSON, toggles push settings, opens an image preview or starts
 * photo selection. Photo selection goes through the camera or gallery, then the system crop action
 * for a 300x300 square, and the result returns to the page as Base64 through readFun.
 * urlHistoryList records distinct visited URLs so the title bar's left button can step back
 * through them, and isNeedUpdateTitle decides whether a finished load overwrites the title.
 */
package com.as.app.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import com.as.app.R;
import com.as.app.callback.OnBottomClickListener;
import com.as.app.callback.OnTitleClickListener;
import com.as.app.config.BaseBean;
import com.as.app.config.SettingsConfig;
import com.as.app.photopick.CameraPhotoUtil;
import com.as.app.photopick.PhotoUtils;
import com.as.app.service.MessageService;
import com.as.app.util.BitmapUtils;
import com.as.app.util.LogUtil;
import com.as.app.utils.ToastUtil;
import com.as.app.utils.ToastUtils;
import com.as.app.view.ActionSheetDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 其它JS页面
 * <p>
 * 拍照与裁剪成方形
 */
public class OtherWebActivity extends WebBaseActivity implements OnBottomClickListener,
        OnTitleClickListener {
    private static final List<String> noJumpUrlArray = new ArrayList<>();
    /**
     * Distinct URLs in first-visit order; the last entry is the current page for back navigation,
     * and more than one entry makes the exit button visible.
     */
    private List<String> urlHistoryList = new ArrayList<>();
    /**
     * Cleared when the page sets the title bar itself (code 100) so a finished load keeps that
     * title; set again by the next intercepted navigation.
     */
    private boolean isNeedUpdateTitle = true;
    /**
     * Image to crop: the camera's output file, replaced by the picked image's URI when the result
     * intent carries one.
     */
    private Uri fileUri;// 原图保存路径
    private Uri fileCropUri;// 裁剪后图片保存路径

    /**
     * Camera and gallery both use this code, so onActivityResult treats their results the same
     * way; the crop result returns under the next code.
     */
    private final int RESULT_REQUEST_PHOTO = 1005;// 获取图片相关的操作值
    private final int RESULT_REQUEST_PHOTO_CROP = 1006;// 图片裁剪操作值

    /**
     * Opens url in this screen (it reads the extra "url"); target is the page's window name, kept
     * beside it as the extra "target".
     */
    public static Intent getStartIntent(Context context, String url, String target) {
        Intent intent = new Intent(context, OtherWebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("target", target);
        return intent;
    }

    @Override
    protected void onPageLoadFinished() {
        super.onPageLoadFinished();
        if (isNeedUpdateTitle) {
            // Exit is shown only once the user has moved past the first page, e.g. history [A, B]
            // shows it while [A] hides it.
            if (urlHistoryList.size() > 1) {
                titleBar.getTvExit().setVisibility(View.VISIBLE);
            } else {
                titleBar.getTvExit().setVisibility(View.GONE);
            }
            titleBar.setCenter(webView.getTitle());
        }
    }

    @Override
    public void onExitClick() {
        finish();
    }

    @Override
    protected boolean shouldInterceptUrlLoading(String url) {
        // Any new navigation hands the title back to the page's own title.
        isNeedUpdateTitle = true;
        // The contains check keeps a revisited URL from being appended again, so returning to A
        // from [A, B] does not grow the list.
        if (!urlHistoryList.contains(url)) {
            urlHistoryList.add(url);
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("url");
        // The starting URL seeds the history, and back navigation never removes the last entry, so
        // at least one entry always remains.
        urlHistoryList.add(url);
        load(url);
        titleBar.setVisibility(View.VISIBLE);
        bottomView.setBottomClickListener(this);
        titleBar.setOnTitleClickListener(this);
        titleBar.setBackgroundColor(getResources().getColor(R.color.title_bar_bg_color));
        titleBar.setFontColor("ffffff");
        // Action strings starting with "http" load as a URL; anything else runs as JavaScript in
        // the current page.
        titleBar.setOnTitleClickListener(new OnTitleClickListener() {
            @Override
            public void onTitleLeftClick(String action) {
                if (!TextUtils.isEmpty(action)) {
                    if (action.startsWith("http")) {
                        load(action);
                    } else {
                        load("javascript:" + action);
                    }
                } else {
                    // Without an action the left button acts as back: from [A, B, C] it drops C
                    // and loads B; with one entry left it closes the screen.
                    if (urlHistoryList.size() > 1) {
                        urlHistoryList.remove(urlHistoryList.size() - 1);
                        String url = urlHistoryList.get(urlHistoryList.size() - 1);
                        load(url);
                    } else {
                        finish();
                    }
                }
            }

            @Override
            public void onTitleRightClick(String action) {
                if (!TextUtils.isEmpty(action)) {
                    if (action.startsWith("http")) {
                        load(action);
                    } else {
                        load("javascript:" + action);
                    }
                }
            }

            @Override
            public void onExitClick() {
                finish();
            }
        });
    }

    /**
     * Created with the activity on the main thread, so its messages run there; msg.what is the
     * page's code and msg.obj its string.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 104:// 悬浮提示数字
                    String points = (String) msg.obj;
                    bottomView.setRedPoint(points);
                    break;
                case 105:// '105', 开启推送
                    String pullData = (String) msg.obj;
                    // Stores the push settings sent by the page, then records push as switched on.
                    savePullData(pullData);
                    SettingsConfig.putBoolean(OtherWebActivity.this, "push_switch", true);
                    break;
                case 106:// '106', 关闭推送
                    // Stops the background message service before recording push as off.
                    stopService(new Intent(OtherWebActivity.this, MessageService.class));
                    SettingsConfig.putBoolean(OtherWebActivity.this, "push_switch", false);
                    break;
                case 107:
                    titleBar.setVisibility(View.GONE);
                    break;
                case 108://查看大图
                    String url = (String) msg.obj;
                    Intent intent = new Intent(OtherWebActivity.this, ImagePreviewActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                    break;
                case 100: // '100', 顶部菜单
                    String title = (String) msg.obj;
                    updateTitleBar(title);
                    // Keeps onPageLoadFinished from replacing the title the page has just set.
                    isNeedUpdateTitle = false;
                    break;
                case 101: // '101',底部菜单
                    String bottom = (String) msg.obj;
                    updateBottomView(bottom);
                    break;
                case 102:
                    bottomView.setVisibility(View.GONE);
                    break;
                case 103:// 选择图片
                    showPhotoDialog();
                    break;
            }
        }
    };

    @Override
    public void callAppJS(int code, String data) {
        super.callAppJS(code, data);
        LogUtil.i(TAG, "callAppJS: " + code + ", " + data);
        // Each page call is forwarded to mHandler so the views are touched only from its thread;
        // the superclass still handles the call first.
        Message message = new Message();
        message.what = code;
        message.obj = data;
        mHandler.sendMessage(message);
    }

    /**
     * Reads time, url and uid and stores them under pull_time, pull_base_url and uid; empty input
     * or text JSONObject can't parse stores nothing.
     */
    private void savePullData(String data) {
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject json = new JSONObject(data);
                BaseBean baseBean = new BaseBean(json);
                int time = baseBean.getInt("time");
                String baseUrl = baseBean.getStr("url"); // 消息推送基地址
                String uid = baseBean.getStr("uid"); // 用户id
                SettingsConfig.putInt(this, "pull_time", time);
                SettingsConfig.putString(this, "pull_base_url", baseUrl);
                SettingsConfig.putString(this, "uid", uid);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 处理JS发送过来的数据
     */
    private void updateTitleBar(String data) {
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject json = new JSONObject(data);
                BaseBean baseBean = new BaseBean(json);
                // The bar is made visible before styling, so a page that hid it with code 107 gets
                // it back.
                titleBar.setVisibility(View.VISIBLE);

                titleBar.setCenter(baseBean.getStr("center"));
                titleBar.setTitlebarColor(baseBean.getStr("bgcolor"));
                titleBar.setTitlebarHeight(baseBean.getInt("height"));
                titleBar.setFontColor(baseBean.getStr("fontcolor"));
                titleBar.setFontSize(baseBean.getInt("fontsize"));

                titleBar.setLeft(baseBean.getStr("left"), baseBean.getStr("leftclick"));
                titleBar.setRight(baseBean.getStr("right"), baseBean.getStr("rightclick"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 处理JS发送过来的数据
     */
    private void updateBottomView(String data) {
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject json = new JSONObject(data);
                BaseBean baseBean = new BaseBean(json);
                bottomView.setVisibility(View.VISIBLE);
                bottomView.setBottomViewColor(baseBean.getStr("bgcolor"));
                // Each list entry describes one tab, and the three arrays stay parallel by index:
                // three entries give pic, spic and urls of length 3, and index selects one of
                // them. A missing list yields empty arrays.
                ArrayList<BaseBean> list = (ArrayList<BaseBean>) baseBean.get("list");
                int size = list != null ? list.size() : 0;
                String[] pic = new String[size];
                String[] spic = new String[size];
                String[] urls = new String[size];
                if (list != null && list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        BaseBean bean = list.get(i);
                        pic[i] = bean.getStr("pic");//正常时的图标
                        spic[i] = bean.getStr("spic");//选中时的图标
                        urls[i] = bean.getStr("url");
                    }
                }
                bottomView.initIcons(pic, spic, urls);
                bottomView.checkPosition(baseBean.getInt("index"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 弹出选择相册/照相的对话框
     */
    private void showPhotoDialog() {
        // Both choices end in onActivityResult under RESULT_REQUEST_PHOTO; the camera starts only
        // when external storage reports MEDIA_MOUNTED.
        new ActionSheetDialog(this).builder().setCancelable(true).setCanceledOnTouchOutside(true).addSheetItem("拍照",
                ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        // 拍照
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            camera();
                        } else {
                            ToastUtil.showShortToast(OtherWebActivity.this, "没有SD卡");
                        }
                    }
                }).addSheetItem("相册", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) { // 相册
                photo();
            }
        }).show();
    }

    @Override
    public void onBottomClick(int index, String url) {
        load(url);
    }

    @Override
    public void onTitleLeftClick(String action) {
        LogUtil.d(TAG, action);
        if (!TextUtils.isEmpty(action)) {
            if (action.startsWith("http")) {
                load(action);
            } else {
                load("javascript:" + action);
            }
        }
    }

    @Override
    public void onTitleRightClick(String action) {
        LogUtil.d(TAG, action);
        if (!TextUtils.isEmpty(action)) {
            if (action.startsWith("http")) {
                load(action);
            } else {
                load("javascript:" + action);
            }
        }
    }

    /**
     * EXTRA_OUTPUT makes the camera write the full image to fileUri, which is kept in a field
     * because the result intent may carry no URI.
     */
    private void camera() {
        // 创建保存的文件路径
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // create a file to save the image
        fileUri = CameraPhotoUtil.getOutputMediaFileUri();
        // set the image file name
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        // 调拍照程序
        startActivityForResult(intent, RESULT_REQUEST_PHOTO);
    }

    private void photo() {
        // 调系统相册程序
        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(i, RESULT_REQUEST_PHOTO);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored; for a gallery pick the returned URI replaces
        // fileUri, while for the camera fileUri already names the photo.
        if (requestCode == RESULT_REQUEST_PHOTO) {// 获取图片结果回调
            switch (resultCode) {
                case RESULT_OK:
                    if (data != null && data.getData() != null) {// 拍照时照片在fileUri，结果中可能没有
                        fileUri = data.getData();
                    }
                    fileCropUri = CameraPhotoUtil.getOutputMediaFileUri();
                    try {
                        // System crop action: 1:1 aspect, scaled to a 300x300 JPEG and written to
                        // fileCropUri instead of being returned inline, so the crop result is read
                        // from that file. If no app handles the action, the exception shows a
                        // failure toast.
                        Intent intent = new Intent("com.android.camera.action.CROP");
                        intent.setDataAndType(fileUri, "image/*");
                        intent.putExtra("crop", "true");
                        intent.putExtra("aspectX", 1);
                        intent.putExtra("aspectY", 1);
                        intent.putExtra("outputX", 300);
                        intent.putExtra("outputY", 300);
                        intent.putExtra("scale", true);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileCropUri);
                        intent.putExtra("return-data", false);
                        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());// 返回格式
                        intent.putExtra("noFaceDetection", true);
                        startActivityForResult(intent, RESULT_REQUEST_PHOTO_CROP);
                    } catch (Exception e) {
                        ToastUtils.show(this, R.string.image_process_failed);
                    }
                    break;
            }
        } else if (requestCode == RESULT_REQUEST_PHOTO_CROP) {// 裁剪图片结果
            switch (resultCode) {
                case RESULT_OK:
                    try {
                        // The saved crop is resolved to a file path and sent to the page; a
                        // cancelled crop reaches none of this.
                        String filePath = PhotoUtils.getPath(this, fileCropUri);
                        sendImgByJS(filePath);
                    } catch (Exception e) {
                        ToastUtils.show(this, R.string.image_process_failed);
                    }
                    break;
            }
        } else if (requestCode == REQUEST_CODE_CHOOSE_FILE) {// 文件回调
            // With neither upload callback pending there is nothing to answer.
            if (mUploadMessage == null && mUploadCallbackAboveL == null) {
                return;
            }
            // A cancelled result or one without data is delivered as null.
            Uri result = (data == null || resultCode != RESULT_OK) ? null : data.getData();
            if (mUploadCallbackAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, data);
            } else if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(result);
                // Cleared after delivery so a later result cannot answer it a second time.
                mUploadMessage = null;
            }
        }
    }

    /**
     * 把图片转为Base64后传给JS
     */
    private void sendImgByJS(String filePath) {
        // Nothing reaches the page when the file can't be decoded or the encoding comes out empty.
        Bitmap bm = BitmapFactory.decodeFile(filePath);
        if (bm != null) {
            String data64 = BitmapUtils.bitmapToBase64(bm);
            if (!TextUtils.isEmpty(data64)) {
                // Newlines from the encoder would break the single-quoted JavaScript string
                // literal built below.
                data64 = data64.replaceAll("\n", "");

                // 必须把+号给转义一下，否则JS中的解码会自动把+号变成空格
                data64 = data64.replaceAll("\\+", "%2B");
                // Example: data "ab+c" becomes "ab%2Bc" and runs readFun('103','ab%2Bc'); the
                // bitmap is recycled only after it has been encoded and sent.
                load("javascript:readFun('103','" + data64 + "')");
                bm.recycle();
            }
        }
    }

}
