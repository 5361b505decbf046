/*
 * Embeds a web page that can ask the native app to pay with Alipay or WeChat Pay, take or pick an
 * image and upload it, download a file, or preview images. Each bridge handler registered in init
 * stores the page's reply callback in mCallBack and hands the JSON payload to the inner JsApi, and
 * results return to the page through doCallBack. Payment work runs on its own thread and posts its
 * outcome to mHandler, which shows toasts and replies. Image upload needs two steps: a
 * chooseImageUpload request sets uploadUrl and opens the picker, and only afterwards can
 * uploadImage(Uri) or uploadImage(Bitmap) send the image.
 */
package com.evtetec.smarthome.jsapi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.assist.Assert;
import android.assist.ThreadPoolManager;
import android.content.Context;
import android.content.Intent;
import android.extend.view.ViewUtils;
import android.extend.view.module.BitmapUtils;
import android.extend.view.module.ToastConsole;
import android.framework.IRuntime;
import android.framework.context.SuperActivity;
import android.framework.entity.ResultEntity;
import android.framework.pullover.Pullover;
import android.graphics.Bitmap;
import android.io.FileUtils;
import android.log.Log;
import android.math.Maths;
import android.net.Uri;
import android.network.http.HTTPPostParameterBuilder;
import android.network.http.HTTPUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.baoyz.actionsheet.ActionSheet;
import com.evtetec.smarthome.R;
import com.evtetec.smarthome.jsapi.alipay.AlipayUtils;
import com.evtetec.smarthome.jsapi.alipay.PayResult;
import com.evtetec.smarthome.jsapi.jsbridge.BridgeHandler;
import com.evtetec.smarthome.jsapi.jsbridge.BridgeWebView;
import com.evtetec.smarthome.jsapi.jsbridge.CallBackFunction;
import com.evtetec.smarthome.jsapi.jsbridge.DefaultHandler;
import com.evtetec.smarthome.jsapi.wxpay.WXPayUtil;
import com.evtetec.smarthome.util.URLProvider;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSApiWebView extends BridgeWebView {

    private static final String TAG = "JSApiWebView";
    /**
     * Both the camera intent and the album intent use this one request code, so a result cannot be
     * told apart by code alone.
     */
    public static final int REQUEST_CODE_CAPTURE_IMAGE = 1001;

    /**
     * Cast to Activity and SuperActivity in several places, so payment and image picking need this
     * view to be built with such a context.
     */
    private Context mCtx;
    private JsApi jsApi;
    /**
     * One shared slot that each bridge handler overwrites, so only the most recent request gets
     * replies. A payment result that arrives after a newer request goes to that newer callback.
     */
    private CallBackFunction mCallBack;

    /** 支付宝支付业务 */
    public static final int SDK_PAY_FLAG = 1;
    /** 微信支付业务 */
    public static final int SDK_WXPAY_FLAG = 2;
    private IWXAPI wxapi;

    public JSApiWebView(Context context) {
        super(context);
        mCtx = context;
        init();
    }

    public JSApiWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCtx = context;
        init();
    }

    public JSApiWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mCtx = context;
        init();
    }

    /**
     * Handlers reach jsApi only when the page calls them, so jsApi must exist before any bridge
     * message arrives; creating it first guarantees that.
     */
    private void init() {
        jsApi = new JsApi();
        WebSettings webSettings = getSettings();
        webSettings.setSupportMultipleWindows(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        wxapi = WXAPIFactory.createWXAPI(mCtx, "YOUR_WX_APP_ID");
        // Messages whose handler name matches nothing registered here go to DefaultHandler.
        setDefaultHandler(new DefaultHandler());
        // Answers at once with a fixed string and leaves mCallBack unchanged, so later async
        // replies still reach the earlier caller.
        registerHandler("submitFromWeb", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.i(TAG, "handler = submitFromWeb, data from web = " + data);
                function.onCallBack("submitFromWeb exe, response data 中文 from Java");
            }
        });

        // 阿里支付
        registerHandler("alipay", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.i(TAG, "handler = submitFromWeb, data from web = " + data);
                // The callback is stored before dispatch because the Alipay result comes back
                // later through mHandler, which replies via doCallBack.
                mCallBack = function;
                jsApi.alipay(data);
            }
        });

        // 微信支付
        registerHandler("wxpay", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.i(TAG, "handler = submitFromWeb, data from web = " + data);
                mCallBack = function;
                jsApi.wxpay(data);
            }
        });

        // 图片上传
        registerHandler("chooseImageUpload", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.i(TAG, "handler = submitFromWeb, data from web = " + data);
                mCallBack = function;
                // takephoto reads serverUrl from this payload into uploadUrl, which the later
                // uploadImage calls depend on.
                jsApi.takephoto(data);
            }
        });

        // 文件下载
        registerHandler("downloadFile", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.i(TAG, "handler = submitFromWeb, data from web = " + data);
                mCallBack = function;
                jsApi.downloadFile(data);
            }
        });

        // 图片浏览
        registerHandler("previewImage", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.i(TAG, "handler = submitFromWeb, data from web = " + data);
                mCallBack = function;
                jsApi.previewImage(data);
            }
        });

        /**
         * 调用javascript注册的handler函数,这里调用的是chooseImageUpload函数
         */
        callHandler("chooseImageUpload", "{\"name\" : \"123\"}", new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
            }
        });
    }

    /**
     * 调用 javaScript
     * @param res
     */
    public void doCallBack(String res){
        // Before any handler has run there is no callback, and the result is dropped without
        // notice.
        if (mCallBack != null){
            mCallBack.onCallBack(res);
        }
    }

    /**
     * 将Uri对应的图片复制到临时文件后上传
     * @param uri
     */
    public void uploadImage(final Uri uri) {
        // The content stream is copied to a temp file on a worker thread, then the upload is
        // started back on the main thread.
        ThreadPoolManager.startSingleThread(new Runnable() {
            @Override
            public void run() {
                // Returns silently when any check fails, so the page gets no reply in that case.
                if (jsApi == null || uri == null || android.framework.E.sAppContext == null ) {
                    return;
                }
                final String imageFile = IRuntime.createTempFilePathBuilder().append(Maths.getTimeShortText()).join(".jpg").toFilePath();
                InputStream inputStream = null;
                try {
                    inputStream = android.framework.E.sAppContext.getContentResolver().openInputStream(uri);
                } catch (Exception e) {
                    Log.e(TAG, e);
                }
                // If the stream could not be opened or the copy failed, nothing is uploaded and
                // the page hears nothing.
                if (inputStream != null && FileUtils.write(inputStream, imageFile)) {
                    ViewUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again on the main thread because this runs later than the
                            // copy.
                            if (jsApi != null && FileUtils.exists(imageFile)) {
                                jsApi.uploadImage(new File(imageFile));
                            }
                        }
                    });
                }
            }
        }, "UPLOAD_IMAGE_THREAD");
    }

    /**
     * 上传图片
     * @param bmp
     */
    public void uploadImage(Bitmap bmp){
        if ( jsApi != null ){
            jsApi.uploadImage(bmp);
        }
    }

    public class JsApi{

        /**
         * Set only by takephoto and kept until the next chooseImageUpload request, so every upload
         * goes to the last page-supplied address.
         */
        private String uploadUrl ;

        /**
         * 阿里支付
         * @param params
         */
        public void alipay(String params){
            try {
                JSONObject json = new JSONObject(params);
                // A malformed payload ends in the catch below: the stack trace is printed, no
                // thread starts and the page gets no reply.
                final String payInfo = AlipayUtils.getOrderInfo(json);

                Runnable payRunnable = new Runnable() {

                    @Override
                    public void run() {
                        // 构造PayTask 对象
                        PayTask alipay = new PayTask((Activity) mCtx);
                        // 调用支付接口，获取支付结果
                        String result = alipay.pay(payInfo, true);
                        Message msg = new Message();
                        msg.what = SDK_PAY_FLAG;
                        msg.obj = result;
                        // PayTask.pay blocks until the Alipay flow ends, so its result string is
                        // handed to mHandler rather than handled on this thread.
                        mHandler.sendMessage(msg);
                    }
                };

                // 在子线程中调用支付接口
                Thread payThread = new Thread(payRunnable);
                payThread.start();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * 微信支付
         * @param params
         */
        public void wxpay(String params){
            // The params argument is not read; order details come from the fixed request URL
            // below.
            Runnable payRunnable = new Runnable() {

                @Override
                public void run() {

                    // 向服务端请求预付订单信息，此处的 URL 为微信示例地址
                    String url = "http://wxpay.weixin.qq.com/pub_v2/app/app_pay.php?plat=android";

                    try{
                        // 下载订单信息
                        byte[] buf = WXPayUtil.httpGet(url);
                        // A null or empty response is only logged and the page's callback is never
                        // invoked.
                        if (buf != null && buf.length > 0) {
                            // Decoded with the platform default charset.
                            String content = new String(buf);

                            Message msg = new Message();
                            msg.what = SDK_WXPAY_FLAG;
                            msg.obj = content;
                            mHandler.sendMessage(msg);
                        } else {
                            Log.d("PAY_GET", "服务器请求错误");
                        }
                    }catch(Exception e){
                        Log.e("PAY_GET", "异常：" + e.getMessage());
                    }
                }
            };

            // 通过线程来获取订单信息
            Thread payThread = new Thread(payRunnable);
            payThread.start();
        }

        /**
         * 选择拍照或从相册选择图片
         * @param data
         */
        public void takephoto(String data){
            try{
                JSONObject jsonObject = new JSONObject(data);
                // optString gives "" when serverUrl is missing, and the notEmpty check in
                // uploadImage then skips the upload.
                uploadUrl = jsonObject.optString("serverUrl")   ;
                // If mCtx is not a SuperActivity the cast throws, and the catch below only logs
                // it.
                ActionSheet.createBuilder(mCtx, ((SuperActivity) mCtx).iSupportFragmentManager())
                        .setCancelButtonTitle("取消")
                        .setOtherButtonTitles("拍照", "从相册选择")
                        .setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

                    }

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        // Indexes follow the order of the button titles: 0 is the camera, 1 is the
                        // album.
                        switch (index) {
                            case 0:
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                                ((Activity) mCtx).startActivityForResult(intent, REQUEST_CODE_CAPTURE_IMAGE);
                                break;
                            case 1:
                                Intent intentAlbum = new Intent(Intent.ACTION_PICK);
                                intentAlbum.setType("image/*");
                                intentAlbum.setAction(Intent.ACTION_GET_CONTENT);
                                ((Activity) mCtx).startActivityForResult(intentAlbum, REQUEST_CODE_CAPTURE_IMAGE);
                                break;
                            default:
                                break;
                        }
                    }
                }).show();
            }catch (Exception e){
                Log.e(TAG, e);
            }
        }

        /**
         * The upload address comes from the page, so the session token is added only when that
         * address is on the app's own server.
         */
        private String tokenURL(String url) {
            // With base B, an address "B/upload" gets the token, while "B" alone or
            // "B.other/upload" goes out unchanged because the trailing slash is required.
            return url.startsWith(URLProvider.getBaseURL() + "/") ? URLProvider.setToken(url) : url;
        }

        /**
         * 上传图片
         * @param file
         */
        public void uploadImage(final File file){
            // Without an upload address or an existing file this does nothing and sends no reply.
            if ( Assert.notEmpty(uploadUrl) && FileUtils.exists( file) ){
                HttpUtils utils = new HttpUtils();
                // The file goes as multipart field "files"; on success the page receives the
                // message field of the parsed result.
                utils.post(tokenURL(uploadUrl), HTTPPostParameterBuilder.create().append("files", file).toMultipartEntity(), null, new Pullover.OnPullListener<ResultEntity>() {
                    @Override
                    public void onPulled(int index, ResultEntity data, String url) {
                        doCallBack(data.message);
                    }

                    @Override
                    public void onError(int code, String message) {
                        // A failure is shown as a toast and also sent to the page, so the page
                        // sees the same callback on both paths.
                        ToastConsole.show(message);
                        doCallBack(message);
                    }
                }, true);
            }
        }

        /**
         * 上传图片
         * @param bmp
         */
        public void uploadImage(final Bitmap bmp){
            // The bitmap is written to disk before the address is checked, so with no uploadUrl a
            // file is still created and bmp is not recycled.
            final File file = saveImageToLocal(bmp, String.format("%s.jpg", Maths.getTimeShortText()));
            if ( Assert.notEmpty(uploadUrl) ){
                HttpUtils utils = new HttpUtils();
                utils.post(tokenURL(uploadUrl), HTTPPostParameterBuilder.create().append("files", file).toMultipartEntity(), null, new Pullover.OnPullListener<ResultEntity>() {
                    @Override
                    public void onPulled(int index, ResultEntity data, String url) {
                        doCallBack(data.message);
                        // bmp is recycled only when the request ends, on success or error, so the
                        // caller must not use it after this call.
                        BitmapUtils.recycle(bmp);
                    }

                    @Override
                    public void onError(int code, String message) {
                        ToastConsole.show(message);
                        doCallBack(message);
                        BitmapUtils.recycle(bmp);
                    }
                }, true);
            }
        }

        /**
         * 保存图片
         * @param bitmap
         * @param savename
         */
        private  File  saveImageToLocal(Bitmap bitmap, String savename){
            // Files go into the app temp directory, which is created when absent; a failed mkdirs
            // surfaces later as an open error.
            String sdcardDirPath = IRuntime.createTempFilePathBuilder().toFilePath();
            File pictureDir = new File(sdcardDirPath);
            if (!pictureDir.exists()) {
                pictureDir.mkdirs();
            }
            File file = new File(pictureDir, savename);
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
                // JPEG at quality 50. On any failure the error is logged and the File is still
                // returned, possibly empty or missing, and the Bitmap overload of uploadImage does
                // not check for that.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);
                fos.flush();
            } catch (Exception e) {
                Log.e(TAG, e);
            } finally {
                if (fos != null){
                    try {
                        fos.close();
                    } catch (Exception ee){
                        Log.e(TAG, ee);
                    }
                }
            }
            return file;
        }

        /**
         * 文件下载
         * @param data
         */
        public void downloadFile(String data){
            try{
                JSONObject json = new JSONObject(data);
                final String serverUrl = json.optString("serverUrl");
                final String fileName = json.optString("fileName");
                if ( URLUtil.isNetworkUrl(serverUrl) && Assert.notEmpty(fileName)){
                    final String downloadDir = IRuntime.createDownloadFilePathBuilder().toFilePath();
                    // The page-supplied fileName is appended to the download directory, which is
                    // why the containment check below is needed.
                    final String targetPath = IRuntime.createDownloadFilePathBuilder().append(fileName).toFilePath();
                    // Names such as "../x" that resolve outside the download directory are logged
                    // and rejected.
                    if (!isInsideDir(downloadDir, targetPath)) {
                        Log.e(TAG, "invalid download file name: " + fileName);
                        return;
                    }
                    ThreadPoolManager.startSingleThread(new Runnable() {
                        @Override
                        public void run() {
                            boolean result = HTTPUtils.download(HTTPUtils.createHttpUriRequest(HTTPUtils.HttpType.GET, serverUrl), targetPath);
                            // The result is shown only as a toast; the page's callback is not
                            // invoked for downloads.
                            ToastConsole.show(result ? R.string.toast_download_success : R.string.toast_download_fail );
                        }
                    }, "DOWNLOAD_FILE_BY_JS_THREAD");
                }
            } catch (Exception e){
                Log.e(TAG, e);
            }
        }

        /**
         * Canonical paths resolve ".." and symlinks before comparing. The separator is added so
         * that base /d/dl rejects /d/dl2/a, and /d/dl/../x becomes /d/x and fails. A target equal
         * to the base itself also fails, because it lacks the trailing separator.
         */
        private boolean isInsideDir(String baseDir, String path) {
            try {
                String base = new File(baseDir).getCanonicalPath();
                String target = new File(path).getCanonicalPath();
                String prefix = base.endsWith(File.separator) ? base : base + File.separator;
                return target.startsWith(prefix);
            } catch (IOException e) {
                Log.e(TAG, e);
                // When a path cannot be resolved it is treated as outside the directory.
                return false;
            }
        }

        /**
         * 图片浏览
         * @param params
         */
        public void previewImage(String params){
            try {
                JSONObject json = new JSONObject(params); ;
                String currentImg = json.optString("current");
                // getJSONArray throws when "urls" is missing, and that is caught below; "current"
                // defaults to "" when absent.
                JSONArray urls = json.getJSONArray("urls");
                if ( urls!= null && urls.length() > 0 ){
                    String imgUrls[] = new String[urls.length()];
                    for(int i = 0 ; i < urls.length() ; i++){
                        imgUrls[i] = urls.getString(i);
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("currentImg", currentImg);
                    // The viewer activity receives the start image under "currentImg" and the list
                    // as a serialized String array under "imgUrls".
                    bundle.putSerializable("imgUrls", imgUrls);
                    Intent intent = new Intent(mCtx, ImagePriviewActivity.class);
                    intent.putExtras(bundle);
                    mCtx.startActivity(intent);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        public void showcontacts() {
            // 传递参数给js
            String data = "[{\"name\":\"demo\", \"amount\":\"9999999\", \"phone\":\"00000000000\"}]";
            // The fixed JSON array is wrapped in single quotes, so the page function show receives
            // it as a string, not an object.
            loadUrl("javascript:show('" + data + "')");
        }
    }

    /**
     * Field initializers run before the constructor body, so mHandler exists before init and is
     * bound to the looper of the thread that builds the view.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // PayResult splits the Alipay result string into the status and result used
                    // below.
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(mCtx, "支付成功", Toast.LENGTH_SHORT).show();
                    } else {
                        // "8000"代表支付结果还在等待确认
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(mCtx, "支付结果确认中", Toast.LENGTH_SHORT).show();

                        } else {
                            // 其他值判断为支付失败
                            Toast.makeText(mCtx, "支付失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                    // The result text goes to the page whatever the status, after the matching
                    // toast.
                    doCallBack(resultInfo);
                    break;
                }
                case SDK_WXPAY_FLAG:{
                    String content = (String) msg.obj;
                    Log.e("get server pay params:",content);
                    try {
                        JSONObject json = new JSONObject(content);
                        // The server signals an error through "retcode". If "retmsg" is absent,
                        // getString throws and the catch below swallows it without a toast.
                        if(null == json || json.has("retcode") ){
                            Log.d("PAY_GET", "返回错误" + json.getString("retmsg"));
                            Toast.makeText(mCtx, "返回错误" + json.getString("retmsg"), Toast.LENGTH_SHORT).show();
                        }else {
                            PayReq req = new PayReq();
                            // Each field is required, so a missing one throws before sendReq and
                            // no payment is started.
                            req.appId			= json.getString("appid");
                            req.partnerId		= json.getString("partnerid");
                            req.prepayId		= json.getString("prepayid");
                            req.nonceStr		= json.getString("noncestr");
                            req.timeStamp		= json.getString("timestamp");
                            req.packageValue	= json.getString("package");
                            req.sign			= json.getString("sign");
                            req.extData			= "app data"; // optional
                            Toast.makeText(mCtx, "正常调起支付", Toast.LENGTH_SHORT).show();
                            // The payment outcome comes back through the WeChat SDK, not here, so
                            // this path never calls doCallBack.
                            wxapi.sendReq(req);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
}
