/*
 * Previews a local photo before sending and returns the user's choice to the caller. onPrepareData
 * reads the photo_url extra and finishes with RESULT_CANCELED when the path is empty or is not a
 * regular file. If the activity is not finishing, onPrepareView then wires the navigation bar and
 * send button to onClick, decodes a fitted bitmap and labels the checkbox with the file size.
 * onClick returns RESULT_OK with pic_org and filePath for the send button, and RESULT_CANCELED for
 * any other view. onDestroy detaches and recycles the decoded bitmap.
 */
package com.evtetec.smarthome.im;

import android.annotation.inject.FindView;
import android.assist.Assert;
import android.content.Intent;
import android.graphics.Bitmap;
import android.log.Log;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.evtetec.smarthome.R;
import com.evtetec.smarthome.shell.SuperIMForegroundActivity;
import com.evtetec.smarthome.util.PicViewUtils;
import com.evtetec.smarthome.view.NavigationBar;

import java.io.File;

/**
 * 发送图片前预览: 显示 photo_url 指向的图片, 可选发原图;
 * 发送时返回 RESULT_OK 及 pic_org(是否原图)和 filePath。
 */
public class PhotoPreviewActivity extends SuperIMForegroundActivity implements View.OnClickListener {
    private static final String TAG = PhotoPreviewActivity.class.getSimpleName();

    @FindView(R.id.navigation_bar)
    private NavigationBar mNavigationBar;

    @FindView(R.id.iv_photo_preview)
    private ImageView mIvPhoto;

    @FindView(R.id.cb_pic_org)
    private CheckBox mCbPicOrg;

    @FindView(R.id.btn_preview_send)
    private Button mBtnSend;

    private String mStrPhotoPath;
    private Bitmap mBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_im_photo_preview);
    }

    @Override
    public void onPrepareData(Bundle extraBundle, boolean fromInstanceState) throws Exception {
        super.onPrepareData(extraBundle, fromInstanceState);
        mStrPhotoPath = extraBundle.getString("photo_url");
        // 没有图片可发时直接返回
        if (Assert.isEmpty(mStrPhotoPath) || !new File(mStrPhotoPath).isFile()) {
            Log.e(TAG, "photo not found: " + mStrPhotoPath);
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void onPrepareView() throws Exception {
        super.onPrepareView();
        // onPrepareData may already have called finish() for a missing file; without this check
        // the view setup, decode and size label would still run on that path.
        if (isFinishing()) {
            return;
        }
        mNavigationBar.setLeftIcon(R.drawable.icon_top_return_normal);
        mNavigationBar.setLeftLabel(R.string.im_photo_preview_title);
        mNavigationBar.setOnLeftClickListener(this);
        mBtnSend.setOnClickListener(this);

        // A null result leaves the ImageView with whatever the layout gave it, and leaves mBitmap
        // null for onDestroy.
        mBitmap = PicViewUtils.decodeFitBitmap(mStrPhotoPath);
        if (mBitmap != null) {
            mIvPhoto.setImageBitmap(mBitmap);
        }
        // 显示原图大小, 便于选择是否发原图
        mCbPicOrg.setText(getString(R.string.im_photo_preview_org, formatSize(new File(mStrPhotoPath).length())));
    }

    @Override
    public void onClick(View v) {
        if (v == mBtnSend) {
            Intent data = new Intent();
            data.putExtra("pic_org", mCbPicOrg.isChecked());
            data.putExtra("filePath", mStrPhotoPath);
            setResult(RESULT_OK, data);
            finish();
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Sizes below 1 MiB print in KB with one decimal, e.g. 512000 bytes gives 500.0KB and 100
     * bytes gives 0.1KB. Larger sizes print in MB, e.g. 3145728 gives 3.0MB.
     */
    private static String formatSize(long size) {
        if (size < 1024 * 1024) {
            return String.format("%.1fKB", size / 1024f);
        }
        return String.format("%.1fMB", size / (1024f * 1024f));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The ImageView is cleared before recycle() so it no longer references the recycled
        // bitmap. mBitmap stays null if decoding failed or view setup returned early.
        if (mBitmap != null) {
            mIvPhoto.setImageBitmap(null);
            mBitmap.recycle();
            mBitmap = null;
        }
    }
}
