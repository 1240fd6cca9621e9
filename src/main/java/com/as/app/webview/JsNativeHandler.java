/*
 * Bridges JavaScript calls from the fragment's web view to native features and reports results
 * back by running javascript: URLs through targetFragment.callJsScript. callFun is the entry the
 * page calls; it posts to the UI thread, where handleMessage switches on a numeric function id to
 * reach title and bottom bar updates, image preview, chat login and screens, payments, third-party
 * authorization, QR scanning, file and image upload, and location. Flows that need another
 * activity start it through BaseActivity.startActivityForResult, passing this object or an
 * anonymous listener, so onActivityResult resumes the flow by request code. uploadFileType,
 * uploadFileMode, mTakeImage, fileUri and fileCropUri are set when a flow starts and read when its
 * result returns, so the code is built for one upload or crop flow at a time. Text from payments,
 * authorization, uploads, scans and location is escaped before it goes into single-quoted script
 * arguments.
 */
package com.as.app.webview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.alibaba.fastjson.JSON;
import com.as.app.AsApp;
import com.as.app.R;
import com.as.app.activity.BaseActivity;
import com.as.app.activity.ImagePreviewActivity;
import com.as.app.activity.RecentContactsListActivity;
import com.as.app.activity.ScanActivity;
import com.as.app.bean.AliPayInfo;
import com.as.app.bean.FileField;
import com.as.app.bean.IMInfo;
import com.as.app.bean.WechatPayInfo;
import com.as.app.fragments.WebViewFragment;
import com.as.app.http.AsHttpClient;
import com.as.app.photopick.CameraPhotoUtil;
import com.as.app.photopick.PhotoUtils;
import com.as.app.rxandroid.CommonSubscriber;
import com.as.app.service.LocationService;
import com.as.app.storage.AsStorage;
import com.as.app.utils.AlipayAdapter;
import com.as.app.utils.AppUtils;
import com.as.app.utils.BitmapUtils;
import com.as.app.utils.IOUtils;
import com.as.app.utils.LogUtil;
import com.as.app.utils.TakeImage;
import com.as.app.utils.ToastUtil;
import com.as.app.utils.ToastUtils;
import com.as.app.utils.WX;
import com.as.app.view.ActionSheetDialog;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.netease.nim.uikit.NimUIKit;
import com.netease.nim.uikit.SystemMessageUnreadManager;
import com.netease.nim.uikit.common.util.storage.StorageUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.msg.SystemMessageService;
import com.yalantis.ucrop.UCrop;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Single;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Implements OnActivityResultListener so it can be handed to BaseActivity.startActivityForResult
 * and receive the photo, crop, file-pick and avatar-crop results in onActivityResult.
 */
public class JsNativeHandler implements PreferenceManager.OnActivityResultListener {
    /**
     * Checked only by onActivityResultAboveL; the other request codes are the instance fields
     * declared further down.
     */
    protected static final int REQUEST_CODE_CHOOSE_FILE = 0x001;
    /**
     * Hosts the web view: its activity launches every intent started here, and its callJsScript
     * carries every result back to the page.
     */
    private WebViewFragment targetFragment;
    /**
     * Source image for the system crop: set to the camera output URI in camera(), or replaced by
     * the URI a gallery pick returns.
     */
    private Uri fileUri;
    /**
     * Created lazily on the first 1107 call and reused afterwards; the location listener stops it
     * after a usable result.
     */
    private LocationService mLocationService;

    /**
     * Recreated for each upload in modes 1 and 2; onActivityResult forwards the TakeImage request
     * codes to it.
     */
    private TakeImage mTakeImage;
    /**
     * Type from the page's upload request; it is sent with the upload and echoed back as the first
     * argument of the page's callUpload.
     */
    private int uploadFileType;

    public JsNativeHandler(WebViewFragment targetFragment) {
        this.targetFragment = targetFragment;
    }

    /**
     * The page calls this on a WebView background thread, so the work is posted to the UI thread;
     * calls that arrive after the fragment has lost its activity are dropped.
     */
    @JavascriptInterface
    public void callFun(final int funcId, final String msg) {
        LogUtil.i("call js funcId is %s, msg is %s", String.valueOf(funcId), msg);
        if (targetFragment == null
                || targetFragment.getActivity() == null)
            return;
        targetFragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handleMessage(funcId, msg);
            }
        });
    }

    /**
     * The meaning of msg depends on funcId, and unknown ids do nothing. It has to run on the UI
     * thread, because most cases touch views or start activities.
     */
    public void handleMessage(int funcId, String msg) {
        switch (funcId) {
            case 100:   /* 更新标题栏 */
                targetFragment.updateTitleBar(msg);
                break;
            case 101:   /* 隐藏标题栏 */
                targetFragment.hiddenTitleBar();
                break;
            case 102:   /* 显示底控 */
                targetFragment.updateBottomView(msg);
                break;
            case 103:   /* 隐藏底控 */
            // Ids 103 and 1000 both hide the bottom view.
            case 1000:   /* 隐藏底控 */
                targetFragment.hiddenBottomView();
                break;

            case 104:   /* 显示个人红点 */
                targetFragment.showRedDotMsg(msg);
                break;


            case 105: /* 调用相机 */
                showPhotoDialog();
                break;

            case 106:
                showPreviewImages(msg);
                break;

            case 108:   /* 获取云信账号并初始化，参数为空时登出 */
                // An empty msg or the literal "undefined" means logout. The chat session is closed
                // only if the IM component was initialised, but the stored secret is cleared
                // either way. Otherwise msg is used to fetch account info on the io thread, and IM
                // is configured and the info stored on the main thread.
                if (TextUtils.isEmpty(msg) || msg.equals("undefined")) {
                    if (AsApp.getInstance().isInitIMComponent())
                        NIMClient.getService(AuthService.class).logout();
                    AsStorage.getInstance().setObjectForKey("KEY_IM_SECRET_INFO", null);
                    return;
                }
                AsHttpClient.getInstance().getChatAccountInfo(msg)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new CommonSubscriber<IMInfo>() {
                            @Override
                            public void onNext(IMInfo imInfo) {
                                super.onNext(imInfo);
                                AsApp.getInstance().initIMConfig(imInfo);
                                AsStorage.getInstance().setObjectForKey("KEY_IM_SECRET_INFO", imInfo);
                            }
                        });
                break;

            case 110:   /* 上传文件或图片 */
                callUpload(msg);
                break;

            case 111:   /* 授权 */
                callAuthorize(msg);
                break;

            case 112:   /* 扫描二维码 */
                startScan();
                break;

            /* 以下为云信页面跳转 */
            case 200:   /* 进去会话列表 */
                // Chat screens open only once IM is initialised; before that, requests 200 and 201
                // are ignored without feedback.
                if (AsApp.getInstance().isInitIMComponent()) {
                    targetFragment.startActivity(new Intent(targetFragment.getContext(), RecentContactsListActivity.class));
                }
                break;
            case 201:    /* 打开聊天窗口 */
                if (AsApp.getInstance().isInitIMComponent())
                    NimUIKit.startP2PSession(targetFragment.getActivity(), msg);
                break;
            case 400:    /* 请求通知列表，获取系统消息未读数，并回调至js */
                if (AsApp.getInstance().isInitIMComponent()) {
                    // The count comes from a blocking query on the UI thread. It is cached in
                    // SystemMessageUnreadManager and passed to callNoReadNum; the page receives
                    // '0' when IM is not initialised.
                    int count = NIMClient.getService(SystemMessageService.class).querySystemMessageUnreadCountBlock();
                    SystemMessageUnreadManager.getInstance().setSysMsgUnreadCount(count);
                    targetFragment.callJsScript("javascript:callNoReadNum('" + count + "');");
                } else
                    targetFragment.callJsScript("javascript:callNoReadNum('0');");
                break;

            /* 以下为支付 */
            case 500:   /* 调用支付宝 */
                callAlipay(msg);
                break;
            case 501:   /* 调用微信支付 */
                callWechatPay(msg);
                break;

            case 1107: /* 开启baidu位置。 */
                // Only the first call creates the service and registers the listener; later calls
                // restart the same service, so one listener stays registered.
                if (mLocationService == null) {
                    mLocationService = new LocationService(targetFragment.getActivity());
                    mLocationService.setLocationOption(mLocationService.getDefaultLocationClientOption());
                    MyLocationListener myLocationListener = new MyLocationListener(new WeakReference<JsNativeHandler>(JsNativeHandler.this));
                    mLocationService.registerListener(myLocationListener);
                }
                mLocationService.start();

                break;

            default:
                break;
        }
    }

    /**
     * Parses msg into AliPayInfo and toasts a parameter error when parsing yields null. info.info
     * goes to AlipayAdapter.pay, and the callback reports the order number info.no and the integer
     * state code to callZfbNotice, e.g. callZfbNotice('A1', '9000').
     */
    private void callAlipay(String message) {
        final AliPayInfo info = JSON.parseObject(message, AliPayInfo.class);
        if (info == null) {
            ToastUtils.show(targetFragment.getContext(), "请求参数错误！");
            return;
        }
        AlipayAdapter.pay(targetFragment.getActivity(), info.info, new AlipayAdapter.AlipayCallback() {
            @Override
            public void callback(int stateCode, String desc) {
                final String jsMethod = "javascript:callZfbNotice('" + escapeJsString(info.no) + "', '" + stateCode + "')";
                // The callback comes on the pay thread; the web view is called on the UI thread.
                AppUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        targetFragment.callJsScript(jsMethod);
                    }
                });
            }
        });
    }

    /**
     * Same shape as callAlipay: the parsed WechatPayInfo goes to WX.newPay, and its callback
     * passes the escaped order number and the state code to callWxNotice.
     */
    private void callWechatPay(String message) {
        final WechatPayInfo preparePay = JSON.parseObject(message, WechatPayInfo.class);
        if (preparePay == null) {
            ToastUtils.show(targetFragment.getContext(), "请求参数错误！");
            return;
        }
        WX.getInstance().newPay(preparePay, new WX.WXPayCallback() {
            @Override
            public void callback(int stateCode, String desc) {
                String jsMethod = "javascript:callWxNotice('" + escapeJsString(preparePay.no) + "', '" + stateCode + "')";
                targetFragment.callJsScript(jsMethod);
            }
        });
    }

    /**
     * msg has the form "position|url1,url2,...": "2|a.jpg,b.jpg,c.jpg" opens the preview at index
     * 2 with three URLs. Without a '|', nothing opens; a non-numeric position is logged and 0 is
     * used.
     */
    private void showPreviewImages(String msg) {
        String[] array = msg.split("\\|");
        int position = 0;
        try {
            if (array.length > 1){
                position = Integer.parseInt(array[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String[] urls = null;
        if (array.length > 1)
            urls = array[1].split(",");
        if (urls == null)
            return;
        targetFragment.getActivity().startActivity(ImagePreviewActivity.getStartIntent(targetFragment.getActivity(), position, urls));
    }

    /**
     * msg 1, 2 or 3 selects the login platform, and any other value returns at once. An existing
     * valid authorization is removed first, so authorize() runs a fresh login instead of reusing
     * stored credentials.
     */
    private void callAuthorize(String msg) {
        String type;
        if ("1".equals(msg)){   /* 1-wechat，2-sina, 3-qq */
            type = Wechat.NAME;
        }else if ("2".equals(msg)){
            type = SinaWeibo.NAME;
        }else if ("3".equals(msg)){
            type = QQ.NAME;
        }else{
            return;
        }
        Platform platform = ShareSDK.getPlatform(type);
        if (platform.isAuthValid()) {
            platform.removeAccount(true);
        }

        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onError(Platform platform, int action, Throwable throwable) {
                throwable.printStackTrace();
                ToastUtils.show(AsApp.getInstance(), "授权失败！");
            }

            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
                // On success, the platform's stored user id is the only value sent to the page's
                // callOpenLogin.
                String userID =  platform.getDb().getUserId();
                String jsMsg = "javascript:callOpenLogin('" + escapeJsString(userID) + "');";
                targetFragment.callJsScript(jsMsg);
            }

            @Override
            public void onCancel(Platform platform, int action) {
                ToastUtils.show(AsApp.getInstance(), "授权取消！");
            }
        });
        platform.SSOSetting(false);
        platform.authorize();
    }

    private void startScan() {
        // The cast assumes the host activity is a BaseActivity; a detached fragment, with a null
        // activity, ends the request.
        BaseActivity activity = (BaseActivity) targetFragment.getActivity();
        if (activity == null)
            return;
        Intent intent = new Intent(activity, ScanActivity.class);
        // An anonymous listener is passed instead of this, so scan results are handled here and
        // never reach onActivityResult below.
        activity.startActivityForResult(intent, RESULT_REQUEST_SCAN, new PreferenceManager.OnActivityResultListener() {
            @Override
            public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                if (requestCode == RESULT_REQUEST_SCAN && resultCode == Activity.RESULT_OK) {
                    String qrCodeInfo = data.getStringExtra(ScanActivity.EXTRA_OUT_SCAN_RESULT);
                    if (qrCodeInfo != null) {
                        // 转义，防止二维码内容注入脚本
                        qrCodeInfo = qrCodeInfo.replace("\\", "\\\\").replace("'", "\\'")
                                .replace("\n", "\\n").replace("\r", "\\r");
                    }
                    // When the scanner returns no text, qrCodeInfo is null, and string
                    // concatenation hands the page the text 'null'.
                    String jsMethod = "javascript:callQCode('" + qrCodeInfo + "')";
                    targetFragment.callJsScript(jsMethod);
                }
                return false;
            }
        });
    }

    /**
     * Expects JSON such as {"type":2,"mode":1}. Missing keys become 0 through optInt, and mode 0
     * starts nothing; malformed JSON is only logged.
     */
    public void callUpload(String message) {
        try {
            JSONObject json = new JSONObject(message);
            callUpload(json.optInt("type"), json.optInt("mode"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Remembered so the image result can choose between the avatar crop (mode 1) and a direct
     * upload (other modes).
     */
    private int uploadFileMode;
    /**
     * Mode 1 and mode 2 both pick an image through TakeImage, created with 300 and 1280
     * respectively. Mode 3 opens the system picker for any openable file and returns under
     * RESULT_REQUEST_FILE. Other modes only record the type and mode.
     */
    public void callUpload(int type, int mode) {
        uploadFileType = type;
        uploadFileMode = mode;
        if (mode == 1) {
            mTakeImage = new TakeImage((BaseActivity)targetFragment.getActivity(), this, 300);
            mTakeImage.select();

        }else if (mode == 2){
            mTakeImage = new TakeImage((BaseActivity)targetFragment.getActivity(), this, 1280);
            mTakeImage.select();
        }else if (mode == 3){
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.setType("*/*");
            i.addCategory(Intent.CATEGORY_OPENABLE);
            ((BaseActivity)targetFragment.getActivity()).startActivityForResult(i, RESULT_REQUEST_FILE, this);
        }
    }
    /**
     * The camera item needs mounted external storage and shows a toast otherwise; the gallery item
     * has no such check. Both return under RESULT_REQUEST_PHOTO, which then launches the system
     * crop.
     */
    public void showPhotoDialog() {
        new ActionSheetDialog(targetFragment.getActivity())
                .builder()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                if (Environment.getExternalStorageState().equals(
                                        Environment.MEDIA_MOUNTED)) {
                                    camera();
                                } else {
                                    ToastUtil.showShortToast(targetFragment.getActivity(), "没有SD卡");
                                }
                            }
                        })
                .addSheetItem("相册", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                photo();
                            }
                        }).show();
    }

    /**
     * 拍照获取照片
     */
    private void camera() {
        Intent intent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        // Kept in fileUri because the camera writes the photo to this URI, and the result intent
        // may carry no data.
        fileUri = CameraPhotoUtil.getOutputMediaFileUri();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        ((BaseActivity)targetFragment.getActivity()).startActivityForResult(intent, RESULT_REQUEST_PHOTO, this);
    }

    /**
     * 到相册选择图片
     */
    private void photo() {
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        ((BaseActivity)targetFragment.getActivity()).startActivityForResult(intent, RESULT_REQUEST_PHOTO, this);
    }

    /**
     * These codes have to stay distinct from one another and from the TakeImage codes, because
     * onActivityResult tells the flows apart by request code alone.
     */
    private final int RESULT_REQUEST_PHOTO = 1000 + 5;   //拍照或相册请求码
    private final int RESULT_REQUEST_PHOTO_CROP = 1000 + 6;   //裁剪请求码
    private final int RESULT_REQUEST_PHOTO_CROP_FOR_HEAD_PIC = 20000 + 3;   //头像裁剪请求码

    private final int RESULT_REQUEST_FILE = 1000 + 7;   //选择文件请求码
    /**
     * Used only by the anonymous listener in startScan.
     */
    private final int RESULT_REQUEST_SCAN = 20000 + 2;   //扫描结果返回
    /**
     * Crop destination: set just before a crop starts, either the system crop or UCrop, and read
     * when that crop's result arrives.
     */
    private Uri fileCropUri;

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RESULT_REQUEST_FILE && resultCode == Activity.RESULT_OK) {
            Uri uri = null;
            if (data != null && resultCode == Activity.RESULT_OK) {
                uri = data.getData();
            }
            if (uri == null)
                return false;
            // AppUtils.getPath turns the picked URI into a file path; if no file exists there, the
            // flow ends.
            final File file = new File(AppUtils.getPath(targetFragment.getActivity(), uri));
            if (!file.exists())
                return false;
            // The file is read fully into memory on the io scheduler. There is no observeOn, so
            // onNext and callUpload(FileField) also run on that io thread.
            Observable.just(file).subscribeOn(Schedulers.io()).map(new Func1<File, FileField>() {
                @Override
                public FileField call(File file) {
                    FileNameMap fileNameMap = URLConnection.getFileNameMap();
                    // The content type is guessed from the file name's extension and is null when
                    // the extension is unknown.
                    String contentType = fileNameMap.getContentTypeFor(file.getAbsolutePath());
                    FileInputStream fis = null;
                    FileField fileField = null;
                    try {
                        fis = new FileInputStream(file);
                        fileField = new FileField(contentType, IOUtils.toByteArray(fis), file.getName());
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        IOUtils.closeQuietly(fis);
                    }
                    // Null when reading fails; onNext then skips the upload.
                    return fileField;
                }
            }).subscribe(new CommonSubscriber<FileField>() {
                @Override
                public void onNext(FileField fileField) {
                    super.onNext(fileField);
                    if (fileField != null)
                        callUpload(fileField);
                }
            });
            return true;
        }else if (requestCode == TakeImage.REQUEST_IMAGE_CAPTURE || requestCode == TakeImage.SELECT_PICTURE ){
            if (mTakeImage != null){
                // Lets TakeImage turn the camera or gallery result into image bytes, which image()
                // then returns.
                mTakeImage.onActivityResult(requestCode, resultCode, data, null);
                ByteArrayOutputStream baos = mTakeImage.image();
                // No image (e.g. the pick was cancelled): nothing to crop or upload.
                if (baos == null)
                    return true;
                // Mode 1 writes the bytes to a file and opens the UCrop avatar crop; other modes
                // upload the JPEG bytes straight away as file.jpeg.
                if (uploadFileMode == 1){
                    startCropBitmap(baos);
                }else{
                    FileField fileField = new FileField("image/jpeg",
                            baos.toByteArray(), "file.jpeg");
                    callUpload(fileField);
                }
            }
            return true;
        }else if (requestCode == RESULT_REQUEST_PHOTO) {    /* 拍照或相册选图后裁剪 */
            if (resultCode == Activity.RESULT_OK) {
                // A gallery pick returns its image URI in data; a camera result keeps the fileUri
                // set in camera().
                if (data != null && data.getData() != null)
                    fileUri = data.getData();
                // A fresh output URI for each crop, so a later result never reads an earlier
                // crop's file.
                fileCropUri = CameraPhotoUtil.getOutputMediaFileUri();
                try {
                    // Requests a 1:1 crop scaled to 300x300 JPEG, written to fileCropUri.
                    // return-data is false so the image comes back as a file instead of an intent
                    // extra. If starting the crop throws, the user is told the image failed.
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
                    intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                    intent.putExtra("noFaceDetection", true);
                    BaseActivity activity = (BaseActivity)targetFragment.getActivity();
                    activity.startActivityForResult(intent, RESULT_REQUEST_PHOTO_CROP, this);
                } catch (Exception e) {
                    ToastUtils.show(targetFragment.getActivity(), R.string.image_process_failed);
                }
            }
            return true;
            /* 裁剪后回传给js */
        }else if(requestCode == RESULT_REQUEST_PHOTO_CROP){
            if (resultCode == Activity.RESULT_OK) {
                try {
                    // Resolves the crop output to a path and sends it to the page as base64
                    // through sendImgByJS; any failure shows the image-failed toast.
                    String outputFilePath = PhotoUtils.getPath(targetFragment.getActivity(), fileCropUri);
                    sendImgByJS(outputFilePath);
                } catch (Exception e) {
                    ToastUtils.show(targetFragment.getActivity(), R.string.image_process_failed);
                }
            }
            return true;
        }else if (requestCode == RESULT_REQUEST_PHOTO_CROP_FOR_HEAD_PIC){   /* 头像上传 */
            // Avatar crop result: the UCrop output is read fully and uploaded as file.jpeg under
            // the current uploadFileType; IO errors are only logged.
            if (resultCode == Activity.RESULT_OK) {
                String outputFilePath = PhotoUtils.getPath(targetFragment.getActivity(), fileCropUri);
                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(outputFilePath);
                    FileField fileField = new FileField("image/jpeg", IOUtils.toByteArray(fis), "file.jpeg");
                    callUpload(fileField);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    IOUtils.closeQuietly(fis);
                }
            }
            return true;
        }
        // Request codes not listed above are still reported as handled.
        return true;
    }

    /* 将图片写入文件后进行裁剪 */
    private void startCropBitmap(final ByteArrayOutputStream baos){
        Single.just(baos).map(new Func1<ByteArrayOutputStream, File>() {
            @Override
            public File call(ByteArrayOutputStream bs) {
                // A millisecond timestamp as the name keeps successive picks from sharing a file.
                File file = new File(StorageUtil.getSystemImagePath(), System.currentTimeMillis() + ".jpg");
                if(!file.getParentFile().exists()){
                    file.getParentFile().mkdirs();
                }
                if(file.exists()){
                    file.delete();
                }
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(file);
                    fos.write(bs.toByteArray());
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    IOUtils.closeQuietly(fos);
                    IOUtils.closeQuietly(baos);
                }
                return file;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CommonSubscriber<File>() {
                    @Override
                    public void onNext(File file) {
                        super.onNext(file);
                        if (file == null || !file.exists())
                            return;
                        fileCropUri = CameraPhotoUtil.getOutputMediaFileUri();
                        BaseActivity activity = (BaseActivity)targetFragment.getActivity();
                        activity.startActivityForResult(UCrop.of(Uri.fromFile(file), fileCropUri)
                                .withAspectRatio(1, 1)
                                .withMaxResultSize(200, 200)
                                .getIntent(targetFragment.getActivity()), RESULT_REQUEST_PHOTO_CROP_FOR_HEAD_PIC, JsNativeHandler.this);
                    }
                });
    }

    /* 上传文件或图片，成功后回调js的callUpload */
    private void callUpload(FileField fileField){
        // Uploads under uploadFileType. A response succeeds only with status 1; any other status
        // shows the server's err text. On success, type 2 and name a.png produce callUpload('2',
        // 'a.png', '...url...') on the page. Network failures show a toast.
        AsHttpClient.getInstance().uploadFile(uploadFileType, fileField)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CommonSubscriber<JSONObject>() {
                    @Override
                    public void onNext(JSONObject json) {
                        super.onNext(json);
                        if (json.optInt("status") != 1){
                            ToastUtils.show(AsApp.getInstance(), json.optString("err"));
                            return;
                        }

                        String name = json.optString("name");
                        String url = json.optString("url");
                        String jsMethod = "javascript:callUpload('" + uploadFileType + "', '" + escapeJsString(name) + "', '" + escapeJsString(url) + "');";
                        targetFragment.callJsScript(jsMethod);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        ToastUtils.show(AsApp.getInstance(), "网络请求出错，上传文件失败！");
                    }
                });
    }


    /**
     * Pending file-chooser callback: onActivityResultAboveL delivers a result to it once and then
     * clears it, so no result is delivered twice.
     */
    protected ValueCallback<Uri[]> mUploadCallbackAboveL;
    protected ValueCallback<Uri> mUploadMessage;

    /**
     * Ignores other request codes, and returns when no callback is pending. With RESULT_OK but no
     * data, it returns without calling back or clearing the callback; any other result code
     * delivers null. ClipData URIs are collected from a multi-select, but a non-null data string
     * replaces them with that single URI.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void onActivityResultAboveL(int requestCode, int resultCode,
                                          Intent data) {
        if (requestCode != REQUEST_CODE_CHOOSE_FILE
                || mUploadCallbackAboveL == null) {
            return;
        }

        Uri[] results = null;

        if (resultCode == Activity.RESULT_OK) {
            if (data == null) {
                return;
            }

            String dataString = data.getDataString();
            ClipData clipData = data.getClipData();

            if (clipData != null) {
                results = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    results[i] = item.getUri();
                }
            }

            if (dataString != null) {
                results = new Uri[]{Uri.parse(dataString)};
            }

        }

        mUploadCallbackAboveL.onReceiveValue(results);
        mUploadCallbackAboveL = null;
    }

    /**
     * Escapes text for a single-quoted JS string literal. Backslashes go first so later escapes
     * are not doubled; then quotes, CR and LF, and U+2028/U+2029, which end a line inside JS
     * literals. For example, it's becomes it\'s. Null stays null, which concatenation turns into
     * the text null.
     */
    private static String escapeJsString(String value) {
        if (value == null)
            return null;
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\\"")
                .replace("\n", "\\n").replace("\r", "\\r")
                .replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
    }

    /**
     * Decodes the file to a bitmap and encodes it as base64. Newlines are stripped and each '+'
     * becomes %2B before the data goes to callPic. A file that cannot be decoded sends nothing,
     * and the bitmap is recycled only when the encoded data is non-empty.
     */
    private void sendImgByJS(String imgPath){
        Bitmap bm = BitmapFactory.decodeFile(imgPath);
        if (bm == null)
            return;
        String data = BitmapUtils.bitmapToBase64(bm);
        if (!TextUtils.isEmpty(data)) {
            data = data.replaceAll("\n", "");
            data = data.replaceAll("\\+", "%2B");
            targetFragment.callJsScript("javascript:callPic('" + data + "')");
            bm.recycle();
        }

    }


    // ===================================================================================================
    // 监听baidu定位
    private static class MyLocationListener implements BDLocationListener {

        private WeakReference<JsNativeHandler> handlerWeakReference;

        public MyLocationListener(WeakReference<JsNativeHandler> handlerWeakReference) {
            this.handlerWeakReference = handlerWeakReference;
        }

        @Override
        public void onReceiveLocation(final BDLocation bdLocation) {
            // Drops the result when the handler, the fragment or the activity is gone.
            if (handlerWeakReference == null || handlerWeakReference.get() == null
                    || handlerWeakReference.get().targetFragment == null
                    || handlerWeakReference.get().targetFragment.getActivity() == null)
                return;
            // Any result other than a server error stops the service and passes longitude,
            // latitude and the escaped address to callMap. Another 1107 call is needed for a new
            // position.
            if (bdLocation != null && bdLocation.getLocType() != BDLocation.TypeServerError) {
                handlerWeakReference.get().mLocationService.stop();
                handlerWeakReference.get().targetFragment.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handlerWeakReference.get().targetFragment.callJsScript("javascript:callMap('"
                                + bdLocation.getLongitude() + "','" + bdLocation.getLatitude() + "','" + escapeJsString(bdLocation.getAddrStr()) +"')");
                    }
                });

            }
        }

        @Override
        public void onConnectHotSpotMessage(String connectWifiMac, int hotSpotState) {

        }
    }
}
